/*
 * Plain serializable bean for the logged-in user: a no-argument constructor, one getter and one
 * setter per field, and no validation, so any field may be null until it is set.
 */
package com.zennotec.home.model;

import java.io.Serializable;

/**
 * 登录用户（登录接口返回的 data）
 */
public class User implements Serializable {

    private String zjhm;// 证件号码
    private String name;// 姓名
    private String lx;// 会议类型，作为会议列表查询参数 lx

    public User() {
    }

    public String getZjhm() {
        return zjhm;
    }

    public void setZjhm(String zjhm) {
        this.zjhm = zjhm;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLx() {
        return lx;
    }

    public void setLx(String lx) {
        this.lx = lx;
    }
}
