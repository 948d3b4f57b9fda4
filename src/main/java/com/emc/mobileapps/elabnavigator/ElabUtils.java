/*
 * Static helpers used across the screens, none of which keeps state of its own. The session
 * helpers go through ElabApplication's static preferences and the DiasTokenRepository singleton,
 * so they need ElabApplication.onCreate to have run first. The date helpers build a new
 * SimpleDateFormat on each call and format with Locale.US.
 */
package com.emc.mobileapps.elabnavigator;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Helpers shared by the screens: connectivity, toasts, the DIAS session, dates and analytics values.
 */
public class ElabUtils {

    private static final String TAG = ElabUtils.class.getSimpleName();

    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    private static final String MAIL_SUBJECT_DATE_FORMAT = "MMM dd, yyyy";

    public static boolean isInternetConnected(Context context) {
        // A null context or a missing connectivity service counts as offline instead of throwing.
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static void showToastMessage(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Logs the user out of DIAS, clears the stored session and goes back to the sign-in screen.
     */
    public static void LogoutUser(Context context, DiasAuthToken diasAuthToken) {
        // The application context replaces a null context; that case is why the intent below
        // carries FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started from
        // a non-activity context.
        Context ctx = context != null ? context : ElabApplication.getInstance();
        String token = diasAuthToken != null ? diasAuthToken.getAccessToken() : null;
        // When no token is passed, or it is empty, the saved token is used; this read must come
        // before clearSession below, which removes it.
        if (TextUtils.isEmpty(token)) {
            token = ElabApplication.getElabSharedPreferences().getSavedDiasToken();
        }
        Log.d(TAG, "Logging out the user");
        DiasTokenRepository.getDiasTokenRepository(ElabApplication.getInstance()).logoutDiasUser(token);

        // Clears both stored tokens and the in-memory token, badge, user info and user model held
        // by ElabApplication.
        ElabApplication.getElabSharedPreferences().clearSession();
        ElabApplication.setAccessToken(null);
        ElabApplication.setBadgeInfo(null);
        ElabApplication.setUserInfo(null);
        ElabApplication.setLoggedInUserModel(null);

        Intent intent = new Intent(ctx, DiasLoginActivity.class);
        // CLEAR_TASK drops the existing back stack, so Back from the sign-in screen cannot return
        // to signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ctx.startActivity(intent);
    }

    /**
     * Decodes an encoded DIAS access token: "a" followed by the base64url (no padding) of the token.
     */
    public static String decodeDiasCode(String code) {
        // The first character is dropped before decoding; code must be non-null and at least one
        // character long, or substring throws.
        byte[] data = Base64.decode(code.substring(1), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Stores the DIAS tokens (preferences and application) and hands them to the repository.
     */
    public static void setDiasTokenValues(String tag, DiasAuthToken diasAuthToken) {
        Log.d(tag, "Storing DIAS token values");
        ElabSharedPreferences preferences = ElabApplication.getElabSharedPreferences();
        // diasAuthToken must not be null. Both tokens go to preferences so they persist across
        // restarts; the access token also goes to ElabApplication for the running process.
        preferences.setSavedDiasToken(diasAuthToken.getAccessToken());
        preferences.setRefreshToken(diasAuthToken.getRefreshToken());
        ElabApplication.setAccessToken(diasAuthToken.getAccessToken());
        DiasTokenRepository.getDiasTokenRepository(ElabApplication.getInstance()).setDiasAuthToken(diasAuthToken);
    }

    public static String getDate(Date date) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe; Locale.US
        // keeps the output the same whatever the device language.
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    public static String getDateForMailSubject() {
        return new SimpleDateFormat(MAIL_SUBJECT_DATE_FORMAT, Locale.US).format(new Date());
    }

    public static int toSeconds(long millis) {
        // Truncates toward zero: 1999 ms gives 1.
        return (int) TimeUnit.MILLISECONDS.toSeconds(millis);
    }

    public static String getAPIStatus(int httpCode) {
        // Any 2xx code counts as Success: 204 gives Success, while 304 and 404 give Failure.
        return (httpCode >= 200 && httpCode < 300) ? "Success" : "Failure";
    }

    /**
     * Whole days between two dates in the given pattern; a missing date stands for now.
     */
    public static long getDaysDifference(String firstDate, String secondDate, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        try {
            // A null or empty date means the current time, so passing one date gives the days
            // between that date and now.
            Date first = TextUtils.isEmpty(firstDate) ? new Date() : format.parse(firstDate);
            Date second = TextUtils.isEmpty(secondDate) ? new Date() : format.parse(secondDate);
            // The absolute gap is floored to whole days, so dates 36 hours apart give 1 whichever
            // of the two is later.
            return TimeUnit.MILLISECONDS.toDays(Math.abs(second.getTime() - first.getTime()));
        } catch (ParseException e) {
            Log.e(TAG, "getDaysDifference: " + e.getMessage());
            // An unparseable date yields 0, the same result as two dates on the same day.
            return 0;
        }
    }

    public static ArrayList<String> getRecipients() {
        // Returns a new mutable list on each call, holding only the feedback recipient.
        ArrayList<String> recipients = new ArrayList<>();
        recipients.add(AppConstants.FEEDBACK_RECIPIENT);
        return recipients;
    }

    public static String getCommaSeperatedText(List<String> names) {
        if (names == null) {
            return "";
        }
        // For example, a list of a and b gives "a, b", and an empty list gives an empty string.
        return TextUtils.join(", ", names);
    }

    /**
     * A matrix file name is usable when it is a plain PDF file name.
     */
    public static boolean fileNameValidated(String fileName) {
        if (fileName == null) {
            return false;
        }
        String name = fileName.trim();
        // For example, " Report.PDF " passes after trimming; ".pdf" fails the length check;
        // "dir/a.pdf" fails on the slash.
        return name.length() > ".pdf".length()
                && name.toLowerCase(Locale.US).endsWith(".pdf")
                && !name.contains("/") && !name.contains("\\");
    }
}
