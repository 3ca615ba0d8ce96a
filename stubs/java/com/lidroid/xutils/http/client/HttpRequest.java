// Stand-in (stubs/) for the xUtils HTTP request: only its HttpMethod enum is used by the app.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET
    }
}
