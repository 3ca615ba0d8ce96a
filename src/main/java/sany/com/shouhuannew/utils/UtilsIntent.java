/*
 * Starts an activity of the given class from the given context, using a plain explicit intent.
 */
package sany.com.shouhuannew.utils;

import android.content.Context;
import android.content.Intent;

public class UtilsIntent {

    private Context context;

    public static void toClass(Context context, Class clazz) {
        Intent intent = new Intent(context, clazz);
        context.startActivity(intent);
    }
}
