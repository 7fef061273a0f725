/*
 * Shows a full-screen summary of a finished session. The layout is inflated in the constructor,
 * and bind fills its text views from a MeetItem, an actual start time and a duration string that
 * is already formatted. show then sizes the window once it is on screen. The close button does not
 * dismiss the dialog itself; it passes the dialog and its context to the CloseCourtListener
 * registered through setListener.
 */
package com.zennotec.basic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zennotec.basic.Utils;
import com.zennotec.conference.model.ParticipantSort;
import com.zennotec.meet.model.Clerk;
import com.zennotec.meet.model.MeetItem;
import com.zennotec.meet.model.Participant;
import com.zennotec.yhy.bf.R;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CloseCourtDialog extends Dialog implements View.OnClickListener {

    private View rootView;
    private TextView caseName;
    private TextView caseNum;
    private TextView caseDate;
    private TextView caseJudge;
    private TextView casePerson;
    private TextView caseCostTime;
    private TextView caseClerk;
    private Button courtClose;

    private CloseCourtListener listener;

    /**
     * init runs here rather than in onCreate, so every view exists before the first show, and bind
     * may be called before the dialog is shown.
     */
    public CloseCourtDialog(@NonNull Context context) {
        super(context, R.style.dialog_fullscreen);
        init();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setContentView(rootView);
    }

    /**
     * The layout is inflated with no parent; onCreate later makes it the window's content. The
     * close button's clicks go to onClick.
     */
    private void init() {
        rootView=LayoutInflater.from(getContext()).inflate(R.layout.dialog_close_court,null);

        caseName= (TextView) rootView.findViewById(R.id.case_name);
        caseNum= (TextView) rootView.findViewById(R.id.case_num);
        caseDate= (TextView) rootView.findViewById(R.id.case_date);
        caseJudge= (TextView) rootView.findViewById(R.id.case_judge);
        casePerson= (TextView) rootView.findViewById(R.id.case_person);
        caseCostTime= (TextView) rootView.findViewById(R.id.case_cost_time);
        caseClerk= (TextView) rootView.findViewById(R.id.case_clerk);
        courtClose= (Button) rootView.findViewById(R.id.court_close);
        courtClose.setOnClickListener(this);
    }


    @Override
    public void show() {
        // The guard stops repeated show calls from sizing the window again while it is already
        // open.
        if(!isShowing()){
            super.show();
            // Sizing comes after super.show, because onCreate sets the content view during that
            // call.
            dialogSize();
        }
    }

    /**
     * bind expects meet to return non-null participant and clerk lists, and every participant to
     * have a non-null title number. Entries on each line are separated by a full-width semicolon.
     */
    public void bind(MeetItem meet,String lengthOfTime,long actualStartTime){
        caseName.setText(meet.getName());
        caseNum.setText(meet.getContent());
        SimpleDateFormat sd=new SimpleDateFormat("yyyy-MM-dd");
        caseDate.setText(sd.format(new Date(actualStartTime)));
       List<Participant> participants= meet.getParticipants();
       List<Clerk> clerks=meet.getClerk();
       // The sort works in place, so the list held by meet is reordered for every caller that
       // shares it.
       Collections.sort(participants,new ParticipantSort());
        StringBuffer judge=new StringBuffer();
        StringBuffer per=new StringBuffer();
        StringBuffer clerk=new StringBuffer();
        for(Participant person:participants){
            if(person.getTitleNumber().equals("255")){
                continue;
            }
            // Participants in title group 1 are listed by name only on the judge line. All others
            // go on the person line as name（title). For example, A with title x and B with title y
            // give "A（x）；B（y）".
            if(person.getTitleGroup()==1){
                if(judge.length()==0){
                    judge.append(person.getName());
                }else {
                    judge.append("；").append(person.getName());
                }
            }else{
                if(per.length()==0){
                    per.append(person.getName()).append("（").append(person.getTitle()).append("）");
                }else {
                    per.append("；").append(person.getName()).append("（").append(person.getTitle()).append("）");
                }
            }
        }
        // Clerks are not sorted; they appear in the order the list returns them, each as
        // juryName（juryTitle）.
        for(Clerk clerker:clerks){
            if(clerk.length()==0){
                clerk.append(clerker.getJuryName()).append("（").append(clerker.getJuryTitle()).append("）");
            }else{
                clerk.append("；").append(clerker.getJuryName()).append("（").append(clerker.getJuryTitle()).append("）");
            }
        }
        caseJudge.setText(judge.toString());
        casePerson.setText(per.toString());
        caseClerk.setText(clerk.toString());
        caseCostTime.setText(lengthOfTime);
    }


    private void dialogSize(){

        // The two sides are swapped when needed, so width always holds the longer side. For
        // example, a 1080x1920 screen gives width 1920 and height 1080. In landscape that makes
        // 1728x972; otherwise only lp.width is set, to 1881.
        int width=Utils.getWindowsWidth();
        int height=Utils.getWindowsHeight();
        if(width<height){
            width= Utils.getWindowsHeight();
            height= Utils.getWindowsWidth();
        }
        WindowManager.LayoutParams lp=getWindow().getAttributes();

        // Clearing the decor padding stops the default window insets from shrinking the sized
        // area.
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
        // With no listener set, a tap does nothing, and the dialog stays open.
        if(listener!=null){
            listener.close(this,getContext());
        }
    }

    public void setListener(CloseCourtListener listener) {
        this.listener = listener;
    }
}
