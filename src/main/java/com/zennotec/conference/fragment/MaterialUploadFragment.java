/*
 * Lists, uploads and opens case materials for the current conference group, split between two
 * ascriptions (index 2 and index 0) that the user switches from a sliding menu. After view
 * injection, init wires the adapter and dialogs, the first ascription is selected, and loadFile
 * asks the server for that ascription's files. LoadFilesHttp and DownLoadFileHttp both report
 * through mHandler, which fills the adapter or dismisses the single loading dialog. Item taps open
 * a local file or download it first, tracking each request in downLoadFileHttpMap by storage id.
 * Socket broadcasts add new materials to the list or flag the other ascription as unread;
 * currAscription is the state all of these paths read.
 */
package com.zennotec.conference.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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
import com.zennotec.conference.adapter.MaterialUploadAdapter;
import com.zennotec.conference.http.DownLoadFileHttp;
import com.zennotec.conference.http.LoadFilesHttp;
import com.zennotec.conference.model.Ascription;
import com.zennotec.conference.model.Material;
import com.zennotec.conference.view.MaterialPerson;
import com.zennotec.conference.view.MaterialPerson_;
import com.zennotec.conference.view.SlidingMenu;
import com.zennotec.yhy.bf.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;

/**
 * 
* @ClassName: MaterialUploadFragment
* @Description:材料上传、查看相关
*
 */
@EFragment(R.layout.fragment_material_upload)
public class MaterialUploadFragment extends Fragment {

    /**
     * Tag written with each LogUtils entry from this fragment.
     */
    private static final String TAG = MaterialUploadFragment.class.getSimpleName();

    /**
     * Order matters: the index-2 entry is first, so afterViews and initPersonLay fall back to it;
     * these instances keep their read flags across switches because initPersonLay mutates them in
     * place.
     */
    private List<Ascription> ascriptionLists = new ArrayList<Ascription>() {
        {
            add(new Ascription(2, "原告"));
            add(new Ascription(0, "被告及第三人"));
        }
    };

    /**
     * Null until afterViews runs; onPicLocalFileResult and socketBroadcast return early while it
     * is null.
     */
    private Ascription currAscription = null;

    @ViewById
    protected ListView meterialUpload;
    @ViewById
    protected SlidingMenu faterView;
    @ViewById
    protected LinearLayout materialPersonList;
    @ViewById
    protected LinearLayout bottom;
    @ViewById
    protected TextView materialTitle;

    /**
     * 加载材料相关
     */
    @Bean
    protected MaterialUploadAdapter adapter;

    /**
     * One dialog is shared by list loading and downloads, so whichever result arrives dismisses it
     * for both.
     */
    protected LoadingDialog loadDialog;

    /**
     * The three load codes are handed to LoadFilesHttp and come back as msg.what in mHandler.
     */
    private static final int LOAD_FILES_SUCCESS = 1;
    private static final int LOAD_FILES_FAIL = 2;
    private static final int LOAD_FILES_FINISH = 3;
    /**
     * Request codes that route results to onPicLocalFileResult and openFileResult.
     */
    private static final int PICK_LOCAL_FILE_REQUEST_CODE = 1;
    private static final int OPEN_FILE_REQUEST_CODE = 2;
    /**
     * Must differ from the three load codes because the same handler switches on all four.
     */
    private static final int DOWNLOAD_PIC_FINISH = 65537;

    /**
     * Storage id to in-flight download; put replaces any older handle for the same id, and entries
     * are removed only when DOWNLOAD_PIC_FINISH carries a material.
     */
    public Map<String, RequestHandle> downLoadFileHttpMap = new HashMap<String, RequestHandle>();

    @AfterViews
    public void afterViews() {
        // init has to run first: it attaches the adapter and creates the loading dialog that
        // loadFile's showLoading needs.
        init();
        currAscription = ascriptionLists.get(0);
        materialTitle.setText(currAscription.getContent());
        // The upload bar shows only when the participant's title group equals the ascription
        // index, e.g. title group 2 shows it for the first entry and hides it for index 0.
        if (YhyApplication.getSingleton().participant.getTitleGroup() == currAscription.getIndex()) {
            bottom.setVisibility(View.VISIBLE);
        } else {
            bottom.setVisibility(View.GONE);
        }
        loadFile();
    }

    public void onResume() {
        super.onResume();
    }

    public void onDestroy() {
        // Both dialogs are dismissed here so neither stays showing after the fragment is
        // destroyed.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
        alertDialog = null;
        super.onDestroy();
    }

    /**
     * Back is delegated to the host activity, which is cast to Conference.
     */
    @Click(R.id.materialBack)
    public void clickMaterialBack() {
        ((Conference) getActivity()).onBackPressed();
    }

    @Click(R.id.materialOthers)
    public void clickMaterialOthers() {
        // Toggles the sliding menu that holds the ascription rows.
        faterView.exchange();
    }

    private void init() {
        meterialUpload.setAdapter(adapter);
        // The menu starts closed so the material list is what the user sees first.
        faterView.closeMenu();
        alertDialog = new YhyConfirmDialog(getActivity());
        loadDialog = new LoadingDialog(getActivity());
    }

    /**
     * Checks run in a fixed order: wrong ascription, download already running, local upload, still
     * processing, unsupported Word file, cached copy, then a fresh download.
     */
    public void materialUploadItemClick(final Material material) {
        /*
         * 如果当前的类型不等于材料类型则不做打开操作
         */
        if (material.getAscription() != currAscription.getIndex()) {
            // Items belonging to a different ascription than the one shown are ignored.
            return;
        }
        // 下载失败的句柄已结束，再次点击重新下载
        RequestHandle downloading = downLoadFileHttpMap.get(material.getStorageId());
        // A handle that is still running means this file is already downloading, so only the
        // spinner is shown again; a finished handle, whether it succeeded or failed, falls through
        // and starts a new download.
        if (downloading != null && !downloading.isFinished()) {
            showLoading();
            return;
        }

        // Items still uploading or whose upload failed exist only as the local file, so they are
        // opened from that path without any download.
        if (material.getStatus().equals("uploading") || material.getStatus().equals("uploadFail")) {
            Intent intent = FileUtils.getFileIntent(getActivity(), material, material.getFile().getPath());
            try {
                startActivityForResult(intent, OPEN_FILE_REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                MyToast.showToast(getActivity(), "没有找到打开该文件的阅读器");
            }
            return;
        }

        // Materials whose status is underway cannot be viewed yet.
        if (material.getStatus().equals("underway")) {
            MyToast.showToast(getActivity(), getString(R.string.material_underway_unpeak));
            return;
        }

        // 不支持查看word
        if (material.getSource() == Constants.SOURCE_OTHERS
                && (material.getSuffix().equalsIgnoreCase(".doc") || material.getSuffix().equalsIgnoreCase(".docx"))) {
            // Word files from SOURCE_OTHERS are refused before any download starts.
            LogUtils.getInstance().write(TAG, "click SOURCE_OTHERS");
            MyToast.showToast(getActivity(), "该材料暂不支持查看");
            return;
        }
        // 下载文件，下载完后打开
        showLoading();
        File file = FileUtils.getDownFile(getActivity(), YhyApplication.getSingleton().participant, material);
        // A copy already at the download path is opened directly, and the finally block dismisses
        // the spinner on each return.
        if (file.exists()) {
            try {
                Intent intent = FileUtils.getFileIntent(getActivity(), material, file.getPath());
                // A null intent from FileUtils is reported as a damaged file.
                if (intent == null) {
                    MyToast.showToast(getActivity(), "文件损坏");
                    return;
                }
                intent = FileUtils.getFileIntent(getActivity(), material, file.getPath());
                startActivityForResult(intent, OPEN_FILE_REQUEST_CODE);
                return;
            } catch (ActivityNotFoundException e) {
                MyToast.showToast(getActivity(), "没有找到打开该文件的阅读器");
                return;
            } finally {
                disLoading();
            }
        }
        // With no cached copy and no URL there is nothing to fetch, so the spinner is closed here.
        if (TextUtils.isEmpty(material.getOriginalFileUrl())) {
            disLoading();
            MyToast.showToast(getActivity(), getString(R.string.file_peek_err));
            return;
        }

        // DownLoadFileHttp writes into the target file and posts DOWNLOAD_PIC_FINISH; the spinner
        // stays up until then, and storing the handle lets repeat taps see the download as
        // running.
        DownLoadFileHttp downHttp = new DownLoadFileHttp(mHandler, DOWNLOAD_PIC_FINISH, material, file);
        RequestHandle handler = AsyncHttpHelper.get(material.getOriginalFileUrl(), null, downHttp);
        downLoadFileHttpMap.put(material.getStorageId(), handler);

    }

    /**
     * Result from the viewer app is received but nothing is done with it.
     */
    @OnActivityResult(OPEN_FILE_REQUEST_CODE)
    public void openFileResult(Intent data, int resultCode) {

    }

    /*
     * 取消上传正在进行中的上传操作
     */
    public void cancelUpload(final Material material) {
        // The adapter cancels first; only on success is the user asked whether to drop the item
        // (sure) or start it again through addOrReUpload (cancel).
        if (!adapter.cancleUpload(material)) {
            MyToast.showToast(getActivity(), getString(R.string.material_cancel_upload_fail));
            return;
        }

        alertDialog.bindData(View.VISIBLE, getString(R.string.alarm), getString(R.string.cannel_upload_confirm));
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

    /*
     * 从本地选择文件上传
     */
    @Click(R.id.localFileLay)
    public void clickLocalFileLay() {
        /*
         * 判断是否超过限制
         */
        if (adapter.getFileUploadList().size() >= 3) {
            MyToast.showToast(getActivity(), getString(R.string.uploading_file_limite));
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), PICK_LOCAL_FILE_REQUEST_CODE);
        } catch (Exception e) {
            LogUtils.getInstance().recordErr(e);
            MyToast.showToast(getActivity(), getString(R.string.select_file_err));
        }
    }

    @OnActivityResult(PICK_LOCAL_FILE_REQUEST_CODE)
    public void onPicLocalFileResult(Intent data, int resultCode) {
        // A cancelled pick, or one arriving before an ascription is set, adds nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (currAscription == null) {
            return;
        }
        Uri uri = data.getData();
        // The returned content URI is turned into a file path before the File is built.
        File file = new File(FileUtils.getPhotoPathFromContentUri(getActivity(), uri));
        // 没有后缀名的文件暂不能上传
        if (!file.getName().contains(".")) {
            MyToast.showToast(getActivity(), getString(R.string.file_no_form));
            return;
        }
        Material material = new Material();
        material.setFile(file);
        material.setGroupId(YhyApplication.getSingleton().participant.getReserveId());
        material.setMemberId(YhyApplication.getSingleton().participant.getMark());
        material.setName(file.getName());
        material.setSuffix(file.getName().substring(file.getName().lastIndexOf("."), file.getName().length()));
        // File length is narrowed to int for the size field.
        material.setSize(Long.valueOf(file.length()).intValue());
        material.setAscription(currAscription.getIndex());
        // A random id marks this upload attempt in the list.
        material.setUploadFileId(UUID.randomUUID().toString());
        material.setTime(Long.MAX_VALUE);
        material.setStatus("uploading");
        // Called with an empty path only as a format check; null means the type cannot be opened,
        // so it is not uploaded.
        Intent intent = FileUtils.getFileIntent(getActivity(), material, "");
        if (intent == null) {
            MyToast.showToast(getActivity(), getString(R.string.file_format_err_connot_upload));
            return;
        }
        // Names containing "=" are rejected before the item reaches the adapter.
        if(material.getName().contains("=")){
        	MyToast.showToast(getActivity(), getString(R.string.file_name_connot_contain_equal));
        	return;
        }
        // Only a material that passed every check above is handed to the adapter as uploading.
        addOrReUpload(material);

    }

    /*
     * 添加listView中的数据
     */
    public void addOrReUpload(final Material material) {
        // Used for new picks and for re-uploading after a cancel is declined.
        adapter.addOrReUpload(material);
    }

    /*
     * 删除listView中的数据
     */
    public void delListItem(final Material material) {
        // A false result from the adapter is shown as a cancel failure.
        boolean flag = adapter.removeFileUplaod(material);
        if (!flag) {
            MyToast.showToast(getActivity(), getString(R.string.material_cancel_upload_fail));
        }
    }

    /**
     * 取消所有上传
     */
    public void cancleUpload() {
        // Every tracked download is cancelled with interruption, then all adapter uploads; the map
        // itself is left as it is.
        for (Map.Entry<String, RequestHandle> entry : downLoadFileHttpMap.entrySet()) {
            entry.getValue().cancel(true);
        }
        adapter.cancleUpload();
    }

    /**
     * 处理文件加载与下载的结果
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 离开界面后到达的结果不再处理
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case LOAD_FILES_SUCCESS:
                    JSONObject loadUploadSuccessJo = (JSONObject) msg.obj;
                    // A response without a code counts as a load error; code 200 with a non-empty
                    // data array replaces the adapter data, an empty one keeps the current list,
                    // and any other code shows the server's msg.
                    if (!loadUploadSuccessJo.containsKey("code")) {
                        MyToast.showToast(getActivity(), getString(R.string.load_file_err));
                        break;
                    }
                    if (loadUploadSuccessJo.getIntValue("code") == 200) {
                        JSONArray result = loadUploadSuccessJo.getJSONArray("data");
                        if (result != null && !result.isEmpty()) {
                            List<Material> list = JSON.parseArray(result.toJSONString(), Material.class);
                            adapter.updateData(list);
                        }
                    } else {
                        MyToast.showToast(getActivity(), loadUploadSuccessJo.getString("msg"));
                    }
                    break;
                case LOAD_FILES_FAIL:
                    MyToast.showToast(getActivity(), getString(R.string.load_file_err));
                    break;
                case LOAD_FILES_FINISH:
                    // FINISH is the only load message that closes the spinner, so it closes on
                    // success and failure alike.
                    disLoading();
                    break;
                case DOWNLOAD_PIC_FINISH:
                    // The spinner closes before the null check; a null material reports a download
                    // error and leaves its handle in the map, where later taps find it finished
                    // and download again.
                    disLoading();
                    Material m = (Material) msg.obj;
                    if (m == null) {
                        MyToast.showToast(getActivity(), getString(R.string.download_file_err));
                        break;
                    }
                    if (downLoadFileHttpMap.containsKey(m.getStorageId())) {
                        downLoadFileHttpMap.remove(m.getStorageId());
                    }
                    MyToast.showToast(getActivity(), new StringBuffer(m.getName()).append(getString(R.string.download_success)).toString());
                    break;
            }
        }
    };

    /**
     * Switches the shown ascription from a menu row; the menu closes even when the switch is
     * refused.
     */
    public void clickMaterialPerson(final Ascription p) {
        LogUtils.getInstance().write(TAG, "切换，" + p.getIndex());
        faterView.closeMenu();
        // Switching is refused while any upload runs, because the list is cleared and reloaded for
        // the new ascription.
        if (adapter.uploadingMaterialCount() > 0) {
            MyToast.showToast(getActivity(), getString(R.string.material_uploading_connot_switch));
            return;
        }
        currAscription = p;
        materialTitle.setText(p.getContent());
        if (YhyApplication.getSingleton().participant.getTitleGroup() == p.getIndex()) {
            bottom.setVisibility(View.VISIBLE);
        } else {
            bottom.setVisibility(View.GONE);
        }
        // Old items are cleared before loading so the two ascriptions' files never mix in the
        // list.
        adapter.clearData();
        initPersonLay();
        loadFile();
    }

    // 接收socket广播，处理新上传的材料和会议结束
    @Receiver(actions = "socket.broad.cast")
    protected void socketBroadcast(Context activity, Intent intent) {
        // Broadcast handling is serialised on the fragment instance.
        synchronized (this) {
            // Messages are ignored outside a conference or with no participant.
            if (!YhyApplication.getSingleton().isInConference || YhyApplication.getSingleton().participant == null) {
                return;
            }
            JSONObject jo = JSONObject.parseObject(intent.getStringExtra("msg"));
            if (jo.getString("type").equals("NEW_FILE_UPLOAD")) {
                // New-file events for other groups, or before an ascription is set, are skipped.
                if (!jo.getJSONObject("data").getString("groupId").equals(YhyApplication.getSingleton().participant.getReserveId())) {
                    return;
                }
                if (currAscription == null) {
                    return;
                }
                Material material = JSON.parseObject(jo.getJSONObject("data").toString(), Material.class);

                /*
                 * 部分名字可能保存不了中文，socket后台会自动对名称进行转码，要重新设置下名字
                 */
                String name = Utils.decode(material.getName());
                material.setName(name);
                // The participant's own uploads are always added or updated; others' uploads are
                // ignored while their process is underway.
                if (jo.getJSONObject("data").getString("memberId").equals(YhyApplication.getSingleton().participant.getId())) {
                    adapter.addOrUpdataItem(material);
                } else if (!material.getProcess().equals("underway")) {
                    // An upload for the other ascription only alerts the user, records that
                    // ascription as pending in materialType, and rebuilds the menu so its row
                    // shows as unread.
                    if (material.getAscription() != currAscription.getIndex()) {

                        String s = material.getAscription() == 2 ? "原告" : "被告及第三人";
                        MyToast.showToastWithShock(getActivity(), new StringBuffer(s).append(getString(R.string.material_upload_alert)).toString());
                        YhyApplication.getSingleton().participant.getMaterialType()
                                .add(jo.getJSONObject("data").getIntValue("ascription"));
                        initPersonLay();
                        return;
                    }
                    adapter.addOrUpdataItem(material);
                    MyToast.showToastWithShock(getActivity(),
                            new StringBuffer(currAscription.getContent()).append(getString(R.string.material_upload_alert)).toString());
                }
            } else if (jo.getString("type").equals("QUIT") || jo.getString("type").equals("END")) {
                if (((Conference) getActivity()).currenFragment == ((Conference) getActivity()).MATERIAL_FRAGMENT) {
                    ((Conference) getActivity()).selectFragment(((Conference) getActivity()).VIDEO_FRAGMENT);
                }
            }
        }
    }

    /*
     * 首次进来加载所有已经上传的文件
     */
    private void loadFile() {
        // The spinner opened here is closed when LOAD_FILES_FINISH arrives.
        showLoading();
        LoadFilesHttp filesHttp = new LoadFilesHttp(mHandler, LOAD_FILES_SUCCESS, LOAD_FILES_FAIL, LOAD_FILES_FINISH);
        RequestParams params = new RequestParams();
        // Files are requested by ascription index and the participant's reserve id as groupId.
        params.put("ascription", Integer.toString(currAscription.getIndex()));
        params.put("groupId", YhyApplication.getSingleton().participant.getReserveId());
        AsyncHttpHelper.get("/ots/api/v1/files", params, filesHttp);
    }

    /**
     * Rebuilds the menu rows: every ascription listed in materialType is marked unread, the
     * current one is marked read and its index is passed to remove on that collection, then one
     * row per ascription is bound.
     */
    public void initPersonLay() {
        if (currAscription == null) {
            currAscription = ascriptionLists.get(0);
        }
        for (Integer index : YhyApplication.getSingleton().participant.getMaterialType()) {
            for (Ascription p : ascriptionLists) {
                if (p.getIndex() == index) {
                    p.setRead(false);
                }
            }
        }
        if (YhyApplication.getSingleton().participant.getMaterialType().contains(currAscription.getIndex())) {
            currAscription.setRead(true);
            YhyApplication.getSingleton().participant.getMaterialType().remove(currAscription.getIndex());
        }
        materialPersonList.removeAllViews();
        for (int i = 0; i < ascriptionLists.size(); ++i) {
            MaterialPerson materialPerson = MaterialPerson_.build(getActivity());
            if (currAscription.getIndex() == ascriptionLists.get(i).getIndex()) {
                // currAscription is reassigned to what bind returns for the selected row.
                currAscription = materialPerson.bind(ascriptionLists.get(i), true, ascriptionLists.get(i).isRead());
                materialPersonList.addView(materialPerson);
            } else {
                materialPerson.bind(ascriptionLists.get(i), false, ascriptionLists.get(i).isRead());
                materialPersonList.addView(materialPerson);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming visible triggers a refresh; hiding does nothing.
        if (hidden) {
            return;
        }
        // 重新显示时刷新材料归属列表
        initPersonLay();
    }

    private void showLoading() {
        // Both dialog helpers do nothing once the activity is finishing or destroyed.
        if (getActivity().isDestroyed() || getActivity().isFinishing()) {
            return;
        }
        if (loadDialog != null && !loadDialog.isShowing()) {
            loadDialog.show();
        }
    }

    private void disLoading() {
        if (getActivity().isDestroyed() || getActivity().isFinishing()) {
            return;
        }
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
    }

    /**
     * Created in init and reused by cancelUpload; set to null in onDestroy.
     */
    public YhyConfirmDialog alertDialog;
}
