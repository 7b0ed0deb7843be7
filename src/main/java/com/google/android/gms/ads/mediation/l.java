/*
 * Declares one method through which an implementer supplies an amd instance.
 */
package com.google.android.gms.ads.mediation;

import com.google.android.gms.internal.amd;

public interface l {
    amd getVideoController();
}
