// Stand-in for Play services' obfuscated annotation com.google.android.gms.common.annotation.a,
// put on com.google.android.gms.games.z.k_2.
package com.google.android.gms.common.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface a {
}
