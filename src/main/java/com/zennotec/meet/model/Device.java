/*
 * Serializable bean holding one device's name; that string is its only state, and it stays null
 * until set.
 */
package com.zennotec.meet.model;

import java.io.Serializable;

/**
 * 法庭端设备
 */
public class Device implements Serializable {

    private String name;// 设备名称，与视频流名称比较

    public Device() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
