/*
 * Rebuilds an EiInfo from the JSON layout EiInfo2Json writes. It reads the attributes first, then
 * each data block's columns and rows, then the header fields with defaults. Any JSON or runtime
 * error discards the whole result and returns null, never a partly filled EiInfo.
 */
package com.renrirex.iplat4mlibrary.core.uitls.json;

import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiBlock;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiBlockMeta;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiColumn;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Description: JSON 转 EiInfo，EiInfo2Json 的逆过程；不是 EiInfo 的 JSON 时返回 null
 */
public class Json2EiInfo {

	public static EiInfo parse(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			EiInfo info = new EiInfo();
			JSONObject attr = json.optJSONObject("attr");
			if (attr != null) {
				for (Iterator<String> keys = attr.keys(); keys.hasNext(); ) {
					String key = keys.next();
					// A JSON null is stored as Java null, so getString returns null instead of the
					// text "null".
					info.set(key, attr.isNull(key) ? null : attr.get(key));
				}
			}
			JSONObject data = json.optJSONObject("data");
			if (data != null) {
				for (Iterator<String> ids = data.keys(); ids.hasNext(); ) {
					String id = ids.next();
					// Every data entry must be an object; any other value throws here and the
					// whole parse yields null.
					JSONObject blockJson = data.getJSONObject(id);
					EiBlock block = new EiBlock(id);
					EiBlockMeta meta = new EiBlockMeta();
					JSONObject metaJson = blockJson.optJSONObject("meta");
					JSONArray columns = metaJson == null ? null : metaJson.optJSONArray("columns");
					for (int i = 0; columns != null && i < columns.length(); i++) {
						EiColumn column = new EiColumn(columns.getJSONObject(i).getString("name"));
						// A column without pos takes its index in the array, so the third gets 2.
						// Since pos is then never negative, addMeta keeps it as given.
						column.setPos(columns.getJSONObject(i).optInt("pos", i));
						meta.addMeta(column);
					}
					// Copies the parsed columns into the block's own meta, one by one.
					block.addBlockMeta(meta);
					JSONArray rows = blockJson.optJSONArray("rows");
					for (int i = 0; rows != null && i < rows.length(); i++) {
						JSONObject rowJson = rows.getJSONObject(i);
						Map<String, Object> row = new LinkedHashMap<String, Object>();
						for (Iterator<String> keys = rowJson.keys(); keys.hasNext(); ) {
							String key = keys.next();
							// Cell values keep their JSON types, and a JSON null stays
							// JSONObject.NULL here, unlike in attributes.
							row.put(key, rowJson.get(key));
						}
						block.addRow(row);
					}
					info.addBlock(block);
				}
			}
			// Missing header fields get the same defaults EiInfo starts with: 0 and empty text.
			info.setStatus(json.optInt("status", 0));
			info.setName(json.optString("name", ""));
			info.setDescName(json.optString("descName", ""));
			info.setMsg(json.optString("msg", ""));
			info.setMsgKey(json.optString("msgKey", ""));
			info.setDetailMsg(json.optString("detailMsg", ""));
			return info;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}
}
