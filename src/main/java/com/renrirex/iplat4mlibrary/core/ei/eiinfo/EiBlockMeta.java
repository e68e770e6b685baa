/*
 * Keeps a block's column definitions by name, in insertion order.
 */
package com.renrirex.iplat4mlibrary.core.ei.eiinfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Description: 数据块的列定义
 */
public class EiBlockMeta {
	private Map<String, EiColumn> metas = new LinkedHashMap<String, EiColumn>();

	/**
	 * A column with no position (pos < 0) gets the current count, so the third one added gets 2. A
	 * repeated name replaces the earlier column but keeps its original slot in the order.
	 */
	public void addMeta(EiColumn column) {
		if (column.getPos() < 0) {
			column.setPos(metas.size());
		}
		metas.put(column.getName(), column);
	}

	public Map<String, EiColumn> getMetas() {
		return metas;
	}
}
