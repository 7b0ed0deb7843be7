// Stand-in for com.google.android.gms.internal.ak, the annotation on mediation.k: play-services-ads
// 8.4.0 does not ship this name.
package com.google.android.gms.internal;

public @interface ak {
}
