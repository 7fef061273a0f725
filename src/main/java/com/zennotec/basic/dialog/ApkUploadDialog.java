/*
 * Shows an app-update dialog that downloads a new APK over HTTP. It reports progress in the dialog
 * and in an ongoing status-bar notification, then opens the package installer on success. The
 * constructors inflate the layout and fix the target file, and onCreate shows a first page whose
 * wording depends on whether the device is on Wi-Fi. A click on either download button starts a
 * GET whose DownApk handler drives pageState, downLoadState and the notification from its
 * callbacks. It then forwards fail, success and finish to an optional DownLoadListener.
 */
package com.zennotec.basic.dialog;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v4.content.FileProvider;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.library.android.widget.forward.http.asynchttp.AsyncHttpHelper;
import com.library.android.widget.utils.WidgetGenerated_ClassUtils;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.zennotec.android.commons.io.FileUtils;
import com.zennotec.basic.Utils;
import com.zennotec.basic.log.LogUtils;
import com.zennotec.home.activity.HomeActivity;
import com.zennotec.home.model.VersionInfoModel;
import com.zennotec.yhy.bf.R;

import java.io.File;

import org.apache.http.Header;

public class ApkUploadDialog extends Dialog implements View.OnClickListener{
	private static final String TAG = ApkUploadDialog.class.getSimpleName();
	/**
	 * 初始状态
	 */
	private static final int UPLOAD_PRE = 0;
	/**
	 * 正在上传
	 */
	private static final int UPLOADING = 1;
	/**
	 * 上传失败
	 */
	private static final int UPLOAD_FAIL = 2;
	/**
	 * One notification id is used for every notify and cancel, so each progress update replaces
	 * the same notification.
	 */
	private static final int STATUS_BAR_ID = 5;
	
	private TextView mTitle;
	private TextView mContentUp;
	private TextView mContentDown;
	private TextView apkConnectWifi;
	private TextView apkUploadUpload;
	private TextView immediateUpdate;
	private LinearLayout apkBtnLay;
	private LinearLayout updateImmediateLay;
	private ImageView downLoadPic;
	private RelativeLayout apkDownloading;
	private RotateAnimation mAnim;
	
	private View rootView;
	private View percentView;
	/**
	 * The last whole percent shown. It is used to skip repeated updates and as the starting bar
	 * value when the notification is built.
	 */
	private int currentPercent = 0;
	private DownLoadListener onDownLoadListener;
	
	private RemoteViews mRemoteViews;
	private NotificationCompat.Builder mBuilder;
	private NotificationManager manager;
	private File updateFile;
	private VersionInfoModel versionModel;
	
	public ApkUploadDialog(@NonNull Context context, VersionInfoModel versionInfo) {
		super(context);
		// versionModel is assigned before initUpdateFile, which names the file after the latest
		// version.
		versionModel = versionInfo;
		init();
		initUpdateFile();
	}
	
	public ApkUploadDialog(@NonNull Context context, @StyleRes int themeResId, VersionInfoModel versionInfo) {
		super(context, themeResId);
		versionModel = versionInfo;
		init();
		initUpdateFile();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature is requested before the content view is set, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// UPLOAD_PRE is 0 and is passed here as a percent, which sets the progress bar width to
		// zero.
		downLoadState(UPLOAD_PRE);
		pageState(UPLOAD_PRE);
		getWindow().setContentView(rootView);
		// Back presses and outside touches cannot dismiss the dialog.
		setCancelable(false);
	}
	
	private void init(){
		rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_apk_upload, null);
		mTitle = (TextView) rootView.findViewById(R.id.apkUploadTitle);
		percentView = rootView.findViewById(R.id.percentView);
		mContentUp = (TextView) rootView.findViewById(R.id.apkUploadContent);
		mContentDown = (TextView) rootView.findViewById(R.id.apkDownPercent);
		apkBtnLay = (LinearLayout) rootView.findViewById(R.id.apkBtnLay);
		apkConnectWifi = (TextView) rootView.findViewById(R.id.apkConnectWifi);
		apkUploadUpload = (TextView) rootView.findViewById(R.id.apkUploadUpload);
		updateImmediateLay = (LinearLayout) rootView.findViewById(R.id.updateImmediateLay);
		immediateUpdate = (TextView) rootView.findViewById(R.id.immediateUpdate);
		apkDownloading = (RelativeLayout) rootView.findViewById(R.id.apkDownloading);
		downLoadPic = (ImageView) rootView.findViewById(R.id.downLoadPic);
		// Spins the download icon about its centre, one turn per 1000 ms, restarting without end.
		mAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mAnim.setDuration(1000);
        mAnim.setRepeatCount(Animation.INFINITE);
        mAnim.setRepeatMode(Animation.RESTART);  
        mAnim.setStartTime(Animation.START_ON_FIRST_FRAME);
        downLoadPic.setAnimation(mAnim);
        
		apkConnectWifi.setOnClickListener(this);
		apkUploadUpload.setOnClickListener(this);
		immediateUpdate.setOnClickListener(this);
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		if(Utils.isLandscape(getContext())){
			// The width is a share of the window width: 60% in landscape, 98% otherwise, so 1080
			// px portrait gives (int) 1058.4 = 1058. The height is always 60% of the window
			// height.
			lp.width = (int) (Utils.getWindowsWidth() * 0.6);
		}else{
			lp.width = (int) (Utils.getWindowsWidth() * 0.98);
		}
		lp.height = (int) (Utils.getWindowsHeight() * 0.6);
		getWindow().setAttributes(lp);
	}
	
	/**
	 * Picks texts and shows exactly one of three groups: the Wi-Fi warning buttons, the
	 * immediate-update button or the progress row.
	 */
	private void pageState(int upload_state){
		switch (upload_state) {
		case UPLOAD_PRE:
			// On Wi-Fi the update is offered directly; otherwise a warning page with the apkBtnLay
			// buttons comes first.
			if(Utils.isWifi(getContext())){//WIFI情况
				mTitle.setText(getContext().getString(R.string.find_update));
				mContentUp.setText(new StringBuffer("").append('"').append(versionModel.getLatestVersion()).append('"').append("可用于您的客户端"));
				mContentDown.setText("");
				apkBtnLay.setVisibility(View.GONE);
				updateImmediateLay.setVisibility(View.VISIBLE);
				apkDownloading.setVisibility(View.GONE);
			}else{//非WIFI情况
				mTitle.setText(getContext().getString(R.string.alarm));
				mContentUp.setText(getContext().getString(R.string.switch_download));
				mContentDown.setText("");
				apkBtnLay.setVisibility(View.VISIBLE);
				updateImmediateLay.setVisibility(View.GONE);
				apkDownloading.setVisibility(View.GONE);
			}
			break;
		case UPLOADING:
			mTitle.setText(getContext().getString(R.string.find_update));
			mContentUp.setText(new StringBuffer("").append('"').append(versionModel.getLatestVersion()).append('"').append(getContext().getString(R.string.user_in_your_client)));
			mContentDown.setText(getContext().getString(R.string.is_download_zero_percent));
			apkBtnLay.setVisibility(View.GONE);
			updateImmediateLay.setVisibility(View.GONE);
			apkDownloading.setVisibility(View.VISIBLE);
			break;
		// The content texts are left as they were, and immediateUpdate is relabelled as
		// re-download, so a click runs the same onClick path again.
		case UPLOAD_FAIL:
			mTitle.setText(getContext().getString(R.string.updating_interrupt));
			immediateUpdate.setText(getContext().getString(R.string.re_download));
			apkBtnLay.setVisibility(View.GONE);
			updateImmediateLay.setVisibility(View.VISIBLE);
			apkDownloading.setVisibility(View.GONE);
			break;
		}	
	}
	/**
	 * The target is "<latestVersion>.apk", for example "1.2.0.apk", under external "download/"
	 * when FileUtils reports an sdcard, or else under /data/data/<package>. Creation errors are
	 * only logged.
	 */
	private void initUpdateFile(){
		File dir;
		if (FileUtils.hasSdcard()){
			dir = new File(Environment.getExternalStorageDirectory(),"download/");
		}else{
			dir = new File(new StringBuffer("/data/data/").append(getContext().getPackageName()).toString());
		}
		updateFile =  new File(dir,new StringBuffer(versionModel.getLatestVersion()).append(".apk").toString());
		try {
			if(!updateFile.exists()){
				updateFile.createNewFile();
			}
		} catch (Exception e) {
			LogUtils.getInstance().recordErr(e);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Both buttons start a fresh download with a new handler that writes into the same
		// updateFile.
		switch (v.getId()) {
		case R.id.apkUploadUpload:
		case R.id.immediateUpdate:
			DownApk downApk = new DownApk(updateFile);
			AsyncHttpHelper.get(versionModel.getUpdateURL(), null, downApk);
			break;
		}
	}
	
	private Intent getIntent(){
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		Uri mUri = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&!TextUtils.isEmpty(updateFile.getAbsolutePath() ) ) {
			mUri = FileProvider.getUriForFile(getContext(), "com.zennotec.yhy.bf.fileProvider", new File(updateFile.getAbsolutePath()));
			installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			mUri = Uri.parse(new StringBuffer("file://").append(updateFile.getAbsolutePath()).toString());
		}
		installIntent.setDataAndType(mUri, "application/vnd.android.package-archive");
		return installIntent;
	}
	
	/**
	 * Sizes the bar as a share of the progress row's current width, in integer math: a 600 px row
	 * at 45% gives 270 px. Before layout the row width is 0, so the bar stays empty.
	 */
	private void downLoadState(int percent){
		// 进度条按所在行的宽度计算，保留布局里的其他参数
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) percentView.getLayoutParams();
		lp.width = apkDownloading.getWidth() * percent / 100;
		percentView.setLayoutParams(lp);
	}
	
	private class DownApk extends FileAsyncHttpResponseHandler{
		public DownApk(File file) {
			super(file);
		}
		@Override
		public void onStart() {
			super.onStart();
			// The notification is built here, before onProgress uses mRemoteViews and mBuilder.
			initNotifyUpload();
			manager.notify(STATUS_BAR_ID, mBuilder.build());
			pageState(UPLOADING);
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
			manager.cancel(STATUS_BAR_ID);
			pageState(UPLOAD_FAIL);
			if(onDownLoadListener != null)
			onDownLoadListener.downLoadFail(getContext(),ApkUploadDialog.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, File file) {
			manager.cancel(STATUS_BAR_ID);
			// Launches the installer for the downloaded file before telling the listener.
			getContext().startActivity(getIntent());
			if(onDownLoadListener != null)
			onDownLoadListener.downLoadSuccess(getContext(),ApkUploadDialog.this);
		}
		@Override
		public void onProgress(int bytesWritten, int totalSize) {
			super.onProgress(bytesWritten, totalSize);
			// Example: 3,500,000 of 10,000,000 bytes gives 35.0, cut to 35. A negative total gives
			// a negative value, which goes to the else branch.
			float percent = ((float)bytesWritten/(float)totalSize) * 100;
			int cent = (int) percent;
			if(cent != currentPercent && cent >= 0){
				currentPercent = cent;
				// The notification is refreshed only at multiples of 10% to limit notify calls;
				// the dialog text and bar follow every change.
				if(currentPercent % 10 == 0){
					mRemoteViews.setProgressBar(R.id.downLoadBar, 100, currentPercent, false);
					manager.notify(STATUS_BAR_ID, mBuilder.build());
				}
				mContentDown.setText(new StringBuffer(getContext().getString(R.string.is_download))
						.append(Integer.toString(cent)).append("%"));
				downLoadState(cent);
			}else{
				// Runs when the whole percent has not changed since the last callback, replacing
				// the percent text with a waiting message.
				mContentDown.setText("正在下载，请耐心等待...");
			}
		}
		@Override
		public void onFinish() {
			super.onFinish();
			// The handler calls onFinish after either success or failure, so the listener hears of
			// it in both cases.
			if(onDownLoadListener != null)
			onDownLoadListener.downLoadFinish(getContext(),ApkUploadDialog.this);
		}
	}
	
	/**
	 * Builds an ongoing notification with custom RemoteViews content holding the progress bar.
	 * Tapping it opens the activity from getDefaultIntent.
	 */
	private void initNotifyUpload(){
		manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		mRemoteViews = new RemoteViews(getContext().getPackageName(), R.layout.down_notice);
		mRemoteViews.setProgressBar(R.id.downLoadBar, 100, currentPercent, false);
		mBuilder = new NotificationCompat.Builder(getContext());
		mBuilder.setContent(mRemoteViews);
		mBuilder.setPriority(64);
	    mBuilder.setContentIntent(getDefaultIntent());
	    mBuilder.setOngoing(true);
	    mBuilder.setContentTitle(getContext().getString(R.string.upload_alarm));	//应用标题
	    mBuilder.setSmallIcon(R.mipmap.ic_launcher);	//应用图表
		mBuilder.setContentText(getContext().getString(R.string.updating));		//提示内容
	}
	
	//获取PendingIntent 
	public PendingIntent getDefaultIntent(){
		// Request code 1 with FLAG_UPDATE_CURRENT updates a matching existing PendingIntent
		// instead of making another.
		return PendingIntent.
				getActivity(getContext(), 1, new Intent(getContext(),WidgetGenerated_ClassUtils.get(HomeActivity.class)),PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	
	/**
	 * Each callback receives the dialog itself, so a listener can dismiss or reuse it.
	 */
	public interface DownLoadListener{
		public void downLoadFail(Context context,ApkUploadDialog upload);
		public void downLoadSuccess(Context context,ApkUploadDialog upload);
		public void downLoadFinish(Context context,ApkUploadDialog upload);
	}
	
	public void setOnDownLoadListener(DownLoadListener onDownLoadListener){
		this.onDownLoadListener = onDownLoadListener;
	}
}
