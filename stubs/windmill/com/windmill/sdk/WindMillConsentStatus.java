// Stand-in for the WindMill SDK GDPR consent status (only the values the app uses).
package com.windmill.sdk;

public enum WindMillConsentStatus {
    UNKNOWN, ACCEPT
}
