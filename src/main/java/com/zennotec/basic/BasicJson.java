/*
 * Shared settings for JSON HTTP requests: the content type and the charset.
 */
package com.zennotec.basic;

public class BasicJson {
    /** 用于httpurlconnection网络请求的ContentType数据类型 */
    public static final String ContentType = "application/json";

    /** 默认的字符集名称 UTF-8 */
    public static final String charsetName = "UTF-8";
}
