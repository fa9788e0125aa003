/*
 * Asserts that a() on an m built from a Bundle returns that same Bundle, and on one built from
 * null returns an empty Bundle.
 */
package com.google.android.gms.games.z;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MTest {
    @Test
    public void wrapsTheLaunchBundleOrAnEmptyOne() {
        Bundle launch = new Bundle();
        assertSame(launch, new m(launch).a());
        assertTrue(new m(null).a().isEmpty());
    }
}
