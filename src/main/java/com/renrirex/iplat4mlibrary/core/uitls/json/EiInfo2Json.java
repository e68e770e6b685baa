/*
 * Serializes an EiInfo to a JSON string in one pass and returns null if a JSONException occurs.
 */
package com.renrirex.iplat4mlibrary.core.uitls.json;

import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiBlock;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiColumn;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Description: EiInfo 转 JSON，格式同 JSONWebServiceAgent.constructInfo：
 * attr, data（按块 id：meta.columns 与 rows）, status, name, descName, msg, msgKey, detailMsg
 */
public class EiInfo2Json {

	public static String toJsonString(EiInfo info) {
		try {
			JSONObject json = new JSONObject();
			JSONObject attr = new JSONObject();
			for (Object key : info.getAttr().keySet()) {
				// Attribute values go in unchanged. On Android, JSONObject.put with a null value
				// removes the key, so null attributes are absent from the output.
				attr.put(key.toString(), info.get(key.toString()));
			}
			JSONObject data = new JSONObject();
			for (EiBlock block : info.getBlocks().values()) {
				JSONArray columns = new JSONArray();
				for (EiColumn column : block.getBlockMeta().getMetas().values()) {
					// Each column keeps its pos, so Json2EiInfo restores positions instead of
					// renumbering them.
					columns.put(new JSONObject().put("name", column.getName()).put("pos", column.getPos()));
				}
				JSONArray rows = new JSONArray();
				for (Map row : block.getRows()) {
					// Each row map is copied as a JSON object, with its own keys, not filtered by
					// the columns.
					rows.put(new JSONObject(row));
				}
				// Each block becomes an object holding meta.columns and rows, stored under its id.
				data.put(block.getId(), new JSONObject()
						.put("meta", new JSONObject().put("columns", columns))
						.put("rows", rows));
			}
			json.put("attr", attr);
			json.put("data", data);
			// Header fields are written after the attributes and data, with status as a number.
			json.put("status", info.getStatus());
			json.put("name", info.getName());
			json.put("descName", info.getDescName());
			json.put("msg", info.getMsg());
			json.put("msgKey", info.getMsgKey());
			json.put("detailMsg", info.getDetailMsg());
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
