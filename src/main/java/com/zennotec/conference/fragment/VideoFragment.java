/*
 * Runs the in-call video screen of a conference inside the Conference activity, whose fields and
 * recorder it reads through a cast of getActivity() throughout. Socket broadcasts drive the local
 * microphone through NemoSDK and the activity's voiceWords recorder, using two flags: mutedByHost
 * for a host mute and the application-wide isStop for a court pause. On UNMUTE and RESUME, these
 * flags decide the restored mic state. The toolbar is shown or hidden through isToolLayShow and
 * isMoreFunctionShow, and a delayed CONFERENCE_TITLE_HIDE message on handler hides it about 3
 * seconds after it was last shown or touched. mHandler turns note-check results into opening the
 * note screen or refusing it.
 */
package com.zennotec.conference.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ainemo.sdk.otf.NemoSDK;
import com.ainemo.sdk.otf.VideoInfo;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.basic.fragment.BasicFragment;
import com.library.android.widget.utils.WidgetGenerated_ClassUtils;
import com.zennotec.application.YhyApplication;
import com.zennotec.basic.Constants;
import com.zennotec.basic.MyToast;
import com.zennotec.basic.Utils;
import com.zennotec.basic.dialog.LoadingDialog;
import com.zennotec.basic.log.LogUtils;
import com.zennotec.conference.activity.Conference;
import com.zennotec.conference.activity.VideoCloseActivity;
import com.zennotec.conference.view.SimpleVideoView;
import com.zennotec.meet.model.Participant;
import com.zennotec.note.activity.SignActivity;
import com.zennotec.yhy.bf.R;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_call_layout)
public class VideoFragment extends BasicFragment {

	private static final String TAG = VideoFragment.class.getSimpleName();

	@ViewById
	public SimpleVideoView remoteVideoView;

	/**
	 * Toggled between 1 and 0 on each switch-camera click and passed straight to
	 * NemoSDK.switchCamera.
	 */
	private int cameraId = 1;

	@ViewById
	public RelativeLayout topLay;
	@ViewById
	protected RelativeLayout conferenceMore;
	@ViewById
	protected RelativeLayout materialUpload;
	@ViewById
	protected TextView anTv;
	@ViewById
	protected Button switchCamera;
	@ViewById
	protected Button noteSign;
	
	@ViewById
	protected ImageView materialFlag;
	
	@ViewById
	protected ImageView morelFlag;
	/**
	 * 工具栏是否处于显示状态
	 */
	public boolean isToolLayShow = true;
	/**
	 * Chooses which button set the toolbar shows: true shows materialUpload and noteSign, false
	 * shows switchCamera. setMessageState also uses it to pick which unread flag to show.
	 */
	public boolean isMoreFunctionShow = false;
	/**
	 * Kept apart from the pause mute so that an UNMUTE during a pause, or a RESUME afterwards,
	 * restores the host's choice; passed as enableMic's first argument, where true mutes as PAUSE
	 * shows.
	 */
	private boolean mutedByHost = false;
	private static final int CHECK_NOTE_SUCCESS = 0X0001;
	private static final int CHECK_NOTE_FAIL = 0X0002;
	private static final int CHECK_NOTE_FINISH = 0X0003;

	@ViewById(R.id.mic_state)
	public ImageView micState;
	
	@Receiver(actions = "socket.broad.cast")
	protected void socketBroadcast(Context context, Intent intent) {
		// Locks on the fragment so the read-modify-write of mutedByHost and isStop in one message
		// is not interleaved with other code that locks this instance.
		synchronized (this) {
			// Messages are dropped outside a conference or without a participant, because every
			// branch below reads the participant's mark, reserve id or id.
			if (YhyApplication.getSingleton().isInConference && YhyApplication.getSingleton().participant != null) {
				// The payload is a JSON string in the "msg" extra; its "type" picks a branch, and
				// any other type has no effect.
				JSONObject jo = JSONObject.parseObject(intent.getStringExtra("msg"));
				if (jo.getString("type").equals("MUTE")) {
					// 参会人禁声
					LogUtils.getInstance().write(TAG, "message SOCKET_MESSAGE_MUTE");
					// Only the participant whose mark matches reacts, so one host MUTE reaches a
					// single member.
					if (jo.getJSONObject("data").getString("mark").equals(YhyApplication.getSingleton().participant.getMark())) {
						((Conference) getActivity()).voiceWords.stopRecording();
						mutedByHost = true;
						NemoSDK.getInstance().enableMic(mutedByHost, true);
						remoteVideoView.mineMute();
						// The micState icon is only switched while this user's own video is full
						// screen.
						if(remoteVideoView.isMineFullScreen()) {
							micState.setBackgroundResource(R.mipmap.mic_mute);
						}
						MyToast.showToastWithShock(getActivity(), getString(R.string.muted));
					}
				} else if (jo.getString("type").equals("UNMUTE")) {
					// 参会人取消禁声
					LogUtils.getInstance().write(TAG, "message SOCKET_MESSAGE_UNMUTE");
					if (jo.getJSONObject("data").getString("mark").equals(YhyApplication.getSingleton().participant.getMark())) {
						// Cleared before the pause check so a later RESUME applies the unmuted
						// state even if the mic stays muted now.
						mutedByHost = false;
						// During a pause the mic stays muted and nothing is recorded; RESUME applies
						// mutedByHost then.
						if (YhyApplication.getSingleton().isStop == false) {
							NemoSDK.getInstance().enableMic(mutedByHost, true);
							((Conference) getActivity()).voiceWords.transform();
						}
						remoteVideoView.mineMuteCancel();
						if(remoteVideoView.isMineFullScreen()) {
							micState.setBackgroundResource(R.mipmap.mic_normal);
						}
						MyToast.showToastWithShock(getActivity(), getString(R.string.un_muted));
					}
				} else if (jo.getString("type").equals("JUDGE_CONTROL_CHANGE")) {
					LogUtils.getInstance().write(TAG, "message SOCKET_MESSAGE_UNMUTE");
					// Unlike UNMUTE there is no mark check; any control change lifts a host mute
					// held by this participant, and without one it does nothing.
					if (mutedByHost == true) {
						mutedByHost = false;
						if (YhyApplication.getSingleton().isStop == false) {
							NemoSDK.getInstance().enableMic(mutedByHost, true);
							((Conference) getActivity()).voiceWords.transform();
						}
						remoteVideoView.mineMuteCancel();
						if(remoteVideoView.isMineFullScreen()) {
							micState.setBackgroundResource(R.mipmap.mic_normal);
						}
						MyToast.showToastWithShock(getActivity(), getString(R.string.un_muted));
					}
				} else if (jo.getString("type").equals("NEW_FILE_UPLOAD")) {
					//代表有新的材料上传
					if ((!jo.getJSONObject("data").containsKey("groupId")
							|| jo.getJSONObject("data").getString("groupId")
									.equals(YhyApplication.getSingleton().participant.getReserveId()))
							&& !jo.getJSONObject("data").getString("memberId").equals(YhyApplication.getSingleton().participant.getId())) {
						// No alert while the material screen is current or while the upload is
						// still "underway".
						if (((Conference) getActivity()).currenFragment != ((Conference) getActivity()).MATERIAL_FRAGMENT
								&& !jo.getJSONObject("data").getString("process").equals("underway")) {
							//标题
							String title= jo.getJSONObject("data").getIntValue("ascription") == 2 ? "原告" : "被告及第三人";
							// Adding the ascription makes the material type list non-empty, which
							// hashMaterialUnRead reads as unread material and setMessageState then
							// flags.
							YhyApplication.getSingleton().participant.getMaterialType().add(jo.getJSONObject("data").getIntValue("ascription"));
							String message = new StringBuffer(title).append(
									getString(R.string.material_upload_alert)).toString();
							MyToast.showToastWithShock(getActivity(), message);
							setMessageState();
						}
					}
				}else if (jo.getString("type").equals("START")) {
					// 庭审开始
					LogUtils.getInstance().write(TAG, "message SOCKET_MESSAGE_START");
					// Only marks the court as open; mic and recording are left unchanged.
					YhyApplication.getSingleton().isCourtOpen = true;
					MyToast.showToastWithShock(getActivity(), getString(R.string.court_open));
				} else if (jo.getString("type").equals("PAUSE")) {
					// 庭审暂停
					LogUtils.getInstance().write(TAG, "message SOCKET_MESSAGE_PAUSE");
					// isStop makes a repeated PAUSE a no-op. The mic is muted without changing
					// mutedByHost.
					if (YhyApplication.getSingleton().isStop == false) {
						YhyApplication.getSingleton().isStop = true;
						NemoSDK.getInstance().enableMic(true, true);
						((Conference) getActivity()).voiceWords.stopRecording();
						remoteVideoView.mineMute();
						if(remoteVideoView.isMineFullScreen()) {
							micState.setBackgroundResource(R.mipmap.mic_mute);
						}						
						// The pause screen is opened for a result with the activity's pause
						// request code.
						Intent onPauseIntent = new Intent(getActivity(),
								WidgetGenerated_ClassUtils.get(VideoCloseActivity.class));
						startActivityForResult(onPauseIntent, ((Conference) getActivity()).VIDEO_SCREEN_ONPAUSE_REQUEST_CODE);
					}
				} else if (jo.getString("type").equals("RESUME")) {
					// 庭审继续
					LogUtils.getInstance().write(TAG, "message SOCKET_MESSAGE_RESUME");
					// Acts only after a PAUSE; enableMic(mutedByHost) keeps a host mute. Example:
					// MUTE, PAUSE, RESUME leaves the mic muted, while PAUSE then RESUME unmutes
					// it.
					if (YhyApplication.getSingleton().isStop == true) {
						YhyApplication.getSingleton().isStop = false;
						NemoSDK.getInstance().enableMic(mutedByHost, true);
						((Conference) getActivity()).voiceWords.transform();
					}
				}
			}

		}

	}

	/**
	 * On becoming visible again, the unread flag and toolbar are refreshed; errors from the
	 * animations are logged rather than thrown.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			try {
				setMessageState();
				showVideoPlayTitle();
			} catch (Exception e) {
				LogUtils.getInstance().recordErr(e);
			}
		}

	}

	/**
	 * Delayed hide messages can arrive after the activity has started finishing, so the toolbar is
	 * only hidden while the activity is alive and the toolbar is shown.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.CONFERENCE_TITLE_HIDE:
				if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
					try {
						if (isToolLayShow) {
							hideVideoPlayTitle();
						}
					} catch (Exception e) {
						LogUtils.getInstance().recordErr(e);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * SUCCESS carries a JSONObject whose optional "responseText" is a JSON array of name/value
	 * entries; the note counts as published unless an entry named record_publish has value 0.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CHECK_NOTE_SUCCESS:
				disLoading();
				boolean isPublish = true;
				JSONObject object = (JSONObject) msg.obj;
				if (object.containsKey("responseText")) {
					JSONArray jsonArray = JSONObject.parseArray(object.getString("responseText"));
					for (int i = 0; i < jsonArray.size(); i++) {
						JSONObject dataObject = (JSONObject) jsonArray.get(i);
						if (dataObject.get("name").equals("record_publish")
								&& dataObject.getIntValue("value") == 0) {
							// Example: [{"name":"record_publish","value":0}] gives isPublish false
							// and the toast that the note is not public; a missing responseText
							// leaves it true.
							isPublish = false;
							break;
						}
					}
				}
				if (getActivity() != null && !getActivity().isFinishing()) {
					if (isPublish == true) {
						seeNote();
					} else {
						MyToast.showToast(getActivity(), "笔录未公开");
					}
				}
				break;
			// A failed check still opens the note, so a check error does not block viewing.
			case CHECK_NOTE_FAIL:
				if (getActivity() != null && !getActivity().isFinishing()) {
					disLoading();
					seeNote();
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Stops the local frame rendering requested in onStart.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		if (remoteVideoView != null) {
			remoteVideoView.stopLocalFrameRender();
		}
	}

	protected LoadingDialog loadDialog;
	
	/**
	 * Creates the loading dialog, links the video view back to this fragment, shows the meeting
	 * name, and schedules the first auto-hide after 3000 ms.
	 */
	@AfterViews
	public void afterViews() {
		LogUtils.getInstance().write(TAG, "afterViews");
		loadDialog = new LoadingDialog(getActivity());
		remoteVideoView.setmFragement(this);
		if (((Conference) getActivity()).meetData != null) {
			anTv.setText(((Conference) getActivity()).meetData.getName());
		}
		handler.sendEmptyMessageDelayed(Constants.CONFERENCE_TITLE_HIDE, 3000);
	}

	@Override
	public void onStart() {
		super.onStart();
		remoteVideoView.requestLocalFrame();
	}

	@Click(R.id.switch_camera)
	public void clickSwitchCamera() {
		// Example: 1 becomes 0, and the next click makes it 1 again.
		cameraId = cameraId == 1 ? 0 : 1;
		NemoSDK.getInstance().switchCamera(cameraId);
	}

	@Click(R.id.conference_more)
	public void clickconferenceMore() {
		// Cancelling the pending hide and re-posting it below restarts the 3-second timer, so the
		// toolbar stays up 3 seconds after the last click.
		if (handler.hasMessages(Constants.CONFERENCE_TITLE_HIDE)) {
			handler.removeMessages(Constants.CONFERENCE_TITLE_HIDE);
		}
		// Closing the panel brings back switchCamera; opening it shows materialUpload and noteSign
		// and hides switchCamera, with the more button's icon swapped each way.
		if(isMoreFunctionShow) {
			isMoreFunctionShow = false;
			conferenceMore.setBackgroundResource(R.mipmap.conference_more_press);
			materialUpload.setVisibility(View.GONE);
			noteSign.setVisibility(View.GONE);
			switchCamera.setVisibility(View.VISIBLE);
		}else {
			isMoreFunctionShow = true;
			conferenceMore.setBackgroundResource(R.mipmap.conference_more_before);
			materialUpload.setVisibility(View.VISIBLE);
			noteSign.setVisibility(View.VISIBLE);
			switchCamera.setVisibility(View.GONE);
		}
		conferenceMore.setVisibility(View.VISIBLE);
		setMessageState();
		handler.sendEmptyMessageDelayed(Constants.CONFERENCE_TITLE_HIDE, 3000);
	}

	@Click(R.id.material_upload)
	public void clickMaterialUpload() {
		((Conference) getActivity()).selectFragment(((Conference) getActivity()).MATERIAL_FRAGMENT);
	}
	
	@Click(R.id.note_sign)
	public void clickNoteSign() {
		// isOpenNote gates viewing; signData is serialized to JSON and SignActivity opens at page
		// 0.
		if(((Conference) getActivity()).isOpenNote) {
			String data = JSONObject.toJSONString(((Conference) getActivity()).signData); 
			if (TextUtils.isEmpty(data)) {
				MyToast.showToast(getActivity(), "数据错误，无法查看");
			} else {
				Intent intent = new Intent(getActivity(),WidgetGenerated_ClassUtils.get(SignActivity.class));
				intent.putExtra("signData", data);
				intent.putExtra("currentPage", 0);
				getActivity().startActivity(intent);
			}
		}else {
			MyToast.showToast(getActivity(),"暂时不能查看笔录");
		}
	}
	
	/**
	 * Same path as clickNoteSign without the isOpenNote gate; mHandler calls it after a note
	 * check.
	 */
	public void seeNote() {
		String data = JSONObject.toJSONString(((Conference) getActivity()).signData); 
		if (TextUtils.isEmpty(data)) {
			MyToast.showToast(getActivity(), "数据错误，无法查看");
		} else {
			Intent intent = new Intent(getActivity(),WidgetGenerated_ClassUtils.get(SignActivity.class));
			intent.putExtra("signData", data);
			intent.putExtra("currentPage", 0);
			getActivity().startActivity(intent);
		}
	}

	@Click(R.id.drop_call)
	public void clickDropCall() {
		// Leaving the call is delegated to the activity's back handling.
		getActivity().onBackPressed();
	}

	public void resizeVideoView() {
		if (remoteVideoView != null) {
			remoteVideoView.requestLayout();
		}
	}

	/**
	 * A null list or a missing view is ignored; an empty list stops rendering instead of laying
	 * out zero cells.
	 */
	public void onVideoDataSourceChange(List<VideoInfo> infos) {
		if (infos == null || remoteVideoView == null) {
			return;
		}
		if (infos.size() > 0) {
			remoteVideoView.setLayoutInfos(infos);
		} else {
			remoteVideoView.stopRender();
		}
	}

	/**
	 * Destroys the video view; after this the view must not be rendered again.
	 */
	public void releaseResource() {
		if (remoteVideoView != null) {
			remoteVideoView.destroy();
		}
	}

	/**
	 * A tap on the parent view toggles the toolbar; animation errors are logged.
	 */
	@Click(R.id.conference_father_view)
	public void clickConferenceFatherView() {
		try {
			if (isToolLayShow) {
				hideVideoPlayTitle();
			} else {
				showVideoPlayTitle();
			}
		} catch (Exception e) {
			LogUtils.getInstance().recordErr(e);
		}
	}
	
	/**
	 * Both flags are hidden first so at most one shows: materialFlag while the more panel is open,
	 * morelFlag otherwise, both driven by the same unread test.
	 */
	public void setMessageState() {
		materialFlag.setVisibility(View.GONE);
		morelFlag.setVisibility(View.GONE);
		if(isMoreFunctionShow) {
			if(hashMaterialUnRead()) {
				materialFlag.setVisibility(View.VISIBLE);
			}else {
				materialFlag.setVisibility(View.GONE);
			}
		}else {
			if(hashMessageUnRead()) {
				morelFlag.setVisibility(View.VISIBLE);
			}else {
				morelFlag.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Unread means the participant's material type list is non-empty; participant must be non-null
	 * here.
	 */
	public boolean hashMaterialUnRead() {
		return YhyApplication.getSingleton().participant.getMaterialType().size() != 0;
	}
	
	public boolean hashMessageUnRead() {
		return hashMaterialUnRead();
	}
	

	/**
	 * Acts only while hidden: the buttons of the current panel and the more button scale from 0 to
	 * 1 about their centre in 100 ms, topLay slides in, and the auto-hide is scheduled again.
	 */
	public void showVideoPlayTitle() throws Exception {
		if (!isToolLayShow) {
			isToolLayShow = true;
			ScaleAnimation mShowAction = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
			mShowAction.setDuration(100);
			if(isMoreFunctionShow) {
				materialUpload.startAnimation(mShowAction);
				materialUpload.setVisibility(View.VISIBLE);			
				noteSign.startAnimation(mShowAction);
				noteSign.setVisibility(View.VISIBLE);
			}else {
				switchCamera.startAnimation(mShowAction);
				switchCamera.setVisibility(View.VISIBLE);
			}

			conferenceMore.startAnimation(mShowAction);
			conferenceMore.setVisibility(View.VISIBLE);

			topLay.startAnimation(AnimationUtils.loadAnimation(YhyApplication.getSingleton(),
					R.anim.conference_slide_out_top));
			topLay.setVisibility(View.VISIBLE);

			handler.sendEmptyMessageDelayed(Constants.CONFERENCE_TITLE_HIDE, 3000);
		}
	}

	/**
	 * Acts only while shown: the scale-down starts after 150 ms and lasts 100 ms. Views become
	 * GONE at once, but topLay becomes INVISIBLE so it keeps its layout space, and any pending
	 * hide is cancelled.
	 */
	public void hideVideoPlayTitle() throws Exception {
		if (isToolLayShow) {
			ScaleAnimation mHiddenAction = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			mHiddenAction.setStartOffset(150);
			mHiddenAction.setDuration(100);
			if(isMoreFunctionShow) {
				materialUpload.startAnimation(mHiddenAction);
				materialUpload.setVisibility(View.GONE);			
				noteSign.startAnimation(mHiddenAction);
				noteSign.setVisibility(View.GONE);			
			}else {
				switchCamera.startAnimation(mHiddenAction);
				switchCamera.setVisibility(View.GONE);				
			}
			conferenceMore.startAnimation(mHiddenAction);
			conferenceMore.setVisibility(View.GONE);
			
			topLay.startAnimation(AnimationUtils.loadAnimation(YhyApplication.getSingleton(),
					R.anim.conference_slide_in_top));
			topLay.setVisibility(View.INVISIBLE);

			if (handler.hasMessages(Constants.CONFERENCE_TITLE_HIDE)) {
				handler.removeMessages(Constants.CONFERENCE_TITLE_HIDE);
			}

			isToolLayShow = false;
		}
	}

	/**
	 * Matches rolePerson case-insensitively against "title name" of each participant, e.g. title
	 * "A" and name "B" give "A B". Failing that, if the first device's name equals rolePerson, the
	 * last titleGroup 1 participant seen is returned, which may be null; otherwise null.
	 */
	public Participant lockingPersonByRole(String rolePerson) {
		if (((Conference) getActivity()).meetData != null
				&& ((Conference) getActivity()).meetData.getParticipants().size() > 0) {
			Participant judgeParticipant = null;
			for (Participant participant : ((Conference) getActivity()).meetData.getParticipants()) {
				String displayName = new StringBuffer(participant.getTitle()).append(" ").append(participant.getName())
						.toString();
				if (displayName.equalsIgnoreCase(rolePerson)) {
					return participant;
				} else if (participant.getTitleGroup() == 1) {
					judgeParticipant = participant;
				}
			}
			if (((Conference) getActivity()).meetData.getDevices().size() > 0) {
				if (((Conference) getActivity()).meetData.getDevices().get(0).getName().equalsIgnoreCase(rolePerson)) {
					return judgeParticipant;
				}
			}
		}
		return null;
	}

	public void resetMicPosition(int marginLeft) {
		// The icon is 12 by 23 dp. Its left margin is the pixel value marginLeft plus 8 dp
		// converted by Utils.dip2px.
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(Utils.dip2px(getActivity(), 12),Utils.dip2px(getActivity(), 23));  
		params.setMargins(marginLeft + Utils.dip2px(getActivity(), 8), 0, 0, 0);
		micState.setLayoutParams(params);  
	}

	private void showLoading() {
		// Shows the dialog only while the activity is alive and the dialog is not already showing,
		// so repeated calls do not stack.
		if (!getActivity().isDestroyed() && !getActivity().isFinishing()) {
			if(loadDialog != null) {
				if(!loadDialog.isShowing()) {
					loadDialog.show();
				}
			}
		}
	}

	private void disLoading() {
		// Also checks for a null activity, since mHandler can run this after the fragment is
		// detached.
		if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
			if(loadDialog != null) {
				if(loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
			}
		}
	}

}
