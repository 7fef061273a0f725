/*
 * Collects a handwritten signature and uploads it. After the user confirms in the activity's
 * alertDialog, the board is saved as a timestamped .jpg in the app's cache folder, re-encoded as
 * PNG, Base64-encoded into the activity's signPicModel and posted as JSON to
 * /record/api/v1/signatures. SubmitSignatureHttp is given the handler's message codes: a 401 code
 * in the answer starts AuthorizationService, and an authorization broadcast naming this class and
 * that endpoint runs the upload flow again. A 200 code returns to the record view. Like
 * NoteFragment it casts its context to SignActivity.
 */
package com.zennotec.note.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.basic.fragment.BasicFragment;
import com.library.android.widget.forward.http.asynchttp.AsyncHttpHelper;
import com.library.android.widget.utils.WidgetGenerated_ClassUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.zennotec.application.YhyApplication;
import com.zennotec.basic.Constants;
import com.zennotec.basic.MyToast;
import com.zennotec.basic.dialog.OnDialogClickListener;
import com.zennotec.basic.dialog.YhyConfirmDialog;
import com.zennotec.basic.log.LogUtils;
import com.zennotec.basic.service.AuthorizationService;
import com.zennotec.note.activity.SignActivity;
import com.zennotec.note.http.SubmitSignatureHttp;
import com.zennotec.note.model.SignPicModel;
import com.zennotec.note.views.SignView;
import com.zennotec.yhy.bf.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;

@EFragment(R.layout.fragment_sign)
public class SignFragment extends BasicFragment {
    //手写签名板
    @ViewById
    protected SignView signBoard;
    //1-上传签名图片成功 2-上传签名图片失败 3-上传结束
    private static final int SUBMIT_SIGNATURE_SUCCESS = 1;
    private static final int SUBMIT_SIGNATURE_FAIL = 2;
    private static final int SUBMIT_SIGNATURE_FINISH = 3;

    /**
     * Names this fragment in the AuthorizationService intent and is matched against the className
     * of incoming authorization broadcasts.
     */
    private final static String TAG = SignFragment.class.getSimpleName();

    @Receiver(actions = "com.zennotec.authorization")
    protected void authorizationBroadcast(Context context, Intent intent) {
        // Broadcasts for other classes are ignored; an authorizationState of 0 closes the
        // activity, otherwise the matching step restarts the upload, which asks for confirmation
        // again.
        if (intent.getStringExtra("className").equals(TAG)) {
            String nextStep = intent.getStringExtra("nextStep");
            if (YhyApplication.authorizationState == 0) {
                getActivity().finish();
            } else if (nextStep.equals("/record/api/v1/signatures")) {
                clickNoteUpload();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        // Left to the superclass; the AndroidAnnotations-generated class inflates fragment_sign
        // when this returns null.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Click(R.id.signClear)
    public void clickNoteClear() {
        //清除电子名称
        signBoard.reSet();
    }

    @Click(R.id.signUpload)
    public void clickNoteUpload() {
        //是否已签名
        if (!signBoard.isSign()) {
            // With nothing drawn only a toast is shown and no dialog opens.
            MyToast.showToast(getContext(), getString(R.string.sign_then_upload));
        }
        //已签名
        else {
            ((SignActivity) getContext()).alertDialog.bindData(View.VISIBLE, getString(R.string.opera_alarm), getString(R
                    .string.opera_alarm_content));
            ((SignActivity) getContext()).alertDialog.setListener(new OnDialogClickListener() {
                @Override
                public void clickSure(YhyConfirmDialog dialog, Context c) {
                    //本地保存签名图像 文件名为时间，格式为jpg
                    //名字是时间戳，做文件名
                    //设置保存位置
                    File signDir = StorageUtils.getOwnCacheDirectory(c, Constants.NOTE_SIGN_PATCH);
                    //将签名板保存并返回Bitmap图
                    Bitmap bm = signBoard.save(new File(signDir, new StringBuffer(Long.toString(new Date().getTime()))
                            .append(".jpg").toString()));
                    // A null bitmap means saving the board failed, and the user is asked to sign
                    // again.
                    if (bm != null) {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        bm.compress(Bitmap.CompressFormat.PNG, 100, bos);// 以PNG格式、质量100压缩，把压缩后的数据存放到bos中
                        byte[] bytes = bos.toByteArray();
                        //上传签名
                        ((SignActivity) getContext()).showLoading();
                        // Base64.DEFAULT breaks the output into lines, unlike the NO_WRAP used for
                        // the URL in SignActivity; the text goes into a data URL inside the JSON
                        // body.
                        submitSignature(Base64.encodeToString(bytes, Base64.DEFAULT));
                    } else {
                        MyToast.showToast(getContext(), getString(R.string.get_sign_err_resign));
                    }
                    // The dialog closes in both outcomes; the upload itself continues
                    // asynchronously.
                    dialog.dismiss();
                }

                @Override
                public void clickCancel(YhyConfirmDialog dialog, Context c) {
                    dialog.dismiss();
                }
            });
            ((SignActivity) getContext()).alertDialog.show();
        }
    }

    @Click(R.id.signBack)
    public void clickSignBack() {
        ((SignActivity) getContext()).onBackPressed();
    }

    public void submitSignature(String imgBase64) {
        try {
            // The three codes passed here are the message codes the handler below switches on.
            SubmitSignatureHttp mSubmitSignatureHttp = new SubmitSignatureHttp(handler, SUBMIT_SIGNATURE_SUCCESS,
                    SUBMIT_SIGNATURE_FAIL, SUBMIT_SIGNATURE_FINISH);
            SignPicModel signPicModel = ((SignActivity) getActivity()).signPicModel;
            // The image is stored in the activity's shared model as a PNG data URL, so each upload
            // overwrites the image of the previous one.
            signPicModel.setImgBase64(new StringBuffer("data:image/png;base64,").append(imgBase64).toString());
            JSONObject jo = (JSONObject) JSONObject.toJSON(signPicModel);
            // The body is the model serialized to JSON and encoded as UTF-8 bytes; any exception
            // while building or sending it is only logged.
            ByteArrayEntity requestData = new ByteArrayEntity(jo.toString().getBytes("UTF-8"));
            requestData.setContentType(new BasicHeader("Content-Type", "application/json"));
            AsyncHttpHelper.post(YhyApplication.getBasicApplication(), "/record/api/v1/signatures", requestData,
                    mSubmitSignatureHttp);
        } catch (Exception e) {
            LogUtils.getInstance().recordErr(e);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUBMIT_SIGNATURE_SUCCESS:
                    // The code checked is the one inside the answer body; codes other than 401 and
                    // 200 do nothing here.
                    JSONObject answer = (JSONObject) msg.obj;
                    //权限过期
                    if (answer.getIntValue("code") == HttpStatus.SC_UNAUTHORIZED) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), WidgetGenerated_ClassUtils.get(AuthorizationService.class));
                        intent.putExtra("nextStep", "/record/api/v1/signatures");
                        intent.putExtra("className", SignFragment.TAG);
                        getActivity().startService(intent);
                    } else if (answer.getIntValue("code") == HttpStatus.SC_OK) {
                        // Going back puts the record fragment on screen again, and its onResume
                        // reloads the record page before the success toast.
                        clickSignBack();
                        MyToast.showToast(getContext(), getString(R.string.sign_ok));
                    }
                    break;
                case SUBMIT_SIGNATURE_FAIL:
                    MyToast.showToast(getContext(), getString(R.string.err));
                    break;
                // Closes the loading dialog opened in clickSure once the request has ended,
                // whatever its outcome.
                case SUBMIT_SIGNATURE_FINISH:
                    ((SignActivity) getContext()).loadingDismiss();
                    break;
            }
        }
    };
}
