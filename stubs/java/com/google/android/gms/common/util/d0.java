// Stand-in for Play services' obfuscated annotation com.google.android.gms.common.util.d0, put on
// com.google.android.gms.games.z.i_2.
package com.google.android.gms.common.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface d0 {
}
