/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), an ad service this project
 * does not rebuild. NOT the real SDK: a plain stand-in written from the project's callers, with only
 * the members they use. It serves no ads: every load reports "no fill" on the main thread, so the
 * code's no-ad paths run. The state after initialising: the stand-in has no ad networks to report on.
 */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
