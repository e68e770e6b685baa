/*
 * One named column. A pos of -1 means unplaced, and EiBlockMeta.addMeta replaces it with the next
 * index.
 */
package com.renrirex.iplat4mlibrary.core.ei.eiinfo;

/**
 * Description: 数据块的一列
 */
public class EiColumn {
	private String name;
	private int pos = -1;

	public EiColumn(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}
}
