package com.welvorio.qianyi;

/**
 * ThirdConstants 常量
 * <p/>
 *
 */
public class ThirdConstants {

    /**
     * The Umeng analytics app key that MyApplication passes to UMConfigure.init.
     */
    public static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
}
