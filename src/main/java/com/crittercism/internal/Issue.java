/*
 * Turns each issue constant into a log message: "issue " plus a fixed dashed code prefix plus the
 * constant's ordinal, so reordering the constants changes the codes.
 */
package com.crittercism.internal;

public enum Issue {
  StrictModeDeviceId,
  StrictModeSessionId,
  NoTLSContext,
  TLSContextInit,
  NegativeLifecycleUserflowTime;

  private static String codePrefix = "6.1.1+c46c121".replace(".", "-") + "-";

  private String getCode() {
    return Issue.codePrefix + Integer.toString(this.ordinal());
  }

  public String getMessage() {
    return "issue " + this.getCode();
  }

}
