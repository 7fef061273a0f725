/*
 * Envelope for a socket message holding an id, a random number, the sender, the receivers and an
 * untyped payload. init fills the first three after injection, so each instance built through
 * SocketBaseData_ starts with a fresh id.
 */
package com.zennotec.conference.model;

import android.text.TextUtils;

import com.zennotec.application.YhyApplication;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;

@EBean
public class SocketBaseData implements Serializable {

    private String msgId;           //消息id——uuid
    private int msgRandom;          //随机数
    private String fromAccount;     //发送方证件号码
    private List<String> toAccounts;        //接收方证件号码
    private Object content;         //内容

    @AfterInject
    public void init() {
        msgId = UUID.randomUUID().toString();
        // Math.random lies in [0, 1), so the value spans 100000000 to 999999999, which is nine
        // digits and within int range. For example, 0.5 gives 5.5 * 100000000 = 550000000.
        msgRandom = (int) ((Math.random() * 9 + 1) * 100000000);
        // When the application's zjhm is empty, fromAccount keeps whatever it held, which is null
        // for a new instance.
        if (!TextUtils.isEmpty(YhyApplication.getSingleton().zjhm)) {
            fromAccount = YhyApplication.getSingleton().zjhm;
        }
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getMsgRandom() {
        return msgRandom;
    }

    public void setMsgRandom(int msgRandom) {
        this.msgRandom = msgRandom;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    public List<String> getToAccounts() {
        return toAccounts;
    }

    public void setToAccounts(List<String> toAccounts) {
        this.toAccounts = toAccounts;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }
}
