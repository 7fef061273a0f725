/*
 * Serializable name/value pair for one record state. value is an int that reads 0 until set, which
 * for record_publish means not published.
 */
package com.zennotec.meet.model;

import java.io.Serializable;

/**
 * 笔录状态，如 record_publish（值非 0 为已公开）
 */
public class NoteStatus implements Serializable {

    private String name;// 状态名
    private int value;// 状态值

    public NoteStatus() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
