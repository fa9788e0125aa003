package host;

import net.cyrinex.sandbox.MainActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the engine's side of MainActivity.regEnv: the engine keeps the activity as its
 * environment; here the call is recorded and printed.
 */
@Implements(MainActivity.class)
public class ShadowMainActivity extends ShadowActivity {
    @Implementation
    protected void regEnv() {
        ShadowGameLib.record("regEnv");
    }
}
