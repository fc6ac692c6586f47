/*
 * Tracks the lifecycle of every Activity in the app through one lazily created shared instance.
 * Once init has registered it with the Application, the system calls its callbacks. Creation puts
 * the activity into a map under a key built from its class name and hash code, and destruction
 * removes it. Create, start and resume each mark that key as the current one. A counter goes up on
 * start and down on stop, and isForeground reads it. init must run once before any of this state
 * is filled.
 */
package com.calretor.medical.util;

import androidx.collection.ArrayMap;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Activity追踪类
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Volatile so that a thread taking the unlocked path in getInstance sees a fully built
     * instance.
     */
    private static volatile ActivityTracker instance = null;

    private ActivityTracker() {
    }

    /**
     * 应用程序上下文
     */
    private Application application;

    /**
     * Maps each live activity's key to the activity; an entry stays until onActivityDestroyed
     * removes it.
     */
    private final ArrayMap<String, Activity> activities = new ArrayMap<>();

    /**
     * 当前活动Activity的key
     */
    private String currentActivityName;

    /**
     * The first null check skips the lock once the instance exists. The second, inside the lock,
     * stops two racing threads from each creating one.
     */
    public static ActivityTracker getInstance() {
        if (instance == null) {
            synchronized (ActivityTracker.class) {
                if (instance == null) {
                    instance = new ActivityTracker();
                }
            }
        }
        return instance;
    }

    /**
     * 获取Activity的key
     *
     * @param activity Activity
     * @return Activity的key
     */
    private static String getActivityKey(Object activity) {
        // Appending the hex hash code lets two instances of the same class get different keys,
        // provided their hash codes differ.
        return activity.getClass().getName() + Integer.toHexString(activity.hashCode());
    }

    public void init(Application application) {
        this.application = application;
        // From here on the system reports every activity lifecycle event of this application to
        // the callbacks below.
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Counts activities that have started and not yet stopped. When one activity opens another,
     * the new one starts before the old one stops, so the count stays above zero during the
     * switch.
     */
    private int startedCount = 0;

    public boolean isForeground() {
        return startedCount > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivityName = getActivityKey(activity);
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivityName = getActivityKey(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(getActivityKey(activity));
        // Clears the current key only when the destroyed activity is the current one; destroying
        // an activity in the background leaves it unchanged.
        if (getActivityKey(activity).equals(currentActivityName)) {
            currentActivityName = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivityName = getActivityKey(activity);
        activities.put(getActivityKey(activity), activity);
    }
}
