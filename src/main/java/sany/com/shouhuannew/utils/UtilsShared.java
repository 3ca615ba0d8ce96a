/*
 * Reads the stored user ID from the private "shouhuan" preferences file and returns an empty
 * string when none is saved.
 */
package sany.com.shouhuannew.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UtilsShared {

    public static String getUserID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("shouhuan", Context.MODE_PRIVATE);
        String u_id = sp.getString("u_id", "");
        return u_id;
    }
}
