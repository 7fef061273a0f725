/*
 * Holds a SignGroup, a current member id, lists of manager ids and SignMember entries, and a
 * signatureOrder string, as a Serializable bean. Both lists start empty rather than null.
 */
package com.zennotec.conference.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;

@EBean
public class SignData implements Serializable {

    private SignGroup group;
    private String currentMemberId;
    /**
     * Starts as an empty list, but setManagerIds replaces the reference outright and can leave it
     * null.
     */
    private List<String> managerIds = new ArrayList<>();
    private List<SignMember> members = new ArrayList<>();
    private String signatureOrder;

    public SignGroup getGroup() {
        return group;
    }

    public void setGroup(SignGroup group) {
        this.group = group;
    }

    public String getCurrentMemberId() {
        return currentMemberId;
    }

    public void setCurrentMemberId(String currentMemberId) {
        this.currentMemberId = currentMemberId;
    }

    /**
     * Returns the live list, so changes a caller makes to it show up in this object.
     */
    public List<String> getManagerIds() {
        return managerIds;
    }

    public void setManagerIds(List<String> managerIds) {
        this.managerIds = managerIds;
    }

    public List<SignMember> getMembers() {
        return members;
    }

    public void setMembers(List<SignMember> members) {
        this.members = members;
    }

    public String getSignatureOrder() {
        return signatureOrder;
    }

    public void setSignatureOrder(String signatureOrder) {
        this.signatureOrder = signatureOrder;
    }
}
