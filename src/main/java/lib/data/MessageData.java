/*
 * Holds one chat message together with the sender, recipient and peer profile fields that travel
 * with it, as a serializable bean. MsgDBHelper fills instances through the setters when it reads
 * its message table and reads them back through the getters when it inserts. The three URL getters
 * are not backed by stored strings: each builds an image address from a base path in Common and
 * one of the numeric keys, so it reflects whatever key is set when it is called.
 */
package lib.data;

import java.io.Serializable;

import lib.comm.Common;

public class MessageData implements Serializable {

	int msgType;
	int talkId;
	/**
	 * The peer* fields are the ones MsgDBHelper writes and reads alongside each message row;
	 * peerAddr is written by insertMsg but no query there selects it back.
	 */
	int peerKey;
	String peerName;
	int peerGender;
	int peerAge;
	String peerAddr;
	String peerCountry;
	double peerLatitude;
	double peerLongitude;
	int fromKey;
	int toKey;
	String fromName;
	String toName;
	String msgTime;
	String msgBody;
	int msgKey;
	int fromGender;
	int toGender;
	int msgCount;
	String fromLocation;
	int toLocation;
	String msgPhotoUrl;
	int commentCnt;

	public MessageData() {

	}
	public int getMsgType() {
		return msgType;
	}
	public void setMsgType(int type) {
		this.msgType = type;
	}
	public String getPeerName() {
		return peerName;
	}
	public void setPeerName(String name) {
		this.peerName = name;
	}
	public int getPeerGender() {
		return peerGender;
	}
	public void setPeerGender(int gender) {
		this.peerGender = gender;
	}
	public int getPeerKey() {
		return peerKey;
	}
	public void setPeerKey(int key) {
		this.peerKey = key;
	}
	/**
	 * Built on each call as Common.image_profile + "/" + peerKey, so with peerKey 42 the result
	 * ends in "/42"; set peerKey before calling.
	 */
	public String getPeerURL() {
		return Common.image_profile + "/" + peerKey;
	}
	public int getTalkId() {
		return talkId;
	}
	public void setTalkId(int talkId) {
		this.talkId = talkId;
	}
	public int getFromKey() {
		return fromKey;
	}
	public void setFromKey(int key) {
		this.fromKey = key;
	}
	public int getToKey() {
		return toKey;
	}
	public void setToKey(int key) {
		this.toKey = key;
	}
	public String getFromName() {
		return fromName;
	}
	public void setFromName(String name) {
		this.fromName = name;
	}
	public String getToName() {
		return toName;
	}
	public void setToName(String name) {
		this.toName = name;
	}
	public String getMsgTime() {
		return msgTime;
	}
	public void setMsgTime(String time) {
		this.msgTime = time;
	}
	public String getMsgBody() {
		return msgBody;
	}
	public void setMsgBody(String body) {
		this.msgBody = body;
	}
	public int getMsgKey() {
		return msgKey;
	}
	public void setMsgKey(int key) {
		this.msgKey = key;
	}
	/**
	 * Same scheme as getPeerURL but keyed by fromKey.
	 */
	public String getFromURL() {
		return Common.image_profile + "/" + fromKey;
	}
	public int getFromGender() {
		return fromGender;
	}
	public void setFromGender(int gender) {
		this.fromGender = gender;
	}
	public int getToGender() {
		return toGender;
	}
	public void setToGender(int gender) {
		this.toGender = gender;
	}
	public int getMsgCount() {
		return msgCount;
	}
	public void setMsgCount(int count) {
		this.msgCount = count;
	}
	public int getCommentCnt() {
		return commentCnt;
	}
	public void setCommentCnt(int cnt) {
		this.commentCnt = cnt;
	}
	public int getPeerAge() {
		return peerAge;
	}
	public void setPeerAge(int age) {
		peerAge = age;
	}
	public String getPeerAddr() {
		return peerAddr;
	}
	public void setPeerAddr(String addr) {
		peerAddr = addr;
	}
	public String getPeerCountry() {
		return peerCountry;
	}
	public void setPeerCountry(String country) {
		// A null country is stored as "ww", so after this setter runs getPeerCountry is non-null;
		// before any call the field is still null.
		peerCountry = (country==null)?"ww":country;
	}
	public double getPeerLatitude() {
		return peerLatitude;
	}
	public void setPeerLatitude(double latitude) {
		peerLatitude = latitude;
	}
	public double getPeerLongitude() {
		return peerLongitude;
	}
	public void setPeerLongitude(double longitude) {
		peerLongitude = longitude;
	}
	public int getToLocation() {
		return toLocation;
	}
	public void setToLocation(int location) {
		toLocation = location;
	}
	public String getFromLocation() {
		return fromLocation;
	}
	public void setFromLocation(String location) {
		fromLocation = location;
	}
	public String getMsgPhotoUrl() {
		// Derived from msgKey and Common.image_talk on each call, for example msgKey 7 gives
		// image_talk + "/7"; no setter affects it.
		return Common.image_talk + "/" + msgKey;
	}
}
