// Stand-in for Play services' obfuscated data type com.google.android.gms.common.data.j_2, which
// com.google.android.gms.games.z.i_2 extends with itself as the type argument.
package com.google.android.gms.common.data;

public interface j_2<T> {
}
