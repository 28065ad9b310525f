/*
 * A null list and an empty list both count as empty.
 */
package com.cyvotor.framework.utils.collection;

import java.util.List;

public class ListReducer {
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
