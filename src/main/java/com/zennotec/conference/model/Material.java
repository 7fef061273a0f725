/*
 * Describes one trial material. It is used for a server record, an upload notice, or a local file
 * being uploaded. Any field may be left unset: strings other than status stay null, the numbers
 * stay 0, and file stays null.
 */
package com.zennotec.conference.model;

import java.io.File;
import java.io.Serializable;

/**
 * 庭审资料（资料列表、NEW_FILE_UPLOAD 消息，或本地上传中的文件）。
 * equals 为对象本身，列表按实例增删。
 */
public class Material implements Serializable {

    private String name;// 文件名
    private String memberId;// 上传人
    private String groupId;// 庭审ID
    private int ascription;// 归属：2 原告（上诉人），0 被告（被上诉人）
    private String process;// 审核状态 underway / failed / success
    /**
     * The default "" matches what setStatus stores for null, so status is never null.
     */
    private String status = "";// 状态 uploading / uploadFail（客户端），approving（服务器）
    private String storageId;// 服务器文件ID
    /**
     * java.io.File is Serializable, so a Material holding a local file can still be serialized.
     */
    private File file;// 上传中的本地文件
    private String suffix;// 后缀（含点）
    /**
     * Both byte counts are int, so sizes above 2147483647 bytes (about 2 GiB) do not fit.
     */
    private int size;// 大小（字节）
    private int uploadedSize;// 已上传（字节）
    private String uploadFileId;// 上传ID，用于和 socket 回执对应
    /**
     * Milliseconds in a long, so plain numeric comparison orders materials by time.
     */
    private long time;// 时间（毫秒），排序用
    private String originalFileUrl;// 下载地址
    private int source;// 来源：1 本人，2 他人

    /**
     * No field is set here. ascription starts at 0, which by its own comment means the defendant
     * side. So a Material whose ascription is never set counts as defendant.
     */
    public Material() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getAscription() {
        return ascription;
    }

    public void setAscription(int ascription) {
        this.ascription = ascription;
    }

    public String getProcess() {
        return process;
    }

    public void setProcess(String process) {
        this.process = process;
    }

    public String getStatus() {
        return status;
    }

    /**
     * A null argument is stored as "". For example, after setStatus(null),
     * getStatus().equals("uploading") returns false instead of throwing.
     */
    public void setStatus(String status) {
        // 列表中按 status.equals 判断，保持非 null
        this.status = status == null ? "" : status;
    }

    public String getStorageId() {
        return storageId;
    }

    public void setStorageId(String storageId) {
        this.storageId = storageId;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getUploadedSize() {
        return uploadedSize;
    }

    public void setUploadedSize(int uploadedSize) {
        this.uploadedSize = uploadedSize;
    }

    public String getUploadFileId() {
        return uploadFileId;
    }

    public void setUploadFileId(String uploadFileId) {
        this.uploadFileId = uploadFileId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getOriginalFileUrl() {
        return originalFileUrl;
    }

    public void setOriginalFileUrl(String originalFileUrl) {
        this.originalFileUrl = originalFileUrl;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }
}
