/*
 * Plain mutable bean with a no-argument constructor and a getter and setter per field, all fields
 * package-private; msgKey can be set but has no getter here. The two URL methods read Common's
 * base addresses at call time, so each URL follows whatever key is set when it is asked for.
 */
package lib.data;

import java.io.Serializable;

import lib.comm.Common;

/**
 * Serializable holder for one board post or one comment and its author. The image URLs are built
 * from the key fields, not stored.
 */
public class BoardData implements Serializable {

	int boardKey;
	int msgKey;
	int userKey;
	String name;
	int gender;
	int age;
	String country;
	double latitude;
	double longitude;
	String msgTime;
	String msgBody;
	/**
	 * Count stored by setComment; like every unset int here it starts at 0, while unset Strings
	 * start as null.
	 */
	int comment;

	public BoardData() {

	}
	public int getBoardKey() {
		return boardKey;
	}
	public void setBoardKey(int key) {
		this.boardKey = key;
	}
	public void setMsgKey(int key) {
		this.msgKey = key;
	}
	public int getUserKey() {
		return userKey;
	}
	public void setUserKey(int key) {
		this.userKey = key;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public int getAge() {
		return age;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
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
	public int getComment() {
		return comment;
	}
	public void setComment(int count) {
		this.comment = count;
	}
	public String getProfileImageUrl() {
		// With userKey 42 this gives image_profile followed by "/42"; an unset key gives "/0".
		return Common.image_profile + "/" + userKey;
	}
	public String getBoardImageUrl() {
		return Common.image_board + "/" + boardKey;
	}
}
