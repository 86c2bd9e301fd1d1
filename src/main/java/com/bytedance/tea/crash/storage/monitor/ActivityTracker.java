/*
 * Records Activity lifecycle events and turns them into JSON for crash context. When built with an
 * Application, it registers one callbacks object that keeps the class name and time of the latest
 * created, started, resumed, paused and stopped activity. The same callbacks keep parallel lists
 * of still-created and of destroyed activities, and a resume-minus-pause count. toJson snapshots
 * the latest events and both lists. collectRunningTasks separately lists up to five running tasks
 * from ActivityManager.
 */
package com.bytedance.tea.crash.storage.monitor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTracker {
    /**
     * Each name/time pair holds the class name and millisecond time of the most recent matching
     * callback; names stay null and times 0 until that callback fires.
     */
    private String createdActivity;
    private long createdTime;
    private String startedActivity;
    private long startedTime;
    private String resumedActivity;
    private long resumedTime;
    private String pausedActivity;
    private long pausedTime;
    private String stoppedActivity;
    private long stoppedTime;
    /**
     * Increments on each resume and decrements on each pause; for example, two resumes and one
     * pause give 1.
     */
    private int resumeCount;
    /**
     * Parallel lists: index i of createdActivities matches index i of createdTimes, and each add
     * or remove touches both lists.
     */
    private List<String> createdActivities = new ArrayList<>();
    private List<Long> createdTimes = new ArrayList<>();
    /**
     * Parallel like the created lists, but only ever appended to, so every destroy is kept.
     */
    private List<String> destroyedActivities = new ArrayList<>();
    private List<Long> destroyedTimes = new ArrayList<>();
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            createdActivity = activity.getClass().getName();
            createdTime = System.currentTimeMillis();
            createdActivities.add(createdActivity);
            createdTimes.add(createdTime);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivity = activity.getClass().getName();
            startedTime = System.currentTimeMillis();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            resumedActivity = activity.getClass().getName();
            resumedTime = System.currentTimeMillis();
            resumeCount++;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            pausedActivity = activity.getClass().getName();
            pausedTime = System.currentTimeMillis();
            resumeCount--;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            stoppedActivity = activity.getClass().getName();
            stoppedTime = System.currentTimeMillis();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            String activityName = activity.getClass().getName();
            // indexOf finds the first entry with this class name, so with two live instances of
            // one class the oldest record is removed.
            int index = createdActivities.indexOf(activityName);
            if (index > -1 && index < createdActivities.size()) {
                createdActivities.remove(index);
                // index is an int, so this calls List.remove(int) and removes by position rather
                // than searching for an equal Long.
                createdTimes.remove(index);
            }

            destroyedActivities.add(activityName);
            destroyedTimes.add(System.currentTimeMillis());
        }

        // XORs each character with one of four values chosen by its index modulo 4.
        private static String decodeString(String string) {
            StringBuilder sb = new StringBuilder();
            final char[] chars = string.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4){
                    case 0:{
                        sb.append(((char)(chars[i] ^ (char) 0x45ae0)));
                        break;
                    }
                    case 1:{
                        sb.append(((char)(chars[i] ^ (char) 0x5880542d)));
                        break;
                    }
                    case 2:{
                        sb.append(((char)(chars[i] ^ (char) 0xba47ae72)));
                        break;
                    }
                    default:{
                        sb.append(((char)(chars[i] ^ 0xFFFF)));
                        break;
                    }
                }
            }
            return sb.toString();
        }
    };
    private Context context;
    private Application application;

    /**
     * Only an Application context enables tracking. Any other context is still kept for
     * collectRunningTasks, but no callbacks are registered, so toJson then reports null names,
     * zero times and empty lists.
     */
    public ActivityTracker(@NonNull Context context) {
        this.context = context;
        if (context instanceof Application) {
            this.application = (Application) context;
        }
        registerCallbacks();
    }

    /**
     * With a null activity name, org.json's put removes that key, leaving only the time. A
     * JSONException is printed, and the object is returned with whatever was added.
     */
    private JSONObject createEntry(String activity, long time) {
        JSONObject item = new JSONObject();
        try {
            item.put(decodeString("").intern(), activity);
            item.put(decodeString("").intern(), time);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return item;
    }

    private void registerCallbacks() {
        // registerActivityLifecycleCallbacks exists from API level 14.
        if (Build.VERSION.SDK_INT >= 14 && this.application != null) {
            this.application.registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
        }

    }

    /**
     * If a Throwable occurs mid-loop, for example an index error when the parallel lists differ in
     * length, the entries built so far are returned.
     */
    private JSONArray buildCreatedJson() {
        JSONArray array = new JSONArray();
        if (this.createdActivities == null || this.createdActivities.isEmpty()) {
            return array;
        }

        try {
            for (int i = 0; i < this.createdActivities.size(); ++i) {
                array.put(this.createEntry(this.createdActivities.get(i), this.createdTimes.get(i)));
            }
        } catch (Throwable e) {
            return array;
        }

        return array;
    }

    /**
     * Mirrors buildCreatedJson over the destroyed lists, with the same partial result on error.
     */
    private JSONArray buildDestroyedJson() {
        JSONArray array = new JSONArray();
        if (this.destroyedActivities == null || this.destroyedActivities.isEmpty()) {
            return array;
        }

        try {
            for (int i = 0; i < this.destroyedActivities.size(); ++i) {
                array.put(this.createEntry(this.destroyedActivities.get(i), this.destroyedTimes.get(i)));
            }
        } catch (Throwable e) {
            return array;
        }

        return array;
    }

    /**
     * Writes seven keys: the five latest-event entries, then the created and destroyed arrays. A
     * JSONException stops at the failing key, and the object is returned with the keys added
     * before it.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(decodeString("").intern(), createEntry(createdActivity, createdTime));
            json.put(decodeString("").intern(), createEntry(startedActivity, startedTime));
            json.put(decodeString("").intern(), createEntry(resumedActivity, resumedTime));
            json.put(decodeString("").intern(), createEntry(pausedActivity, pausedTime));
            json.put(decodeString("").intern(), createEntry(stoppedActivity, stoppedTime));
            json.put(decodeString("").intern(), buildCreatedJson());
            json.put(decodeString("").intern(), buildDestroyedJson());
        } catch (JSONException e) {
        }

        return json;
    }

    public JSONArray collectRunningTasks() {
        JSONArray tasks = new JSONArray();

        try {
            ActivityManager am = (ActivityManager) this.context.getSystemService(decodeString("").intern());
            if (am == null) {
                return tasks;
            }

            // Requests at most five tasks.
            List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(5);
            if (taskList == null) {
                return tasks;
            }

            for (ActivityManager.RunningTaskInfo task : taskList) {
                // Tasks without a base activity are skipped.
                if (task != null && task.baseActivity != null) {
                    try {
                        JSONObject item = new JSONObject();
                        item.put(decodeString("").intern(), task.id);
                        item.put(decodeString("").intern(), task.baseActivity.getPackageName());
                        item.put(decodeString("").intern(), task.description);
                        item.put(decodeString("").intern(), task.numActivities);
                        item.put(decodeString("").intern(), task.numRunning);
                        // A JSONException drops only this task. Other exceptions, such as one from
                        // a null topActivity, reach the outer catch and return the tasks gathered
                        // so far.
                        item.put(decodeString("").intern(), task.topActivity.toString());
                        item.put(decodeString("").intern(), task.baseActivity.toString());
                        tasks.put(item);
                    } catch (JSONException e) {
                    }
                }
            }
        } catch (Exception e) {
        }

        return tasks;
    }

    /**
     * XORs each character with one of four values chosen by its index modulo 4.
     */
    private static String decodeString(String string) {
        StringBuilder sb = new StringBuilder();
        final char[] chars = string.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4){
                case 0:{
                    sb.append(((char)(chars[i] ^ (char) 0x47cc3)));
                    break;
                }
                case 1:{
                    sb.append(((char)(chars[i] ^ (char) 0x588de93e)));
                    break;
                }
                case 2:{
                    sb.append(((char)(chars[i] ^ (char) 0xec43101b)));
                    break;
                }
                default:{
                    sb.append(((char)(chars[i] ^ 0xFFFF)));
                    break;
                }
            }
        }
        return sb.toString();
    }
}
