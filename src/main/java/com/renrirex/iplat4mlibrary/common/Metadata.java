/*
 * Builds a fixed EiInfo filled with hard-coded sample data: login parameters, sync settings, three
 * timestamps and four named blocks of rows. Each block is registered with its own column metadata
 * first, and rows are then appended by looking the block up again under the same name. Each row is
 * a map keyed by the column names declared for its block. The only outside input is the current
 * clock, used for the timestamps.
 */
package com.renrirex.iplat4mlibrary.common;

import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiBlockMeta;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiColumn;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 类说明：配置EiInfo
 */
public class Metadata {

	/**
	 * Every call builds a new, separate EiInfo, so callers may change the result without affecting
	 * later calls.
	 */
	public static EiInfo Create() {
		EiInfo eiInfo = new EiInfo();
		// 业务service名称，必须配置
		eiInfo.setName("Metadata");
		// 登录用户ID,必须配置
		eiInfo.set("parameter.userid", "admin");
		// 登录用户密码,必须配置
		eiInfo.set("parameter.password", "admin");
		// 设备ID,必须项，标识登录设备
		eiInfo.set("parameter.deviceid", "android");
		// 客户端代码,必须项，标识是IOS client还是 android client
		eiInfo.set("parameter.clienttypeid", "android");
		// 数字，判断是新用户或老用户，最初登录初始化为1
		eiInfo.set("parameter.clienidtversion", 1);

		//是否分时段同步
		eiInfo.set("is_deffrent_sync_time_key", "true");
		//正常同步间隔
		eiInfo.set("normal_sync_interval", 1);
		//夜间同步间隔
		eiInfo.set("night_sync_interval", 2);


		// Calendar.add rolls across month boundaries; for example, starting from the 3rd of a
		// month that follows a 31-day month, subtracting 7 gives the 27th of the previous month.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -7);
		// HH gives 24-hour time, so 2 pm is written as 14. The formatter uses the device's default
		// time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		//权限下载时间
		eiInfo.set("last_permission_download",formatter.format(c.getTime()));
		//权限同步时间
		eiInfo.set("last_permission_sync_time_key",formatter.format(c.getTime()));
		//报表同步时间
		eiInfo.set("last_report_download_time_key",formatter.format(c.getTime()));
		
		
		
		// A new EiBlockMeta is made for each block so that no two blocks share a column list; the
		// column variable is only reassigned.
		EiBlockMeta meta = new EiBlockMeta();
		EiColumn column;
		column = new EiColumn("code");
		meta.addMeta(column);
		column = new EiColumn("name");
		meta.addMeta(column);
		// The block name given to addBlock must match the name used in the getBlock calls below,
		// or the rows go to a different block.
		eiInfo.addBlock("nextstep").addBlockMeta(meta);
		
		// A new map is made for each row, so one row's puts never change another row's values.
		Map<String, String> params;
		params = new HashMap<String, String>();
		params.put("code", "Office-r1");
		params.put("name", "送办公室");
		eiInfo.getBlock("nextstep").addRow(params);
		
		params = new HashMap<String, String>();
		params.put("code", "Leader-r1");
		params.put("name", "阅件");
		eiInfo.getBlock("nextstep").addRow(params);
		
		params = new HashMap<String, String>();
		params.put("code", "Leader-r2");
		params.put("name", "批件");
		eiInfo.getBlock("nextstep").addRow(params);
		
		params = new HashMap<String, String>();
		params.put("code", "Leader-r3");
		params.put("name", "抄报领导");
		eiInfo.getBlock("nextstep").addRow(params);
		
		
		meta = new EiBlockMeta();
		column = new EiColumn("code");
		meta.addMeta(column);
		column = new EiColumn("name");
		meta.addMeta(column);
		// The person codes are kept as strings, so leading zeros such as the one in "029550" are
		// preserved.
		eiInfo.addBlock("person").addBlockMeta(meta);
		
		params = new HashMap<String, String>();
		params.put("code", "029550");
		params.put("name", "测试人员甲  同志");
		eiInfo.getBlock("person").addRow(params);
		
		params = new HashMap<String, String>();
		params.put("code", "046231");
		params.put("name", "测试人员乙  同志");
		eiInfo.getBlock("person").addRow(params);
		
		params = new HashMap<String, String>();
		params.put("code", "013537");
		params.put("name", "测试人员丙  同志");
		eiInfo.getBlock("person").addRow(params);
		
		params = new HashMap<String, String>();
		params.put("code", "045300");
		params.put("name", "测试人员丁  同志");
		eiInfo.getBlock("person").addRow(params);
		
		params = new HashMap<String, String>();
		params.put("code", "029739");
		params.put("name", "测试人员戊  同志");
		eiInfo.getBlock("person").addRow(params);
		
		params = new HashMap<String, String>();
		params.put("code", "011843");
		params.put("name", "测试人员己  同志");
		eiInfo.getBlock("person").addRow(params);
		
		params = new HashMap<String, String>();
		params.put("code", "045639");
		params.put("name", "测试人员庚  同志");
		eiInfo.getBlock("person").addRow(params);
		
		params = new HashMap<String, String>();
		params.put("code", "100047");
		params.put("name", "测试人员辛  同志");
		eiInfo.getBlock("person").addRow(params);
		
		params = new HashMap<String, String>();
		params.put("code", "047723");
		params.put("name", "测试人员壬  同志");
		eiInfo.getBlock("person").addRow(params);
		
		params = new HashMap<String, String>();
		params.put("code", "047381");
		params.put("name", "测试人员癸  同志");
		eiInfo.getBlock("person").addRow(params);
		
		
		meta = new EiBlockMeta();
		column = new EiColumn("name");
		meta.addMeta(column);
		// This block and commonviews declare only a name column, so their rows carry a single name
		// key.
		eiInfo.addBlock("commonlanguage").addBlockMeta(meta);
		
		params = new HashMap<String, String>();
		params.put("name", "请");
		eiInfo.getBlock("commonlanguage").addRow(params);
		
		
		meta = new EiBlockMeta();
		column = new EiColumn("name");
		meta.addMeta(column);
		eiInfo.addBlock("commonviews").addBlockMeta(meta);
		
		params = new HashMap<String, String>();
		params.put("name", "圈阅");
		eiInfo.getBlock("commonviews").addRow(params);
		
		params = new HashMap<String, String>();
		params.put("name", "拟同意");
		eiInfo.getBlock("commonviews").addRow(params);
		
		params = new HashMap<String, String>();
		params.put("name", "同意");
		eiInfo.getBlock("commonviews").addRow(params);
		
		params = new HashMap<String, String>();
		params.put("name", "阅知");
		eiInfo.getBlock("commonviews").addRow(params);
		
		params = new HashMap<String, String>();
		params.put("name", "阅办");
		eiInfo.getBlock("commonviews").addRow(params);
		
		params = new HashMap<String, String>();
		params.put("name", "阅研");
		eiInfo.getBlock("commonviews").addRow(params);
		
		params = new HashMap<String, String>();
		params.put("name", "安排参加");
		eiInfo.getBlock("commonviews").addRow(params);
		
		params = new HashMap<String, String>();
		params.put("name", "修改后报出");
		eiInfo.getBlock("commonviews").addRow(params);
		// The returned object holds four blocks: nextstep with 4 rows, person with 10,
		// commonlanguage with 1 and commonviews with 8.
		return eiInfo;
	}

}
