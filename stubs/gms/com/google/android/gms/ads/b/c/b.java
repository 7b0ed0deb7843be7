// Stand-in for com.google.android.gms.ads.b.c.b, a field type of mediation.k: play-services-ads
// 8.4.0 does not ship this name.
package com.google.android.gms.ads.b.c;

public class b {
}
