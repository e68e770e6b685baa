package com.renrirex.iplat4mlibrary.core.ei.agent;

import com.renrirex.iplat4mlibrary.core.constant.EiConstant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Agent of EiInfo to process infomation with JSONObject <br/>
 */
public class JSONWebServiceAgent extends AbstractEiServiceAgent<JSONObject> {

/** 
 * Construct a Error EiInfo;<br/>
 * 
 * @return Error EiInfo 
 */
@Override
public JSONObject constructErrorInfo(){
	// The error info is the normal skeleton from constructInfo with "status" changed from 0 to -1,
	// so callers can tell them apart by status alone.
	JSONObject errorJson = constructInfo();

	try {
		errorJson.put("status", EiConstant.STATUS_FAILURE);
	} catch (Exception e) {
		e.printStackTrace();
	}
	return errorJson;
}

/**
 * <br/>
 * 
 * @param workflowInfo org.json.JSONObject
 * @param fieldName java.lang.String
 * @return java.lang.Object
 */
@Override
public Object get(JSONObject workflowInfo, String fieldName) {
	Object workflowParameter = null;
	try {
		// Fields are read from the nested "attr" object and returned as strings. An absent field
		// gives null. A missing "attr" throws, is logged, and also gives null.
		workflowParameter = workflowInfo.getJSONObject("attr").optString(fieldName, null);
	} catch (JSONException e) {
		e.printStackTrace();
	}
	return workflowParameter;
}

@Override
public String info2LogString(JSONObject info) {
	return info2String(info);
}

/**  
 * Parse EiInfo to String <br/>
 * Note that the String is usually serialized as JSON string
 * 
 * @param  info - transient EiInfo
 * @return Constructed String
 */
@Override
public String info2String(JSONObject info) {
	return info.toString();
}
@Override
public String isCompressdata(JSONObject serviceInfo) {
	String isc = (String) get(serviceInfo, "parameter_compressdata");
	// Only an explicit "false" in any case turns compression off. A missing or other value means
	// "gzip", e.g. "FALSE" gives null and "no" gives "gzip".
	return isc != null && isc.equalsIgnoreCase(Boolean.toString(false)) ? null : "gzip";
}
@Override
public String isEncryptdata(JSONObject serviceInfo) {
	String iss = (String) get(serviceInfo, "parameter_encryptdata");
	return iss != null && iss.equalsIgnoreCase(Boolean.toString(false)) ? null : "encryption";
}

@Override
public String isReturnBytes(JSONObject serviceInfo) {
	String b = Boolean.toString(false);
		// If "returnbytes" is absent, the string "false" is returned.
		if(get(serviceInfo,"returnbytes")!=null)
		b = (String) get(serviceInfo,"returnbytes");
	return  b;
}

@Override
public String isSetDataType(JSONObject serviceInfo) {
	String b =null;
		if(get(serviceInfo,"datatype")!=null)
		b = (String) get(serviceInfo,"datatype");
	return  b;
}

/**  
 * Parse String to EiInfo 
 * Note that the String is usually serialized as JSON string
 * 
 * @param  resultString - destination JSON String
 * @return Constructed EiInfo
 */
@Override
public JSONObject parseString2Info(String resultString) {
	JSONObject info = null;
	try {
		// Malformed JSON is logged and null is returned, so callers must handle null.
		info = new JSONObject(resultString);
	} catch (JSONException e) {
		e.printStackTrace();
	}
	return info;
}

/** 
 * Add key-value attribute before the request response.
 * 
 * @param key String
 * @param value Object
 */
@Override
public void set(JSONObject obj, String key, Object value) {
	try {
		// isNull is true both when "attr" is absent and when it holds JSON null. Either way a
		// fresh object is put there before the write.
		if(obj.isNull("attr"))
			obj.put("attr", new JSONObject());
		JSONObject jsonObject =obj.getJSONObject("attr");
		jsonObject.put(key, value);
	} catch (JSONException e) {
		e.printStackTrace();
	}
}

@Override
JSONObject constructInfo() {
	JSONObject workflowResult = new JSONObject();
	try {
		workflowResult.put("attr", new JSONObject());
		workflowResult.put("data", new JSONObject());
		workflowResult.put("status", 0);
		workflowResult.put("name", "");
		workflowResult.put("descName", "");
		workflowResult.put("msg", "");
		workflowResult.put("msgKey", "");
		workflowResult.put("detailMsg", "");
	} catch (Exception e) {
		e.printStackTrace();
	}
	return workflowResult;
}
}
