/*
 * Stand-in for the proprietary video SDK (not served by any registry). It does no real media:
 * no camera, microphone, network or rendering.
 */
package com.ainemo.module.call.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通话统计：networkInfo 为网络指标（rtt、rxJitter、txLost 等），people 按类别（如 videoRxInfo）列出各路流的指标。
 * 替身没有媒体流，所以两者都是空的。
 */
public class NewStatisticsInfo {
    public Map<String, Object> networkInfo = new HashMap<>();
    public Map<String, List<Map<String, Object>>> people = new HashMap<>();
}
