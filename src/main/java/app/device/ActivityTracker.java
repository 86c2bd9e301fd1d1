/*
 * Records how long each foreground activity stays resumed and tracks whether the app has any
 * started activity. On resume, a session event named after the activity class is created and
 * saved, with the previously paused session's name as its category. On pause, that event is
 * copied, stamped with its duration, saved again and cleared. Start and stop keep a shared counter
 * of started activities that shows the picker on the first start and hides it when the count drops
 * to zero. All state is static, so every tracker instance shares it.
 */
package app.device;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bytedance.embedapplog.IPicker;

import java.util.HashSet;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
	private static ActionEvent currentSession;
	private static final HashSet<Integer> activityHashes = new HashSet<>(8);
	private static int decorViewHash = -1;
	private static Object currentActivity;
	private static String sessionId;
	private static long lastSessionTime;
	private static long lastPauseTime;
	private static String lastSessionName;
	private static int activeActivityCount;

	private final IPicker picker;

	private static ActionEvent pendingSession;
	private static Object pendingObject;

	public ActivityTracker(IPicker picker) {
		this.picker = picker;
	}

	public static Activity getCurrentActivity() {
		return (Activity) currentActivity;
	}

	/**
	 * Saves a copy of the open session rather than mutating it, with createTime moved to the end
	 * time and timestamp set to the elapsed milliseconds, e.g. base createTime 1000 and endTime
	 * 4500 give timestamp 3500. A negative duration is logged and the copy keeps whatever
	 * timestamp it was copied with.
	 */
	public static ActionEvent finishSession(ActionEvent baseEvent, long endTime) {
		ActionEvent e = (ActionEvent) baseEvent.copyRecord();
		e.createTime = endTime;

		long duration = endTime - baseEvent.createTime;
		if (duration >= 0) {
			e.timestamp = duration;
		} else {
			Logger.logError(null);
		}

		AppRuntime.save(e);
		return e;
	}

	/**
	 * A non-empty callPath is appended to the class name after a separator. A timestamp of -1
	 * marks the event as still open until finishSession stamps a duration. A null category is
	 * stored as an empty string.
	 */
	public static ActionEvent createSession(String className, String callPath, long createTime, String category) {
		ActionEvent e = new ActionEvent();
		if (!TextUtils.isEmpty(callPath)) {
			e.action = className + decodeText("").intern() + callPath;
		} else {
			e.action = className;
		}
		e.createTime = createTime;
		e.timestamp = -1L;
		e.category = category == null ? "" : category;

		AppRuntime.save(e);
		return e;
	}

	/**
	 * Throws NullPointerException when obj is null, since getClass needs an instance.
	 */
	public static void requireNonNull(Object obj) {
		obj.getClass().getName();
	}

	@Nullable
	public static String getSessionName() {
		ActionEvent session = getActiveSession();
		return session != null ? session.action : "";
	}

	/**
	 * A pending session takes precedence over the current one; null when neither exists.
	 */
	private static ActionEvent getActiveSession() {
		ActionEvent pending = pendingSession;
		ActionEvent current = currentSession;
		if (pending != null) {
			return pending;
		} else if (current != null) {
			return current;
		}
		return null;
	}

	public static void flushPending(Object obj) {
		// no-op
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// Remembers the activity so that its first resume after creation can be told apart from
		// later resumes.
		activityHashes.add(activity.hashCode());
	}

	@Override
	public void onActivityResumed(Activity activity) {
		long now = System.currentTimeMillis();
		String name = activity.getClass().getName();
		String lastName = lastSessionName;

		// The category carries the name of the session that was paused last, linking this page to
		// the one before it.
		ActionEvent event = ActivityTracker.createSession(name, "", now, lastName);
		// The first resume after onActivityCreated removes the hash and gets count 0; any later
		// resume finds no hash and gets count 1.
		event.count = activityHashes.remove(activity.hashCode()) ? 0 : 1;
		currentSession = event;

		// Only top-level activities update the shared window hash and current activity, so an
		// embedded child cannot replace its parent.
		if (!activity.isChild()) {
			try {
				decorViewHash = activity.getWindow().getDecorView().hashCode();
				currentActivity = activity;
			} catch (Exception e) {
				Logger.logError(e);
			}
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		if (pendingSession != null) {
			flushPending(pendingObject);
		}

		ActionEvent session = currentSession;
		if (session == null) return;

		// The name is kept for the next resume's category and also acts as the flag that lets
		// onActivityStopped decrement the counter.
		lastSessionName = session.action;
		lastPauseTime = System.currentTimeMillis();

		ActionEvent event = ActivityTracker.currentSession;
		// The stored pause time is reused as the end time so the saved duration and lastPauseTime
		// agree exactly.
		long now = lastPauseTime;

		finishSession(event, now);
		// Clearing the session makes a second pause without a resume return early at the null
		// check above.
		currentSession = null;

		if (!activity.isChild()) {
			decorViewHash = -1;
			currentActivity = null;
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
		int active = ++activeActivityCount;
		// Only the transition from zero to one started activity shows the picker.
		if (active == 1) {
			if (picker != null) {
				picker.show(true);
			}
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		String lastName = lastSessionName;
		// Stops are ignored until some pause has recorded a session name, so the counter is only
		// decremented after that.
		if (lastName == null) return;

		int active = --activeActivityCount;
		// When no activity remains started, the session state is reset and the picker is hidden.
		if (active <= 0) {
			lastSessionName = null;
			sessionId = null;
			lastSessionTime = 0L;
			lastPauseTime = 0L;
			if (picker != null) {
				picker.show(false);
			}
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		// no-op
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		activityHashes.remove(activity.hashCode());
	}

	/**
	 * Maps each character by its position modulo 4: the first three slots are XORed with fixed
	 * constants and the fourth is bitwise complemented. The char cast keeps only the low 16 bits
	 * of each result.
	 */
	private static String decodeText(String encoded) {
		StringBuilder sb = new StringBuilder();
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char ke;
			switch (i % 4) {
				case 0:
					ke = (char) (chars[i] ^ 0x3ce88);
					break;
				case 1:
					ke = (char) (chars[i] ^ 0x5849c895);
					break;
				case 2:
					ke = (char) (chars[i] ^ 0x117ff51e);
					break;
				default:
					ke = (char) ~chars[i];
					break;
			}
			sb.append(ke);
		}

		return sb.toString();
	}
}
