// Stand-in (stubs/) for the Umeng share platform settings: the WeChat keys are accepted and not used.
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }
}
