package host;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the GL device: no GL thread is started; queued events run at once, as the GL
 * thread would run them, and a surface size the host delivers reaches the renderer. No GL context
 * exists, so the renderer's onSurfaceCreated is never called.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
    private GLSurfaceView.Renderer renderer;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    @Implementation
    protected void setEGLContextClientVersion(int version) {
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        r.run();
    }

    @Implementation
    protected void surfaceCreated(SurfaceHolder holder) {
    }

    @Implementation
    protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (renderer != null) {
            renderer.onSurfaceChanged(null, w, h);
        }
    }

    @Implementation
    protected void surfaceDestroyed(SurfaceHolder holder) {
    }
}
