package com.zennotec.basic;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

/**
 * 简单的开发工具方法合集
 */
public class GsonUtils {

    /**
     * 默认的时间格式
     */
    private static final String DEFAULT_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * json空串
     */
    private static final String EMPTY_JSON = "{}";
    /**
     * json 空数组
     */
    private static final String EMPTY_JSON_ARRAY = "[]";

    /**
     * GSON转换
     * <p/>
     * 将对象解析成字符串
     *
     * @param target 解析的目标
     * @return 字符串
     */
    public static String toJson(Object target) {
        // A null target gives "{}". Dates use the default pattern.
        return toJson(target, null, null);
    }

    /**
     * GSON转换
     * <p/>
     * 将对象解析成字符串
     *
     * @param target      解析的目标
     * @param targetType  目标类型
     * @param datePattern 时间格式
     * @return 字符串
     */
    public static String toJson(Object target, Type targetType, String datePattern) {
        // Null input is never serialised. The result is the empty object "{}" regardless of the
        // target's type.
        if (target == null) {
            return EMPTY_JSON;
        }
        String result;
        GsonBuilder builder = new GsonBuilder();

        // A null or empty pattern falls back to "yyyy-MM-dd HH:mm:ss".
        builder.setDateFormat(datePattern == null || datePattern.length() < 1
                ? DEFAULT_DATE_PATTERN : datePattern);

        // A new Gson is built on every call, so the date pattern applies only to this conversion.
        Gson gson = builder.create();

        result = EMPTY_JSON;
        try {
            // With no targetType, the runtime class of target is used.
            result = targetType == null ? gson.toJson(target) : gson.toJson(
                    target, targetType);
        } catch (Exception e) {
            // On failure, collections, iterators, enumerations and arrays give "[]". Anything else
            // keeps "{}". No exception reaches the caller.
            if (target instanceof Collection || target instanceof Iterator
                    || target instanceof Enumeration
                    || target.getClass().isArray()) {
                result = EMPTY_JSON_ARRAY;
            }
        }
        return result;
    }

    /**
     * GSON转换
     * <p/>
     * 将对象解析成字符串
     *
     * @param target     解析的目标
     * @param targetType 目标类型
     * @return
     */
    public static String toJson(Object target, Type targetType) {
        return toJson(target, targetType, null);
    }

    /**
     * GSON 转换
     * <p/>
     * 将json解析成对象
     *
     * @param json        json字符串
     * @param typeToken   json token
     * @param datePattern 时间格式
     * @return 实体
     */
    public static <T> T fromJson(String json, TypeToken<T> typeToken,
                                 String datePattern) {
        // Null or empty JSON returns null without parsing.
        if (json == null || json.length() < 1) {
            return null;
        }
        T result = null;
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat(datePattern == null || datePattern.length() < 1
                ? DEFAULT_DATE_PATTERN : datePattern);
        Gson gson = builder.create();
        // Parse errors are swallowed and return null. A null result therefore means empty input,
        // failed parsing, or a JSON null.
        try {
            result = gson.fromJson(json, typeToken.getType());
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * GSON 转换
     * <p/>
     * 将json解析成对象
     *
     * @param json        json字符串
     * @param type        类型
     * @param datePattern 时间格式
     * @return 实体
     */
    public static Object fromJson(String json, Type type, String datePattern) {
        if (json == null || json.length() < 1) {
            return null;
        }
        Object result = null;
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat(datePattern == null || datePattern.length() < 1
                ? DEFAULT_DATE_PATTERN : datePattern);
        Gson gson = builder.create();
        try {
            result = gson.fromJson(json, type);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * GSON 转换
     * <p/>
     * 将json解析成对象
     *
     * @param json json字符串
     * @param type 类型
     * @return 实体
     */
    public static Object fromJson(String json, Type type) {
        // Same rules as the three-argument form, with the default date pattern.
        return fromJson(json, type, null);
    }

    /**
     * GSON 转换
     * <p/>
     * 将json解析成对象
     *
     * @param json      json字符串
     * @param typeToken 类
     * @return 实体
     */
    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        return fromJson(json, typeToken, null);
    }

    /**
     * GSON 转换
     * <p/>
     * 将json解析成对象
     *
     * @param json        json字符串
     * @param targetClass 目标类
     * @param datePattern 时间格式
     * @return
     */
    public static <T> T fromJson(String json, Class<T> targetClass,
                                 String datePattern) {
        if (json == null || json.length() < 1) {
            return null;
        }
        T result = null;
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat(datePattern == null || datePattern.length() < 1
                ? DEFAULT_DATE_PATTERN : datePattern);
        Gson gson = builder.create();
        try {
            // Failures return null, not an exception.
            result = gson.fromJson(json, targetClass);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * GSON 转换
     * <p/>
     * 将json解析成对象
     *
     * @param json        json字符串
     * @param targetClass 目标类
     * @return Class对应类型的数据
     */
    public static <T> T fromJson(String json, Class<T> targetClass) {
        return fromJson(json, targetClass, null);
    }

    /**
     * Unlike fromJson, there is no empty-input check and no date pattern; a plain Gson is used.
     */
    public static Map<String, String> parseJsonToMap(String postResult) {
        Map<String, String> finalMap = null;
        Gson gson = new Gson();
        try {
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            // Values must be JSON scalars to fit String. A nested object or array makes this
            // throw, and the method then prints the stack trace and returns null.
            finalMap = gson.fromJson(postResult, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalMap;
    }


}
