package com.seltavo.util;

import java.util.List;

public class StringUtil {

    /**
     * For example [a, b] with "," gives "a,b"; an empty list gives "".
     */
    public static String join(List<String> list, String separator) {
        StringBuilder builder = new StringBuilder();
        for (String item : list) {
            if (builder.length() != 0) {
                builder.append(separator);
            }
            builder.append(item);
        }
        return builder.toString();
    }
}
