/*
 * Static settings for the social share integrations: per-service app ids and keys, plus the
 * redirect URL and permission scope used by the microblog authorization.
 */
package com.youdao.hanyu;

public class ShareConsts {
	/** 微信API KEY */
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	/** QQAPI KEY */
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	/** 微博API KEY */
    public static final String WB_APP_KEY      = "YOUR_WB_APP_KEY";
    public static final String WB_REDIRECT_URL = "http://www.app.example";
    /**
     * The scope is a single comma-joined string with no spaces between permissions.
     */
    public static final String WB_SCOPE        =
            "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog,"+ "invitation_write";

    /** 易信API KEY */
	public static final String YX_APP_ID = "YOUR_YX_APP_ID";
}
