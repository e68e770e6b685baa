package com.renrirex.iplat4mlibrary.core.ei.agent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Agent of EiInfo to process infomation with String <br/>
 */
public class StringWebServiceAgent extends AbstractEiServiceAgent<String>  {
	
	/**
	 * All work is delegated to the JSON agent, so both formats follow the same defaults and "attr"
	 * layout.
	 */
	private JSONWebServiceAgent jsonAgent = new JSONWebServiceAgent();
	
	/**  
	 * Construct a Error EiInfo 
	 * 
	 * @return Error EiInfo 
	 */
	@Override
	String constructErrorInfo() {
		return jsonAgent.constructErrorInfo().toString();
	}

	/**  
	 * Construct a new EiInfo 
	 * 
	 * @return Constructed EiInfo 
	 */
	@Override
	String constructInfo() {
		return jsonAgent.constructInfo().toString();
	}

	/**  
	 * Get value from EiInfo  
	 * 
	 * @param key - key in EiInfo
	 * @return Correspond value of input key
	 */
	@Override
	Object get(String obj, String key) {
		JSONObject json;
		Object result = null;
		try {
			// Each call reparses the whole string. Unparseable input is logged and gives null.
			json = new JSONObject(obj);
			result = jsonAgent.get(json, key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	@Override
	String info2LogString(String info) {
		return info;
	}
	
	/**  
	 * Parse EiInfo to String <br/>
	 * Note that the String is usually serialized as JSON string
	 * 
	 * @param  info - transient EiInfo
	 * @return Constructed String
	 */
	@Override
	String info2String(String info) {
		return info;
	}

	@Override
	String isCompressdata(String serviceInfo) {
		JSONObject json;
		String isc = null;
		try {
			json = new JSONObject(serviceInfo);
			isc = jsonAgent.isCompressdata(json);
		} catch (JSONException e) {
			e.printStackTrace();
			// On unparseable input this falls back to "gzip", the same result the JSON agent gives
			// when the flag is absent.
			isc = "gzip";
		}
		
		return isc;
	}
	@Override
	String isEncryptdata(String serviceInfo) {
		JSONObject json;
		String iss = null;
		try {
			json = new JSONObject(serviceInfo);
			iss = jsonAgent.isEncryptdata(json);
		} catch (JSONException e) {
			e.printStackTrace();
			// On unparseable input this falls back to "encryption", the same result the JSON agent
			// gives when the flag is absent.
			iss = "encryption";
		}
		
		return iss;
	}

	/**  
	 * get returnbyte attribute value<br/>
	 * 
	 * @param serviceInfo - input EiInfo
	 * @return Constructed String
	 */
	@Override
	String isReturnBytes(String serviceInfo) {
		JSONObject json;
		// If parsing fails, the default "false" is returned.
		String b = Boolean.toString(false);
		try {
			json = new JSONObject(serviceInfo);
			b = jsonAgent.isReturnBytes(json);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return  b;
	
	}

	/**  
	 * get datatype attribute value<br/>
	 * 
	 * @param serviceInfo - input EiInfo
	 * @return Constructed String
	 */
	@Override
	String isSetDataType(String serviceInfo) {
		JSONObject json;
		// If parsing fails, or "datatype" is absent, null is returned.
		String b = null;
		try {
			json = new JSONObject(serviceInfo);
			b = jsonAgent.isSetDataType(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return  b;
	}

	/**  
	 * Parse String to EiInfo  <br/>
	 * 
	 * Note that the String is usually serialized as JSON string
	 * 
	 * @param  resultString - destination JSON String
	 * @return Constructed EiInfo
	 */
	@Override
	String parseString2Info(String resultString) {
		return resultString;
	}
	
	/** 
	 * Add key-value attribute before the request response.
	 * 
	 * @param key String
	 * @param value Object
	 */
	@Override
	void set(String obj, String key, Object value) {
		JSONObject json;
		try {
			json = new JSONObject(obj);
			// The key is written into a locally parsed JSONObject. The String passed in is
			// unchanged, since Java strings are immutable.
			jsonAgent.set(json,key,value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
