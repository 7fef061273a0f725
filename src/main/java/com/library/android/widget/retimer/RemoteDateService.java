/*
 * Android Service that hands in-process clients its own instance through
 * RemoteDateBinder.getService. Each bind or rebind replaces the single-thread scheduled pool and
 * starts RemoteDateTimerTask at a fixed one-second rate with no initial delay; onDestroy shuts
 * that pool down. When started with startService, it asks the system to restart it and redeliver
 * the last intent if it is killed. Memory callbacks only log, and the nested connection class
 * relays connect and disconnect events to an optional callback.
 */
package com.library.android.widget.retimer;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.library.android.widget.upgrade.log.WidgetLoger;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 
 * @Description 远程服务
 */
public class RemoteDateService extends Service{

	private RemoteDateBinder binder;
	private String TAG = "CoreRemoteDateService";

	/*
	 * 生命周期 onCreate()-> onStartCommand()->onBind()->服务运行->onUnbind() ->onDestroy() -> 结束运行
	 */
	
	public class RemoteDateBinder extends Binder{
		/**
		 * Returns the outer service object directly, which works only for clients in the same
		 * process as the service.
		 */
		public RemoteDateService getService(){
			WidgetLoger.debug(TAG, "通过CoreRemoteDateBinder获取CoreRemoteDateService对象"+RemoteDateService.this.toString());
			return RemoteDateService.this;
		}
	}
	
	@Override
	public void onCreate() {
		// The binder is created here so it already exists when onBind returns it.
		binder = new RemoteDateBinder();
		super.onCreate();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		WidgetLoger.debug(TAG,"bindService方式启动");
		// init runs first because start uses the pool field. init also shuts down any previous
		// pool, so binding again never leaves two repeating tasks.
		initScheduledExecutorService();
		startScheduledExecutorService();
		return binder;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		WidgetLoger.debug(TAG,"rebindService方式启动");
		initScheduledExecutorService();
		startScheduledExecutorService();
	}


	/* 
	 * 只有采用startService的方式启动的服务，在停止时不会调用该方法。
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		WidgetLoger.debug(TAG,"unbindService");
		return super.onUnbind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		WidgetLoger.debug(TAG,"startService方式启动");
		super.onStartCommand(intent, flags, startId);
		// START_REDELIVER_INTENT: if the process is killed after onStartCommand, the system
		// restarts the service and passes the last delivered intent again.
		return Service.START_REDELIVER_INTENT;
	}
	
	@Override
	public void onDestroy() {
		// The pool started by onBind or onRebind ends with the service.
		stopScheduledExecutorService();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		WidgetLoger.debug(TAG,"系统内存不足，需要强制关闭本service");
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		WidgetLoger.debug(TAG,"系统trimMemory，需要强制关闭本service");
	}
		
	//==========================服务维护逻辑====================
	@Deprecated
	private Timer timer = null;

	private ScheduledExecutorService scheduledThreadPool = null;
	private int calibrateTimeInterval = 900;//服务重新绑定时间
	
	public class RemoteDateTimerTask implements Runnable{
		@Override
		public void run() {
		}
	}

	private void initScheduledExecutorService(){
		// stop always sets the field to null, so the check below always creates a fresh pool.
		// Under the executor's default policy, the old pool's shutdown cancels its periodic task.
		stopScheduledExecutorService();
		if(scheduledThreadPool == null){
			int mThreadCount = 1;
			scheduledThreadPool = Executors.newScheduledThreadPool(mThreadCount);
		}
	}
	
	private void startScheduledExecutorService(){
		// At a fixed rate, runs start at 0 s, 1 s, 2 s and so on. A run that overruns delays the
		// next one instead of overlapping it.
		scheduledThreadPool.scheduleAtFixedRate(new RemoteDateTimerTask(), 0, 1, TimeUnit.SECONDS);
		WidgetLoger.debug(TAG, "startScheduledExecutorService");
	}
	
	private void stopScheduledExecutorService(){
		if(scheduledThreadPool!=null){
			scheduledThreadPool.shutdown();
		}
		scheduledThreadPool = null;
	}

	private void initTimer(){
		if(timer == null){
			timer = new Timer();
		}
	}
	
	private void startTimmer(){
		// Timer.schedule with a period repeats at a fixed delay: the first run comes after 1000
		// ms, and each later run comes 1000 ms after the previous one actually began.
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
			}
		}, 1000, 1000);
	}
	
	private void stopTimer(){
		if(timer!=null){
			// A cancelled Timer cannot take new tasks, so the field is cleared and initTimer
			// creates a new one.
			timer.cancel();
		}
		timer = null;
	}
	
	
	//==================服务连接对象==========================
	/**
	 * @category 该对象为维持服务使用，请不要调用
	 */
	@Deprecated
	public class CoreRemoteDateServiceConnection implements ServiceConnection{

		private CoreRemoteDateServiceCallback callback;
		
		private CoreRemoteDateServiceConnection connection;
		
		private Bundle connectionInfo = new Bundle();
		
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) { 
			// The callback is optional; with none set, connect and disconnect events are dropped.
			if(callback!=null)
				callback.onServiceConnected(this);
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			if(callback!=null)
				callback.onServiceDisconnected(this);
			// Clearing the stored connection on disconnect makes getConnection return null until
			// setConnection is called again.
			connection = null;
		}

		public CoreRemoteDateServiceCallback getCallback() {
			return callback;
		}

		public void setCallback(CoreRemoteDateServiceCallback callback) {
			this.callback = callback;
		}

		public CoreRemoteDateServiceConnection getConnection() {
			return connection;
		}

		public void setConnection(CoreRemoteDateServiceConnection connection) {
			this.connection = connection;
		}

		public Bundle getConnectionInfo() {
			return connectionInfo;
		}

		public void setConnectionInfo(Bundle connectionInfo) {
			this.connectionInfo = connectionInfo;
		}

	}
	
	/**
	 * @category 该接口为维持服务使用，请不要放开调用
	 */
	public interface CoreRemoteDateServiceCallback{
		/**
		 * @category 服务连接回调接口
		 * @param coreRemoteDateServiceConnection
		 */
		void onServiceConnected(CoreRemoteDateServiceConnection coreRemoteDateServiceConnection);
		/**
		 * @category 服务断开回调接口
		 * @param coreRemoteDateServiceConnection
		 */
		void onServiceDisconnected(CoreRemoteDateServiceConnection coreRemoteDateServiceConnection);
	}

}
