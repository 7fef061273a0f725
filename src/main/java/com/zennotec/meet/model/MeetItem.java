/*
 * Serializable bean for one hearing. It holds scalar fields, three lists that start empty, and
 * statusList and ainemoMeta, which start null. Getters return the stored lists and Date objects
 * themselves, and setters store what they are given without copying. Changes made through either
 * side are therefore seen by both, and a setter can replace an empty list with null.
 */
package com.zennotec.meet.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 庭审（会议列表 reserveList 中的一项，进入庭审接口返回的 data）
 */
public class MeetItem implements Serializable {

    private String reserveId;// 庭审ID
    private String name;// 案号
    private String content;// 案件名称
    /**
     * Both dates are null until set. Date is mutable, so changing a returned Date changes this
     * item.
     */
    private Date startTime;// 开始时间
    private Date endTime;// 结束时间
    /**
     * An int, so an item that is never set reads 0, a value outside the listed states.
     */
    private int status;// 状态：1 未开始，2 进行中，3 已结束，4 已过期，5 暂停
    private int caseStage;// 审级：1 一审，2 二审
    /**
     * Starts as an empty ArrayList, so callers can iterate or add without a null check unless a
     * setter has stored null.
     */
    private List<Participant> participants = new ArrayList<Participant>();// 与会人员
    private List<Clerk> clerk = new ArrayList<Clerk>();// 书记员、陪审员
    private List<Device> devices = new ArrayList<Device>();// 法庭端设备
    /**
     * Unlike the three lists above, this one starts null, as does ainemoMeta, so callers must
     * check before use.
     */
    private List<NoteStatus> statusList;// 笔录状态
    private AinemoMeta ainemoMeta;// 视频会议号码和密码

    public MeetItem() {
    }

    public String getReserveId() {
        return reserveId;
    }

    public void setReserveId(String reserveId) {
        this.reserveId = reserveId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCaseStage() {
        return caseStage;
    }

    public void setCaseStage(int caseStage) {
        this.caseStage = caseStage;
    }

    public List<Participant> getParticipants() {
        return participants;
    }

    public void setParticipants(List<Participant> participants) {
        this.participants = participants;
    }

    public List<Clerk> getClerk() {
        return clerk;
    }

    public void setClerk(List<Clerk> clerk) {
        this.clerk = clerk;
    }

    public List<Device> getDevices() {
        return devices;
    }

    public void setDevices(List<Device> devices) {
        this.devices = devices;
    }

    public List<NoteStatus> getStatusList() {
        return statusList;
    }

    public void setStatusList(List<NoteStatus> statusList) {
        this.statusList = statusList;
    }

    public AinemoMeta getAinemoMeta() {
        return ainemoMeta;
    }

    public void setAinemoMeta(AinemoMeta ainemoMeta) {
        this.ainemoMeta = ainemoMeta;
    }
}
