/*
 * Draws one meeting row. bind stores the meeting, writes its name, content, date, time span and
 * first judge-group participant, then styles the row and its join area by status. Tapping the join
 * area passes the bound meeting to the hosting MeetActivity, but only while bind has left that
 * area clickable. Because the adapter reuses rows, bind has to reset every value it sets, as it
 * does for the judge text.
 */
package com.zennotec.meet.view;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennotec.basic.Constants;
import com.zennotec.meet.activity.MeetActivity;
import com.zennotec.meet.model.MeetItem;
import com.zennotec.meet.model.Participant;
import com.zennotec.yhy.bf.R;

import java.text.SimpleDateFormat;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_meet)
public class MeetsItemView extends RelativeLayout {
    @ViewById
    protected TextView name;
    @ViewById
    protected TextView content;
    @ViewById
    protected TextView judge;
    @ViewById
    protected TextView ymd;
    @ViewById
    protected TextView hms;
    @ViewById
    protected TextView conferenceState;
    @ViewById
    protected RelativeLayout itemInterConference;

    /**
     * The meeting most recently bound; the click handler sends this one, so bind has to run before
     * any tap.
     */
    private MeetItem meet;

    public MeetsItemView(Context context) {
        super(context);
    }

    @Click(R.id.itemInterConference)
    public void clickItemInterConference() {
        // When the host is not a MeetActivity, a tap does nothing.
        if (getContext() instanceof MeetActivity) {
            ((MeetActivity) getContext()).joinTheMeeting(meet);
        }
    }

    //状态1、等待开始；5、即将开庭；2、开庭；3、结束；4、过期 ；
    public void bind(MeetItem meet) {
        this.meet = meet;
        name.setText(meet.getName());
        content.setText(meet.getContent());
        // Both formatters use the default locale and time zone; a meeting from 09:30 to 11:00
        // shows as 09:30-11:00 in hms.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        ymd.setText(sdf.format(meet.getStartTime()));
        SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
        hms.setText(sdf1.format(meet.getStartTime()) + "-" + sdf1.format(meet.getEndTime()));
        Participant participant = findJudge();
        // The judge text is set only when a participant with titleGroup 1 exists, else cleared so a
        // reused row does not keep the previous meeting's judge.
        if (participant != null) {
            judge.setText(participant.getTitle() + "：" + participant.getName());
        } else {
            judge.setText("");
        }
        // These are two separate if-chains, so a status that matches none of the five constants
        // keeps the row's earlier background, text and clickable state.
        if (meet.getStatus() == Constants.CONFERENCE_BS_STATE_NOT_BEGIN) {
            this.setBackgroundResource(R.mipmap.item_bg);
            conferenceState.setText(getContext().getString(R.string.begin));
            content.setTextColor(getContext().getResources().getColor(R.color.item_normal_blue));
            itemInterConference.setBackgroundResource(R.mipmap.item_kaishi_bg);
            itemInterConference.setClickable(true);
        } else if (meet.getStatus() == Constants.CONFERENCE_BS_STATE_IS_STOP) {
            this.setBackgroundResource(R.mipmap.item_bg);
            conferenceState.setText(getContext().getString(R.string.stop));
            content.setTextColor(getContext().getResources().getColor(R.color.item_normal_blue));
            itemInterConference.setBackgroundResource(R.mipmap.item_kaishi_bg);
            itemInterConference.setClickable(true);
        }

        if (meet.getStatus() == Constants.CONFERENCE_BS_STATE_NOT_HAVEN_IN_HAND) {
            this.setBackgroundResource(R.mipmap.item_bg);
            conferenceState.setText(getContext().getString(R.string.hava_in_hand));
            content.setTextColor(getContext().getResources().getColor(R.color.item_normal_blue));
            itemInterConference.setBackgroundResource(R.mipmap.item_kaishi_bg);
            itemInterConference.setClickable(true);
        } else if (meet.getStatus() == Constants.CONFERENCE_BS_STATE_IS_OVER) {
            this.setBackgroundResource(R.mipmap.item_bg_error);
            conferenceState.setText(getContext().getString(R.string.finished));
            content.setTextColor(getContext().getResources().getColor(R.color.item_out_time_gray));
            itemInterConference.setBackgroundResource(R.mipmap.item_jiesu_bg);
            // Finished and overdue rows are grayed out, and their join area stops taking clicks.
            itemInterConference.setClickable(false);
        } else if (meet.getStatus() == Constants.CONFERENCE_BS_STATE_IS_OVERDUE) {
            this.setBackgroundResource(R.mipmap.item_bg_error);
            conferenceState.setText(getContext().getString(R.string.out_of_data));
            content.setTextColor(getContext().getResources().getColor(R.color.item_out_time_gray));
            itemInterConference.setBackgroundResource(R.mipmap.item_jiesu_bg);
            itemInterConference.setClickable(false);
        }
    }

    /**
     * Scans the participants in order and returns the first one in the judge title group, or null
     * when the list is empty or has none.
     */
    private Participant findJudge() {
        List<Participant> participants = meet.getParticipants();
        for (Participant participant : participants) {
            if (participant.getTitleGroup() == Constants.CONFERENCE_PARTICIPANT_JUDGE) {
                return participant;
            }
        }
        return null;
    }
}
