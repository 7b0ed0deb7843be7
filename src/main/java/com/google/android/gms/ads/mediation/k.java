/*
 * Holds a mutable set of public fields (strings, images, a Double, an object, two flags) plus a
 * Bundle, with a do-nothing View hook.
 */
package com.google.android.gms.ads.mediation;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.internal.ak;

import java.util.List;

@ak
public class k {
    public String a;
    public List<NativeAd.Image> b;
    public String c;
    public NativeAd.Image d;
    public String e;
    public String f;
    public Double g;
    public String h;
    public String i;
    public com.google.android.gms.ads.i j;
    public Object k;
    public boolean m_2;
    public boolean n;
    public Bundle l;

    public k() {
        // Created here so l is non-null after construction, though the public field can still be
        // reassigned.
        this.l = new Bundle();
    }

    public void a(View view) {
    }
}
