/*
 * Ranks materials by upload status rather than by time, in the order held by list.
 */
package com.zennotec.conference.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MaterialSortByTime implements Comparator<Material> {

    private List<String> list = new ArrayList<String>() {
        {
            add("uploading");
            add("uploadFail");
            add("approving");
        }
    };

    @Override
    public int compare(Material m1, Material m2) {
        // indexOf gives -1 for a null or unlisted status, so those materials sort first. For
        // approving against uploading, 2 - 0 = 2, so approving goes after.
        int index1 = list.indexOf(m1.getStatus());
        int index2 = list.indexOf(m2.getStatus());
        return index1 - index2;
    }

}
