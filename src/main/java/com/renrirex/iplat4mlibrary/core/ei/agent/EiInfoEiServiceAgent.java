/*
 * Adapts EiInfo to the generic service-agent contract: it creates empty and failure EiInfo
 * objects, gets and sets values, and converts to JSON for sending, to XML for logging, and from
 * JSON for results. Per-request switches are read from EiInfo attributes, and compression and
 * encryption stay on unless the matching attribute says "false", ignoring case.
 */
package com.renrirex.iplat4mlibrary.core.ei.agent;

import com.renrirex.iplat4mlibrary.core.constant.EiConstant;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;
import com.renrirex.iplat4mlibrary.core.uitls.EiInfo2XML;
import com.renrirex.iplat4mlibrary.core.uitls.json.EiInfo2Json;
import com.renrirex.iplat4mlibrary.core.uitls.json.Json2EiInfo;

/**
 * Description: EiInfo AgentBase.
 */
public class EiInfoEiServiceAgent extends AbstractEiServiceAgent<EiInfo> {

	@Override
	public EiInfo constructErrorInfo() {
		EiInfo serviceErrorInfo = new EiInfo();
		serviceErrorInfo.setStatus(EiConstant.STATUS_FAILURE);
		return serviceErrorInfo;
	}

	@Override
	public String isReturnBytes(EiInfo eiinfo) {
		// Defaults to "false"; when the attribute exists, its value is cast to String, so a
		// non-String value throws ClassCastException.
		String returnbytes = Boolean.toString(false);
		if (eiinfo.getAttr().containsKey("returnbytes")) {
			returnbytes = (String) eiinfo.get("returnbytes");
		}
		return returnbytes;
	}

	@Override
	public  void set(EiInfo ret, String key, Object object) {
		ret.set(key, object);
	}
	
	@Override
	public Object get(EiInfo ret, String key) {
		return ret.get(key);
	}

	@Override
	public EiInfo parseString2Info(String resultString) {
		return Json2EiInfo.parse(resultString);
	}

	@Override
	public String info2LogString(EiInfo info) {
		return EiInfo2XML.toXML(info);
	}

	@Override
	public String info2String(EiInfo info) {
		return EiInfo2Json.toJsonString(info);
	}

	@Override
	public String isCompressdata(EiInfo info) {

		// Returns null to opt out and "gzip" otherwise; a present attribute holding null or a
		// non-String value throws.
		if (info.getAttr().containsKey("parameter_compressdata")
				&& ((String) info.get("parameter_compressdata"))
						.equalsIgnoreCase(Boolean.toString(false)))
			return null;
		return "gzip";
	}

	@Override
	public String isEncryptdata(EiInfo info) {
		// Same rule as compression, but it answers "encryption" when encryption stays on.
		if (info.getAttr().containsKey("parameter_encryptdata")
				&& ((String) info.get("parameter_encryptdata"))
						.equalsIgnoreCase(Boolean.toString(false)))
			return null;
		return "encryption";
	}

	@Override
	public String isSetDataType(EiInfo obj) {
		// Never adds a datatype form field to doPost.
		return null;
	}

	@Override
	public EiInfo constructInfo() {
		return new EiInfo();
	}

}
