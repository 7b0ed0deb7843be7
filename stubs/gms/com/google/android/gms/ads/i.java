// Stand-in for com.google.android.gms.ads.i, a field type of mediation.k: play-services-ads 8.4.0
// does not ship this name.
package com.google.android.gms.ads;

public class i {
}
