/*
 * Tracks app sessions and stamps every event with session data before it is queued. For each
 * incoming event, processEvent decides whether to open a new session: on the first event, on a
 * return to the foreground, after a pause longer than the configured interval, or when the session
 * start lies over two hours after the event's time. newSession then creates a UUID, updates a
 * per-day session count stored in AppConfigStore and, for real events, queues an AppEventRecord.
 * Action events toggle the pause state that isForeground and buildSessionBundle read. The sequence
 * counter is static and shared by all instances.
 */
package app.device;

import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.embedapplog.AppLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

public class SessionManager {

    /**
     * Volatile, so isActive sees the latest value without taking the lock. newSession sets it from
     * its foreground argument.
     */
    private volatile boolean active;
    /**
     * Creation time of the session's first event. It is -1 before any session, and also after a
     * session opened by an EmptyEvent, which makes processEvent open a new session on the next
     * event.
     */
    private long sessionTimestamp = -1;
    /**
     * Time of the last pausing action event. It is 0 while in the foreground, and it drives both
     * expiry and isForeground.
     */
    private long pauseTimestamp;
    /**
     * Base time for the elapsed value in buildSessionBundle. It is set on resume, moved forward
     * each time a bundle is built, and cleared to 0 on pause.
     */
    private long lastPauseTime;
    public String sessionId; // session id
    /**
     * Static, so the count is shared across instances.
     */
    private static long sequence;
    private final AppConfigStore configStore;
    private final IdManager idManager;

    /**
     * Date string for sessionIndex. Together they count the foreground sessions started on that
     * date.
     */
    private String dayKey;
    private int sessionIndex;
    /**
     * Bundles built in the current foreground session. It is reset to 0 each time a foreground
     * session starts.
     */
    private int sessionSendCount;
    private AppEventRecord currentSession;
    private ActionEvent lastPageEvent;
    private ActionEvent lastEvent;

    /**
     * Single shared instance handed out by getEmptyEvent.
     */
    private static EmptyEvent emptyEvent;

    public SessionManager(IdManager idManager, AppConfigStore appConfigStore) {
        this.idManager = idManager;
        this.configStore = appConfigStore;
    }

    /**
     * Increments the shared counter and returns it. Each time the new value is a multiple of 1000,
     * it stores value + 1000 via setPollIntervalMs; for example, reaching 2000 stores 3000.
     */
    public static long nextSequence(AppConfigStore appConfigStore) {
        sequence = sequence + 1;
        if (sequence % 1000 == 0) {
            appConfigStore.setPollIntervalMs(sequence + 1000);
        }
        return sequence;
    }

    private synchronized void newSession(BaseEvent event, ArrayList<BaseEvent> list, boolean foreground) {
        // An EmptyEvent gives -1, so the session gets an id but no record, and sessionTimestamp
        // stays -1.
        long eventTime = event instanceof EmptyEvent ? -1 : event.createTime;
        sessionId = UUID.randomUUID().toString();
        // Resets the shared counter to this store value, so record ids in each session continue
        // from it.
        sequence = configStore.getDefaultTimeoutMs();
        sessionTimestamp = eventTime;
        active = foreground;
        pauseTimestamp = 0;//pauseTime

        if (Logger.debugEnabled) {
            Logger.debug(decodeString("").intern() + sessionId + decodeString("").intern() + foreground + decodeString("").intern() + event, null);
        }
        if (foreground) {// 判断是否是从后台切换到前台
            Calendar calendar = Calendar.getInstance();
            // Concatenates the year, the zero-based Calendar.MONTH and the day of month, with no
            // padding or separators.
            String strDate = "" + calendar.get(Calendar.YEAR) + calendar.get(Calendar.MONTH) +
                    calendar.get(Calendar.DATE);
            // dayKey and sessionIndex are loaded from the store only once per instance, on the
            // first foreground session.
            if (TextUtils.isEmpty(dayKey)) {
                dayKey = configStore.getStateString();
                sessionIndex = configStore.getStateInt();
            }
            // A new date restarts the count at 1, while the same date increments it; for example,
            // an index of 3 becomes 4.
            if (!strDate.equals(dayKey)) {
                dayKey = strDate;
                sessionIndex = 1;
            } else {
                sessionIndex++;
            }
            configStore.saveStateValue(strDate, sessionIndex);
            sessionSendCount = 0;
        }
        // Only a real event opens a record, and that event's time becomes the record's createTime.
        if (eventTime != -1) {
            AppEventRecord appEventRecord = new AppEventRecord();
            appEventRecord.sessionId = sessionId;
            appEventRecord.recordId = nextSequence(configStore);
            appEventRecord.createTime = sessionTimestamp;
            appEventRecord.sessionId2 = idManager.getDeviceId();
            appEventRecord.type = idManager.getLocalAbVersion();
            // The AppLog values are added only when a config is saved, the same rule fillEvent
            // applies.
            if (configStore.hasSavedConfig()) {
                appEventRecord.userId = AppLog.getAbConfigVersion();
                appEventRecord.deviceId = AppLog.getAbSDKVersion();
            }
            list.add(appEventRecord);
            currentSession = appEventRecord;
            if (Logger.debugEnabled) {
                Logger.debug(decodeString("").intern() + appEventRecord.sessionId + decodeString("").intern() + foreground, null);
            }
        }
    }


    /**
     * Only an ActionEvent whose isUnset() is true counts as a start. Anything else, including
     * null, gives false.
     */
    public static boolean isStartEvent(BaseEvent event) {
        boolean isStartEvent = false;
        if (event instanceof ActionEvent) {
            isStartEvent = ((ActionEvent) event).isUnset();
        }
        return isStartEvent;
    }

    /**
     * Lazily creates one EmptyEvent and refreshes its createTime on each call, so every caller
     * gets the same object.
     */
    public static EmptyEvent getEmptyEvent() {
        if (emptyEvent == null) {
            emptyEvent = new EmptyEvent(null);
        }
        emptyEvent.createTime = System.currentTimeMillis();
        return emptyEvent;
    }


    /**
     * Returns null unless play is enabled, the session is in the foreground and more than n ms
     * have passed since lastPauseTime. Otherwise it increments sessionSendCount, reports the
     * elapsed time in whole seconds and the formatted session start, and moves lastPauseTime
     * forward. For example, lastPauseTime 10000 and currentTime 73500 give 63.
     */
    public synchronized Bundle buildSessionBundle(long currentTime, long n) {
        Bundle bundle = null;
        if (configStore.isPlayEnabled() && isForeground() && ((currentTime - lastPauseTime) > n)) {
            bundle = new Bundle();
            bundle.putInt(decodeString("").intern(), sessionIndex);
            bundle.putInt(decodeString("").intern(), ++sessionSendCount);
            bundle.putLong(decodeString("").intern(), (currentTime - lastPauseTime) / 1000);
            bundle.putString(decodeString("").intern(), BaseEvent.formatDate(sessionTimestamp));
            lastPauseTime = currentTime;
        }
        return bundle;
    }

    public synchronized AppEventRecord getCurrentSession() {
        return currentSession;
    }

    // the running session's duration so far, for the pack; null in the background
    public synchronized DurationEvent getSessionInfo() {
        // Also returns null when the session began from an EmptyEvent and therefore has no start
        // time.
        if (!isForeground() || sessionTimestamp == -1) {
            return null;
        }
        DurationEvent info = new DurationEvent();
        // Stamps the session id and a new record id; the times are set afterwards.
        fillEvent(info);
        info.createTime = sessionTimestamp;
        info.endTime = System.currentTimeMillis();
        info.durationMs = info.endTime - sessionTimestamp;
        return info;
    }

    /**
     * Returns true when this event opened a new session. The session checks run before the event
     * is queued, so a new session's AppEventRecord lands in the list ahead of the event.
     */
    public boolean processEvent(BaseEvent event, ArrayList<BaseEvent> list) {
        boolean isActionEvent = event instanceof ActionEvent;
        boolean isStartEvent = isStartEvent(event);
        boolean newSession = false;
        // The very first event always opens a session, and it is in the foreground only if it is a
        // start event.
        if (sessionTimestamp == -1) {
            newSession(event, list, isStartEvent);
            newSession = true;
        } else {
            if (!active && isStartEvent) { // 从后台切换到前台
                newSession(event, list, true);
                newSession = true;
            }
            //根据时间判断session 是否过期
            else if (pauseTimestamp != 0 && event.createTime > pauseTimestamp + configStore.getSessionIntervalMs()) {
                newSession(event, list, isStartEvent);
                newSession = true;
            }
            else if (sessionTimestamp > event.createTime + 7200000) {
                newSession(event, list, isStartEvent);
                newSession = true;
            }
        }
        if (isActionEvent) {
            ActionEvent actionEvent = (ActionEvent) event;
            if (actionEvent.isUnset()) {
                // A start event resumes: lastPauseTime becomes the new bundle base, and
                // pauseTimestamp 0 marks the foreground.
                lastPauseTime = event.createTime;
                pauseTimestamp = 0;
                list.add(event);
                // A start event without a category borrows an action from an earlier event that
                // ended less than 500 ms before it, counting createTime plus timestamp as that
                // event's end. lastEvent is preferred over lastPageEvent. For example, created
                // 1000 with timestamp 300, against this event at 1700, gives a gap of 400, so its
                // action is taken.
                if (TextUtils.isEmpty(actionEvent.category)) {
                    if (lastEvent != null && (actionEvent.createTime - lastEvent.createTime - lastEvent.timestamp) < 500) {
                        actionEvent.category = lastEvent.action;
                    } else if (lastPageEvent != null && (actionEvent.createTime - lastPageEvent.createTime - lastPageEvent.timestamp) < 500) {
                        actionEvent.category = lastPageEvent.action;
                    }
                }
            } else {
                // Any other action event pauses. The bundle is built first, with n = 0, while the
                // session still counts as foreground, and the pause fields are set afterwards.
                Bundle bundle = buildSessionBundle(event.createTime, 0);
                if (bundle != null) {
                    AppLog.onEventV3(decodeString("").intern(), bundle);
                }
                lastPauseTime = 0;
                pauseTimestamp = actionEvent.createTime;
                list.add(event);
                // An event with a marker is kept as lastPageEvent. Any other event clears
                // lastPageEvent and becomes lastEvent.
                if (actionEvent.hasMarker()) {
                    lastPageEvent = actionEvent;
                } else {
                    lastPageEvent = null;
                    lastEvent = actionEvent;
                }
            }
        } else {
            // An EmptyEvent is never queued, but it is still stamped by fillEvent below.
            if (!(event instanceof EmptyEvent)) {
                list.add(event);
            }
        }
        fillEvent(event);
        return newSession;
    }


    /**
     * Sets eventType from idManager, the session id and a fresh sequence number, plus the AppLog
     * values when a config is saved. A null event is ignored.
     */
    public void fillEvent(BaseEvent event) {
        if (event != null) {
            event.eventType = idManager.getAbClientKey();
            event.sessionId = sessionId;
            event.recordId = nextSequence(configStore);
            if (configStore.hasSavedConfig()) {
                event.userId = AppLog.getAbConfigVersion();
                event.deviceId = AppLog.getAbSDKVersion();
            }
        }
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Foreground means active and not paused. A pausing action event clears it without changing
     * active.
     */
    public boolean isForeground() {
        return isActive() && pauseTimestamp == 0;
    }

    /**
     * XORs each char with one of four constants, chosen by index % 4, so the output has the
     * input's length.
     */
    private static String decodeString(String result) {
        StringBuilder localBuilder = new StringBuilder();
        char[] arrayOfChar1 = result.toCharArray();
        for (int i = 0; i < arrayOfChar1.length; i++) {
            switch (i % 4) {
                case 0:
                    localBuilder.append((char) (arrayOfChar1[i] ^ 0x2F6FC));
                    break;
                case 1:
                    localBuilder.append((char) (arrayOfChar1[i] ^ 0x56D91AE7));
                    break;
                case 2:
                    localBuilder.append((char) (arrayOfChar1[i] ^ 0x14061568));
                    break;
                default:
                    localBuilder.append((char) (arrayOfChar1[i] ^ 0xFFFFFFFF));
                    break;
            }
        }
        return localBuilder.toString();
    }


    /**
     * Marker subclass: its type makes newSession skip the record and processEvent skip the queue.
     */
    public static class EmptyEvent extends DurationEvent {
        private EmptyEvent() {
        }

        /**
         * The SessionMarker argument is not used.
         */
        public EmptyEvent(SessionMarker sessionmarker) {
            this();
        }

        private static String decodeString(String result) {
            StringBuilder localBuilder = new StringBuilder();
            char[] arrayOfChar1 = result.toCharArray();
            for (int i = 0; i < arrayOfChar1.length; i++) {
                switch (i % 4) {
                    case 0:
                        localBuilder.append((char) (arrayOfChar1[i] ^ 0x2637F));
                        break;
                    case 1:
                        localBuilder.append((char) (arrayOfChar1[i] ^ 0x56A1ADA2));
                        break;
                    case 2:
                        localBuilder.append((char) (arrayOfChar1[i] ^ 0x47154BFD));
                        break;
                    default:
                        localBuilder.append((char) (arrayOfChar1[i] ^ 0xFFFFFFFF));
                        break;
                }
            }
            return localBuilder.toString();
        }
    }

}
