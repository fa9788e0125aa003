/*
 * Wraps the caller's Bundle itself, not a copy, and uses an empty Bundle for null so a() never
 * returns null.
 */
package com.google.android.gms.games.z;

import android.os.Bundle;

import androidx.annotation.Nullable;

public final class m
{
  private final Bundle a;
  
  public m(@Nullable Bundle bundle)
  {
    if (bundle == null) {
      bundle = new Bundle();
    }
    a = bundle;
  }
  
  public final Bundle a()
  {
    return a;
  }
}
