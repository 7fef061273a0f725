/*
 * Keeps the Material rows for a list view, tracks the handlers of uploads in progress, and sends
 * uploads through AsyncHttpHelper. addOrReUpload posts a material's fields. When its FileUpload
 * handler starts, it puts the material and itself into the shared lists, copies size progress in
 * 20% steps, and drops itself when it finishes. A 401 reply starts AuthorizationService when the
 * context is a Conference. Any other non-200 reply, or a failure, marks the material failed and
 * removes its row ten seconds later. Each refresh re-sorts the rows with MaterialSort, except
 * while a row is being bound.
 */
package com.zennotec.conference.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.forward.http.asynchttp.AsyncHttpHelper;
import com.library.android.widget.forward.http.asynchttp.AsyncHttpResponseJsonHandler;
import com.library.android.widget.utils.WidgetGenerated_ClassUtils;
import com.loopj.android.http.RequestParams;
import com.zennotec.application.YhyApplication;
import com.zennotec.basic.MyToast;
import com.zennotec.basic.log.LogUtils;
import com.zennotec.basic.service.AuthorizationService;
import com.zennotec.conference.activity.Conference;
import com.zennotec.conference.model.Material;
import com.zennotec.conference.model.MaterialSort;
import com.zennotec.conference.view.MaterialItemView;
import com.zennotec.conference.view.MaterialItemView_;
import com.zennotec.yhy.bf.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.apache.http.Header;

@EBean
public class MaterialUploadAdapter
    extends BaseAdapter
{

    /**
     * Context used to build row views, show toasts and start the authorization service;
     * MaterialUploadAdapter_.init_ sets it.
     */
    @RootContext
    protected Context mC;
    /**
     * Rows shown by the adapter; getList returns this same list, not a copy.
     */
    private ArrayList<Material> list = new ArrayList<Material>();

    /**
     * Handlers of uploads that have started and not yet finished; they are matched to materials by
     * uploadFileId.
     */
    private List<FileUpload> fileUploadList = new ArrayList<FileUpload>();

    /**
     * True only while getView runs, so a notifyDataSetChanged call made while a row is being bound
     * is ignored instead of re-sorting the list.
     */
    private boolean isFresh = false;

    @Override
    public int getCount() {
        if (list != null && list.size() > 0)
        {
            return list.size();
        } else
        {
            return 0;
        }
    }

    @Override
    public Material getItem(int position) {
        // With an empty list this returns null instead of throwing.
        if (list != null && list.size() > 0)
        {
            return list.get(position);
        } else
        {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        isFresh = true;
        Material material = this.getItem(position);
        MaterialItemView materialView;

        // Rows whose status is uploading always get a newly built view; any other row reuses
        // convertView when one is supplied.
        if (convertView == null || material.getStatus().equals("uploading"))
        {

            materialView = MaterialItemView_.build(mC);
        } else
        {

            materialView = (MaterialItemView) convertView;
        }
        materialView.bind(material, position);
        isFresh = false;
        return materialView;
    };

    @Override
    public void notifyDataSetChanged() {
        // Sorting happens here, so each refresh made outside getView reorders the list with
        // MaterialSort before the view reloads.
        if (!isFresh)
        {
            Collections.sort(list, new MaterialSort());
            super.notifyDataSetChanged();
        }
    }

    // 上传新文件（或者重新上传失败文件）
    public void addOrReUpload(Material material) {
        // A retry reuses the handler already tracked for this uploadFileId; otherwise a new one is
        // made, and it joins the shared lists only when its onStart runs.
        FileUpload fileUpload = findFileUploadById(material);
        if (fileUpload == null)
        {
            fileUpload = new FileUpload(material);
        }
        try
        {
            RequestParams params = new RequestParams();
            params.put("groupId", material.getGroupId());
            // The member id comes from the application's participant; an exception here or while
            // building the request is caught below.
            params.put("memberId", YhyApplication.getSingleton().participant.getId());
            params.put("uploadFileId", material.getUploadFileId());
            params.put("name", material.getName());
            params.put("suffix", material.getSuffix());
            params.put("ascription", material.getAscription());
            params.put("fileName", material.getFile());
            AsyncHttpHelper.uploadFile("/ots/api/v1/files", params, fileUpload);
        } catch (Exception e)
        {
            // On error the user sees a toast and the exception is logged; the material's status is
            // not changed.
            MyToast.showToast(mC, "程序异常，文件上传失败");
            LogUtils.getInstance().recordErr(e);
        }
    }

    public void updateData(List<Material> items) {
        this.list.clear();
        // Replaces the contents in place, so lists obtained earlier from getList stay current.
        list.addAll(items);
        notifyDataSetChanged();
    }

    public void addItem(Material items) {
        // Appends without sorting or refreshing; the caller must refresh to show the row.
        this.list.add(items);
    }

    /**
     * 增加或更新Item
     */
    public void addOrUpdataItem(Material item) {
        // 无更新则添加
        if (updateItem(item) == false)
        {
            addItem(item);
            // Sorts by ascending time: for times 5000 and 3000 the difference is 2000, which gives
            // 1, so the later item goes after. The long difference is mapped to -1, 0 or 1 rather
            // than cast to int, which could lose the sign for large gaps. The refresh below sorts
            // again with MaterialSort.
            Collections.sort(this.list, new Comparator<Material>() {
                @Override
                public int compare(Material o1, Material o2) {
                    Long result = o1.getTime() - o2.getTime();
                    return result > 0 ? 1 : result < 0 ? -1 : 0;
                };
            });
        }
        notifyDataSetChanged();
    }

    /**
     * 如果原列表中有与之匹配的对象则更新
     */
    private boolean updateItem(Material item) {
        boolean isSuccess = false;
            for (Material mm : this.list)
            {
                // Rows with an empty uploadFileId never match, and neither does an item with no
                // id, so such items are always appended by addOrUpdataItem.
                if (!TextUtils.isEmpty(mm.getUploadFileId())
                        && mm.getUploadFileId().equals(item.getUploadFileId()))
                {
                    isSuccess = true;
                    // The replacement keeps the original index. The loop breaks right after
                    // changing the list, so the iterator is not advanced over a modified list.
                    int index = this.list.indexOf(mm);
                    this.list.remove(mm);
                    this.list.add(index, item);
                    break;
                }
            }
        return isSuccess;
    }

    public void clearData() {
        this.list.clear();
        notifyDataSetChanged();
    }

    public void cancleUpload() {
        for (FileUpload f : fileUploadList)
        {
            // Cancels every tracked request; no handler is removed from fileUploadList here.
            f.cancelRequest(true);
        }
    }

    public boolean cancleUpload(Material material) {
        // Returns false only when no handler is tracked for this material's uploadFileId.
        boolean isSuccess = true;
        FileUpload fileUpload = findFileUploadById(material);
        if (fileUpload == null)
        {
            isSuccess = false;
        } else
        {
            fileUpload.cancelRequest(true);
        }
        return isSuccess;
    }

    public boolean removeFileUplaod(Material material) {
        boolean isSuccess = true;
        // The row is removed only when an upload handler is tracked; otherwise the material stays
        // in the list and false is returned.
        FileUpload fileUpload = findFileUploadById(material);
        if (fileUpload == null)
        {
            isSuccess = false;
        } else
        {
            fileUploadList.remove(fileUpload);
            list.remove(material);
            notifyDataSetChanged();
        }
        return isSuccess;
    }

    private FileUpload findFileUploadById(Material material) {
        FileUpload fu = null;
        for (FileUpload fileUpload : fileUploadList)
        {
            // The match is on uploadFileId, not on object identity, so a new Material with the
            // same id finds the earlier handler.
            if (fileUpload.material.getUploadFileId().equals(material.getUploadFileId()))
            {
                fu = fileUpload;
                break;
            }
        }
        return fu;
    }

    public ArrayList<Material> getList() {
        return list;
    }

    public List<FileUpload> getFileUploadList() {
        return fileUploadList;
    }

    public int uploadingMaterialCount() {
        int count = 0;
        for (Material maretial : list)
        {
            // Counts rows whose status is exactly "uploading"; delItemSeconds sets failed rows to
            // "uploadFail".
            if (maretial.getStatus().equals("uploading"))
            {
                count++;
            }
        }
        return count;
    }

    /**
     * Runs on the UI thread 10 seconds after the call, through the override in
     * MaterialUploadAdapter_, and the pending task is tagged "deleteing".
     */
    @UiThread(delay = 10000, id = "deleteing")
    protected void delItem(Material material) {
        list.remove(material);
        notifyDataSetChanged();
    };

    /**
     * Response handler for one upload, tied to its material; as an inner class, its callbacks
     * change the adapter's lists directly.
     */
    public class FileUpload
        extends AsyncHttpResponseJsonHandler
    {

        public Material material;
        private int percent = 0;

        public FileUpload(Material material) {
            this.material = material;
        }

        @Override
        public void onStart() {
            super.onStart();
            // The contains checks stop a retried upload from adding its row or its handler twice.
            if (!list.contains(material))
            {
                list.add(material);
            }
            if (!fileUploadList.contains(this))
            {
                fileUploadList.add(this);
            }
            notifyDataSetChanged();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Drops the handler but leaves the material row in the list.
            fileUploadList.remove(this);
            notifyDataSetChanged();
        }

        @Override
        public void onAsyncSuccess(int statusCode, Header[] headers, JSONObject responseJson) {
            // A 401 carried in the JSON body is handled here, not in onAsyncFailure. The service
            // starts only when the context is a Conference; otherwise nothing happens.
            if (responseJson.getIntValue("code") == 401)
            {
                if (mC instanceof Conference)
                {
                    Intent intent = new Intent();
                    intent.setClass(mC, WidgetGenerated_ClassUtils.get(AuthorizationService.class));
                    intent.putExtra("nextStep", "/ots/api/v1/files");
                    intent.putExtra("className", Conference.TAG);
                    mC.startService(intent);
                }
            } else if (responseJson.getIntValue("code") == 200)
            {} else
            {
                // Any code other than 200 or 401 counts as a failed upload.
                this.delItemSeconds();
            }
        }

        @Override
        public void onAsyncProgress(int bytesWritten, int totalSize) {
            // For example, 400 of 1000 bytes gives 40, a multiple of 20, so the sizes are copied
            // and the view refreshes; 300 of 1000 gives 30 and is skipped. For 0 of 0 the quotient
            // is NaN, which casts to 0 and equals the starting percent, so nothing refreshes. A
            // step shows only when a callback lands exactly on it.
            if (totalSize >= bytesWritten)
            {
                int tempPercent = (int) ((((float) bytesWritten / totalSize) * 100));
                // 上传进度每20%才更新
                if (tempPercent % 20 == 0 && this.percent != tempPercent)
                {
                    if (list.contains(material))
                    {
                        material.setSize(totalSize);
                        material.setUploadedSize(bytesWritten);
                    }
                    // Remembering the last step stops repeated callbacks at the same percentage
                    // from refreshing again.
                    this.percent = tempPercent;
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onAsyncFailure(int statusCode, Header[] headers, JSONObject responseJson,
                Throwable throwable) {
            this.delItemSeconds();
        }

        private void delItemSeconds() {
            // The status is set to "uploadFail" first, so the refresh below shows the failed state
            // during the ten-second wait.
            material.setStatus("uploadFail");
            // The toast text is upload_err, a comma, 10 and s_del; the 10 matches delItem's 10000
            // ms delay.
            MyToast.showToast(mC, new StringBuffer(new StringBuffer(mC
                    .getString(R.string.upload_err)).append(",").toString())
                    .append(Integer.toString(10))
                    .append(mC.getString(R.string.s_del)).toString());
            notifyDataSetChanged();
            // Schedules removal of the row after the delay instead of removing it now.
            delItem(material);
        }

    }

}
