/*
 * Declares a read-only contract for one record: getters for ints, longs, non-null strings and a
 * boolean, with no setters, and the interface as its own type argument to j_2.
 */
package com.google.android.gms.games.z;

import androidx.annotation.NonNull;

import com.google.android.gms.common.util.d0;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@d0
public interface i_2 extends com.google.android.gms.common.data.j_2<i_2> {
  public static final int Y = 0;
  
  public static final int Z = 3;
  
  public static final int a0 = 0;
  
  public static final int b0 = 1;
  
  public static final int c0 = 2;
  
  public static final int d0 = 3;
  
  /**
   * These three constants share -1, outside the 0 to 3 values above.
   */
  public static final int e0 = -1;
  
  public static final int f0 = -1;
  
  public static final int g0 = -1;
  
  int A1();
  
  long K1();
  
  @NonNull
  String M1();
  
  long N0();
  
  int d2();
  
  @NonNull
  String s();
  
  long s1();
  
  @NonNull
  String s2();
  
  boolean x();
  
  @NonNull
  String zza();
  
  @NonNull
  String zzb();
  
  @NonNull
  String zzc();
  
  /**
   * Source retention drops both annotations at compile time, so reflection cannot see them.
   */
  @Retention(RetentionPolicy.SOURCE)
  public static @interface b {}
  
  @Retention(RetentionPolicy.SOURCE)
  public static @interface a {}
}
