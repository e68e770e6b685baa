/*
 * Carries the message passed to and from services. It holds header fields (name, description,
 * three message texts and an integer status), free-form attributes, and named data blocks.
 * Attributes and blocks are kept in insertion order, so both converters emit them in the order
 * they were added. Strings start as empty text and status starts at 0.
 */
package com.renrirex.iplat4mlibrary.core.ei.eiinfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Description: 服务调用的输入输出信息：属性、数据块和状态
 */
public class EiInfo {
	private String name = "";
	private String descName = "";
	private String msg = "";
	private String msgKey = "";
	private String detailMsg = "";
	private int status = 0;
	private Map<String, Object> attr = new LinkedHashMap<String, Object>();
	private Map<String, EiBlock> blocks = new LinkedHashMap<String, EiBlock>();

	public void set(String key, Object value) {
		attr.put(key, value);
	}

	public Object get(String key) {
		return attr.get(key);
	}

	/**
	 * A missing key or a stored null gives null. Any other value goes through toString, so a
	 * number comes back as text.
	 */
	public String getString(String key) {
		Object value = attr.get(key);
		return value == null ? null : value.toString();
	}

	/**
	 * 属性可能是数字，也可能是文本
	 */
	public int getInt(String key) {
		Object value = attr.get(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		// Text such as " 12 " parses to 12. A missing key throws NullPointerException, and
		// non-numeric text throws NumberFormatException.
		return Integer.parseInt(value.toString().trim());
	}

	public Map getAttr() {
		// Returns the live attribute map, so writes through it change this EiInfo.
		return attr;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescName() {
		return descName;
	}

	public void setDescName(String descName) {
		this.descName = descName;
	}

	public String getMsgKey() {
		return msgKey;
	}

	public void setMsgKey(String msgKey) {
		this.msgKey = msgKey;
	}

	public String getDetailMsg() {
		return detailMsg;
	}

	public void setDetailMsg(String detailMsg) {
		this.detailMsg = detailMsg;
	}

	public EiBlock addBlock(String id) {
		EiBlock block = new EiBlock(id);
		// Replaces any block already stored under the same id. The new, empty block is returned
		// for the caller to fill.
		blocks.put(id, block);
		return block;
	}

	public void addBlock(EiBlock block) {
		blocks.put(block.getId(), block);
	}

	public EiBlock getBlock(String id) {
		return blocks.get(id);
	}

	public Map<String, EiBlock> getBlocks() {
		return blocks;
	}
}
