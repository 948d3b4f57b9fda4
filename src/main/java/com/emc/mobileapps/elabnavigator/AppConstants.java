package com.emc.mobileapps.elabnavigator;

/**
 * App wide constants: DIAS (sign-in) endpoints, monitoring ids and feedback recipients.
 */
public class AppConstants {

    // Employees sign in through DIAS (the web login in DiasLoginActivity)
    public static final boolean IS_EMPLOYEE_DIAS_LOGIN = true;

    // DIAS OAuth endpoints
    public static final String DIAS_TOKEN_URL = "https://identity.example/api/oauth/token";
    /**
     * Takes the refresh token in a JSON body; see DiasTokenRepository.renewDiasToken.
     */
    public static final String DIAS_RENEW_URL = "https://identity.example/api/oauth/renew";
    /**
     * Called with the access token as a Bearer header.
     */
    public static final String DIAS_LOGOUT_URL = "https://identity.example/api/oauth/logout";
    /**
     * Appended as is to a base URL, which therefore must end with a slash.
     */
    public static final String DIAS_USER_CLAIMS = "userclaims";

    // E-Lab Navigator REST API
    public static final String API_KEY = "YOUR_API_KEY";
    public static final String API_BASE_URL = "https://api-gateway.example/PROD/elab-navigator/v1";

    // Crittercism (Apteligent) monitoring
    public static final String CRITTERCISM_APP_ID = "YOUR_CRITTERCISM_APP_ID";

    // Feedback goes to the Enterprise Mobility team
    public static final String FEEDBACK_RECIPIENT = "support-team@company.example";
}
