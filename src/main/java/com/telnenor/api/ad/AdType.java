/*
 * Names the ad network to use; RANDOM lets AdHelper alternate between the other two.
 */
package com.telnenor.api.ad;

public enum AdType {
    ADMOB,
    FACEBOOK,
    RANDOM
}
