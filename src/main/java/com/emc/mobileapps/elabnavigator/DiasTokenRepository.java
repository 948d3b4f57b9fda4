/*
 * Talks to the sign-in server over the shared OkHttp client. It trades a web-login session hash
 * for a token pair, reads the signed-in user's claims, renews the access token and logs out. Each
 * network method returns a new LiveData at once, and the OkHttp callback later posts either the
 * parsed value or a failure value to it. The current token pair lives in mDiasAuthToken, set by
 * the caller or by a renewal, with the saved preferences as the fallback. One instance is shared
 * per Application through getDiasTokenRepository.
 */
package com.emc.mobileapps.elabnavigator;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.emc.mobileapps.elabnavigator.net.OkHttpNet;
import com.emc.mobileapps.elabnavigator.user_details.LoggedInUserClaim;
import com.emc.mobileapps.elabnavigator.user_details.LoggedInUserModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DIAS calls: session hash to token, user claims, token renewal and logout. Results are posted to LiveData.
 */
public class DiasTokenRepository {

    private static final String TAG = DiasTokenRepository.class.getSimpleName();
    /**
     * The media type of the JSON bodies sent by the token and renew posts.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * The shared instance. It is replaced whenever a different Application object asks for it.
     */
    private static DiasTokenRepository diasTokenRepository;

    private final Application mApplication;
    private final ElabSharedPreferences mPreferences;
    /**
     * Set by setDiasAuthToken or by a successful renewal, and cleared by logout. When it is null,
     * the claims call uses the saved access token.
     */
    private DiasAuthToken mDiasAuthToken;

    private DiasTokenRepository(Application application) {
        mApplication = application;
        mPreferences = new ElabSharedPreferences(application);
    }

    // one repository per application instance
    public static synchronized DiasTokenRepository getDiasTokenRepository(Application application) {
        // The identity comparison rebuilds the repository for a new Application object, so the
        // preferences and token never belong to an old one. synchronized keeps two threads from
        // creating two instances.
        if (diasTokenRepository == null || diasTokenRepository.mApplication != application) {
            diasTokenRepository = new DiasTokenRepository(application);
        }
        return diasTokenRepository;
    }

    /**
     * The token stored at sign-in (or after the last renewal); null when there is none.
     */
    public LiveData<DiasAuthToken> getDiasToken() {
        // A new LiveData is filled synchronously on each call, so observers get the saved value at
        // once. setValue must be called on the main thread.
        MutableLiveData<DiasAuthToken> storedToken = new MutableLiveData<>();
        // An empty or missing saved access token means no token, whatever refresh token is saved.
        if (TextUtils.isEmpty(mPreferences.getSavedDiasToken())) {
            storedToken.setValue(null);
        } else {
            storedToken.setValue(new DiasAuthToken(mPreferences.getSavedDiasToken(), mPreferences.getRefreshToken()));
        }
        return storedToken;
    }

    public void setDiasAuthToken(DiasAuthToken diasAuthToken) {
        mDiasAuthToken = diasAuthToken;
    }

    /**
     * Exchanges the session hash of the web login for a token pair; posts null on failure.
     */
    public LiveData<DiasAuthToken> fetchDiasToken(String sessionHash) {
        final MutableLiveData<DiasAuthToken> result = new MutableLiveData<>();
        JSONObject body = new JSONObject();
        try {
            // A JSONException here is only logged, and the request is still sent with the body as
            // built.
            body.put("sessionHash", sessionHash);
        } catch (JSONException e) {
            Log.e(TAG, "fetchDiasToken: " + e.getMessage());
        }
        Request request = new Request.Builder()
                .url(AppConstants.DIAS_TOKEN_URL)
                .post(RequestBody.create(body.toString(), JSON))
                .build();
        // On a 2xx reply, optString gives "" for a missing field, so a reply without tokens yields
        // a token of empty strings rather than null. Any failure posts null.
        enqueue(request, json -> new DiasAuthToken(json.optString("access_token"), json.optString("refresh_token")),
                null, result);
        return result;
    }

    /**
     * Loads the signed-in user's claims from baseUrl + "userclaims"; posts null on failure.
     */
    public LiveData<LoggedInUserModel> fetchLoggedInUserDetail(String baseUrl) {
        final MutableLiveData<LoggedInUserModel> result = new MutableLiveData<>();
        // The in-memory token wins over the saved one, so a token renewed during this session is
        // used for the claims call.
        String accessToken = mDiasAuthToken != null ? mDiasAuthToken.getAccessToken()
                : mPreferences.getSavedDiasToken();
        // The path is appended directly, so baseUrl must end with "/". For example, "api/" becomes
        // "api/userclaims".
        Request request = new Request.Builder()
                .url(baseUrl + AppConstants.DIAS_USER_CLAIMS)
                .header("Authorization", "Bearer " + accessToken)
                .get()
                .build();
        enqueue(request, json -> {
            List<LoggedInUserClaim> claims = new ArrayList<>();
            JSONArray claimArray = json.optJSONArray("claims");
            if (claimArray != null) {
                for (int i = 0; i < claimArray.length(); i++) {
                    JSONObject claim = claimArray.optJSONObject(i);
                    // A non-object entry is kept as a null claim, so positions match the JSON
                    // array. A missing claimType or claimValue becomes null through the null
                    // fallback.
                    claims.add(claim == null ? null
                            : new LoggedInUserClaim(claim.optString("claimType", null), claim.optString("claimValue", null)));
                }
            }
            return new LoggedInUserModel(claims);
        }, null, result);
        return result;
    }

    /**
     * Renews the access token with the refresh token; posts the new access token, or "" on failure.
     */
    public LiveData<String> renewDiasToken(DiasAuthToken diasAuthToken) {
        final MutableLiveData<String> result = new MutableLiveData<>();
        String refreshToken = diasAuthToken != null ? diasAuthToken.getRefreshToken() : null;
        // Without a refresh token no call is made, and "" is set at once. That is the same value a
        // failed renewal posts later.
        if (TextUtils.isEmpty(refreshToken)) {
            result.setValue("");
            return result;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("refresh_token", refreshToken);
        } catch (JSONException e) {
            Log.e(TAG, "renewDiasToken: " + e.getMessage());
        }
        Request request = new Request.Builder()
                .url(AppConstants.DIAS_RENEW_URL)
                .post(RequestBody.create(body.toString(), JSON))
                .build();
        // The parser runs on OkHttp's callback thread and updates the stored state there before
        // the value is posted. "" is the failure value, and a 2xx reply without access_token also
        // yields "".
        enqueue(request, json -> {
            String accessToken = json.optString("access_token");
            String newRefreshToken = json.optString("refresh_token");
            // When the reply has no refresh token, the old one stays in use and the saved one is
            // not overwritten.
            if (!TextUtils.isEmpty(newRefreshToken)) {
                mPreferences.setRefreshToken(newRefreshToken);
            }
            // Only the refresh token is saved. The new access token is kept in memory and reaches
            // the caller through the posted value.
            mDiasAuthToken = new DiasAuthToken(accessToken,
                    TextUtils.isEmpty(newRefreshToken) ? refreshToken : newRefreshToken);
            return accessToken;
        }, "", result);
        return result;
    }

    /**
     * Revokes the access token (and its refresh token) at DIAS; the outcome is only logged.
     */
    public void logoutDiasUser(String accessToken) {
        // The in-memory pair is cleared before the empty check, so logout forgets it even when no
        // server call is made.
        mDiasAuthToken = null;
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }
        // OkHttp requires a body for POST, so an empty body with no media type is sent.
        Request request = new Request.Builder()
                .url(AppConstants.DIAS_LOGOUT_URL)
                .header("Authorization", "Bearer " + accessToken)
                .post(RequestBody.create(new byte[0], null))
                .build();
        OkHttpNet.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e(TAG, "DIAS logout call failed: " + e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                Log.d(TAG, "DIAS logout: " + response.code());
                // The body is never read, so the response is closed to release its connection.
                response.close();
            }
        });
    }

    // Reads the JSON body of a 2xx DIAS response into the value a call posts
    private interface JsonParser<T> {
        T parse(JSONObject json) throws JSONException;
    }

    // Runs the call and posts what the parser reads, or failValue on a network failure, a non-2xx code or bad JSON
    private static <T> void enqueue(final Request request, final JsonParser<T> parser, final T failValue,
                                    final MutableLiveData<T> result) {
        OkHttpNet.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e(TAG, "DIAS call " + request.url().encodedPath() + " failed: " + e.getMessage());
                // postValue is used because OkHttp runs callbacks on its own threads. LiveData
                // then delivers the value on the main thread.
                result.postValue(failValue);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    JSONObject json = readJson(response);
                    // parser.parse runs inside the try, so a JSONException or any runtime error it
                    // throws also posts failValue.
                    result.postValue(json == null ? failValue : parser.parse(json));
                } catch (Exception e) {
                    Log.e(TAG, "DIAS response " + request.url().encodedPath() + ": " + e.getMessage());
                    result.postValue(failValue);
                }
            }
        });
    }

    // The JSON body of a 2xx response, or null
    private static JSONObject readJson(Response response) throws IOException, JSONException {
        // try-with-resources closes the body on every path, including the early null return.
        try (ResponseBody body = response.body()) {
            // isSuccessful covers codes 200 to 299. Anything else returns null, which enqueue
            // turns into failValue.
            if (!response.isSuccessful() || body == null) {
                Log.d(TAG, "DIAS response code: " + response.code());
                return null;
            }
            // string() reads the whole body into memory. Text that is not a JSON object throws
            // JSONException to the caller's catch.
            return new JSONObject(body.string());
        }
    }
}
