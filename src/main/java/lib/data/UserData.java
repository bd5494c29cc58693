/*
 * Plain mutable bean like BoardData but for a profile: a getter and setter per field, except
 * point, which has only a setter here. getUrl reads Common.image_profile at call time and appends
 * the user key.
 */
package lib.data;

import java.io.Serializable;

import lib.comm.Common;

/**
 * Serializable holder for one user's profile. The profile image URL is built from the user key,
 * not stored.
 */
public class UserData implements Serializable {

	int userKey;
	String name;
	int gender;
	int age;
	String country;
	double latitude;
	double longitude;
	String about;
	int point;
	String loginTime;

	public UserData() {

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
	public String getAbout() {
		return about;
	}
	public void setAbout(String about) {
		this.about = about;
	}
	public void setPoint(int point) {
		this.point = point;
	}
	public String getLoginTime() {
		return loginTime;
	}
	public void setLoginTime(String time) {
		this.loginTime = time;
	}
	public String getUrl() {
		// Same form as BoardData.getProfileImageUrl, so a profile and a post with the same user
		// key point at one image: key 7 gives image_profile plus "/7".
		return Common.image_profile + "/" + userKey;
	}
}
