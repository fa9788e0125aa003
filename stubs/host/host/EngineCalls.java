package host;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Iterator;

import net.cyrinex.gusdk.GUCommon;
import net.cyrinex.sandbox.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * The engine's side of the script's calls (part of the start): one line is one call, made as the
 * game's script makes it through the engine.
 * <ul>
 * <li>{@code Module method} or {@code Module method {json}}: GUCommon.syncCallMethod;</li>
 * <li>{@code Class.method [json array]}: a static method of a class the engine calls, by simple
 * name;</li>
 * <li>{@code activity.method [json array]}: a method of the running MainActivity.</li>
 * <li>{@code service.Class ["action", {extras}]}: a host event, the system starts the app's service
 * Class (full name) with an intent of that action and extras.</li>
 * </ul>
 * An {extras} argument where a method takes an Intent is an intent with those extras (a nested
 * object is a Bundle).
 */
public class EngineCalls {
    static final String[] PACKAGES = {"net.cyrinex.gusdk.", "net.cyrinex.sandbox.", "com.fenvitix.api.tool."};

    /** Makes the call of one line and returns what it returns. */
    public static Object call(String line) throws Exception {
        line = line.trim();
        int space = line.indexOf(' ');
        String head = space < 0 ? line : line.substring(0, space);
        String rest = space < 0 ? "" : line.substring(space + 1).trim();
        int dot = head.indexOf('.');
        if (dot < 0) {
            int split = rest.indexOf(' ');
            String method = split < 0 ? rest : rest.substring(0, split);
            String json = split < 0 ? "" : rest.substring(split + 1).trim();
            return GUCommon.syncCallMethod(head, method, json.isEmpty() ? null : new JSONObject(json));
        }
        String owner = head.substring(0, dot);
        String name = head.substring(dot + 1);
        JSONArray args = rest.isEmpty() ? new JSONArray() : new JSONArray(rest);
        if (owner.equals("activity")) {
            return invoke(MainActivity.class, MainActivity.instance(), name, args);
        }
        if (owner.equals("service")) {
            Intent intent = new Intent(args.getString(0)).putExtras(bundle(args.getJSONObject(1)));
            Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().startCommand(0, 1).destroy();
            return null;
        }
        for (String pkg : PACKAGES) {
            try {
                return invoke(Class.forName(pkg + owner), null, name, args);
            } catch (ClassNotFoundException e) {
                // next package
            }
        }
        throw new ClassNotFoundException(owner);
    }

    static Object invoke(Class<?> type, Object target, String name, JSONArray args) throws Exception {
        for (Method method : type.getDeclaredMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.length()
                    || Modifier.isStatic(method.getModifiers()) != (target == null)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            try {
                for (int i = 0; i < types.length; i++) {
                    values[i] = convert(args.get(i), types[i]);
                }
            } catch (RuntimeException e) {
                continue;
            }
            method.setAccessible(true);
            return method.invoke(target, values);
        }
        throw new NoSuchMethodException(type.getSimpleName() + "." + name + " with " + args.length() + " arguments");
    }

    static Object convert(Object value, Class<?> type) throws Exception {
        if (value == JSONObject.NULL) return null;
        if (type == String.class) return String.valueOf(value);
        if (type == int.class || type == Integer.class) return ((Number) value).intValue();
        if (type == long.class || type == Long.class) return ((Number) value).longValue();
        if (type == float.class || type == Float.class) return ((Number) value).floatValue();
        if (type == double.class || type == Double.class) return ((Number) value).doubleValue();
        if (type == boolean.class || type == Boolean.class) return (Boolean) value;
        if (type == JSONObject.class) return value instanceof JSONObject ? value : new JSONObject(value.toString());
        if (type == Intent.class) return new Intent().putExtras(bundle((JSONObject) value));
        if (type == byte[].class) return value.toString().getBytes(StandardCharsets.UTF_8);
        if (type.isArray() && value instanceof JSONArray) {
            JSONArray items = (JSONArray) value;
            Object array = Array.newInstance(type.getComponentType(), items.length());
            for (int i = 0; i < items.length(); i++) {
                Array.set(array, i, convert(items.get(i), type.getComponentType()));
            }
            return array;
        }
        if (type.isInstance(value)) return value;
        throw new IllegalArgumentException(value + " is no " + type.getSimpleName());
    }

    static Bundle bundle(JSONObject json) throws Exception {
        Bundle bundle = new Bundle();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONObject) bundle.putBundle(key, bundle((JSONObject) value));
            else if (value instanceof Integer) bundle.putInt(key, (Integer) value);
            else if (value instanceof Boolean) bundle.putBoolean(key, (Boolean) value);
            else bundle.putString(key, String.valueOf(value));
        }
        return bundle;
    }

    /** What a call returned, as the start prints it. */
    public static String show(Object result) {
        if (result instanceof byte[]) return new String((byte[]) result, StandardCharsets.UTF_8);
        if (result != null && result.getClass().isArray()) {
            StringBuilder sb = new StringBuilder("[");
            for (int i = 0; i < Array.getLength(result); i++) {
                sb.append(i > 0 ? ", " : "").append(Array.get(result, i));
            }
            return sb.append(']').toString();
        }
        return String.valueOf(result);
    }

    /** Lets the main thread run what the call posted, and half a second pass on its clock. */
    public static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
