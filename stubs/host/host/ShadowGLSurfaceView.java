package host;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the GL device: no GL thread is started; queued events run at once, as the GL
 * thread would run them, and a surface size the host delivers reaches the renderer. A created
 * surface gives the renderer a new GL stand-in: it names itself for glGetString, hands out a new
 * texture id for each glGenTextures, keeps the texture bound to each target and logs every call.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
    private GLSurfaceView.Renderer renderer;
    /** The GL stand-in's texture ids: the last one handed out, and the one bound to each target. */
    public static int textures;
    public static final Map<Integer, Integer> bound = new HashMap<>();

    static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, method, args) -> {
        Object result = null;
        switch (method.getName()) {
            case "glGetString":
                int name = (Integer) args[0];
                result = name == GL10.GL_RENDERER ? "Robolectric GL stand-in" : name == GL10.GL_VERSION ? "OpenGL ES 2.0 stand-in"
                        : name == GL10.GL_VENDOR ? "host" : null;
                break;
            case "glGenTextures":
                for (int i = 0; i < (Integer) args[0]; i++) ((int[]) args[1])[(Integer) args[2] + i] = ++textures;
                break;
            case "glBindTexture":
                bound.put((Integer) args[0], (Integer) args[1]);
                break;
        }
        System.out.println("[gl] " + method.getName() + " " + Arrays.deepToString(args) + (result != null ? " -> " + result : ""));
        return result;
    });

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
        textures = 0;
        bound.clear();
        if (renderer != null) {
            renderer.onSurfaceCreated(GL, null);
        }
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
