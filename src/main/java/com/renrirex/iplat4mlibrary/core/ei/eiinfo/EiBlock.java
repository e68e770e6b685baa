/*
 * A named table of data: column definitions in an EiBlockMeta plus a list of rows, each a map that
 * the converters read by column name.
 */
package com.renrirex.iplat4mlibrary.core.ei.eiinfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Description: EiInfo 的数据块，列定义加行
 */
public class EiBlock {
	private String id;
	private EiBlockMeta blockMeta = new EiBlockMeta();
	private List<Map> rows = new ArrayList<Map>();

	public EiBlock(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public EiBlockMeta getBlockMeta() {
		return blockMeta;
	}

	/**
	 * Merges columns into this block's own meta instead of replacing it. Same-name columns
	 * overwrite earlier ones, and a column with a negative pos gets the next index.
	 */
	public void addBlockMeta(EiBlockMeta meta) {
		for (EiColumn column : meta.getMetas().values()) {
			blockMeta.addMeta(column);
		}
	}

	public void addRow(Map row) {
		rows.add(row);
	}

	public Map getRow(int index) {
		return rows.get(index);
	}

	public int getRowCount() {
		return rows.size();
	}

	/**
	 * Returns the live list, so callers' changes affect the block.
	 */
	public List<Map> getRows() {
		return rows;
	}
}
