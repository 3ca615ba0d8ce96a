// Stand-in (stubs/) for the Umeng share platforms: the two WeChat targets the app lists.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
