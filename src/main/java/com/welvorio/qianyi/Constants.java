package com.welvorio.qianyi;

/**
 * Constants 常量
 * <p/>
 *
 */
public class Constants {

    /**
     * The key that the logged-in user's UserInfo is cached under in MsgCache.
     */
    public static final String USER_INFO = "user_info";

}
