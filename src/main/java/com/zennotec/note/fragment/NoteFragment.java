/*
 * Shows the record page in a WebView and lets the user go on to sign it. afterViews sets up the
 * WebView (JavaScript on, no cache, pinch zoom without on-screen controls) and ties its load
 * callbacks to the hosting activity's loading dialog. Each onResume shows that dialog and
 * refreshSign loads the activity's loadSignContentUrl with a "User-Agent: android" header. The
 * sign button and the handler switch to the nextPage fragment through the activity; the handler
 * first checks a signature_sponsor field in a result message. The fragment assumes it is hosted by
 * SignActivity and casts its context to it throughout.
 */
package com.zennotec.note.fragment;

import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.basic.fragment.BasicFragment;
import com.zennotec.basic.MyToast;
import com.zennotec.basic.dialog.LoadingDialog;
import com.zennotec.note.activity.SignActivity;
import com.zennotec.yhy.bf.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_note)
public class NoteFragment extends BasicFragment {
    @ViewById
    protected WebView noteContent;//加载笔录内容
    //1-检索笔录成功 2-检索笔录失败 3-检索结束
    private final static int CHECK_NOTE_SUCCESS = 1;
    private final static int CHECK_NOTE_FAIL = 2;
    private final static int CHECK_NOTE_FINISH = 3;
    /**
     * Fragment-local dialog used by showLoading and disLoading, separate from the activity's
     * dialog that the WebView callbacks close.
     */
    protected LoadingDialog loadDialog;
    //跳转到签名列表，下一个fragment界面
    private int nextPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are set by SignActivity.selectFragment; returning null leaves inflating
        // fragment_note to the class AndroidAnnotations generates from @EFragment.
        nextPage = getArguments().getInt("nextPage");
        return null;
    }

    @AfterViews
    public void afterViews() {
        // Runs after view injection, so noteContent is set from here on.
        loadDialog = new LoadingDialog(getActivity());
        noteContent.requestFocusFromTouch();
        WebSettings webSettings = noteContent.getSettings();
        //支持js
        webSettings.setJavaScriptEnabled(true);
        //关闭dom storage
        webSettings.setDomStorageEnabled(false);
        //根据WebView的父控件来决定视口的大小，不重置页面的比例
        webSettings.setUseWideViewPort(true);
        /*缩放至屏幕大小*/
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        /*网页是否支持屏幕缩放 默认不显示*/
        webSettings.setSupportZoom(true);
        /*显示控制*/
        webSettings.setBuiltInZoomControls(true);
        /*不显示缩放控件*/
        webSettings.setDisplayZoomControls(false);
        /*不使用缓存*/
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        /*允许访问文件*/
        webSettings.setAllowFileAccess(true);
        /*开启js弹出窗*/
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        /*开启网页资源*/
        webSettings.setLoadsImagesAutomatically(true);
        /*不使用缓存，签名后重新加载时显示最新笔录*/
        noteContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        /*仅调试包允许调试网页内容*/
        if ((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        //开启硬件加速
        noteContent.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        //当前progressBar加载进程
        noteContent.setWebChromeClient(new WebChromeClient() {
            /*设置加载进度实时显示*/
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At full progress the activity's loading dialog, opened in onResume, is closed;
                // the null check covers callbacks arriving after the fragment is detached.
                if (newProgress >= 100) {
                    if (getContext() != null) {
                        ((SignActivity) getContext()).loadingDismiss();
                    }
                }
            }
        });
        //设置WerbViewClient进入后处理
        noteContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // 解决跳转到浏览器的问题
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any other scheme, or a null url, returns false so the WebView carries on with it
                // itself; http and https links are reloaded here with loadUrl, without the
                // User-Agent header refreshSign adds.
                String scheme = url == null ? null : Uri.parse(url).getScheme();
                if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                    return false;
                }
                view.loadUrl(url);
                // True if the host application wants to leave the current WebView
                // and handle the url itself, otherwise return false.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // A failed load closes the loading dialog too, so it does not stay up without a
                // finished page.
                if (getContext() != null) {
                    ((SignActivity) getContext()).loadingDismiss();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Every certificate error cancels the load.
                sslErrorHandler.cancel();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ((SignActivity) getContext()).showLoading();
        // Runs on every resume, including the return from the signature view, so the page shows
        // the latest record.
        refreshSign();
    }

    public void refreshSign() {
        // Before view injection noteContent is null and a refresh request, such as one from a
        // socket message, loads nothing.
        if (noteContent != null) {
            Map<String, String> header = new HashMap<>();
            header.put("User-Agent", "android");
            noteContent.loadUrl(((SignActivity) getContext()).loadSignContentUrl, header);
        }
    }

    /**
     * Switches on message codes 1 (success, obj a JSONObject) and 2 (failure); other codes,
     * CHECK_NOTE_FINISH included, fall through with no action.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //检索成功
                case CHECK_NOTE_SUCCESS:
                    disLoading();
                    JSONObject noteState = (JSONObject) msg.obj;
                    //默认法官已发起
                    boolean isSign = true;
                    // Example: responseText "[{\"name\":\"signature_sponsor\",\"value\":0}]" sets
                    // isSign false and only a toast is shown; a value of 1, or no such entry,
                    // keeps isSign true and the view switches to nextPage.
                    if (noteState.containsKey("responseText")) {
                        JSONArray jsonArray = JSONObject.parseArray(noteState.getString("responseText"));
                        for (int index = 0; index < jsonArray.size(); index++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(index);
                            if (jsonObject.get("name").equals("signature_sponsor") && jsonObject.getIntValue("value") == 0) {
                                isSign = false;
                                break;
                            }
                        }
                    }
                    // The switch happens only while the fragment is attached and the activity is
                    // not finishing.
                    if (getActivity() != null) {
                        if (!getActivity().isFinishing()) {
                            if (isSign) {
                                ((SignActivity) getActivity()).selectFragment(nextPage);
                            } else {
                                MyToast.showToast(getActivity(), "法官未发起签名");
                            }
                        }
                    }
                    break;
                case CHECK_NOTE_FAIL:
                    // A failed check still moves on to nextPage.
                    disLoading();
                    if (getActivity() != null) {
                        if (!getActivity().isFinishing()) {
                            ((SignActivity) getActivity()).selectFragment(nextPage);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Delegated to the activity, which closes itself when the record view is on screen.
     */
    @Click(R.id.noteBack)
    public void clickNoteBack() {
        ((SignActivity) getContext()).onBackPressed();
    }

    /**
     * Goes straight to nextPage with no signature_sponsor check.
     */
    @Click(R.id.signNote)
    public void clickSignNote() {
        ((SignActivity) getActivity()).selectFragment(nextPage);
    }

    private void showLoading() {
        // Needs API 17 for isDestroyed; the dialog is shown only while the activity is alive and
        // the dialog exists.
        if (!getActivity().isDestroyed()) {
            if (!getActivity().isFinishing()) {
                if (loadDialog != null) {
                    if (!loadDialog.isShowing()) {
                        loadDialog.show();
                    }
                }
            }
        }
    }

    private void disLoading() {
        if (getActivity() != null) {
            if (!getActivity().isDestroyed()) {
                if (!getActivity().isFinishing()) {
                    if (loadDialog != null) {
                        if (loadDialog.isShowing()) {
                            loadDialog.dismiss();
                        }
                    }
                }
            }
        }
    }
}
