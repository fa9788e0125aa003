/*
 * Each method loads android.os.SystemProperties through GUCommon._mainActivity's class loader,
 * looks up the method with the matching signature and invokes it. Every failure except
 * IllegalArgumentException is swallowed. The getters then return their default, or "" for
 * get(key), and set gives no sign that it failed. A null main activity also ends in the fallback,
 * because the resulting NullPointerException is caught.
 */
package net.cyrinex.gusdk;

import java.lang.reflect.Method;

// Reaches the hidden android.os.SystemProperties class through reflection.
public class SystemProperties
{
    public static String get(String key) throws IllegalArgumentException
    {
        String ret = "";
        try
        {
            // The class and method are looked up again on every call; nothing is cached.
            Class<?> SystemProperties = GUCommon._mainActivity.getClassLoader().loadClass("android.os.SystemProperties");

            Method get = SystemProperties.getMethod("get", new Class[] { String.class });

            Object[] params = new Object[1];
            // new String(key) throws NullPointerException for a null key, and the generic catch
            // turns that into the empty result.
            params[0] = new String(key);

            // Passing the Class object as receiver has no effect, because invoke ignores the
            // receiver for static methods.
            ret = (String) get.invoke(SystemProperties, params);
        } catch (IllegalArgumentException iAE) {
            // IllegalArgumentException from invoke, such as an argument type mismatch, is passed
            // to the caller, unlike every other failure.
            throw iAE;
        } catch (Exception e) {
            ret = "";
        }
        return ret;
    }

    public static String get(String key, String def) throws IllegalArgumentException {
        String ret = def;
        try {
            Class<?> SystemProperties = GUCommon._mainActivity.getClassLoader().loadClass("android.os.SystemProperties");

            Method get = SystemProperties.getMethod("get", new Class[] { String.class, String.class });

            Object[] params = new Object[2];
            params[0] = new String(key);
            // A null def throws here and the caught exception leaves ret as def, so the caller
            // gets null back.
            params[1] = new String(def);

            ret = (String) get.invoke(SystemProperties, params);
        } catch (IllegalArgumentException IAE) {
            throw IAE;
        } catch (Exception e) {
        }
        return ret;
    }

    public static Integer getInt(String key, int def) throws IllegalArgumentException
    {
        Integer ret = def;
        try
        {
            Class<?> SystemProperties = GUCommon._mainActivity.getClassLoader().loadClass("android.os.SystemProperties");

            Method get = SystemProperties.getMethod("getInt", new Class[] { String.class, int.class });

            Object[] params = new Object[2];
            params[0] = new String(key);
            // The boxed value matches the primitive int parameter because invoke unboxes it. If
            // any step fails, the caller's def is returned.
            params[1] = new Integer(def);

            ret = (Integer) get.invoke(SystemProperties, params);
        } catch (IllegalArgumentException IAE) {
            throw IAE;
        } catch (Exception e) {
        }
        return ret;
    }

    public static Long getLong(String key, long def) throws IllegalArgumentException
    {
        Long ret = def;
        try
        {
            Class<?> SystemProperties = GUCommon._mainActivity.getClassLoader().loadClass("android.os.SystemProperties");

            Method get = SystemProperties.getMethod("getLong", new Class[] { String.class, long.class });

            Object[] params = new Object[2];
            params[0] = new String(key);
            params[1] = new Long(def);

            ret = (Long) get.invoke(SystemProperties, params);
        } catch (IllegalArgumentException IAE) {
            throw IAE;
        } catch (Exception e) {
        }
        return ret;
    }

    public static Boolean getBoolean(String key, boolean def) throws IllegalArgumentException
    {
        Boolean ret = def;
        try
        {
            Class<?> SystemProperties = GUCommon._mainActivity.getClassLoader().loadClass("android.os.SystemProperties");

            Method get = SystemProperties.getMethod("getBoolean", new Class[] { String.class, boolean.class });

            Object[] params = new Object[2];
            params[0] = new String(key);
            params[1] = new Boolean(def);

            ret = (Boolean) get.invoke(SystemProperties, params);
        } catch (IllegalArgumentException IAE) {
            throw IAE;
        } catch (Exception e) {
        }
        return ret;
    }


    public static void set(String key, String val) throws IllegalArgumentException
    {
        try
        {
            Class<?> SystemProperties = GUCommon._mainActivity.getClassLoader().loadClass("android.os.SystemProperties");
            Method set = SystemProperties.getMethod("set", new Class[] { String.class, String.class });

            Object[]    params = new Object[2];

            params[0] = new String(key);
            params[1] = new String(val);
            // A failure inside the invoked method arrives as InvocationTargetException, and the
            // catch below discards it.
            set.invoke(SystemProperties, params);
        } catch (IllegalArgumentException IAE) {
            throw IAE;
        }
        catch (Exception e) {
        }
    }

}
