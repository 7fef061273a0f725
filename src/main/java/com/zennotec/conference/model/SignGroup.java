/*
 * Holds a trial's ID and case number for signing.
 */
package com.zennotec.conference.model;

import java.io.Serializable;

/**
 * 签名分组（庭审）
 */
public class SignGroup implements Serializable {

    private String id;// 庭审ID
    private String name;// 案号

    public SignGroup() {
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
}
