/*
 * Mutable holder of the signed-in user's fields, each starting as null until its setter runs. A
 * value that never arrives stays null, so a caller reading it through a getter must allow for
 * that. No value is checked or normalized when it is set.
 */
package com.emc.mobileapps.elabnavigator.user_details;

/**
 * The signed-in user, filled from the DIAS claims.
 */
public class UserInfo {

    private String ntId;
    private String firstName;
    private String lastName;
    private String emailId;
    private String batchId;

    public String getNtId() {
        return ntId;
    }

    public void setNtId(String ntId) {
        this.ntId = ntId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }
}
