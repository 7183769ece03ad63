/*
 * Treats a null list and a list with no elements alike as empty.
 */
package com.elvitro.music.util;

import java.util.List;

public class ListUtil {
    public static boolean isEmpty(List list) {
        if (null == list || list.size() == 0) {
            return true;
        } else {
            return false;
        }
    }
}
