/*
 * Shows a full-screen list of rules that is fetched from the server each time the dialog opens.
 * show sends a GET request through DisciplineHttp, which shows the progress bar while the request
 * runs. On success the handler refills contentList and calls bindData; any other outcome calls
 * dataErr. bindData rebuilds the content area as a header, one numbered row per entry and a
 * footer; the header and footer texts come from Constants. contentList is the only state shared
 * between the handler and bindData, and the close icon simply dismisses the dialog.
 */
package com.zennotec.basic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.forward.http.asynchttp.AsyncHttpHelper;
import com.library.android.widget.forward.http.asynchttp.AsyncHttpResponseJsonHandler;
import com.loopj.android.http.RequestParams;
import com.zennotec.basic.Constants;
import com.zennotec.basic.Utils;
import com.zennotec.yhy.bf.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class DisciplineDialog extends Dialog implements View.OnClickListener{

    private View rootView;
    private ProgressBar disciplineProgress;
    private ImageView dialogClose;
    private RelativeLayout errLay;
    private ScrollView contentScroll;
    private LinearLayout contentLay;
    private String[] nums={"一","二","三","四","五","六","七","八","九","十"};
    /**
     * Holds the texts from the latest successful response. The handler clears and refills it just
     * before bindData reads it.
     */
    private List<String> contentList=new ArrayList<>();

    public DisciplineDialog(@NonNull Context context) {
        super(context,R.style.dialog_fullscreen);
        init();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setContentView(rootView);
    }

    private void init() {
        rootView= LayoutInflater.from(getContext()).inflate(R.layout.dialog_discipline,null);
        disciplineProgress= (ProgressBar) rootView.findViewById(R.id.discipline_Progress);

        dialogClose= (ImageView) rootView.findViewById(R.id.dialog_close);
        dialogClose.setOnClickListener(this);
        errLay= (RelativeLayout) rootView.findViewById(R.id.err_lay);
        contentScroll= (ScrollView) rootView.findViewById(R.id.content_scroll);
        contentLay= (LinearLayout) rootView.findViewById(R.id.content_lay);

    }
    /**
     * bindData also undoes an earlier error state, by hiding the error layout and showing the
     * scroll view again.
     */
    public void bindData(){
        if(contentLay==null||contentList==null){
            return;
        }
        errLay.setVisibility(View.GONE);
        contentScroll.setVisibility(View.VISIBLE);
        // Every show fetches the list again and rebuilds it, so old rows must be removed first;
        // without this, each reopening would add a second copy.
        contentLay.removeAllViews();
        addOthers(Constants.DISCIPLINE_HEADER);

        // Each entry becomes a horizontal row: a label made from Utils.formatInteger(i+1) in
        // full-width brackets, followed by the entry text. With three entries, the content area
        // holds the header, three rows and the footer.
        for(int i=0;i< contentList.size();i++){
            LinearLayout contentLayout=new LinearLayout(getContext());
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            contentLayout.setLayoutParams(layoutParams);
            contentLayout.removeAllViews();

            TextView title=new TextView(getContext());
            LinearLayout.LayoutParams titleParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            title.setLayoutParams(titleParams);
            title.setTextColor(getContext().getResources().getColor(R.color.black));
            title.setTextSize(15);
            title.setText(new StringBuffer().append("（").append(Utils.formatInteger(i+1)).append("）").toString());
            contentLayout.addView(title);

            TextView contentTv=new TextView(getContext());
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            contentTv.setLayoutParams(params);
            contentTv.setTextColor(getContext().getResources().getColor(R.color.black));
            contentTv.setTextSize(15);
            contentTv.setText(contentList.get(i));
            contentLayout.addView(contentTv);
            contentLay.addView(contentLayout);
        }
        addOthers(Constants.DISCIPLINE_BOTTOM);
    }


    /**
     * Adds one row holding a single text, in the same style as the numbered rows. It is used for
     * the header and the footer.
     */
    private void addOthers(String content){
        LinearLayout contentLayout=new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(layoutParams);
        contentLayout.removeAllViews();

        TextView contentTv=new TextView(getContext());
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        contentTv.setLayoutParams(params);
        contentTv.setTextColor(getContext().getResources().getColor(R.color.black));
        contentTv.setTextSize(15);
        contentTv.setText(content);
        contentLayout.addView(contentTv);
        contentLay.addView(contentLayout);
    }


    /**
     * Rows from an earlier success stay in contentLay, but they are hidden along with the scroll
     * view.
     */
    private void dataErr(){
        errLay.setVisibility(View.VISIBLE);
        contentScroll.setVisibility(View.GONE);
    }

    @Override
    public void show() {
       // Each new opening triggers exactly one request. While the dialog is already showing, calls
       // are ignored, so no duplicate request is sent.
       if(!isShowing()){
           super.show();
           getDiscipline();
           dialogSize();
       }
    }

    /**
     * Uses the same sizing rule as the close-court dialog: the window is 90% of the landscape
     * dimensions in landscape, and otherwise only the width is set, to 98% of the longer side.
     */
    private void dialogSize(){

        int width=Utils.getWindowsWidth();
        int height=Utils.getWindowsHeight();
        if(width<height){
            width= Utils.getWindowsHeight();
            height= Utils.getWindowsWidth();
        }
        WindowManager.LayoutParams lp=getWindow().getAttributes();

        getWindow().getDecorView().setPadding(0,0,0,0);
        if(Utils.isLandscape(getContext())) {
            lp.width = (int) (width*0.9);
            lp.height=(int)(height*0.9);
        }else{
            lp.width = (int) (width*0.98);
        }
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * The request sends no query parameters. The uri is a path only, handed as it stands to
     * AsyncHttpHelper.get.
     */
    private void getDiscipline(){
       DisciplineHttp http=new DisciplineHttp();
       String uri="/ots/api/v1/discipline";
        AsyncHttpHelper.get(uri, new RequestParams(), http);
    }

    public class DisciplineHttp extends AsyncHttpResponseJsonHandler {

        @Override
        public void onStart() {
            super.onStart();
            if(disciplineProgress!=null){
                disciplineProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAsyncFailure(int statusCode, Header[] headers, JSONObject jsonObject, Throwable throwable) {
            dataErr();
        }

        @Override
        public void onAsyncSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                // A successful HTTP call still counts as an error unless the body's code is 200
                // and a data key is present. Each element of data must be an object, and its text
                // field becomes one entry.
                if(jsonObject.getIntValue("code")==200&&jsonObject.containsKey("data")){
                    JSONArray ja=jsonObject.getJSONArray("data");
                    // Clearing first keeps entries from an earlier load out of the new list.
                    contentList.clear();
                    for(int s=0;s<ja.size();s++){
                        contentList.add(ja.getJSONObject(s).getString("text"));
                    }
                    bindData();
                }else{
                    dataErr();
                }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if(disciplineProgress!=null){
                disciplineProgress.setVisibility(View.GONE);
            }
        }

    }
}
