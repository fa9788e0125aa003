/*
 * Declares an empty, deprecated marker interface with no members.
 */
package com.google.android.gms.games.z;

@Deprecated
@com.google.android.gms.common.annotation.a
public abstract interface k_2 {}
