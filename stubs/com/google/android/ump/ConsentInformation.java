// Stand-in for Google UMP consent (not served here): consent is not required, so privacy options are
// never required either.
package com.google.android.ump;

public class ConsentInformation {

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }

    public enum PrivacyOptionsRequirementStatus {
        NOT_REQUIRED, REQUIRED, UNKNOWN
    }
}
