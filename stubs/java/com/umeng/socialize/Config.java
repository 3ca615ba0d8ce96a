// Stand-in (stubs/) for the Umeng share settings: only the OpenEditor flag the app sets.
package com.umeng.socialize;

public class Config {

    public static boolean OpenEditor;
}
