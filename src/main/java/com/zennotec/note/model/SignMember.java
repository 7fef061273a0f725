/*
 * Serializable bean for one person whose signature is submitted: four string fields with getters
 * and setters, all null until set. signatureOrder is text, so sorting on it unparsed puts "10"
 * ahead of "2".
 */
package com.zennotec.note.model;

import java.io.Serializable;

/**
 * 签名提交人
 */
public class SignMember implements Serializable {

    private String id;// 与会人员标志
    private String name;// 姓名
    private String signatureOrder;// 签名顺序
    private String title;// 身份头衔

    public SignMember() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSignatureOrder() {
        return signatureOrder;
    }

    public void setSignatureOrder(String signatureOrder) {
        this.signatureOrder = signatureOrder;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
