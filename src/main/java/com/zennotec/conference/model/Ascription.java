/*
 * Names one side that materials can belong to. It also holds a read flag, which is the only field
 * that can change after construction.
 */
package com.zennotec.conference.model;

/**
 * 资料归属方（原告 / 被告及第三人）
 */
public class Ascription {

    private int index;// 归属值，同 Material.ascription
    private String content;// 名称
    /**
     * Starts as true, so a new side counts as viewed until setRead(false) is called.
     */
    private boolean read = true;// 是否已查看

    public Ascription(int index, String content) {
        this.index = index;
        this.content = content;
    }

    public int getIndex() {
        return index;
    }

    public String getContent() {
        return content;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
