/*
 * Runs a two-page material browser inside the conference activity. A ViewPager holds a left and a
 * right list fragment, and two tabs pick a file stage (1 or 2) and reload that stage's file list
 * from the server. currentAscription follows the visible page (2 for page 0, 0 for page 1) and
 * decides which child fragment receives uploads, cancels and removals. The participant's
 * material-type collection in the application singleton records ascriptions with new files and
 * drives the badge icons. Socket broadcasts add new uploads and badges, network results come back
 * through mHandler, and loadFlag then decides what onHiddenChanged does when the fragment is shown
 * again.
 */
package com.zennotec.conference.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.basic.fragment.BasicFragment;
import com.library.android.widget.forward.http.asynchttp.AsyncHttpHelper;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.zennotec.application.YhyApplication;
import com.zennotec.basic.Constants;
import com.zennotec.basic.FileUtils;
import com.zennotec.basic.MyToast;
import com.zennotec.basic.Utils;
import com.zennotec.basic.dialog.LoadingDialog;
import com.zennotec.basic.dialog.OnDialogClickListener;
import com.zennotec.basic.dialog.YhyConfirmDialog;
import com.zennotec.basic.log.LogUtils;
import com.zennotec.conference.activity.Conference;
import com.zennotec.conference.adapter.EntryTypeAdapter;
import com.zennotec.conference.http.DownLoadFileHttp;
import com.zennotec.conference.http.LoadFilesHttp;
import com.zennotec.conference.model.Material;
import com.zennotec.yhy.bf.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_material)
public class MaterialFragment extends BasicFragment implements ViewPager.OnPageChangeListener {
	private static final String TAG = MaterialFragment.class.getSimpleName();
	private static final int PICK_LOCAL_FILE_REQUEST_CODE = 1;
	private static final int OPEN_FILE_REQUEST_CODE = 2;
	protected LoadingDialog loadDialog;
	/**
	 * Static, so the value is shared by every instance and outlives any one fragment; afterViews
	 * sets it back to 2 each time the views are built.
	 */
	public static int currentAscription = 2;// 当前选中的材料归属 2左侧页 0右侧页
	private static final int isLoading = 0;
	private static final int loadSuccess = 1;
	private static final int loadFail = 2;
	@ViewById
	protected RelativeLayout selectMaterialUpload;
	@ViewById
	protected RelativeLayout ssrLay, caseStateLay;
	@ViewById
	protected ImageView morelFlagSsr, morelFlag1, morelFlagBssr;
	@ViewById
	protected RelativeLayout bssrLay;
	@ViewById
	protected RelativeLayout esLay;
	@ViewById
	protected TextView ys, es, ssr, bssr;
	private int loadFlag = isLoading;// 标记 0正在加载 1加载成功 2加载失败
	private int fileStage = 1;// 1起诉资料 2上诉资料
	/**
	 * Built with double-brace initialization. Index 0 is the left page (ascription 2) and index 1
	 * the right page (ascription 0); every routing method below casts by index, so this order must
	 * not change.
	 */
	private List<BasicFragment> fragments = new ArrayList<BasicFragment>() {
		{
			add(MaterialLeftFragment_.builder().build());
			add(MaterialRightFragment_.builder().build());
		}
	};
	@ViewById
	protected ViewPager contentPager;
	public YhyConfirmDialog alertDialog;
	/**
	 * Holds the request handle of each file download, keyed by storage id. mHandler removes an
	 * entry only when DOWNLOAD_PIC_FINISH carries a non-null material.
	 */
	public Map<String, RequestHandle> downLoadFileHttpMap = new HashMap<String, RequestHandle>();

	/**
	 * Kept apart from the LOAD_FILES_* codes because one handler receives messages for both
	 * downloads and list loads.
	 */
	private static final int DOWNLOAD_PIC_FINISH = 65537;
	private static final int LOAD_FILES_SUCCESS = 1;
	private static final int LOAD_FILES_FAIL = 2;
	private static final int LOAD_FILES_FINISH = 3;

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!isHidden()) {
			if (loadFlag == loadSuccess) {
				YhyApplication.getSingleton().participant.getMaterialType().remove(currentAscription);
				initReadState();
			} else if (loadFlag == isLoading) {
				showLoading();
			} else {
				// Case stage 1 hides the tab bar and loads stage 1; any other case stage shows the
				// tabs and loads stage 2. Both tab methods do nothing but toast while an upload is
				// running.
				if (((Conference) getActivity()).meetData.getCaseStage() == 1) {// 庭审中
					caseStateLay.setVisibility(View.GONE);
					clickys();
				} else {// 庭审后
					caseStateLay.setVisibility(View.VISIBLE);
					clickes();
				}

			}
		}
	}

	@AfterViews
	protected void afterViews() {
		// The dialogs are created first because the tab click at the end starts a load through
		// getMaterial, which shows loadDialog.
		alertDialog = new YhyConfirmDialog(getActivity());
		loadDialog = new LoadingDialog(getActivity());
		// The listener is added after setAdapter, so the pager's initial page 0 never reaches
		// onPageSelected; the value is therefore set here by hand.
		currentAscription = 2;// the pager starts on its first page
		EntryTypeAdapter adapter = new EntryTypeAdapter(getChildFragmentManager(), fragments);
		contentPager.setAdapter(adapter);
		contentPager.addOnPageChangeListener(this);
		if (((Conference) getActivity()).meetData.getCaseStage() == 1) {// 庭审中
			caseStateLay.setVisibility(View.GONE);
			clickys();
		} else {// 庭审后
			caseStateLay.setVisibility(View.VISIBLE);
			clickes();
		}

	}

	@Override
	public void onDestroy() {
		// Dismiss before destruction so the dialogs' windows are not left attached to the activity.
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.dismiss();
		}
		alertDialog = null;
		super.onDestroy();
	}

	@Receiver(actions = "socket.broad.cast")
	protected void socketBroadcast(Context context, Intent intent) {
		synchronized (this) {
			// Broadcasts are handled only while the participant is in a conference and a
			// participant object exists.
			if (YhyApplication.getSingleton().isInConference && YhyApplication.getSingleton().participant != null) {
				JSONObject jo = JSON.parseObject(intent.getStringExtra("msg"));
				if (jo.getString("type").equals("NEW_FILE_UPLOAD")) {
					if (jo.getJSONObject("data").getString("groupId")
							.equals(YhyApplication.getSingleton().participant.getReserveId())) {
						// Only NEW_FILE_UPLOAD messages whose data.groupId equals the
						// participant's reserve id reach here; the name is decoded before the
						// material is used.
						Material material = JSON.parseObject(jo.getJSONObject("data").toString(), Material.class);
						String name = Utils.decode(material.getName());
						material.setName(name);
						// A file whose memberId equals our participant id is always recorded and
						// passed to addOrUpdataItem, without a toast.
						if (material.getMemberId().equals(YhyApplication.getSingleton().participant.getId())) {
							YhyApplication.getSingleton().participant.getMaterialType().add(material.getAscription());
							addOrUpdataItem(material);
						} else {
							// Other members' files that are still in the "underway" process are
							// ignored: no badge, no toast, no list entry.
							if (material.getProcess().equals("underway")) {
								return;
							}
							// If we are viewing the meeting's current stage and the file belongs
							// to the visible page, only a toast is shown because the list is in
							// view. In every other case the ascription is also recorded and the
							// badges are refreshed.
							if (fileStage == ((Conference) getActivity()).meetData.getCaseStage()) {
								if (material.getAscription() == currentAscription) {
									MyToast.showToastWithShock(getActivity(),
											getString(R.string.material_upload_alert));
								} else {
									YhyApplication.getSingleton().participant.getMaterialType()
											.add(material.getAscription());
									MyToast.showToastWithShock(getActivity(),
											getString(R.string.material_upload_alert));
									initReadState();
								}
							} else {
								YhyApplication.getSingleton().participant.getMaterialType()
										.add(material.getAscription());
								MyToast.showToastWithShock(getActivity(), getString(R.string.material_upload_alert));
								initReadState();
							}
							addOrUpdataItem(material);
						}

					}
				} else if (jo.getString("type").equals("QUIT") || jo.getString("type").equals("END")) {
					// On QUIT or END the host activity leaves this screen for its video fragment,
					// but only if this fragment is the one showing.
					if (((Conference) getActivity()).currenFragment == ((Conference) getActivity()).MATERIAL_FRAGMENT) {
						((Conference) getActivity()).selectFragment(((Conference) getActivity()).VIDEO_FRAGMENT);
					}
				}
			}
		}
	}

	@Click(R.id.back)
	public void clickMaterialBack() {
		((Conference) getActivity()).onBackPressed();
	}

	@Click(R.id.localFileLay)
	public void clickLocalFileLay() {
		try {
			// Lets the user pick any openable file; the result comes back to onPicLocalFileResult
			// under PICK_LOCAL_FILE_REQUEST_CODE. A failure to start the picker is logged and
			// shown as a toast.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("*/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), PICK_LOCAL_FILE_REQUEST_CODE);
		} catch (Exception e) {
			LogUtils.getInstance().recordErr(e);
			MyToast.showToast(getActivity(), getString(R.string.select_file_err));
		}
	}

	/**
	 * Tries the photo-path lookup first. If it throws or returns an empty string,
	 * getFilePathFromURI is used instead.
	 */
	private String uriToStr(Uri uri) {
		String str = null;
		try {
			str = FileUtils.getPhotoPathFromContentUri(getActivity(), uri);
		} catch (Exception e) {
			str = FileUtils.getFilePathFromURI(getActivity(), uri);
		}
		if (TextUtils.isEmpty(str)) {
			str = FileUtils.getFilePathFromURI(getActivity(), uri);
		}
		return str;
	}

	@OnActivityResult(PICK_LOCAL_FILE_REQUEST_CODE)
	public void onPicLocalFileResult(Intent data, int resultCode) {
		// Only a RESULT_OK pick is handled. A cancelled picker does nothing.
		if (resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			// 得到文件的地址
			File file = new File(uriToStr(uri));
			// 判断文件是否有后缀
			if (!file.getName().contains(".")) {
				MyToast.showToast(getActivity(), getString(R.string.file_no_form));
			} else {
				Material material = new Material();
				material.setFile(file);
				material.setGroupId(YhyApplication.getSingleton().participant.getReserveId());
				material.setMemberId(YhyApplication.getSingleton().participant.getMark());
				material.setName(file.getName());
				// The suffix keeps the dot and starts at the last one, e.g. "report.final.pdf"
				// gives ".pdf".
				material.setSuffix(file.getName().substring(file.getName().lastIndexOf("."), file.getName().length()));
				material.setSize(Long.valueOf(file.length()).intValue());
				material.setAscription(currentAscription);
				material.setUploadFileId(UUID.randomUUID().toString());// 设置上传文件id
				material.setTime(Long.MAX_VALUE);
				material.setStatus("uploading");// 刚开始上传
				// A null intent from getFileIntent means the type cannot be opened, so the file is
				// rejected. Names containing "=" are rejected too; anything else goes to the child
				// fragment of the visible page.
				if (FileUtils.getFileIntent(getActivity(), material, "") == null) {
					MyToast.showToast(getActivity(), getString(R.string.file_format_err_connot_upload));
				} else if (material.getName().contains("=")) {// 文件名不能包含 =
					MyToast.showToast(getActivity(), getString(R.string.file_name_connot_contain_equal));
				} else {
					addOrReUpload(material);
				}
			}
		}
	}

	/**
	 * 添加或重传文件
	 */
	public void addOrReUpload(Material material) {
		// Routing follows the visible page, not the material's own ascription: 2 goes to the left
		// fragment and anything else goes to the right one.
		if (currentAscription == 2) {
			((MaterialLeftFragment) fragments.get(0)).addOrReUpload(material);
		} else {
			((MaterialRightFragment) fragments.get(1)).addOrReUpload(material);
		}
	}

	public void addOrUpdataItem(Material material) {
		// Here routing follows the material's ascription instead. Nothing is changed unless the
		// selected file stage equals the meeting's case stage, so a broadcast never lands in the
		// list of another stage.
		if (fileStage == ((Conference) getActivity()).meetData.getCaseStage()) {
			if (material.getAscription() == 2) {
				((MaterialLeftFragment) fragments.get(0)).addOrUpdataItem(material);
			} else {
				((MaterialRightFragment) fragments.get(1)).addOrUpdataItem(material);
			}
		}
	}

	/**
	 * 资料列表的item点击事件，查看文件
	 */
	public void materialUploadItemClick(final Material material) {
		// Downloads are keyed by storage id. While one is running, a second tap only shows the
		// loading dialog and starts no second request. A failed download keeps its entry, but its
		// handle is finished, so the next tap fetches the file again.
		RequestHandle downloading = downLoadFileHttpMap.get(material.getStorageId());
		if (downloading != null && !downloading.isFinished()) {// 文件正在下载
			showLoading();
		} else if (material.getStatus().equals("uploading") || material.getStatus().equals("uploadFail")) {
			try {
				startActivityForResult(FileUtils.getFileIntent(getActivity(), material, material.getFile().getPath()), OPEN_FILE_REQUEST_CODE);
			} catch (ActivityNotFoundException e) {// 没有找到打开该文件的阅读器
				MyToast.showToast(getActivity(), "没有找到打开该文件的阅读器");
			}
		} else if (material.getStatus().equals("underway")) {
			MyToast.showToast(getActivity(), getString(R.string.material_underway_unpeak));
		} else if (material.getSource() == Constants.SOURCE_OTHERS && (material.getSuffix().equalsIgnoreCase(".doc") || material.getSuffix().equalsIgnoreCase(".docx"))) {
			LogUtils.getInstance().write(TAG, "click SOURCE_OTHERS");
			MyToast.showToast(getActivity(), "该材料暂不支持查看");
		} else {
			// The dialog is shown before the disk check. The finally block hides it when the file
			// is already local; when a download starts, mHandler hides it.
			showLoading();
			File file = FileUtils.getDownFile(getActivity(), YhyApplication.getSingleton().participant, material);
			if (file.exists()) {
				try {
					Intent i = FileUtils.getFileIntent(getActivity(), material, file.getPath());
					if (i == null) {
						MyToast.showToast(getActivity(), "文件损坏");
					} else {
						startActivityForResult(FileUtils.getFileIntent(getActivity(), material, file.getPath()),
								OPEN_FILE_REQUEST_CODE);
					}
				} catch (ActivityNotFoundException e) {// 没有找到打开该文件的阅读器
					MyToast.showToast(getActivity(), "没有找到打开该文件的阅读器");
				} finally {
					disLoading();
				}
			} else {
				// A download only saves the file and shows a toast. The file is not opened, so a
				// later tap finds it on disk and opens it.
				if (!TextUtils.isEmpty(material.getOriginalFileUrl())) {
					DownLoadFileHttp downHttp = new DownLoadFileHttp(mHandler, DOWNLOAD_PIC_FINISH, material, file);
					RequestHandle handler = AsyncHttpHelper.get(material.getOriginalFileUrl(), null, downHttp);
					downLoadFileHttpMap.put(material.getStorageId(), handler);// 标记为正在下载
				} else {
					disLoading();
					MyToast.showToast(getActivity(), getString(R.string.file_peek_err));
				}
			}
		}
	}

	/**
	 * 取消资料重传
	 */
	public void cancelUpload(final Material material) {
		// The child fragment of the visible page decides whether the upload can be cancelled. If
		// it can, a confirm dialog follows: sure removes the item, and cancel sends the material
		// back through addOrReUpload.
		boolean canClancel = cancleUpload(material);
		if (!canClancel) {
			MyToast.showToast(getActivity(), getString(R.string.material_cancel_upload_fail));
		} else {
			alertDialog.bindData(View.VISIBLE, getString(R.string.alarm),
					getString(R.string.cannel_upload_confirm));
			alertDialog.setListener(new OnDialogClickListener() {

				@Override
				public void clickSure(YhyConfirmDialog dialog, Context c) {
					delListItem(material);
					dialog.dismiss();
				}

				@Override
				public void clickCancel(YhyConfirmDialog dialog, Context c) {
					addOrReUpload(material);
					dialog.dismiss();
				}
			});
			alertDialog.show();
		}
	}

	/**
	 * @return true可以取消文件重传
	 */
	public boolean cancleUpload(Material material) {
		// Routes by currentAscription the same way addOrReUpload does, so it must be called while
		// the material's page is visible.
		boolean flag = false;
		if (currentAscription == 2) {
			flag = ((MaterialLeftFragment) fragments.get(0)).cancleUpload(material);
		} else {
			flag = ((MaterialRightFragment) fragments.get(1)).cancleUpload(material);
		}
		return flag;
	}

	/**
	 * 删除文件列表的某项
	 */
	public void delListItem(Material material) {
		// A false result from the child shows the same toast that is used when a cancel fails.
		boolean flag = false;
		if (currentAscription == 2) {
			flag = ((MaterialLeftFragment) fragments.get(0)).removeFileUplaod(material);
		} else {
			flag = ((MaterialRightFragment) fragments.get(1)).removeFileUplaod(material);
		}
		if (!flag) {
			MyToast.showToast(getActivity(), getString(R.string.material_cancel_upload_fail));
		}
	}

	/**
	 * 起诉资料
	 */
	@Click(R.id.ys)
	protected void clickys() {
		// Switching is refused while either child reports an upload, because switching clears both
		// lists. fileStage is set before isShowUpload, initReadState and getMaterial because all
		// three read it.
		if (isUploading()) {
			MyToast.showToast(getActivity(), getString(R.string.connot_change_alert));
		} else {
			fileStage = 1;
			isShowUpload();
			initReadState();
			ys.setTextColor(getActivity().getResources().getColor(R.color.item_normal_blue));
			ys.setBackground(getActivity().getResources().getDrawable(R.drawable.trial_white_bg));
			es.setTextColor(getActivity().getResources().getColor(R.color.material_light_blue));
			esLay.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
			ssr.setText("原告");
			bssr.setText("被告及第三人");
			((MaterialLeftFragment) fragments.get(0)).clear();
			((MaterialRightFragment) fragments.get(1)).clear();
			getMaterial();
		}
	}

	/**
	 * 上诉资料
	 */
	@Click(R.id.es)
	protected void clickes() {
		if (isUploading()) {
			MyToast.showToast(getActivity(), getString(R.string.connot_change_alert));
		} else {
			fileStage = 2;
			// Unlike clickys, this clears the badge for the visible page before refreshing, so
			// choosing stage 2 counts as seeing its new files.
			YhyApplication.getSingleton().participant.getMaterialType().remove(currentAscription);
			isShowUpload();
			initReadState();
			ys.setTextColor(getActivity().getResources().getColor(R.color.material_light_blue));
			ys.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
			es.setTextColor(getActivity().getResources().getColor(R.color.item_normal_blue));
			esLay.setBackground(getActivity().getResources().getDrawable(R.drawable.trial_white_bg));
			ssr.setText("上诉人");
			bssr.setText("被上诉人");
			((MaterialLeftFragment) fragments.get(0)).clear();
			((MaterialRightFragment) fragments.get(1)).clear();
			getMaterial();
		}
	}

	/**
	 * 切换到左侧材料页
	 */
	@Click(R.id.ssr)
	protected void clickSsr() {
		contentPager.setCurrentItem(0);
	}

	/**
	 * 切换到右侧材料页
	 */
	@Click(R.id.bssr)
	protected void clickBssr() {
		contentPager.setCurrentItem(1);
	}

	/**
	 * 判断是否正在上传文件
	 */
	private boolean isUploading() {
		if (((MaterialLeftFragment) fragments.get(0)).uploadCount() > 0
				|| ((MaterialRightFragment) fragments.get(1)).uploadCount() > 0) {
			return true;
		}
		return false;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Maps the position to an ascription: 0 gives 2 and 1 gives 0. The newly visible page's
		// badge is cleared in case stage 1, or in a later case stage only while stage 2 is
		// selected. For example, in case stage 2 with stage 1 selected, swiping leaves the badges
		// as they are.
		if (position == 0) {
			currentAscription = 2;
			ssrLay.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
			bssrLay.setBackgroundColor(getActivity().getResources().getColor(R.color.grayLight));
		} else {
			currentAscription = 0;
			ssrLay.setBackgroundColor(getActivity().getResources().getColor(R.color.grayLight));
			bssrLay.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
		}
		if (((Conference) getActivity()).meetData.getCaseStage() == 1) {// 庭审中
			YhyApplication.getSingleton().participant.getMaterialType().remove(currentAscription);
		} else {
			if (fileStage == 2) {// 上诉资料
				YhyApplication.getSingleton().participant.getMaterialType().remove(currentAscription);
			}
		}
		isShowUpload();
		initReadState();
	}

	public void initReadState() {
		// Guarded because broadcasts and handler messages can call it after the fragment is
		// detached or while the activity finishes.
		if (isAdded() && !getActivity().isFinishing()) {
			// While viewing a stage other than the meeting's, only the tab badge morelFlag1 can
			// show, and the page badges are hidden.
			if (fileStage != ((Conference) getActivity()).meetData.getCaseStage()) {
				if (YhyApplication.getSingleton().participant.getMaterialType().isEmpty()) {
					morelFlag1.setVisibility(View.GONE);
				} else {
					morelFlag1.setVisibility(View.VISIBLE);
				}
				morelFlagSsr.setVisibility(View.GONE);
				morelFlagBssr.setVisibility(View.GONE);
			} else {
				if (YhyApplication.getSingleton().participant.getMaterialType().isEmpty()) {
					morelFlag1.setVisibility(View.GONE);
				} else {
					morelFlag1.setVisibility(View.VISIBLE);
				}
				// A page badge shows only when its ascription is recorded and its page is not
				// visible. For example, with {0} recorded and currentAscription 2, morelFlagBssr
				// is visible and morelFlagSsr is hidden.
				if (YhyApplication.getSingleton().participant.getMaterialType().contains(2)) {
					if (currentAscription == 2) {
						morelFlagSsr.setVisibility(View.GONE);
					} else {
						morelFlagSsr.setVisibility(View.VISIBLE);
					}
				} else {
					morelFlagSsr.setVisibility(View.GONE);
				}
				if (YhyApplication.getSingleton().participant.getMaterialType().contains(0)) {
					if (currentAscription == 0) {
						morelFlagBssr.setVisibility(View.GONE);
					} else {
						morelFlagBssr.setVisibility(View.VISIBLE);
					}
				} else {
					morelFlagBssr.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * The latest file-list request. getMaterial cancels it if it has not been cancelled yet before
	 * starting a new one.
	 */
	private RequestHandle requestHandle;

	/**
	 * The upload entry is shown only on the meeting's current stage and only on our own side's
	 * page (titleGroup equal to currentAscription).
	 */
	private void isShowUpload() {
		if (fileStage != ((Conference) getActivity()).meetData.getCaseStage()) {
			selectMaterialUpload.setVisibility(View.GONE);
		} else {
			if (YhyApplication.getSingleton().participant.getTitleGroup() == currentAscription) {// 我方
				selectMaterialUpload.setVisibility(View.VISIBLE);
			} else {
				selectMaterialUpload.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 获取资料
	 */
	public void getMaterial() {
		showLoading();
		if (requestHandle != null) {
			if (!requestHandle.isCancelled()) {
				requestHandle.cancel(true);
			}
		}
		LoadFilesHttp filesHttp = new LoadFilesHttp(mHandler, LOAD_FILES_SUCCESS, LOAD_FILES_FAIL, LOAD_FILES_FINISH);
		RequestParams params = new RequestParams();
		// Both ascriptions are asked for in one request; mHandler splits the answer into the two
		// pages.
		params.put("ascription", "0,2");
		params.put("caseStage", ((Conference) getActivity()).meetData.getCaseStage());
		params.put("fileStage", fileStage);
		params.put("groupId", YhyApplication.getSingleton().participant.getReserveId());
		requestHandle = AsyncHttpHelper.get("/ots/api/v1/files", params, filesHttp);
	}

	/**
	 * Built without a Looper argument, so it handles messages on the looper of the thread that
	 * creates the fragment.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_FILES_SUCCESS:
				JSONObject loadUploadSuccessJo = (JSONObject) msg.obj;
				// A response without a "code" key counts as a failed load, just as a network
				// failure does.
				if (!loadUploadSuccessJo.containsKey("code")) {
					loadFlag = loadFail;
					if (isAdded()) {
						MyToast.showToast(getActivity(), getString(R.string.load_file_err));
					}
				} else {
					if (loadUploadSuccessJo.getIntValue("code") == 200) {
						loadFlag = loadSuccess;
						JSONArray result = loadUploadSuccessJo.getJSONArray("data");
						// Items with ascription 2 go to the left list and all others to the right.
						// Null or empty data leaves both lists as the tab click cleared them, but
						// loadFlag still becomes loadSuccess.
						if (result != null && !result.isEmpty()) {
							List<Material> list = JSON.parseArray(result.toJSONString(), Material.class);
							List<Material> leftList = new ArrayList<>();
							List<Material> rightList = new ArrayList<>();
							for (Material mm : list) {
								if (mm.getAscription() == 2) {
									leftList.add(mm);
								} else {
									rightList.add(mm);
								}
							}
							((MaterialLeftFragment) fragments.get(0)).updateList(leftList);
							((MaterialRightFragment) fragments.get(1)).updateList(rightList);
						}
					} else {
						// A code other than 200 marks the load as failed and shows the server's
						// msg text.
						loadFlag = loadFail;
						if (isAdded()) {
							MyToast.showToast(getActivity(), loadUploadSuccessJo.getString("msg"));
						}
					}
				}
				break;
			case LOAD_FILES_FAIL:
				loadFlag = loadFail;
				if (isAdded()) {
					MyToast.showToast(getActivity(), getString(R.string.load_file_err));
				}
				break;
			// The dialog shown by getMaterial is hidden here, and the badges are refreshed.
			case LOAD_FILES_FINISH:
				initReadState();
				disLoading();
				break;
			case DOWNLOAD_PIC_FINISH:
				// The dialog is hidden first, whatever the outcome. A null material is reported as
				// a failed download.
				disLoading();
				if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
					Material m = (Material) msg.obj;
					if (m == null) {
						MyToast.showToast(getActivity(), getString(R.string.download_file_err));
					} else {
						// Removing the entry lets a later tap start a new request instead of
						// waiting for the old one.
						if (downLoadFileHttpMap.containsKey(m.getStorageId())) {
							downLoadFileHttpMap.remove(m.getStorageId());
						}
						MyToast.showToast(getActivity(), new StringBuffer(m.getName()).append(getString(R.string.download_success)).toString());
					}
				}
				break;

			default:
				break;
			}
		}
	};

	private void showLoading() {
		// Nothing is shown while the activity is finishing or destroyed. The isShowing check makes
		// repeated calls harmless.
		if (getActivity().isDestroyed() || getActivity().isFinishing()) {
			return;
		}
		if (loadDialog != null && !loadDialog.isShowing()) {
			loadDialog.show();
		}
	}

	private void disLoading() {
		// Checks for a null activity as well, because download and load results can arrive after
		// the fragment is detached.
		if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing() && loadDialog != null && loadDialog.isShowing()) {
			loadDialog.dismiss();
		}
	}
}
