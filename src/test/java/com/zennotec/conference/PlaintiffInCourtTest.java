package com.zennotec.conference;

import com.ainemo.sdk.otf.NemoSDK;
import com.alibaba.fastjson.JSONObject;
import com.zennotec.conference.activity.Conference_;
import com.zennotec.testing.HearingPartyTest;
import com.zennotec.testing.JudgeConsole;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The plaintiff in the hearing in progress, with the judge's console on the socket. */
abstract class PlaintiffInCourtTest extends HearingPartyTest {

    protected JudgeConsole judge;

    /** What an earlier test left on the app's socket would go out after this login: it is dropped first. */
    @Before
    public void judgeJoins() throws Exception {
        judge = new JudgeConsole(JUDGE_ACCOUNT);
    }

    @After
    public void judgeLeaves() {
        judge.close();
    }

    protected Conference_ joinAsPlaintiff() {
        return joinHearing(PLAINTIFF_ID, PLAINTIFF_PWD, HEARING_IN_PROGRESS, PLAINTIFF_IN_PROGRESS);
    }

    /** The data of each message of this type the console received; a message resent with the same msgId counts once. */
    protected List<JSONObject> received(String type) {
        List<JSONObject> found = new ArrayList<>();
        Set<String> msgIds = new HashSet<>();
        for (JSONObject message : judge.received) {
            JSONObject content = message.getJSONObject("content");
            if (type.equals(content.getString("type")) && msgIds.add(message.getString("msgId"))) {
                found.add(content.getJSONObject("data"));
            }
        }
        return found;
    }

    /** A private field of the video SDK stand-in, read as the SDK's own state. */
    protected static Object sdk(String field) throws Exception {
        Field f = NemoSDK.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(NemoSDK.getInstance());
    }

    protected static JSONObject mark(String mark) {
        JSONObject data = new JSONObject();
        data.put("mark", mark);
        return data;
    }
}
