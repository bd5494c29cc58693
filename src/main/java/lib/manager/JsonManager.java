/*
 * Wraps the client's calls to the server. Each request method packs values into a JSONObject,
 * posts it through postJson or postJsonWithFile, and unpacks the reply into the CommonFunction
 * profile, a caller-owned list or a data object. The user's identity, location and profile are
 * read from the CommonFunction built in the constructor, and login, sign-in and join calls write
 * reply values back into it, so they change what later calls send. Each request method catches
 * every exception itself and returns either the integer under JSON.RESULT or its preset starting
 * code. The post helpers read the whole reply into text, parse it into the shared jObj field and
 * return that field.
 */
package lib.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;

import lib.comm.CODE;
import lib.comm.Common;
import lib.comm.CommonFunction;
import lib.comm.JSON;
import lib.data.BoardData;
import lib.data.MessageData;
import lib.data.UserData;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class JsonManager {
	String TAG = "JsonManager";
	FileManager fileManager;
	ProgressDialog progDialog;
	/**
	 * The post helpers write each response stream and parsed reply into these two fields before
	 * returning jObj, so calls on one instance must not overlap, or one caller could be handed the
	 * other's reply.
	 */
	InputStream is = null;
	JSONObject jObj = null;

	Activity act;
	CommonFunction mCF;

	EditText et_name;

	/**
	 * Both helpers are built from the same Activity, and every request method below reads or
	 * writes the stored profile through mCF.
	 */
	public JsonManager(Activity act) {
		this.act = act;

		mCF = new CommonFunction(act);
		fileManager = new FileManager(act);
	}

	// ************************************
	// * LOGIN
	// ************************************

	// doLogin
	public int doLogin() {
		// Starts at CODE.FAIL_LOGIN, so a failed post or a missing result key returns that code
		// instead of a server result. A failed post makes postJson answer null, and json.getInt
		// then throws.
		int iResult = CODE.FAIL_LOGIN;
		JSONObject status = new JSONObject();

		try {
			status.put(JSON.AD_ID, mCF.getAdId());
			status.put(JSON.FCM_TOKEN, mCF.getFcmToken());
			status.put(JSON.LATITUDE, mCF.getLatitude());
			status.put(JSON.LONGITUDE, mCF.getLongitude());
			// The address is form-encoded as UTF-8, so "a b" goes out as "a+b" and non-ASCII
			// characters become %XX byte escapes; name and about in the reply are decoded the same
			// way below.
			status.put(JSON.PLACE_ADDR, URLEncoder.encode(mCF.getPlaceAddr(), "UTF-8"));

			JSONObject json = postJson(Common.url_doLogin, status);
			// The result is read before the profile fields. If a later key is absent, the
			// JSONException is swallowed and the server's result is still returned, but only the
			// setters before the missing key have run.
			iResult = json.getInt(JSON.RESULT);
			mCF.setUserKey(json.getInt(JSON.USER_KEY));
			mCF.setStatus(json.getInt(JSON.STATUS));
			mCF.setName(URLDecoder
					.decode(json.getString(JSON.NAME), "UTF-8"));
			mCF.setGender(json.getInt(JSON.USER_GENDER));
			mCF.setAge(json.getInt(JSON.AGE));
			mCF.setCountry(json.getString(JSON.COUNTRY));
			mCF.setAbout(URLDecoder.decode(
					json.getString(JSON.ABOUT), "UTF-8"));
			mCF.setPoint(json.getInt(JSON.POINT));

		} catch (Exception e) {
		}
		return iResult;
	}

	// doSignIn
	public int doSignIn(String email, String pw) {
		// Unlike doLogin, the location and place address come back in the reply and replace the
		// values mCF held. The password is form-encoded before it is put in the body.
		int iResult = CODE.FAIL_LOGIN;
		JSONObject status = new JSONObject();

		try {
			status.put(JSON.AD_ID, mCF.getAdId());
			status.put(JSON.FCM_TOKEN, mCF.getFcmToken());
			status.put(JSON.EMAIL, email);
			status.put(JSON.PASSWORD, URLEncoder.encode(pw, "UTF-8"));

			JSONObject json = postJson(Common.url_doSignIn, status);
			iResult = json.getInt(JSON.RESULT);
			// 유저정보 업데이트
			mCF.setUserKey(json.getInt(JSON.USER_KEY));
			mCF.setStatus(json.getInt(JSON.STATUS));
			mCF.setName(URLDecoder
					.decode(json.getString(JSON.NAME), "UTF-8"));
			mCF.setGender(json.getInt(JSON.USER_GENDER));
			mCF.setAge(json.getInt(JSON.AGE));
			mCF.setLatitude(json.getDouble(JSON.LATITUDE));
			mCF.setLongitude(json.getDouble(JSON.LONGITUDE));
			mCF.setCountry(json.getString(JSON.COUNTRY));
			mCF.setPlaceAddr(URLDecoder.decode(
					json.getString(JSON.PLACE_ADDR), "UTF-8"));
			mCF.setAbout(URLDecoder.decode(
					json.getString(JSON.ABOUT), "UTF-8"));
			mCF.setPoint(json.getInt(JSON.POINT));

		} catch (Exception e) {
		}
		return iResult;
	}

	// doSignUp
	public int doSignUp(String email, String pw) {
		// Only the user key and status are kept from the reply, and the other profile fields in
		// mCF are left as they were.
		int iResult = CODE.FAIL_LOGIN;
		JSONObject status = new JSONObject();

		try {
			status.put(JSON.AD_ID, mCF.getAdId());
			status.put(JSON.EMAIL, email);
			status.put(JSON.PASSWORD, URLEncoder.encode(pw, "UTF-8"));

			JSONObject json = postJson(Common.url_doSignUp, status);
			iResult = json.getInt(JSON.RESULT);
			// 유저정보 업데이트
			mCF.setUserKey(json.getInt(JSON.USER_KEY));
			mCF.setStatus(json.getInt(JSON.STATUS));

		} catch (Exception e) {
		}
		return iResult;
	}

	/**
	 * The phone number is sent as given, without encoding. A failed call returns CODE.FAIL_SERVICE
	 * and leaves the stored status unchanged.
	 */
	public int doAuthPhone(String pNo) {
		int iResult = CODE.FAIL_SERVICE;
		JSONObject status = new JSONObject();

		try {
			status.put(JSON.AD_ID, mCF.getAdId());
			status.put(JSON.USER_KEY, mCF.getUserKey());
			status.put(JSON.PHONE, pNo);
			JSONObject json = postJson(Common.url_doAuthPhone, status);
			iResult = json.getInt(JSON.RESULT);
			mCF.setStatus(json.getInt(JSON.STATUS));

		} catch (Exception e) {
		}
		return iResult;
	}

	// doWithdraw
	public int doWithdraw() {
		// Sends only the stored user key, and nothing stored in mCF is cleared here, whatever the
		// result.
		int iResult = CODE.FAIL_LOGIN;
		JSONObject status = new JSONObject();
		try {
			status.put(JSON.USER_KEY, mCF.getUserKey());
			JSONObject json = postJson(Common.url_doWithdraw, status);
			iResult = json.getInt(JSON.RESULT);
		} catch (Exception e) {
		}
		return iResult;
	}

	// getUserData - 디테일한 유저 정보 추출
	public int getUserData(int userKey, UserData userData) {
		// Fills the caller's UserData rather than mCF, for any user key. Once the reply parses,
		// the server's code is returned even if filling stops at a missing field.
		int result = CODE.FAIL_SERVICE;
		JSONObject status = new JSONObject();
		try {
			status.put(JSON.USER_KEY, userKey);

			JSONObject json = postJson(Common.url_getUserData, status);
			result = json.getInt(JSON.RESULT);

			// 유저정보 업데이트
			userData.setUserKey(json.getInt(JSON.USER_KEY));
			userData.setName(URLDecoder
					.decode(json.getString(JSON.NAME), "UTF-8"));
			userData.setGender(json.getInt(JSON.USER_GENDER));
			userData.setAge(json.getInt(JSON.AGE));
			userData.setCountry(json.getString(JSON.COUNTRY));
			userData.setLatitude(json.getDouble(JSON.LATITUDE));
			userData.setLongitude(json.getDouble(JSON.LONGITUDE));
			userData.setAbout(URLDecoder.decode(
					json.getString(JSON.ABOUT), "UTF-8"));
			userData.setPoint(json.getInt(JSON.POINT));
		} catch (Exception e) {
		}
		return result;
	}

	// 메시지 리스트 추출
	public int getMessageList(ArrayList<MessageData> arrList) {
		// Appends to the caller's list without clearing it, so two calls with one list duplicate
		// entries. If item k fails to parse, items 0 to k-1 stay in the list and the loop stops. A
		// failed post returns 0.
		int result = 0;
		JSONObject status = new JSONObject();
		try {
			status.put(JSON.USER_KEY, mCF.getUserKey());

			JSONObject json = postJson(Common.url_getMessageList, status);
			result = json.getInt(JSON.RESULT);

			JSONArray jArr = json.getJSONArray(JSON.ARRAY);
			for (int i = 0; i < jArr.length(); i++) {
				// This local jObj hides the field of the same name, so parsing items leaves the
				// stored reply untouched.
				JSONObject jObj = jArr.getJSONObject(i);
				MessageData item = new MessageData();
				item.setMsgKey(jObj.getInt(JSON.MSG_KEY));
				item.setMsgType(jObj.getInt(JSON.MSG_TYPE));
				item.setTalkId(jObj.getInt(JSON.TALK_ID));
				item.setPeerKey(jObj.getInt(JSON.PEER_KEY));
				// Peer name and message body are stored as received, without the URL decoding that
				// the board and user lists apply.
				item.setPeerName(jObj.getString(JSON.PEER_NAME));
				item.setPeerGender(jObj.getInt(JSON.PEER_GENDER));
				item.setPeerAge(jObj.getInt(JSON.PEER_AGE));
				item.setPeerCountry(jObj.getString(JSON.PEER_COUNTRY));
				item.setPeerLatitude(jObj.getDouble(JSON.PEER_LATITUDE));
				item.setPeerLongitude(jObj.getDouble(JSON.PEER_LONGITUDE));
				item.setToKey(jObj.getInt(JSON.TO_KEY));
				item.setFromKey(jObj.getInt(JSON.FROM_KEY));
				item.setMsgTime(jObj.getString(JSON.MSG_TIME));
				item.setMsgBody(jObj.getString(JSON.MSG_BODY));
				arrList.add(item);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Lists the posts of the given user rather than the logged-in one. index goes out under
	 * JSON.MSG_KEY as the paging value, the same key that getBoardList and getUserList use.
	 */
	public int getUserBoardList(int user_key, int index,
			ArrayList<BoardData> arrList) {
		int result = 0;
		JSONObject status = new JSONObject();
		try {
			status.put(JSON.USER_KEY, user_key);
			status.put(JSON.MSG_KEY, index);

			JSONObject json = postJson(Common.url_getUserBoardList, status);
			result = json.getInt(JSON.RESULT);

			JSONArray jArr = json.getJSONArray(JSON.ARRAY);
			for (int i = 0; i < jArr.length(); i++) {
				JSONObject jObj = jArr.getJSONObject(i);
				BoardData item = new BoardData();
				item.setBoardKey(jObj.getInt(JSON.BOARD_KEY));
				item.setUserKey(jObj.getInt(JSON.USER_KEY));
				item.setName(URLDecoder.decode(
						jObj.getString(JSON.NAME), "UTF-8"));
				item.setGender(jObj.getInt(JSON.USER_GENDER));
				item.setAge(jObj.getInt(JSON.AGE));
				item.setCountry(jObj.getString(JSON.COUNTRY));
				item.setLatitude(jObj.getDouble(JSON.LATITUDE));
				item.setLongitude(jObj.getDouble(JSON.LONGITUDE));
				item.setMsgTime(jObj.getString(JSON.MSG_TIME));
				item.setMsgBody(URLDecoder.decode(
						jObj.getString(JSON.MSG_BODY), "UTF-8"));
				// The count under JSON.CNT is stored as the item's comment value.
				item.setComment(jObj.getInt(JSON.CNT));
				arrList.add(item);
			}
		} catch (Exception e) {
		}
		return result;
	}

	// 게시판 리스트 추출
	public int getBoardList(int index, ArrayList<BoardData> arrList) {
		int result = 0;
		JSONObject status = new JSONObject();
		try {
			// Unlike getUserBoardList, the request carries the viewer's gender, age and location
			// filters and country from mCF, so results depend on what was last stored there.
			status.put(JSON.USER_KEY, mCF.getUserKey());
			status.put(JSON.MSG_KEY, index);

			status.put(JSON.SEE_GENDER, mCF.getSeeGender());
			status.put(JSON.SEE_AGE, mCF.getSeeAge());
			status.put(JSON.SEE_LOCATION, mCF.getSeeLocation());
			status.put(JSON.COUNTRY, mCF.getCountry());

			JSONObject json = postJson(Common.url_getBoardList, status);
			result = json.getInt(JSON.RESULT);

			JSONArray jArr = json.getJSONArray(JSON.ARRAY);
			for (int i = 0; i < jArr.length(); i++) {
				JSONObject jObj = jArr.getJSONObject(i);
				BoardData item = new BoardData();
				item.setBoardKey(jObj.getInt(JSON.BOARD_KEY));
				item.setUserKey(jObj.getInt(JSON.USER_KEY));
				item.setName(URLDecoder.decode(
						jObj.getString(JSON.NAME), "UTF-8"));
				item.setGender(jObj.getInt(JSON.USER_GENDER));
				item.setAge(jObj.getInt(JSON.AGE));
				item.setLatitude(jObj.getDouble(JSON.LATITUDE));
				item.setLongitude(jObj.getDouble(JSON.LONGITUDE));
				item.setCountry(jObj.getString(JSON.COUNTRY));
				item.setMsgTime(jObj.getString(JSON.MSG_TIME));
				item.setMsgBody(URLDecoder.decode(
						jObj.getString(JSON.MSG_BODY), "UTF-8"));
				item.setComment(jObj.getInt(JSON.CNT));
				arrList.add(item);
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * type is passed through unchanged under JSON.TYPE. As in getBoardList, the stored filters and
	 * country go with it, and each entry's login time is read from JSON.TIME.
	 */
	public int getUserList(int type, int index, ArrayList<UserData> arrList) {
		int result = 0;
		JSONObject status = new JSONObject();
		try {
			status.put(JSON.USER_KEY, mCF.getUserKey());
			status.put(JSON.TYPE, type);
			status.put(JSON.MSG_KEY, index);
			status.put(JSON.SEE_GENDER, mCF.getSeeGender());
			status.put(JSON.SEE_AGE, mCF.getSeeAge());
			status.put(JSON.SEE_LOCATION, mCF.getSeeLocation());
			status.put(JSON.COUNTRY, mCF.getCountry());

			JSONObject json = postJson(Common.url_getUserList, status);
			result = json.getInt(JSON.RESULT);

			JSONArray jArr = json.getJSONArray(JSON.ARRAY);
			for (int i = 0; i < jArr.length(); i++) {
				JSONObject jObj = jArr.getJSONObject(i);
				UserData user = new UserData();
				user.setUserKey(jObj.getInt(JSON.USER_KEY));
				user.setGender(jObj.getInt(JSON.USER_GENDER));
				user.setName(URLDecoder.decode(
						jObj.getString(JSON.NAME), "UTF-8"));
				user.setAge(jObj.getInt(JSON.AGE));
				user.setLatitude(jObj.getDouble(JSON.LATITUDE));
				user.setLongitude(jObj.getDouble(JSON.LONGITUDE));
				user.setCountry(jObj.getString(JSON.COUNTRY));
				user.setLoginTime(jObj.getString(JSON.TIME));
				user.setAbout(URLDecoder.decode(
						jObj.getString(JSON.ABOUT), "UTF-8"));
				arrList.add(user);
			}
		} catch (Exception e) {
		}
		return result;
	}

	// 메시지 가져오기
	public int getMsgList(int talk_id, ArrayList<MessageData> arrList) {
		// The talk_id argument is sent under JSON.MSG_KEY. Each item gets only its keys, time and
		// body, and its peer and type fields are not set here.
		int result = 0;
		JSONObject status = new JSONObject();
		try {
			status.put(JSON.USER_KEY, mCF.getUserKey());
			status.put(JSON.MSG_KEY, talk_id);

			JSONObject json = postJson(Common.url_getMessageList, status);
			result = json.getInt(JSON.RESULT);

			JSONArray jArr = json.getJSONArray(JSON.ARRAY);
			for (int i = 0; i < jArr.length(); i++) {
				JSONObject jObj = jArr.getJSONObject(i);
				MessageData item = new MessageData();
				item.setMsgKey(jObj.getInt(JSON.MSG_KEY));
				item.setTalkId(jObj.getInt(JSON.TALK_ID));
				item.setToKey(jObj.getInt(JSON.TO_KEY));
				item.setFromKey(jObj.getInt(JSON.FROM_KEY));
				item.setMsgTime(jObj.getString(JSON.MSG_TIME));
				item.setMsgBody(jObj.getString(JSON.MSG_BODY));
				arrList.add(item);
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * The talk id is copied from the argument, and the receiver key is set to the local user
	 * rather than read from the reply, so every item carries this user as receiver whatever the
	 * server sent.
	 */
	public int getTalkList(int talk_id, int index, ArrayList<MessageData> arrList) {
		int result = 0;
		JSONObject status = new JSONObject();
		try {
			status.put(JSON.USER_KEY, mCF.getUserKey());
			status.put(JSON.TALK_ID, talk_id);
			status.put(JSON.MSG_KEY, index);

			JSONObject json = postJson(Common.url_getTalkList, status);
			result = json.getInt(JSON.RESULT);

			JSONArray jArr = json.getJSONArray(JSON.ARRAY);
			for (int i = 0; i < jArr.length(); i++) {
				JSONObject jObj = jArr.getJSONObject(i);
				MessageData item = new MessageData();
				item.setMsgKey(jObj.getInt(JSON.MSG_KEY));
				item.setTalkId(talk_id);
				item.setPeerKey(jObj.getInt(JSON.PEER_KEY));
				item.setPeerName(jObj.getString(JSON.PEER_NAME));
				item.setPeerGender(jObj.getInt(JSON.PEER_GENDER));
				item.setToKey(mCF.getUserKey());
				item.setFromKey(jObj.getInt(JSON.FROM_KEY));
				item.setMsgTime(jObj.getString(JSON.MSG_TIME));
				item.setMsgBody(jObj.getString(JSON.MSG_BODY));
				arrList.add(item);
			}
		} catch (Exception e) {
		}
		return result;
	}

	// doJoin - 회원가입
	public int doJoin() {
		// Name and about are form-encoded before sending. A null from mCF makes URLEncoder.encode
		// throw, and the call returns CODE.FAIL_LOGIN without posting.
		int iResult = CODE.FAIL_LOGIN;
		JSONObject status = new JSONObject();
		try {
			status.put(JSON.USER_KEY, mCF.getUserKey());
			status.put(JSON.NAME, URLEncoder.encode(mCF.getName(), "UTF-8"));
			status.put(JSON.USER_GENDER, mCF.getGender());
			status.put(JSON.AD_ID, mCF.getAdId());
			status.put(JSON.FCM_TOKEN, mCF.getFcmToken());
			status.put(JSON.AGE, mCF.getAge());
			status.put(JSON.LATITUDE, mCF.getLatitude());
			status.put(JSON.LONGITUDE, mCF.getLongitude());
			status.put(JSON.ABOUT, URLEncoder.encode(mCF.getAbout(), "UTF-8"));

			JSONObject json = postJson(Common.url_doJoin, status);
			iResult = json.getInt(JSON.RESULT);
			// The key is read before status and point are stored, so a reply without it updates
			// nothing. Status and point are stored whatever the result, but the user key only on
			// CODE.SUCC_LOGIN.
			int userKey = json.getInt(JSON.USER_KEY);
			mCF.setStatus(json.getInt(JSON.STATUS));
			mCF.setPoint(json.getInt(JSON.POINT));
			// 회원가입 성공 - 유저키 업데이트
			if (iResult == CODE.SUCC_LOGIN)
				mCF.setUserKey(userKey);

		} catch (Exception e) {
		}
		return iResult;
	}

	/**
	 * Sends the same profile as doJoin plus country and place address, as the json part of a
	 * multipart request whose file part is the saved profile photo. The reply is handled as in
	 * doJoin.
	 */
	public int doJoinFile() {
		int iResult = CODE.FAIL_LOGIN;

		JSONObject status = new JSONObject();
		try {
			status.put(JSON.USER_KEY, mCF.getUserKey());
			status.put(JSON.NAME, URLEncoder.encode(mCF.getName(), "UTF-8"));
			status.put(JSON.USER_GENDER, mCF.getGender());
			status.put(JSON.AD_ID, mCF.getAdId());
			status.put(JSON.FCM_TOKEN, mCF.getFcmToken());
			status.put(JSON.AGE, mCF.getAge());
			status.put(JSON.LATITUDE, mCF.getLatitude());
			status.put(JSON.LONGITUDE, mCF.getLongitude());
			status.put(JSON.COUNTRY, mCF.getCountry());
			status.put(JSON.ABOUT, URLEncoder.encode(mCF.getAbout(), "UTF-8"));
			status.put(JSON.PLACE_ADDR, URLEncoder.encode(mCF.getPlaceAddr(), "UTF-8"));

			JSONObject json = postJsonWithFile(Common.url_doJoinFile, status,
					fileManager.loadBitmaptoFile(CODE.TYPE_PHOTO_PROFILE));
			iResult = json.getInt(JSON.RESULT);
			int userKey = json.getInt(JSON.USER_KEY);
			mCF.setStatus(json.getInt(JSON.STATUS));
			mCF.setPoint(json.getInt(JSON.POINT));
			// 회원가입 성공 - 유저키 업데이트
			if (iResult == CODE.SUCC_LOGIN)
				mCF.setUserKey(userKey);
		} catch (Exception e) {
		}
		return iResult;
	}

	/**
	 * Sends name, gender, age, about and phone from mCF. Only the result is read, and nothing
	 * stored in mCF changes.
	 */
	public int updateProfile() {
		int iResult = 0;
		JSONObject status = new JSONObject();
		try {
			status.put(JSON.AD_ID, mCF.getAdId());
			status.put(JSON.USER_KEY, mCF.getUserKey());
			status.put(JSON.NAME, URLEncoder.encode(mCF.getName(), "UTF-8"));
			status.put(JSON.USER_GENDER, mCF.getGender());
			status.put(JSON.AGE, mCF.getAge());
			status.put(JSON.ABOUT, URLEncoder.encode(mCF.getAbout(), "UTF-8"));
			status.put(JSON.PHONE, mCF.getPhoneNumber());

			JSONObject json = postJson(Common.url_updateProfile, status);
			iResult = json.getInt(JSON.RESULT);

		} catch (Exception e) {
		}
		return iResult;
	}

	/**
	 * Pushes the stored coordinates. The return value starts at 0, so a failed post answers 0
	 * rather than a CODE constant.
	 */
	public int updatePlace() {
		int iResult = 0;
		JSONObject status = new JSONObject();
		try {
			status.put(JSON.AD_ID, mCF.getAdId());
			status.put(JSON.USER_KEY, mCF.getUserKey());
			status.put(JSON.LATITUDE, mCF.getLatitude());
			status.put(JSON.LONGITUDE, mCF.getLongitude());

			JSONObject json = postJson(Common.url_updatePlace, status);
			iResult = json.getInt(JSON.RESULT);

		} catch (Exception e) {
		}
		return iResult;
	}

	/**
	 * Sends only name and about with the saved profile photo. Gender, age and phone are not part
	 * of this request.
	 */
	public int updateProfileFile() {
		int iResult = 0;
		JSONObject status = new JSONObject();
		try {
			status.put(JSON.AD_ID, mCF.getAdId());
			status.put(JSON.USER_KEY, mCF.getUserKey());
			status.put(JSON.NAME, URLEncoder.encode(mCF.getName(), "UTF-8"));
			status.put(JSON.ABOUT, URLEncoder.encode(mCF.getAbout(), "UTF-8"));

			JSONObject json = postJsonWithFile(Common.url_updateProfileFile, status,
					fileManager.loadBitmaptoFile(CODE.TYPE_PHOTO_PROFILE));
			iResult = json.getInt(JSON.RESULT);

		} catch (Exception e) {
		}
		return iResult;
	}

	/**
	 * index is passed to loadBitmaptoFile as the photo type, which picks the saved image to
	 * upload. The json part holds only the ad id and user key.
	 */
	public int updatePhoto(int index) {
		int iResult = CODE.FAIL_SERVICE;
		JSONObject status = new JSONObject();
		try {
			status.put(JSON.AD_ID, mCF.getAdId());
			status.put(JSON.USER_KEY, mCF.getUserKey());

			JSONObject json = postJsonWithFile(Common.url_updatePhoto, status,
					fileManager.loadBitmaptoFile(index));
			iResult = json.getInt(JSON.RESULT);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return iResult;
	}

	// 메시지 보내기
	public int sendBoardMessage(BoardData board) {
		// The user key comes from the BoardData rather than mCF, and the body is sent without URL
		// encoding.
		int result = CODE.FAIL_SERVICE;
		JSONObject status = new JSONObject();
		try {
			status.put(JSON.USER_KEY, board.getUserKey());
			status.put(JSON.MSG_BODY, board.getMsgBody());

			JSONObject json = postJson(Common.url_sendBoardMessage, status);
			result = json.getInt(JSON.RESULT);
			json.getInt(JSON.POINT);

		} catch (Exception e) {
		}
		return result;
	}

	// 메시지 보내기
	public int sendBoardMessageFile(BoardData board) {
		// Sends the same fields as sendBoardMessage, with the saved board photo as the file part.
		int result = CODE.FAIL_SERVICE;
		JSONObject status = new JSONObject();
		try {
			status.put(JSON.USER_KEY, board.getUserKey());
			status.put(JSON.MSG_BODY, board.getMsgBody());

			JSONObject json = postJsonWithFile(Common.url_sendBoardMessageFile, status,
					fileManager.loadBitmaptoFile(CODE.TYPE_PHOTO_BOARD));
			result = json.getInt(JSON.RESULT);
			json.getInt(JSON.POINT);

		} catch (Exception e) {
		}
		return result;
	}

	// 메시지 보내기
	public int sendNewMessage(MessageData item) {
		// No talk id or receiver key is sent here, only the peer gender, sender key and body.
		int result = CODE.FAIL_SERVICE;
		JSONObject status = new JSONObject();
		try {
			status.put(JSON.PEER_GENDER, item.getPeerGender());
			status.put(JSON.FROM_KEY, item.getFromKey());
			status.put(JSON.MSG_BODY, item.getMsgBody());

			JSONObject json = postJson(Common.url_sendNewMessage, status);
			result = json.getInt(JSON.RESULT);
			json.getInt(JSON.POINT);

		} catch (Exception e) {
		}
		return result;
	}

	// 메시지 보내기
	public int sendReplyMessage(MessageData item) {
		// Sends the talk id, both keys, body and type from the item, and reads only the result
		// from the reply.
		int result = CODE.FAIL_SERVICE;
		JSONObject status = new JSONObject();
		try {
			status.put(JSON.TALK_ID, item.getTalkId());
			status.put(JSON.TO_KEY, item.getToKey());
			status.put(JSON.FROM_KEY, item.getFromKey());
			status.put(JSON.MSG_BODY, item.getMsgBody());
			status.put(JSON.MSG_TYPE, item.getMsgType());
			JSONObject json = postJson(Common.url_sendReplyMessage, status);
			result = json.getInt(JSON.RESULT);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 메시지 보내기
	public int sendMessage(MessageData item) {
		// Carries the same five fields as sendReplyMessage, but to Common.url_sendMessage.
		int iResult = CODE.FAIL_SERVICE;
		JSONObject status = new JSONObject();
		try {
			status.put(JSON.MSG_TYPE, item.getMsgType());
			status.put(JSON.TALK_ID, item.getTalkId());
			status.put(JSON.FROM_KEY, item.getFromKey());
			status.put(JSON.TO_KEY, item.getToKey());
			status.put(JSON.MSG_BODY, item.getMsgBody());
			JSONObject json = postJson(Common.url_sendMessage, status);
			iResult = json.getInt(JSON.RESULT);

			json.getInt(JSON.POINT);

		} catch (Exception e) {
		}
		return iResult;
	}

	/**
	 * Sends the same fields as sendMessage, with the saved talk photo attached as the file part.
	 */
	public int sendMessageFile(MessageData item) {
		int iResult = CODE.FAIL_SERVICE;
		JSONObject status = new JSONObject();
		try {
			status.put(JSON.MSG_TYPE, item.getMsgType());
			status.put(JSON.TALK_ID, item.getTalkId());
			status.put(JSON.FROM_KEY, item.getFromKey());
			status.put(JSON.TO_KEY, item.getToKey());
			status.put(JSON.MSG_BODY, item.getMsgBody());

			JSONObject json = postJsonWithFile(Common.url_sendMessageFile, status,
					fileManager.loadBitmaptoFile(CODE.TYPE_PHOTO_TALK));
			iResult = json.getInt(JSON.RESULT);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return iResult;
	}

	/**
	 * The key goes out under JSON.INDEX. Each comment becomes a BoardData with its own message
	 * key, and its name and body are URL-decoded.
	 */
	public int getCommentList(int msgKey, ArrayList<BoardData> alCommentList) {
		int result = CODE.FAIL_SERVICE;
		JSONObject status = new JSONObject();
		try {
			status.put(JSON.INDEX, msgKey);

			JSONObject json = postJson(Common.url_getCommentList, status);
			result = json.getInt(JSON.RESULT);

			JSONArray jArr = json.getJSONArray(JSON.ARRAY);
			for (int i = 0; i < jArr.length(); i++) {
				JSONObject jObj = jArr.getJSONObject(i);
				BoardData item = new BoardData();
				item.setMsgKey(jObj.getInt(JSON.MSG_KEY));
				item.setUserKey(jObj.getInt(JSON.USER_KEY));
				item.setName(URLDecoder.decode(
						jObj.getString(JSON.NAME), "UTF-8"));
				item.setGender(jObj.getInt(JSON.USER_GENDER));
				item.setAge(jObj.getInt(JSON.AGE));
				item.setLatitude(jObj.getDouble(JSON.LATITUDE));
				item.setLongitude(jObj.getDouble(JSON.LONGITUDE));
				item.setMsgTime(jObj.getString(JSON.MSG_TIME));
				item.setMsgBody(URLDecoder.decode(
						jObj.getString(JSON.MSG_BODY), "UTF-8"));
				alCommentList.add(item);
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * reportType and reportKey go out under JSON.TYPE and JSON.PEER_KEY, with the local user key
	 * added under JSON.USER_KEY.
	 */
	public int doReport(int reportType, int reportKey) {
		int result = CODE.FAIL_SERVICE;
		JSONObject status = new JSONObject();
		try {
			status.put(JSON.TYPE, reportType);
			status.put(JSON.USER_KEY, mCF.getUserKey());
			status.put(JSON.PEER_KEY, reportKey);
			JSONObject json = postJson(Common.url_doReport, status);
			result = json.getInt(JSON.RESULT);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The board being commented on is sent under JSON.MSG_KEY and the author under JSON.USER_KEY,
	 * both taken from the item.
	 */
	public int doWriteComment(BoardData item) {
		int iResult = CODE.FAIL_SERVICE;
		JSONObject status = new JSONObject();
		try {
			status.put(JSON.MSG_KEY, item.getBoardKey());
			status.put(JSON.USER_KEY, item.getUserKey());
			status.put(JSON.MSG_BODY, item.getMsgBody());

			JSONObject json = postJson(Common.url_doWriteComment, status);
			iResult = json.getInt(JSON.RESULT);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return iResult;
	}

	/**
	 * Sends only the board key, with no user key added to the request.
	 */
	public int deleteBoard(BoardData item) {
		int iResult = CODE.FAIL_SERVICE;
		JSONObject status = new JSONObject();
		try {
			status.put(JSON.BOARD_KEY, item.getBoardKey());

			JSONObject json = postJson(Common.url_deleteBoard, status);
			iResult = json.getInt(JSON.RESULT);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return iResult;
	}

	// 파일 업로드
	public JSONObject postFile(String server, String filePath) {
		try {
			// Each call builds a new client, so no connection or cookie state carries over between
			// requests. The 10000 ms limit bounds only connection setup.
			HttpClient httpClient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
					10000);

			// http post
			HttpPost httpPost = new HttpPost(server);
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			// The file is the single multipart part, named "file". If the path cannot be read, the
			// request throws and null is returned.
			File file = new File(filePath);
			FileBody bin = new FileBody(file);
			reqEntity.addPart("file", bin);
			httpPost.setEntity(reqEntity);

			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();

			// The reply is read line by line and each line gets "\n" back, so a body of
			// {"result":1} becomes {"result":1} plus a newline, which JSONObject accepts as
			// trailing whitespace.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"), 8);

			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			String json = sb.toString();
			jObj = new JSONObject(json);
		} catch (Exception e) {
			// A failed call answers null, never the answer of an earlier call.
			jObj = null;
		}
		return jObj;
	}

	// json 업로드
	public JSONObject postJson(String server, JSONObject jParam) {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
					10000);

			HttpPost httpPost = new HttpPost(server);
			// The body goes out as UTF-8 JSON text. When jParam is null the post is still sent,
			// with this content type and no body.
			httpPost.setHeader("Content-Type", "application/json");

			if (jParam != null) {
				String strEntity = jParam.toString();
				StringEntity entity = new StringEntity(strEntity, "UTF-8");
				httpPost.setEntity(entity);
			}

			// Blocks the calling thread through connect, send and the full read, so it belongs off
			// the UI thread.
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			is = httpEntity.getContent();

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"), 8);

			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();

			String json = sb.toString();

			// A reply that is not a JSON object, such as an HTML error page, makes this
			// constructor throw, and the caller then gets null.
			jObj = new JSONObject(json);

		} catch (Exception e) {
			// A failed call answers null, never the answer of an earlier call.
			jObj = null;
		}
		return jObj;
	}

	// json + 이미지 업로드
	public JSONObject postJsonWithFile(String server, JSONObject jParam,
			File file) {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
					10000);

			// http post
			HttpPost httpPost = new HttpPost(server);
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			// The file part is named "file" and the parameters travel as the UTF-8 text part
			// "json".
			FileBody bin = new FileBody(file);
			reqEntity.addPart("file", bin);
			// Unlike postJson, jParam must not be null here: toString() on null throws, and the
			// call returns null.
			StringBody sb = new StringBody(jParam.toString(), Charset.forName("UTF-8"));
			reqEntity.addPart("json", sb);
			httpPost.setEntity(reqEntity);

			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"), 8);

			StringBuilder sb1 = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb1.append(line + "\n");
			}
			is.close();
			String json = sb1.toString();
			jObj = new JSONObject(json);
		} catch (Exception e) {
			e.printStackTrace();
			// A failed call answers null, never the answer of an earlier call.
			jObj = null;
		}
		return jObj;
	}

}
