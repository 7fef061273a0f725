/*
 * Holds one socket message: a type string and its data map, which starts empty.
 */
package com.zennotec.conference.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * socket 消息内容 {"data":{…},"type":"…"}
 */
public class ContentSocket implements Serializable {

    private String type;// 消息类型
    /**
     * The data map starts out empty, so getData is non-null unless setData(null) is called. Values
     * are Objects, so callers must cast each entry.
     */
    private Map<String, Object> data = new HashMap<String, Object>();// 消息数据

    public ContentSocket() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }
}
