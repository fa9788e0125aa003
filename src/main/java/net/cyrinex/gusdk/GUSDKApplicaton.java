/*
 * The four static Method fields are filled by init during onCreate and read by the callCustom
 * helpers, each of which does nothing while its field is null. The application registers itself
 * with GUCommon in both attachBaseContext and onCreate. onCreate resolves the hooks before calling
 * GUCommon.onAppCreate and then App.onCreate. Exceptions from hooks are printed, not rethrown. A
 * configuration change delivered before onCreate finds no hooks yet.
 */
package net.cyrinex.gusdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Application that forwards lifecycle events to GUCommon and to optional static hooks on
 * net.cyrinex.gusdk.App, which are looked up by reflection.
 */
public class GUSDKApplicaton extends Application{
    /**
     * Null until init finds the matching public static method on App.
     */
    static Method customOnConfigurationChanged;
    static Method customOnCreate;
    static Method customOnLowMemory;
    static Method customOnTrimMemory;

    public static void callCustomOnConfigurationChanged(Application app, Configuration newConfig)
    {
        if (customOnConfigurationChanged != null)
        {
            try
            {
                // The receiver is null because the hook is static. An exception thrown inside the
                // hook arrives wrapped in InvocationTargetException and is only printed; the other
                // helpers behave the same way.
                customOnConfigurationChanged.invoke(null, app, newConfig);
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }
        }
    }

    public static void callCustomOnCreate(Application app)
    {
        if (customOnCreate != null)
        {
            try
            {
                customOnCreate.invoke(null, app);
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }
        }
    }

    public static void callCustomOnLowMemory(Application app)
    {
        if (customOnLowMemory != null)
        {
            try
            {
                customOnLowMemory.invoke(null, app);
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }
        }
    }

    public static void callCustomOnTrimMemory(Application app, int level)
    {
        if (customOnTrimMemory != null)
        {
            try
            {
                customOnTrimMemory.invoke(null, app, level);
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }
        }
    }

    // Looks up the optional static hooks of net.cyrinex.gusdk.App; missing ones stay null.
    public static void init()
    {
        try
        {
            Class<?> appClass = Class.forName("net.cyrinex.gusdk.App");
            try
            {
                customOnConfigurationChanged = appClass.getMethod("onConfigurationChanged", Application.class, Configuration.class);
            }
            catch (NoSuchMethodException _e)
            {

            }

            try
            {
                customOnLowMemory = appClass.getMethod("onLowMemory", Application.class);
            }
            catch (NoSuchMethodException _e)
            {

            }

            try
            {
                customOnTrimMemory = appClass.getMethod("onTrimMemory", Application.class, int.class);
            }
            catch (NoSuchMethodException _e)
            {

            }

            // onCreate is looked up last and outside its own try, so if it is missing the outer
            // catch handles it. The three hooks already resolved by then stay set.
            customOnCreate = appClass.getMethod("onCreate", Application.class);
        } catch (ClassNotFoundException _e) {
        } catch (NoSuchMethodException _e)
        {

        }
    }

    @Override
    public void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // Registered here as well as in onCreate, so GUCommon holds the application before
        // onAppAttachBaseContext runs, which happens earlier than onCreate.
        GUCommon.setApplication(this);
        GUCommon.onAppAttachBaseContext(base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        GUCommon.onAppConfigurationChanged(newConfig);
        callCustomOnConfigurationChanged(this, newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        GUCommon.setApplication(this);
        // Hooks must be resolved before callCustomOnCreate below; otherwise it finds the field
        // null and skips App.onCreate.
        init();
        GUCommon.onAppCreate();
        callCustomOnCreate(this);
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        // Only the App hook is called here; GUCommon gets no memory notice, and the same holds for
        // onTrimMemory.
        callCustomOnLowMemory(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // There is no App hook for termination, so only GUCommon is told.
        GUCommon.onAppTerminate();
    }

    @Override
    public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        callCustomOnTrimMemory(this, level);
    }
}
