// Stand-in for com.google.android.gms.internal.amd, the return type of mediation.l: play-services-ads
// 8.4.0 does not ship this name.
package com.google.android.gms.internal;

public class amd {
}
