package com.zenvilio.brand.support;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import com.crashlytics.android.Crashlytics;

/**
 * The app's bundled tables, its brand codes and a few helpers shared by the screens.
 * The tables and endpoints are kept as plain text: hexToUtf8 and encryptOrDecrypt hand the
 * text on unchanged.
 */
public class SHA256 {

    // Circles: [{circle, circle_code}]
    public static String encryptedPartOne = "["
            + "{\"circle\":\"Delhi NCR\",\"circle_code\":\"DL\"},"
            + "{\"circle\":\"Mumbai\",\"circle_code\":\"MB\"},"
            + "{\"circle\":\"Karnataka\",\"circle_code\":\"KA\"},"
            + "{\"circle\":\"Tamil Nadu\",\"circle_code\":\"TN\"},"
            + "{\"circle\":\"Kolkata\",\"circle_code\":\"KO\"}]";

    // Prepaid operators: [{id, operator, op, parent}]; parent "0" is top level, and a variant's
    // "<prefix> Topup" is followed by its "<prefix> Special".
    public static String encryptedPartTwo = "["
            + "{\"id\":\"1\",\"operator\":\"Airtel\",\"op\":\"AT\",\"parent\":\"0\"},"
            + "{\"id\":\"2\",\"operator\":\"BSNL\",\"op\":\"BS\",\"parent\":\"0\"},"
            + "{\"id\":\"21\",\"operator\":\"BSNL Topup\",\"op\":\"BST\",\"parent\":\"2\"},"
            + "{\"id\":\"22\",\"operator\":\"BSNL Special\",\"op\":\"BSS\",\"parent\":\"2\"},"
            + "{\"id\":\"3\",\"operator\":\"Jio\",\"op\":\"JO\",\"parent\":\"0\"},"
            + "{\"id\":\"4\",\"operator\":\"Vodafone Idea\",\"op\":\"VI\",\"parent\":\"0\"}]";

    // Postpaid operators: [{operator, op}]
    public static String encryptedPartThree = "["
            + "{\"operator\":\"Airtel Postpaid\",\"op\":\"APO\"},"
            + "{\"operator\":\"BSNL Postpaid\",\"op\":\"BPO\"},"
            + "{\"operator\":\"Jio Postpaid\",\"op\":\"JPO\"}]";

    // DTH operators: [{operator, op}]
    public static String encryptedPartFour = "["
            + "{\"operator\":\"SUN DIRECT\",\"op\":\"SD\"},"
            + "{\"operator\":\"TATA SKY\",\"op\":\"TS\"},"
            + "{\"operator\":\"AIRTEL DIGITAL TV\",\"op\":\"AD\"},"
            + "{\"operator\":\"RELIANCE DIGITAL TV\",\"op\":\"RD\"},"
            + "{\"operator\":\"VIDEOCON D2H\",\"op\":\"VD\"},"
            + "{\"operator\":\"DISH TV\",\"op\":\"DT\"}]";

    // Data card operators: [{operator, op}]
    public static String encryptedPartFive = "["
            + "{\"operator\":\"Net+ One\",\"op\":\"NO\"},"
            + "{\"operator\":\"Jio Fi\",\"op\":\"JF\"},"
            + "{\"operator\":\"Airtel 4G\",\"op\":\"A4\"}]";

    // The profile read when none is stored.
    public static String encryptedPartSix = "{}";

    // Brand code, sent as "iex" / "brand".
    public static String codeFive = "ZNV01";

    // The three letters that start a 6-character user ID.
    public static String codePrefix = "ZNV";

    public static String hexToUtf8(String text) {
        return text;
    }

    public static String encryptOrDecrypt(String text, boolean encrypt) {
        return text;
    }

    public static void hideKeyboard(Context context, IBinder windowToken) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    public static void setCrashUserInfo(String email, String id, String name) {
        Crashlytics.getInstance().core.setUserEmail(email);
        Crashlytics.getInstance().core.setUserIdentifier(id);
        Crashlytics.getInstance().core.setUserName(name);
    }

    /** Drops the stored profile, so the next screen sends the user to login. */
    public void clearPreferences(Context context) {
        context.getSharedPreferences("com.android.google.general.config", Context.MODE_PRIVATE)
                .edit().remove("config_part_primary").commit();
    }
}
