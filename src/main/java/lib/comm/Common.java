/*
 * Holds app-wide string constants: a preference name, the TALK_TOS pages, ad unit IDs and every
 * backend endpoint. SERVER is read once from the system property placetalk.server, falling back to
 * a built-in default, and each image_ and url_ field is built during class initialization by
 * appending a path under /placetalk to it. Because that happens when Common first loads, setting
 * the property afterwards changes none of the URLs.
 */
package lib.comm;

public class Common {
    // common
    public static final String preference      = "my.good.app.placetalk";
    public static final String TALK_TOS_EN     = "https://tos.example/en";
    public static final String TALK_TOS_KR     = "https://tos.example/kr";

    // admob
    public static String ADMOB_BANNER_ID        = "YOUR_ADMOB_BANNER_ID";
    public static String ADMOB_INTERSTITIAL_ID  = "YOUR_ADMOB_INTERSTITIAL_ID";
    public static String ADMOB_REWARDED_ID      = "YOUR_ADMOB_REWARDED_ID";

    // admob test
    public static String ADMOB_TEST_BANNER        = "ca-app-pub-3940256099942544/6300978111";
    public static String ADMOB_TEST_INTERSTITIAL  = "ca-app-pub-3940256099942544/1033173712";
    public static String ADMOB_TEST_REWARDED      = "ca-app-pub-3940256099942544/5224354917";

    // backend address; the system property "placetalk.server" points the app at another server
    public static final String SERVER = System.getProperty("placetalk.server", "http://203.0.113.10:9000");

    /**
     * Concatenation runs once during class initialization. Each field therefore holds whatever
     * SERVER was at that moment; for example, image_profile is SERVER followed by
     * /placetalk/profile.
     */
    public static String image_profile          = SERVER + "/placetalk/profile";
    public static String image_board            = SERVER + "/placetalk/board";
    public static String image_talk             = SERVER + "/placetalk/talk";

    /**
     * Every endpoint is SERVER plus /placetalk/ plus an action name ending in .do. The fields are
     * not final, so one can be reassigned on its own, but none of them is rebuilt from SERVER
     * later.
     */
    public static String url_checkUser          = SERVER + "/placetalk/checkUser.do";
    public static String url_getFlowList        = SERVER + "/placetalk/getFlowList.do";
    public static String url_getTalkList        = SERVER + "/placetalk/getTalkList.do";
    public static String url_getUserBoardList   = SERVER + "/placetalk/getUserBoardList.do";
    public static String url_getUserData        = SERVER + "/placetalk/getUserData.do";
    public static String url_getMessageList     = SERVER + "/placetalk/getMessageList.do";
    public static String url_getUserList        = SERVER + "/placetalk/getUserList.do";
    public static String url_getBoardList       = SERVER + "/placetalk/getBoardList.do";
    public static String url_getCommentList     = SERVER + "/placetalk/getCommentList.do";
    public static String url_sendMessage        = SERVER + "/placetalk/sendMessage.do";
    public static String url_sendMessageFile    = SERVER + "/placetalk/sendMessageFile.do";
    public static String url_sendNewMessage     = SERVER + "/placetalk/sendNewMessage.do";
    public static String url_sendReplyMessage   = SERVER + "/placetalk/sendReplyMessage.do";
    public static String url_sendReplyMessageFile     = SERVER + "/placetalk/sendReplyMessageFile.do";
    public static String url_sendBoardMessage   = SERVER + "/placetalk/sendBoardMessage.do";
    public static String url_sendBoardMessageFile   = SERVER + "/placetalk/sendBoardMessageFile.do";
    public static String url_deleteBoard        = SERVER + "/placetalk/deleteBoard.do";
    public static String url_doLogin            = SERVER + "/placetalk/doLogin.do";
    public static String url_doAuthPhone        = SERVER + "/placetalk/doAuthPhone.do";
    public static String url_doSignUp           = SERVER + "/placetalk/doSignUp.do";
    public static String url_doSignIn           = SERVER + "/placetalk/doSignIn.do";
    public static String url_doJoin             = SERVER + "/placetalk/doJoin.do";
    public static String url_doJoinFile         = SERVER + "/placetalk/doJoinFile.do";
    public static String url_doWriteComment     = SERVER + "/placetalk/doWriteComment.do";
    public static String url_updateProfile      = SERVER + "/placetalk/updateProfile.do";
    public static String url_updateProfileFile  = SERVER + "/placetalk/updateProfileFile.do";
    public static String url_updateIdeal        = SERVER + "/placetalk/updateIdeal.do";
    public static String url_updatePlace        = SERVER + "/placetalk/updatePlace.do";
    public static String url_updateNotify       = SERVER + "/placetalk/updateNotify.do";
    public static String url_updatePhoto        = SERVER + "/placetalk/updatePhoto.do";
    public static String url_doReport           = SERVER + "/placetalk/doReport.do";
    public static String url_doWithdraw         = SERVER + "/placetalk/doWithdraw.do";

    /**
     * Every member is static, so an instance carries no state of its own.
     */
    public Common() {
    }


}
