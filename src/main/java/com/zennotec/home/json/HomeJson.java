/*
 * Builds the JSON login request body from an id card number and password and wraps it as a UTF-8
 * HTTP entity typed application/json.
 */
package com.zennotec.home.json;

import com.alibaba.fastjson.JSONObject;
import com.zennotec.basic.BasicJson;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;

/**
 * 主页面json处理类
 * 
 */
public class HomeJson extends BasicJson{
    
    
    /**
     * 登录的json
     * @throws Exception
     */
    public static ByteArrayEntity loginJson(String idCard,String pwd)
            throws Exception {
        
        JSONObject jo = new JSONObject();
        jo.put("username", idCard);
        jo.put("password", pwd);
        // The "mac" field gets the same idCard value as "username", so the body carries that
        // identifier twice.
        jo.put("mac", idCard);
        
        // The string is encoded explicitly as UTF-8 so the bytes do not depend on the platform
        // default charset, and getBytes with a charset name can throw, which the throws clause
        // passes on.
        ByteArrayEntity entity = new ByteArrayEntity(jo.toString().getBytes("UTF-8"));
        entity.setContentType(new BasicHeader("Content-Type","application/json"));
        
        return entity;
    }
}
