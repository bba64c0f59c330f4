package com.seltavo.util;

import java.util.List;

public class StringUtil {

    /**
     * For example [a, b] with "," gives "a,b"; an empty list gives "".
     */
    public static String join(List<String> list, String separator) {
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (String item : list) {
            if (!first) {
                builder.append(separator);
            }
            first = false;
            builder.append(item);
        }
        return builder.toString();
    }
}
