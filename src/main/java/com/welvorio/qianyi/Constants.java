package com.welvorio.qianyi;

/**
 * Constants 常量
 * <p/>
 *
 */
public class Constants {

    /**
     * Static string key; this class holds no state.
     */
    public static final String USER_INFO = "user_info";

}
