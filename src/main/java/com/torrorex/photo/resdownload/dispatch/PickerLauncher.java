/*
 * Loads a class by name through the activity's class loader and calls one of its methods by
 * reflection, passing the activity and an int. It first tries an exact lookup of openPicker, then
 * scans for any two-parameter method typed Activity and int. Failures are only logged, so the
 * caller gets no sign that nothing ran.
 */
package com.torrorex.photo.resdownload.dispatch;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PickerLauncher {
    public static void launchPicker(Activity activity, int type) {
        try {
            Class<?> classType = activity.getClassLoader().loadClass("com.torrorex.filter.reflexpolicy.PickerReflex");
            Object[] parameters = new Object[]{activity, type};
            // getClass yields the activity's concrete subclass and Integer for the boxed int, so
            // the exact lookup succeeds only for a method declared with exactly those types.
            Class[] types = new Class[parameters.length];
            for (int i = 0, len = parameters.length; i < len; i++) {
                types[i] = parameters[i].getClass();
            }
            Method method = null;
            try {
                method = classType.getDeclaredMethod("openPicker", types);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                // Fall back to any declared method taking (Activity, int)
                Method[] methods = classType.getDeclaredMethods();
                for (Method m : methods) {
                    Class[] paramList = m.getParameterTypes();
                    if (paramList.length != 2) {
                        continue;
                    }
                    Class first = paramList[0];
                    Class second = paramList[1];
                    // Matching is by simple name, so a parameter typed as an Activity subclass or
                    // as Integer does not qualify; the first hit in getDeclaredMethods order wins,
                    // and Java leaves that order unspecified.
                    if ("Activity".equals(first.getSimpleName()) && "int".equals(second.getSimpleName())) {
                        method = m;
                        break;
                    }
                }
            }
            if (method != null) {
                method.invoke(method, parameters);
            }
        } catch (ClassNotFoundException e2) {
            Log.e("123", "ClassNotFoundException");
            e2.printStackTrace();
        } catch (IllegalAccessException e3) {
            Log.e("123", "IllegalAccessException");
            e3.printStackTrace();
        } catch (InvocationTargetException e4) {
            Log.e("123", "InvocationTargetException");
            e4.printStackTrace();
        }
    }
}
