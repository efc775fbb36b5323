/*
 * Stand-in for the AdMob mediation adapter of the Google Mobile Ads SDK: only the key under which
 * a request carries its network extras (such as npa).
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
