/*
 * Wraps one Activity to give screens shared helpers: typed getters and setters over a single
 * private SharedPreferences file, formatting of relative times, ages and distances, a network
 * check, and stock dialogs. The constructor must run first. It captures the current year, hands
 * the Activity to the AdManager singleton, and builds the ProgressDialog, the preferences and the
 * one Editor that every setter reuses. Setters write through commit(), so each returns whether the
 * write reached storage. Getters fall back to 0, "" or a bit-decoded -1 when a key is absent. Key
 * names come from the JSON constants.
 */
package lib.comm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import lib.ad.AdManager;

import my.good.app.placetalk.R;

public class CommonFunction {
    // time spans in seconds
    public static final int SEC = 60;
    public static final int HOUR = 3600;
    public static final int DAY = 86400;
    /**
     * MONTH is 30 days and YEAR is twelve such months, 360 days in all, so diffTime's month and
     * year counts use these fixed lengths rather than calendar lengths.
     */
    public static final int MONTH = 2592000;
    public static final int YEAR = 31104000;

    String TAG = "mCF";

    Calendar cal;
    /**
     * This is fixed when the object is built, so showAge keeps using that year for the object's
     * whole life, while printAge and printAgetoZone reread the clock on each call.
     */
    final int currentYear;

    private Activity act;
    AdManager admob;
    ProgressDialog progDialog;
    SharedPreferences sharedPreferences;
    /**
     * One Editor is shared by every setter, so each commit() writes that setter's change together
     * with anything else still pending on the same Editor.
     */
    SharedPreferences.Editor sharedEdit;

    public CommonFunction(Activity act) {
        this.act = act;

        // current year
        cal = new GregorianCalendar();
        currentYear = cal.get(Calendar.YEAR);

        admob = AdManager.getInstance();
        admob.setActivity(act);

        progDialog = new ProgressDialog(act);
        sharedPreferences = act.getSharedPreferences(Common.preference, Context.MODE_PRIVATE);
        sharedEdit = sharedPreferences.edit();
    }

    /**
     * Like every setter here, this commits synchronously and returns false if the write to storage
     * failed.
     */
    public boolean setName(String name) { return  sharedEdit.putString(JSON.NAME, name).commit(); }
    public String getName() { return sharedPreferences.getString(JSON.NAME, ""); }

    public boolean setAbout(String about) { return sharedEdit.putString(JSON.ABOUT, about).commit(); }
    public String getAbout() { return sharedPreferences.getString(JSON.ABOUT, ""); }

    /**
     * Appends the stored user key to the profile-image base path; with no key stored the path ends
     * in "/0".
     */
    public String getProfileUrl() {
        int userKey = sharedPreferences.getInt(JSON.USER_KEY, 0);
        return Common.image_profile + "/" + userKey;
    }

    public boolean setPhoneNumber(String phone) { return  sharedEdit.putString(JSON.PHONE, phone).commit(); }
    public String getPhoneNumber() { return sharedPreferences.getString(JSON.PHONE, ""); }

    public int getUserKey() { return sharedPreferences.getInt(JSON.USER_KEY, 0); }
    public boolean setUserKey(int user_key) { return sharedEdit.putInt(JSON.USER_KEY, user_key).commit(); }

    public boolean setCountry(String country) { return sharedEdit.putString(JSON.COUNTRY, country).commit(); }
    public String getCountry() { return sharedPreferences.getString(JSON.COUNTRY, ""); }

    public int getStatus() { return sharedPreferences.getInt(JSON.STATUS, 0); }
    public boolean setStatus(int status) { return sharedEdit.putInt(JSON.STATUS, status).commit(); }

    public int getLastLoginDay() { return sharedPreferences.getInt(JSON.LAST_LOGIN_DAY, 0); }
    public boolean setLastLoginDay(int last_login_day) { return sharedEdit.putInt(JSON.LAST_LOGIN_DAY, last_login_day).commit(); }

    public int getPoint() { return sharedPreferences.getInt(JSON.POINT, 0); }
    public boolean setPoint(int point) { return sharedEdit.putInt(JSON.POINT, point).commit(); }

    public int getGender() { return sharedPreferences.getInt(JSON.USER_GENDER, 0); }
    public boolean setGender(int gender) { return sharedEdit.putInt(JSON.USER_GENDER, gender).commit(); }

    /**
     * Treats the stored AGE value as a year and counts inclusively: a value 24 below currentYear
     * yields 25, and an unset value of 0 yields currentYear + 1.
     */
    public int showAge() {
        int age = sharedPreferences.getInt(JSON.AGE, 0);
        return currentYear - age + 1;
    }

    public boolean setAge(int age) { return sharedEdit.putInt(JSON.AGE, age).commit(); }
    public int getAge() { return sharedPreferences.getInt(JSON.AGE, 0); }

    public int getSeeLocation() { return sharedPreferences.getInt(JSON.SEE_LOCATION, 0); }
    public boolean setSeeLocation(int see_location) { return sharedEdit.putInt(JSON.SEE_LOCATION, see_location).commit(); }

    public int getSeeGender() { return sharedPreferences.getInt(JSON.SEE_GENDER, 0); }
    public boolean setSeeGender(int see_gender) { return sharedEdit.putInt(JSON.SEE_GENDER, see_gender).commit(); }

    public int getSeeAge() { return sharedPreferences.getInt(JSON.SEE_AGE, 0); }
    public boolean setSeeAge(int see_age) { return sharedEdit.putInt(JSON.SEE_AGE, see_age).commit(); }

    /**
     * SharedPreferences has no double type, so the double is stored as its raw 64-bit pattern in a
     * long entry, and getLatitude decodes it back exactly.
     */
    public boolean setLatitude(double latitude) { return sharedEdit.putLong(JSON.LATITUDE, Double.doubleToRawLongBits(latitude)).commit(); }
    /**
     * The -1 default has every bit set, which decodes to NaN, so an unset latitude reads back as
     * NaN rather than as -1.
     */
    public double getLatitude() { return Double.longBitsToDouble(sharedPreferences.getLong(JSON.LATITUDE, -1)); }

    public boolean setLongitude(double longitude) { return sharedEdit.putLong(JSON.LONGITUDE, Double.doubleToRawLongBits(longitude)).commit(); }
    public double getLongitude() { return Double.longBitsToDouble(sharedPreferences.getLong(JSON.LONGITUDE, -1)); }

    /**
     * Removes every occurrence of the literal "대한민국" from the address before storing it; a null
     * argument throws before anything is written.
     */
    public boolean setPlaceAddr(String place_addr) { String addr = place_addr.replace("대한민국", ""); return  sharedEdit.putString(JSON.PLACE_ADDR, addr).commit(); }
    public String getPlaceAddr() { return sharedPreferences.getString(JSON.PLACE_ADDR, ""); }

    public boolean setAdId(String ad_id) { return sharedEdit.putString(JSON.AD_ID, ad_id).commit(); }
    public String getAdId() { return sharedPreferences.getString(JSON.AD_ID, ""); }

    /**
     * Compares the stored position with (lat, lon) by the spherical law of cosines: degrees become
     * radians, acos gives the central angle, and the Earth radius turns that angle into metres.
     */
    public String distanceTo(double lat, double lon) {
        double radlat1 = Math.PI * getLatitude() / 180;
        double radlat2 = Math.PI * lat / 180;
        double theta = getLongitude() - lon;
        double radtheta = Math.PI * theta / 180;
        double distance = Math.sin(radlat1) * Math.sin(radlat2) + Math.cos(radlat1) * Math.cos(radlat2) * Math.cos(radtheta);
        distance = Math.acos(distance);
        // great-circle distance in metres (Earth radius 6371 km)
        distance = distance * 6.371E06;
        // First rounds to whole metres, then long division by 1000 truncates to kilometres: 999 m
        // gives 0 and 1999 m gives 1.
        distance = Math.round(Math.round(distance) / 1000);

        // A result of 0 km shows as "(<1km)" and anything over 500 is capped; a NaN distance, as
        // from an unset stored position, fails both tests and prints "(0km)".
        if(distance == 0) {
            return "(<1km)";
        } else if(distance > 500) {
            return "(>500km)";
        } else {
            return "(" + (int) distance + "km)";
        }
    }

    public boolean setFcmToken(String fcm_token) { return sharedEdit.putString(JSON.FCM_TOKEN, fcm_token).commit(); }
    public String getFcmToken() { return sharedPreferences.getString(JSON.FCM_TOKEN, ""); }

    /**
     * Removes every key in this preference file, not only the keys that have setters here.
     */
    public void clearData() {
        sharedEdit.clear().commit();
    }

    /**
     * Returns true when either the mobile or the Wi-Fi network is connected; otherwise it shows an
     * alert and returns false at once, without waiting for the user.
     */
    public boolean chkNetwork() {
        ConnectivityManager manager = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if(( mobile != null && mobile.isConnected() )){
            return true;
        }else if(( wifi != null && wifi.isConnected() )){
            return true;
        }else{
            AlertDialog.Builder dialog = new AlertDialog.Builder(act);
            dialog.setMessage(R.string.network_error).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // OK sends the task to the background and then kills this process, so the
                    // dismiss call after it is not expected to run.
                    act.moveTaskToBack(true);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    dialogInterface.dismiss();
                }
            }).show();
            return false;
        }
    }

    public String getPackageUrl() {
        Context context = act.getApplication();

        // Builds the Google Play listing URL from the application's package name.
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    /**
     * Asks for confirmation; OK finishes this Activity and the activities below it in the same
     * task that share its affinity, while Cancel only closes the dialog.
     */
    public void endService() {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setIcon(R.mipmap.ic_launcher)
            .setTitle(R.string.finish)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        act.finishAffinity();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public void startProgressDialog() {
        // The isShowing guard keeps repeated calls from re-showing a spinner that is already
        // visible.
        if(!progDialog.isShowing()) {
            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setMessage(act.getResources().getString(R.string.wait_progress));
            progDialog.show();
        }
    }

    public void stopProgressDialog() { progDialog.dismiss(); }

    /**
     * Age is the current year minus the birth year, with no check on whether the birthday has
     * passed; a birth of 0 means unknown and gives 20. Country "KR" gets the "세" suffix, and every
     * other country gets "age".
     */
    public String printAge(int birth) {
        int age, current;
        Calendar currentCal;
        currentCal = new GregorianCalendar();
        current = currentCal.get(Calendar.YEAR);
        if(birth == 0) {
            // unknown birth year: show a default age of 20
            age = 20;
        } else {
            age = current - birth;
        }

        if(getCountry().equals("KR")) {
            return Integer.toString(age) + "세";
        } else {
            return Integer.toString(age) + "age";
        }
    }

    /**
     * Maps the same age to a decade label, where anything under 20 falls into the first bucket and
     * 60 or more into the last; for example, a birth of 0 gives 20 and so the 20s label.
     */
    public String printAgetoZone(int birth) {
        int age, current;
        Calendar currentCal;
        currentCal = new GregorianCalendar();
        current = currentCal.get(Calendar.YEAR);
        if(birth == 0) {
            // unknown birth year: treat as 20 years old
            age = 20;
        } else {
            age = current - birth;
        }

        if(getCountry().equals("KR")) {
            if (age < 20) {
                return "10대";
            } else if (age >= 20 && age < 30) {
                return "20대";
            } else if (age >= 30 && age < 40) {
                return "30대";
            } else if (age >= 40 && age < 50) {
                return "40대";
            } else if (age >= 50 && age < 60) {
                return "50대";
            } else if (age >= 60) {
                return "60대";
            }
        } else {
            if (age < 20) {
                return "10s";
            } else if (age >= 20 && age < 30) {
                return "20s";
            } else if (age >= 30 && age < 40) {
                return "30s";
            } else if (age >= 40 && age < 50) {
                return "40s";
            } else if (age >= 50 && age < 60) {
                return "50s";
            } else if (age >= 60) {
                return "60s";
            }
        }

        // Every int age matches one of the branches above, so this empty result is never reached.
        return "";
    }

    /**
     * Reads "MM/dd HH:mm" as UTC and reformats it in the device time zone, so 10:00 becomes 19:00
     * on a UTC+9 device; input that fails to parse returns "00/00 00:00".
     */
    public String getDate(String showTime) {
        String time;

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd HH:mm");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = dateFormat.parse(showTime);

            dateFormat = new SimpleDateFormat("MM/dd HH:mm");
            dateFormat.setTimeZone(TimeZone.getDefault());
            time = dateFormat.format(date);

            return time;
        } catch (Exception e) {
            time = "00/00 00:00";
        }

        return time;
    }

    /**
     * strTime holds epoch seconds, and its age is bucketed by the span constants using integer
     * division, so 7500 s gives 7500/3600 = 2 and "2시간전". A future time gives a negative
     * difference that lands in the first bucket and is shown by its absolute value; a non-numeric
     * string returns "".
     */
    public String diffTime(String strTime) {
        String str = "";

        try {
            Instant currentTime = Instant.now();
            long time = Long.parseLong(strTime);
            long diffTime = (currentTime.getEpochSecond() - time);

            if(diffTime < SEC) {
                str = Math.abs(diffTime) + "초전";
            } else if (SEC <= diffTime && diffTime < HOUR) {
                diffTime = Math.round(diffTime / SEC);
                str = diffTime + "분전";
            } else if (HOUR <= diffTime && diffTime < DAY) {
                diffTime = Math.round(diffTime / HOUR);
                str = diffTime + "시간전";
            } else if (DAY <= diffTime && diffTime < MONTH) {
                diffTime = Math.round(diffTime / DAY);
                str = diffTime + "일전";
            } else if (MONTH <= diffTime && diffTime < YEAR) {
                diffTime = Math.round(diffTime / MONTH);
                str = diffTime + "달전";
            } else {
                diffTime = Math.round(diffTime / YEAR);
                str = diffTime + "년전";
            }
        } catch (Exception e) {

        }

        return str;
    }
}
