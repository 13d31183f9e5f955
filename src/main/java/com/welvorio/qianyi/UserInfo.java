/*
 * A plain Serializable holder for the logged-in user's fields, filled through setters and stored
 * as one object in MsgCache.
 */
package com.welvorio.qianyi;

import java.io.Serializable;

/**
 * The logged-in user, as the page sends it with "login"; kept in MsgCache.
 */
public class UserInfo implements Serializable {

    /**
     * Fixed so that objects already cached by MsgCache still deserialize after compatible changes
     * such as an added field. Changing this value makes every stored copy unreadable. Renaming or
     * retyping a field also breaks reading, because serialization matches fields by name and type.
     */
    private static final long serialVersionUID = 1L;

    private String token;
    private String id;
    private String chatid;
    private String noticeId;
    private String icon;
    private String HOST;
    private String chatPort;
    private String pushServerUrl;
    private String tzPoint;
    private String name;
    public String uploadImgUrl;

    public void setToken(String token) {
        this.token = token;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setChatid(String chatid) {
        this.chatid = chatid;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setHOST(String HOST) {
        this.HOST = HOST;
    }

    public void setChatPort(String chatPort) {
        this.chatPort = chatPort;
    }

    public void setPushServerUrl(String pushServerUrl) {
        this.pushServerUrl = pushServerUrl;
    }

    public void setTzPoint(String tzPoint) {
        this.tzPoint = tzPoint;
    }

    public void setUploadImgUrl(String uploadImgUrl) {
        this.uploadImgUrl = uploadImgUrl;
    }

    public void setName(String name) {
        this.name = name;
    }
}
