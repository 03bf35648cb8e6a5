/*
 * Gives subclasses access to Unity without a compile-time dependency on it, by locating
 * UnityPlayer through reflection when constructed. getActivity reads and caches Unity's current
 * Activity, and UnitySendMessage forwards an event name and string payload to the object named
 * MANAGER_NAME. A main-thread runner and a map-to-JSON helper complete the shared services.
 */
package com.norrerio.googleiab;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

public class GoogleIABBase {
    protected static final String TAG = "Unity-GoogleIAB";

    /**
     * Static and shared by all instances; GoogleIAB.init sets it, and it is the first argument of
     * every UnitySendMessage, so messages sent before init carry the empty name.
     */
    protected static String MANAGER_NAME = "";

    private Activity _activity;
    private Class<?> _unityPlayerClass;
    private Field _unityPlayerActivityField;
    private Method _unitySendMessageMethod;
    private Handler mainThreadHandler;

    public GoogleIABBase()
    {
        try
        {
            // Created before the Unity lookups, so runOnMainThread works even when those lookups
            // throw.
            mainThreadHandler = new Handler(Looper.getMainLooper());
            // Resolved by reflection, so there is no compile-time dependency on UnityPlayer. If
            // any lookup fails, the later fields stay null. UnitySendMessage() then shows a Toast
            // instead of sending, or drops the message when getActivity() returns null.
            _unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            _unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
            _unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);

        }
        catch (ClassNotFoundException e)
        {
            Log.i(TAG, "could not find UnityPlayer class: " + e.getMessage());
        }
        catch (NoSuchFieldException e)
        {
            Log.i(TAG, "could not find currentActivity field: " + e.getMessage());
        }
        catch (final Exception e)
        {
            Log.i(TAG, "unkown exception occurred locating getActivity(): " + e.getMessage());
        }

    }

    /**
     * Reads UnityPlayer.currentActivity and caches it; a null read is not cached, so the next call
     * tries again. Once cached, the same Activity is returned even if Unity later changes
     * currentActivity. Returns null when the field was never found.
     */
    protected Activity getActivity() {
        if (_activity == null && _unityPlayerActivityField != null) {
            try {
                final Activity currentActivity = (Activity) _unityPlayerActivityField.get(_unityPlayerClass);
                if (currentActivity == null) {
                    Log.e(TAG, "Something has gone terribly wrong. The Unity Activity does not exist. This could be due to a low memory situation");
                }
                _activity = currentActivity;
            }
            catch (final Exception e)
            {
                Log.i(TAG, "error getting currentActivity: " + e.getMessage());
            }
        }

        return _activity;
    }

    /**
     * Invokes the static UnityPlayer.UnitySendMessage with MANAGER_NAME first, gameObjectName, an
     * event name such as ProductUpdate, second, and the payload third; a null payload is sent as
     * "". Invocation failures are logged, and the message is lost.
     */
    protected void UnitySendMessage(String gameObjectName, String str)
    {
        if (str == null) {
            str = "";
        }

        if (_unitySendMessageMethod != null)
        {
            try
            {
                _unitySendMessageMethod.invoke(null, MANAGER_NAME, gameObjectName, str);
            }
            catch (IllegalArgumentException e)
            {
                Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
            }
            catch (IllegalAccessException e)
            {
                Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
            }
            catch (InvocationTargetException e)
            {
                Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
            }
        }
        else if (getActivity() != null)
        {
            Toast.makeText(getActivity(), "UnitySendMessage:\n" + gameObjectName + "\n" + str, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts r to the main looper. It falls back to the cached Activity only when the handler was
     * not created, and drops r when neither exists.
     */
    public void runOnMainThread(Runnable r)
    {
        if (mainThreadHandler != null)
        {
            mainThreadHandler.post(r);
        }
        else if (_activity != null)
        {
            _activity.runOnUiThread(r);
        }
    }

    /**
     * Returns "{}" when conversion fails, so callers always get a JSON object string.
     */
    protected String jsonize(HashMap<String, Object> map)
    {
        String payload = "{}";
        try
        {
            final JSONObject jsonMap = new JSONObject(map);
            payload = jsonMap.toString();
        }
        catch (Exception e)
        {
            Log.i(TAG, "Error creating JSON" + e.getMessage());
        }
        return payload;
    }


}
