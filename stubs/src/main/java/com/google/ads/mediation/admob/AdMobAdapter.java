/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which is not served here in the
 * version the app is written against. No ad service is reached: every load answers "no fill".
 */
package com.google.ads.mediation.admob;

/** The key under which AdRequest carries the AdMob network extras. */
public final class AdMobAdapter {
}
