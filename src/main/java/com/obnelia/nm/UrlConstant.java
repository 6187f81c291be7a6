/*
 * Holds endpoint addresses. MainActivity1 appends ?name= plus the URL-encoded app label to both
 * check addresses.
 */
package com.obnelia.nm;

public class UrlConstant {
    public static final String IP = "http://www.backend.example/";
    public static final String CHECK_IP = "http://cloud.bmob.cn/YOUR_BMOB_TIMELIMIT_KEY/timeLimt";

    public static final String LIAN_CHECK_IP = "http://cloud.bmob.cn/YOUR_BMOB_WEBSITE_KEY/WebSite";
}
