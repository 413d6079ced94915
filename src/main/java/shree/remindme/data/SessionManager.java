/*
 * Stores the logged-in user's id, name, email, phone and login flag in the private preferences
 * file remindPrefs and reads them back. A value that was never saved comes back as an empty string
 * or false. Each save opens its own editor and applies asynchronously, and removePreferences wipes
 * every key at once. A static helper also turns text into an MD5 hex string.
 */
package shree.remindme.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SessionManager {
    Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    int mode = Context.MODE_PRIVATE;
    public String loggedKey = "ISLOGGED";
    public String userIdKey = "loginid";
    public String nameKey = "name";
    public String emailKey = "email";
    public String phoneKey = "phone";

    public String supportEmail = "support@reminders.example";

    public SessionManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("remindPrefs", mode);
        editor = prefs.edit();
    }

    /**
     * Returns the digest as 32 lowercase hex characters. BigInteger's toString(16) drops leading
     * zero digits, so a digest whose first byte is 0x0a gives 31 characters and one 0 is
     * prepended. The bytes come from the platform default charset, and if MD5 is unavailable the
     * result is null.
     */
    public static String getMd5Hash(String input) {
        String md5 = null;
        try {
            // Create MessageDigest object for MD5
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Converts message digest value in base 16 (hex)
            md5 = new BigInteger(1, digest.digest(input.getBytes())).toString(16);

            while (md5.length() < 32) {
                md5 = "0".concat(md5);
            }

        } catch (NoSuchAlgorithmException e) {
            Log.e("MD5", e.getLocalizedMessage());
        }
        return md5;
    }

    public boolean checkUserLogin() {
        return prefs.getBoolean(loggedKey, false);
    }

    public String getUserEmail() {
        return prefs.getString(emailKey, "");
    }

    public String getUserId() {
        return prefs.getString(userIdKey, "");
    }

    public String getUserName() {
        return prefs.getString(nameKey, "");
    }

    public String getUserPhone() {
        return prefs.getString(phoneKey, "");
    }

    public void removePreferences() {
        prefs.edit().clear().apply();
    }

    public void saveUserEmail(String email) {
        prefs.edit().putString(emailKey, email).apply();
    }

    public void saveUserId(String userId) {
        prefs.edit().putString(userIdKey, userId).apply();
    }

    public void saveUserLogin(boolean status) {
        prefs.edit().putBoolean(loggedKey, status).apply();
    }

    public void saveUserName(String name) {
        prefs.edit().putString(nameKey, name).apply();
    }

    public void saveUserPhone(String phone) {
        prefs.edit().putString(phoneKey, phone).apply();
    }
}
