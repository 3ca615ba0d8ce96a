/*
 * Serialises any object to a JSON string with a new default Gson.
 */
package sany.com.shouhuannew.utils;

import com.google.gson.Gson;

public class UtilsJson {

    /**
     * 传入对象,返回json字符串
     */
    public static String toJson(Object o) {
        Gson gson = new Gson();
        return gson.toJson(o);
    }
}
