package com.zennotec.conference.model;

import java.io.Serializable;

/**
 * 资料归属方（原告 / 被告及第三人）
 */
public class Ascription implements Serializable {

    private int index;// 归属值，同 Material.ascription
    private String content;// 名称
    private boolean read = true;// 是否已查看

    public Ascription() {
    }

    public Ascription(int index, String content) {
        this.index = index;
        this.content = content;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
