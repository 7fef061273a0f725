/*
 * Builds the JSON request body for a signature submission: four strings go under fixed keys, and
 * the result is serialized, encoded as UTF-8 bytes and wrapped in an entity with a JSON content
 * type.
 */
package com.zennotec.note.json;

import com.alibaba.fastjson.JSONObject;
import com.zennotec.basic.BasicJson;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;

public class SignJson extends BasicJson {
    /**
     * 获得手写笔签异步请求json（HttpEntity）
     */
    public static ByteArrayEntity submitSignatureJson(String groupId, String currentMemberId, String managerId, String imgBase64) throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("groupId", groupId);
        jo.put("currentMemberId", currentMemberId);
        jo.put("managerId", managerId);
        jo.put("imgBase64", imgBase64);
        // getBytes with a charset name throws a checked UnsupportedEncodingException, which the
        // method passes on through throws Exception.
        ByteArrayEntity entity = new ByteArrayEntity(jo.toString().getBytes("UTF-8"));
        entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        return entity;
    }
}
