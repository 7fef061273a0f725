/*
 * Serializable bean for one hearing participant, with string identity fields, an int group, one
 * connection-state object and a client-side set. Two fields start non-null: titleNumber as an
 * empty string and materialType as an empty HashSet. The others stay null or 0 until set.
 */
package com.zennotec.meet.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * 与会人员
 */
public class Participant implements Serializable {

    private String id;// 与会人员ID
    private String mark;// 账号标志，以证件号码结尾
    private String name;// 姓名
    private String title;// 身份头衔
    /**
     * An int, so a participant whose group is never set reads 0, the same value the comment gives
     * to the defendant side.
     */
    private int titleGroup;// 身份分组：1 法官，2 原告方，0 被告方
    /**
     * Starts as an empty string rather than null, so equals or length calls on it do not throw
     * unless a setter stores null.
     */
    private String titleNumber = "";// 身份编号，"255" 为证人
    private String reserveId;// 庭审ID
    /**
     * Kept as a string, so ordering by it as text puts "10" before "2" unless callers parse it.
     */
    private String participantOrder;// 签名顺序
    /**
     * One ParticipantMeta object, null until set.
     */
    private ParticipantMeta participantMetaList;// 设备连接状态
    /**
     * A Set, so marking the same side twice keeps one entry; the boxed Integer values are matched
     * with equals.
     */
    private Set<Integer> materialType = new HashSet<Integer>();// 有未查看资料的归属方（客户端使用）

    public Participant() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleGroup() {
        return titleGroup;
    }

    public void setTitleGroup(int titleGroup) {
        this.titleGroup = titleGroup;
    }

    public String getTitleNumber() {
        return titleNumber;
    }

    public void setTitleNumber(String titleNumber) {
        this.titleNumber = titleNumber;
    }

    public String getReserveId() {
        return reserveId;
    }

    public void setReserveId(String reserveId) {
        this.reserveId = reserveId;
    }

    public String getParticipantOrder() {
        return participantOrder;
    }

    public void setParticipantOrder(String participantOrder) {
        this.participantOrder = participantOrder;
    }

    public ParticipantMeta getParticipantMetaList() {
        return participantMetaList;
    }

    public void setParticipantMetaList(ParticipantMeta participantMetaList) {
        this.participantMetaList = participantMetaList;
    }

    /**
     * Returns the stored set itself, so callers add and remove sides on this participant directly.
     */
    public Set<Integer> getMaterialType() {
        return materialType;
    }

    public void setMaterialType(Set<Integer> materialType) {
        this.materialType = materialType;
    }
}
