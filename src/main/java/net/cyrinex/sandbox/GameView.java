/*
 * A GLSurfaceView that runs an OpenGL ES 2.0 renderer and also acts as the soft-keyboard target.
 * When the surface is created, it stores the GL in MainActivity and passes the renderer, version
 * and vendor strings to SystemInfoQuery. Size changes go to MainActivity.onResize, and drawing is
 * left empty. Keyboard edits change inputText at textIndex on the UI thread, and each edit queues
 * the whole buffer to GameLib.onTextProc on the GL thread.
 */
package net.cyrinex.sandbox;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.cyrinex.gusdk.SystemInfoQuery;

/**
 * The engine's GL surface. Its renderer hands the GL to MainActivity and SystemInfoQuery and
 * reports the surface size; as the keyboard target of MainActivity.InputMethod it passes typed
 * text to the engine.
 */
public class GameView extends GLSurfaceView {
    /**
     * The whole text typed so far. Every edit sends all of it, not just the change.
     */
    public String inputText = "";
    /**
     * Cursor within inputText. Edits clamp it to 0..length first, so a value out of range inserts
     * at one end instead of throwing.
     */
    public int textIndex = 0;

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must come before setRenderer for the ES 2.0 context to be requested.
        setEGLContextClientVersion(2);
        setRenderer(new Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                MainActivity.instance().gl = gl;
                SystemInfoQuery.setGLInfo(gl.glGetString(GL10.GL_RENDERER), gl.glGetString(GL10.GL_VERSION), gl.glGetString(GL10.GL_VENDOR));
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                MainActivity.instance().onResize(width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }
        });
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Returning true lets the input method framework treat this view as an editor, so the soft
        // keyboard can attach to it.
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
        // NO_EXTRACT_UI stops the keyboard from replacing the game with a full-screen edit field,
        // for example in landscape.
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        // With false for fullEditor, the base connection keeps no editable text of its own, so the
        // text lives only in inputText.
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                // Example: with inputText "abc" and textIndex 7, index clamps to 3 and the text is
                // appended.
                int index = Math.max(0, Math.min(textIndex, inputText.length()));
                return replace(index, index, text);
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                int index = Math.max(0, Math.min(textIndex, inputText.length()));
                // Example: "abcd" with the cursor at 3 and beforeLength 5 removes the range 0..3
                // and leaves "d". afterLength is ignored.
                return replace(Math.max(0, index - beforeLength), index, "");
            }

            /** Puts text in place of inputText's start to end, puts textIndex behind it and passes the text on. */
            private boolean replace(int start, int end, CharSequence text) {
                inputText = inputText.substring(0, start) + text + inputText.substring(end);
                textIndex = start + text.length();
                // Taken now so the GL-thread runnable sends this state, even if later keystrokes
                // change inputText before it runs.
                final String str = inputText;
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        GameLib.onTextProc(str, 0);
                    }
                });
                return true;
            }

            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Backspace key-downs edit the local buffer. Other keys and actions go to the
                    // default handling.
                    return deleteSurroundingText(1, 0);
                }
                return super.sendKeyEvent(event);
            }
        };
    }
}
