/*
 * Holds the data for one signature submission: the group id, the submitting member, the authorizer
 * id list and the base64 image. Each setter stores the given reference as is, and each getter
 * returns it. Marked @EBean, so instances are obtained through SignPicModel_.getInstance_.
 */
package com.zennotec.note.model;

import java.util.List;

import org.androidannotations.annotations.EBean;

@EBean
public class SignPicModel {
    private String groupId;             // 手写笔签分组ID
    private SignMember currentMember;   // 当前提交人
    private List<String> managerIds;    // 授权人ID列表
    private String imgBase64;           // 签名图片信息

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public SignMember getCurrentMember() {
        return currentMember;
    }

    public void setCurrentMember(SignMember currentMember) {
        this.currentMember = currentMember;
    }

    public List<String> getManagerIds() {
        return managerIds;
    }

    public void setManagerIds(List<String> managerIds) {
        this.managerIds = managerIds;
    }

    public String getImgBase64() {
        return imgBase64;
    }

    public void setImgBase64(String imgBase64) {
        this.imgBase64 = imgBase64;
    }
}
