package com.welvorio.qianyi;

/**
 * ThirdConstants 常量
 * <p/>
 *
 */
public class ThirdConstants {

    /**
     * Static third-party key constant; this class holds no state.
     */
    public static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
}
