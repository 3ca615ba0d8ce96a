/*
 * Holds the server base URL and a key fragment that starts with "&", so it fits after an existing
 * query parameter.
 */
package sany.com.shouhuannew.utils;

public class UtilsUrl {

    public static String baseUrl="http://203.0.113.10:8000/";

    public static String key ="&key=YOUR_API_KEY";

}
