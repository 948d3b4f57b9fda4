/*
 * Holds the claim list passed to the constructor and returns that same list from its getter; it is
 * not copied, so later changes to the list show through.
 */
package com.emc.mobileapps.elabnavigator.user_details;

import java.util.List;

/**
 * The DIAS user claims response: JSON {"claims":[{"claimType":"...","claimValue":"..."}, ...]}.
 */
public class LoggedInUserModel {

    private final List<LoggedInUserClaim> loggedInUserClaimList;

    public LoggedInUserModel(List<LoggedInUserClaim> loggedInUserClaimList) {
        this.loggedInUserClaimList = loggedInUserClaimList;
    }

    public List<LoggedInUserClaim> getLoggedInUserClaimList() {
        return loggedInUserClaimList;
    }
}
