/*
 * Holds a mutable pair: an access token and the refresh token used to renew it. Either value can
 * be replaced in place through its setter, and nothing stops either from being null.
 */
package com.emc.mobileapps.elabnavigator;

/**
 * DIAS OAuth token pair: JSON "access_token" and "refresh_token".
 */
public class DiasAuthToken {

    private String accessToken;
    private String refreshToken;

    public DiasAuthToken(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
