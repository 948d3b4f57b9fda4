/*
 * Immutable pair of claim type and claim value, set once in the constructor and read through the
 * two getters; one entry of a LoggedInUserModel's list.
 */
package com.emc.mobileapps.elabnavigator.user_details;

/**
 * One DIAS user claim: JSON {"claimType":"...","claimValue":"..."}.
 */
public class LoggedInUserClaim {

    private final String claimType;
    private final String claimValue;

    public LoggedInUserClaim(String claimType, String claimValue) {
        this.claimType = claimType;
        this.claimValue = claimValue;
    }

    public String getClaimType() {
        return claimType;
    }

    public String getClaimValue() {
        return claimValue;
    }
}
