/*
 * Lifecycle callbacks that tell the listener when the whole app moves between foreground and
 * background, and that forward each activity resume and pause. On every activity start and stop it
 * asks the ActivityManager whether this package is foreground. It reports only when the answer
 * differs from the stored flag. The flag starts as true, so the first start that finds the app in
 * the foreground reports false.
 */
package com.torrorex.filter.stats;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

    public interface ForegroundListener{
        void onBackgroundChanged(boolean background);
        void onActivityResumed2(Activity activity);
        void onActivityPaused2(Activity activity);
    }

    private ForegroundListener listener;
    /**
     * Starts as true, so the first check that finds the app in the foreground fires
     * onBackgroundChanged(false).
     */
    private boolean background = true;

    public ForegroundTracker(ForegroundListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        updateForeground(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (null != listener) {
            listener.onActivityResumed2(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (null != listener) {
            listener.onActivityPaused2(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        updateForeground(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Fires only on a change. Example: going from activity A to activity B keeps the answer false,
     * so nothing is reported; a stop after which no process of this package is foreground reports
     * true once.
     */
    private void updateForeground(Context context){
        boolean backgroundNow = isAppInBackground(context);
        // Unlike the resume and pause forwarding, this call has no null check on listener.
        if(backgroundNow != background){
            listener.onBackgroundChanged(backgroundNow);
        }
        background = backgroundNow;
    }

    // app是否是后台
    private boolean isAppInBackground(Context context) {
        boolean isApp = true;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // API 21 and above scan running processes; the app counts as foreground only if a process
        // with foreground importance lists this package.
        if (Build.VERSION.SDK_INT > 20) {
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    String[] activeProcesses = appProcess.pkgList;
                    for (String activeProcess : activeProcesses) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isApp = false;
                        }
                    }
                }
            }
        } else {
            // Older releases compare the package of the top activity of the most recent task with
            // this package.
            String packageName = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
            isApp = packageName.equals(context.getPackageName()) ? false : true;
        }
        return isApp;
    }

}
