/*
 * Orders meetings by status, highest first, and within one status by start time, earliest first.
 */
package com.zennotec.meet.model;

import java.util.Comparator;

/**
 * @Title:开庭排序比较器
 * 
 */
public class MeetSort implements Comparator<MeetItem> {
    @Override
    public int compare(MeetItem m1, MeetItem m2) {
        if (m1.getStatus() == m2.getStatus()) {

            if (m1.getStartTime().getTime() > m2.getStartTime().getTime())
                return 1;
            else if (m1.getStartTime().getTime() < m2.getStartTime().getTime())
                return -1;
            else return 0;
        } else {
            // For example, statuses 5 and 2 give 2 - 5 = -3, so the status-5 meeting comes first.
            return m2.getStatus() - m1.getStatus();
        }
    }
}
