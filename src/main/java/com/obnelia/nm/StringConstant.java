/*
 * Holds one shared array of URL scheme prefixes for other code to read.
 */
package com.obnelia.nm;

public class StringConstant {
    //只能由其他应用打开的链接（支付应用等）
    public static final String[] jumpStrs = {"weixin://", "alipays://", "alipay://", "mqqapi://", "tel:"};
}
