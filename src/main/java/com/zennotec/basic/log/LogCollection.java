/*
 * Keeps one process-wide map of named log parameters, each held through a soft reference so the
 * garbage collector may reclaim values under memory pressure. Callers get the lazily created
 * instance, add entries with put, read the map through getReference, and empty it with recycle.
 */
package com.zennotec.basic.log;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;

/**
 * 日志信息收集。
 *
 */
public class LogCollection {
    /**
     * 单例实现。
     */
    private static volatile LogCollection mLogCollection = null;

    /**
     * One static monitor guards both instance creation and the map writes in put and recycle.
     */
    private static Object syncObj = new Object();

    private volatile LinkedHashMap<String, SoftReference<Object>> reference = new LinkedHashMap<String, SoftReference<Object>>();

    private LogCollection() {

    }

    /**
     * 获取实例。
     *
     * @return 返回日志收集对象实例。
     */
    public static LogCollection getInstance() {
        if (mLogCollection == null) {
            synchronized (syncObj) {
                // The second null check stops two threads that both passed the outer check from
                // creating two instances.
                if (mLogCollection == null) {
                    mLogCollection = new LogCollection();
                }
            }
        }
        return mLogCollection;
    }

    /**
     * 日志收集。
     *
     * @param key
     *            日志参数数据标识。
     * @param v
     *            参数数据。
     */
    public void put(String key, Object v) {
        synchronized (syncObj) {
            if (reference != null) {
                // A repeated key replaces the value but keeps its first insertion position in the
                // LinkedHashMap.
                reference.put(key, new SoftReference<Object>(v));
            }
        }
    }

    /**
     * 回收日志对象。
     */
    public void recycle() {
        synchronized (syncObj) {
            reference.clear();
        }
    }

    /**
     * 获取收集的日志参数。
     *
     * @return 返回收集的日志参数数据。
     */
    public LinkedHashMap<String, SoftReference<Object>> getReference() {
        // Returns the live map itself without locking, so callers see later puts and clears, and a
        // value's get() may yield null once collected.
        return reference;
    }

}
