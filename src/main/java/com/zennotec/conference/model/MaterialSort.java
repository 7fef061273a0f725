/*
 * Orders materials by getTime, earliest first.
 */
package com.zennotec.conference.model;

import java.util.Comparator;

public class MaterialSort implements Comparator<Material> {

    @Override
    public int compare(Material material1, Material material2) {
        //按时间升序
     int flag=0;
        // Compares the times instead of subtracting them, and equal times give 0, so a stable sort
        // such as Collections.sort keeps their input order.
        if (material1.getTime()<material2.getTime()){
            flag=-1;
        }else if (material1.getTime()>material2.getTime()){
            flag=1;
        }
        return flag;
    }

}
