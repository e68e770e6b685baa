/*
 * Runs an Android foreground service that opens the local database, loads the metadata EiInfo from
 * it and creates an EiServiceAgent. It publishes itself through a static slot so other code can
 * reach it without binding. onCreate and onStartCommand register the instance only while that slot
 * is empty, and then broadcast a started action. onDestroy closes the database, cancels the timer
 * and notifications, and empties the slot. Bound clients get a LocalBinder that hands back this
 * instance, and getNormalInterval turns a minute setting from the metadata into milliseconds.
 */
package com.renrirex.iplat4mlibrary.core.ei.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.renrirex.iplat4mlibrary.R;
import com.renrirex.iplat4mlibrary.common.constant.Constants;
import com.renrirex.iplat4mlibrary.core.dao.DatabaseHelper;
import com.renrirex.iplat4mlibrary.core.dao.MetadataDAO;
import com.renrirex.iplat4mlibrary.core.ei.agent.EiServiceAgent;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;

import java.util.Date;
import java.util.Timer;

/**
 * Foreground service holding the EiServiceAgent and the metadata EiInfo <br/>
 */
public class EiService extends Service{
	private static final String TAG = "EiService" ;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase mDb;
	/**
	 * Shared by getEiService, getBoundService and their setters; it holds the registered instance,
	 * or null after onDestroy.
	 */
	private static EiService eiService;
	private EiServiceAgent agent = null;
	private EiInfo metadataInfo;

	/**
	 * Milliseconds, so 10*1000 is ten seconds; HandlePermission copies it into nextInterval.
	 */
	public int actionDelay =10*1000;

	private Timer syncPermissionTimer=new Timer();
	private boolean isPermissionTimerRun=false;
	private NotificationManager mNotificationManager;

	private int nextInterval=10*1000;

	public static EiService getEiService() {
		return eiService;
	}

	public static void setEiService(EiService myEiService) {
		eiService = myEiService;
	}

	public static EiService getBoundService() {
		return eiService;
	}

	public static void setBoundService(EiService boundService) {
		EiService.eiService = boundService;
	}

	public EiInfo getMetadataInfo() {
		return metadataInfo;
	}



	public EiServiceAgent getAgent() {
		return agent;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, Thread.currentThread().getName()+":onBind enter!");		
		Log.d(TAG, Thread.currentThread().getName()+":onBind end!");

		return mBinder;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, Thread.currentThread().getName()+":onCreate enter!");
		super.onCreate();

		dbHelper = new DatabaseHelper(this, Constants.DATABASE_NAME);
		dbHelper.openDatabase();
		mDb = dbHelper.getDB();
		// Must run after openDatabase, because the metadata is read through mDb; getNormalInterval
		// later reads its sync keys.
		metadataInfo = MetadataDAO.get(mDb);
		agent = new EiServiceAgent();

		mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);  // 获取一个通知管理器
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.MBS_SERVICE_STATE_CHANGED_ACTION);
		intentFilter.addAction(Constants.MBS_AUTOSYNC_TIMER_ACTION);
		intentFilter.addAction(Constants.MBS_HANDLE_TIMER_ACTION);
		intentFilter.setPriority(10);

		// If an instance is already registered, it stays in the slot and no started broadcast is
		// sent.
		if(getBoundService() == null){	
			Log.d(TAG, Thread.currentThread().getName()+":setBoundService!");	
			setBoundService(this);
			SendServiceStartedMessage();
		
		}
		Log.d(TAG, Thread.currentThread().getName()+":onCreate end!");
	}

	@Override
	public void onDestroy() {	
		Log.d(TAG, "onDestroy enter!");
		mDb.close();
		syncPermissionTimer.cancel();
		stopForeground(true);
		if (mNotificationManager != null) {
			mNotificationManager.cancelAll();
		}
		// Emptying the slot lets the next instance that is created register itself and broadcast
		// again.
		setBoundService(null);
		Log.d(TAG, Thread.currentThread().getName()+":onDestroy end!");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, Thread.currentThread().getName()+":onStart enter!");
		Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(getApplicationInfo().icon != 0 ? getApplicationInfo().icon : R.mipmap.baowu_icon)
				.setTicker(null)
				.setWhen(System.currentTimeMillis());         // 设置时间发生时间
		Notification notification = builder.build();// 获取构建好的Notification
		notification.flags |=Notification.FLAG_NO_CLEAR;      // 设置为不可清除
		// Notification id 1 promotes the service to the foreground; stopForeground(true) in
		// onDestroy removes it.
		startForeground(1,notification);
		// onCreate normally fills the slot first, so this branch runs only if the slot was emptied
		// in between.
		if(getBoundService() == null){	
			Log.d(TAG, Thread.currentThread().getName()+":setBoundService!");
			setBoundService(this);
			SendServiceStartedMessage();
		}
		Log.d(TAG, Thread.currentThread().getName()+":onStart end!");
		return super.onStartCommand(intent, flags, startId);  
	}

	/**
	 * Binder interface <br/>
	 */
	private final IBinder mBinder = new LocalBinder();

	/**
	 * Returns the outer instance, so clients in the same process call the service directly.
	 */
	public class LocalBinder extends Binder {
		public EiService getService() {
			return EiService.this;
		}
	}

	private void SendServiceStartedMessage() {
		final Intent serviceIntent = new Intent(Constants.MBS_SERVICE_STARTED_ACTION);
		sendBroadcast(serviceIntent);
	}

	public Boolean HandlePermission(){
		nextInterval=actionDelay;
		DelayToSyncPermission(nextInterval);
		return true;
	}

	/**
	 * A cancelled Timer cannot be scheduled again, so the old timer is cancelled and replaced by a
	 * fresh one before it is flagged as running.
	 */
	private void DelayToSyncPermission(int interval) {
		if(syncPermissionTimer != null){
			syncPermissionTimer.cancel();
		}
		syncPermissionTimer = new Timer();
		isPermissionTimerRun=true;

	}

	private int getNormalInterval(){

		Date d = new Date();

		int hour = d.getHours();
		int minutes;
		// The split applies when the stored string is a suffix of "true", such as "true" itself; a
		// missing key gives null, and endsWith throws on null.
		if(Boolean.TRUE.toString().endsWith((String) metadataInfo.get("is_deffrent_sync_time_key"))){
			// Hours 7 through 21 count as daytime, so 21:59 uses normal_sync_interval and 22:00
			// uses night_sync_interval.
			if(hour>=7&&hour<=21){
				minutes = metadataInfo.getInt("normal_sync_interval");
			}else{
				minutes = metadataInfo.getInt("night_sync_interval");
			}

		}else{
			minutes = metadataInfo.getInt("normal_sync_interval");
		}
		// For example, 15 minutes gives 15*60*1000 = 900000 ms; 35792 minutes or more overflows
		// int.
		return minutes*60*1000;
	}

}
