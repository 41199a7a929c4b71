/*
 * Turns a byte count into one-decimal text with a B, K, M or G suffix in 1024-based steps, e.g.
 * 1536 becomes 1.5K.
 */
package com.brimevex.alh.util;

import java.text.DecimalFormat;

public class MathUtil {
    /**
     * 格式化文件长度
     */
    public static String FormetFileSize(long l) {
        DecimalFormat decimalformat = new DecimalFormat("#.0");
        return l < 1024L ? decimalformat.format(l) + "B"
                : l < 1048576L ? decimalformat.format(l / 1024D) + "K"
                : l < 1073741824L ? decimalformat.format(l / 1048576D) + "M" : decimalformat.format(l / 1073741824D) + "G";
    }
}
