/*
 * Stand-in for the proprietary video SDK (not served by any registry). It does no real media:
 * no camera, microphone, network or rendering.
 */
package com.ainemo.util;

import java.util.Collection;

public class Optionals {

    /**
     * null 或没有元素时为 true（方法名原样拼作 isEmtpy）。
     */
    public static boolean isEmtpy(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
