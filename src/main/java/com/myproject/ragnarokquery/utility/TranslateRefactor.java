/*
 * Normalizes text by chained literal replacements; each works on the prior result, so "歌布林" ends
 * as "哥布靈".
 */
package com.myproject.ragnarokquery.utility;

public class TranslateRefactor{

    public static String refactor(String ref){
        return ref.replace("歌布","哥布")
                .replace("哥布林","哥布靈")
                .replace("弒神者 ","弑神者")
                .replace("迪塔勒泰晤勒斯","迪塔勒泰晤勒")
                .replace("迪塔勒泰晤勒斯","迪塔勒泰晤勒");
    }
}
