/*
 * Renders an EiInfo as one compact XML string for logs. The root carries name, status and msg as
 * attributes. Then comes one attr element per attribute, then each block with one row element per
 * row and one col element per column, in column order.
 */
package com.renrirex.iplat4mlibrary.core.uitls;

import android.text.TextUtils;

import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiBlock;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiColumn;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;

import java.util.Map;

/**
 * Description: EiInfo 转 XML，用于服务调用日志
 */
public class EiInfo2XML {

	public static String toXML(EiInfo info) {
		StringBuilder xml = new StringBuilder();
		xml.append("<EiInfo name=\"").append(escape(info.getName()))
				.append("\" status=\"").append(info.getStatus())
				.append("\" msg=\"").append(escape(info.getMsg())).append("\">");
		for (Object key : info.getAttr().keySet()) {
			xml.append("<attr name=\"").append(escape(key)).append("\">")
					.append(escape(info.get(key.toString()))).append("</attr>");
		}
		for (EiBlock block : info.getBlocks().values()) {
			xml.append("<block id=\"").append(escape(block.getId())).append("\">");
			for (Map row : block.getRows()) {
				xml.append("<row>");
				// Cells are taken from the column definitions, not the row map. Row keys without a
				// column are dropped, and a column missing from a row comes out empty.
				for (EiColumn column : block.getBlockMeta().getMetas().values()) {
					xml.append("<col name=\"").append(escape(column.getName())).append("\">")
							.append(escape(row.get(column.getName()))).append("</col>");
				}
				xml.append("</row>");
			}
			xml.append("</block>");
		}
		return xml.append("</EiInfo>").toString();
	}

	private static String escape(Object value) {
		// Null becomes empty text. Other values are HTML-encoded, so quotes and angle brackets
		// become entities inside attributes and text.
		return value == null ? "" : TextUtils.htmlEncode(value.toString());
	}
}
