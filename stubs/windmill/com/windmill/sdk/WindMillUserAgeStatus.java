// Stand-in for the WindMill SDK age-restriction status (only the value the app uses).
package com.windmill.sdk;

public enum WindMillUserAgeStatus {
    WindAgeRestrictedStatusNO
}
