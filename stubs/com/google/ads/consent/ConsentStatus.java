/*
 * Stand-in for Google's ad-consent SDK: the user's answer about ad personalization.
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
