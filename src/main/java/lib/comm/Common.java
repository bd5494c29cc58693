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

    public static String image_profile          = "http://203.0.113.10:9000/placetalk/profile";
    public static String image_board            = "http://203.0.113.10:9000/placetalk/board";
    public static String image_talk             = "http://203.0.113.10:9000/placetalk/talk";

    public static String url_checkUser          = "http://203.0.113.10:9000/placetalk/checkUser.do";
    public static String url_getFlowList        = "http://203.0.113.10:9000/placetalk/getFlowList.do";
    public static String url_getTalkList        = "http://203.0.113.10:9000/placetalk/getTalkList.do";
    public static String url_getUserBoardList   = "http://203.0.113.10:9000/placetalk/getUserBoardList.do";
    public static String url_getUserData        = "http://203.0.113.10:9000/placetalk/getUserData.do";
    public static String url_getMessageList     = "http://203.0.113.10:9000/placetalk/getMessageList.do";
    public static String url_getUserList        = "http://203.0.113.10:9000/placetalk/getUserList.do";
    public static String url_getBoardList       = "http://203.0.113.10:9000/placetalk/getBoardList.do";
    public static String url_getCommentList     = "http://203.0.113.10:9000/placetalk/getCommentList.do";
    public static String url_sendMessage        = "http://203.0.113.10:9000/placetalk/sendMessage.do";
    public static String url_sendMessageFile    = "http://203.0.113.10:9000/placetalk/sendMessageFile.do";
    public static String url_sendNewMessage     = "http://203.0.113.10:9000/placetalk/sendNewMessage.do";
    public static String url_sendReplyMessage   = "http://203.0.113.10:9000/placetalk/sendReplyMessage.do";
    public static String url_sendReplyMessageFile     = "http://203.0.113.10:9000/placetalk/sendReplyMessageFile.do";
    public static String url_sendBoardMessage   = "http://203.0.113.10:9000/placetalk/sendBoardMessage.do";
    public static String url_sendBoardMessageFile   = "http://203.0.113.10:9000/placetalk/sendBoardMessageFile.do";
    public static String url_deleteBoard        = "http://203.0.113.10:9000/placetalk/deleteBoard.do";
    public static String url_doLogin            = "http://203.0.113.10:9000/placetalk/doLogin.do";
    public static String url_doAuthPhone        = "http://203.0.113.10:9000/placetalk/doAuthPhone.do";
    public static String url_doSignUp           = "http://203.0.113.10:9000/placetalk/doSignUp.do";
    public static String url_doSignIn           = "http://203.0.113.10:9000/placetalk/doSignIn.do";
    public static String url_doJoin             = "http://203.0.113.10:9000/placetalk/doJoin.do";
    public static String url_doJoinFile         = "http://203.0.113.10:9000/placetalk/doJoinFile.do";
    public static String url_doWriteComment     = "http://203.0.113.10:9000/placetalk/doWriteComment.do";
    public static String url_updateProfile      = "http://203.0.113.10:9000/placetalk/updateProfile.do";
    public static String url_updateProfileFile  = "http://203.0.113.10:9000/placetalk/updateProfileFile.do";
    public static String url_updateIdeal        = "http://203.0.113.10:9000/placetalk/updateIdeal.do";
    public static String url_updatePlace        = "http://203.0.113.10:9000/placetalk/updatePlace.do";
    public static String url_updateNotify       = "http://203.0.113.10:9000/placetalk/updateNotify.do";
    public static String url_updatePhoto        = "http://203.0.113.10:9000/placetalk/updatePhoto.do";
    public static String url_doReport           = "http://203.0.113.10:9000/placetalk/doReport.do";
    public static String url_doWithdraw         = "http://203.0.113.10:9000/placetalk/doWithdraw.do";

    public Common() {
    }


}
