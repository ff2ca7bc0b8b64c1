/*
 * Holds a user's id, nickname and avatar. The values are set once in the constructor and only read
 * afterwards, since there are no setters.
 */
package com.youdao.hanyu.com.youdao.hanyu.model;

/**
 * The signed-in user, stored as JSON in LocalStorage.UserInfo.
 */
public class UserInfo {

    private String userId;
    private String userNickname;
    private String userAvatar;

    public UserInfo(String userId, String userNickname, String userAvatar) {
        this.userId = userId;
        this.userNickname = userNickname;
        this.userAvatar = userAvatar;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public String getUserAvatar() {
        return userAvatar;
    }
}
