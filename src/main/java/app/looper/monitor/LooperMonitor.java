/*
 * Measures how long the main thread's looper spends on messages by counting coarse ticks on a
 * worker thread and recording CPU and wall time between paired printer callbacks. init sets
 * capacity and interval, creates the record list and installs two printers, and the first printer
 * callback starts the tick sampler. Each callback compares the current tick with the one stored by
 * the other printer, picks a type code from the tick gap and busyState, and writes a MessageRecord
 * into a fixed-size ring that reuses its oldest slot once full. snapshotRecords, snapshotMessages
 * and buildReport turn the ring, the pending main-queue messages and the current state into JSON,
 * reading the queue's linked messages through cached reflective fields.
 */
package app.looper.monitor;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.util.Log;
import android.util.Printer;

import app.crash.Logger;
import app.info.CpuTimeReader;
import app.info.SamplingFlags;
import app.info.WorkerThreads;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LooperMonitor{
    /**
     * Only gates the log call in nextMessage.
     */
    private static boolean debugLogging;
    /**
     * Checked by init and by the first printer; when false, nothing is installed or recorded.
     */
    private static boolean enabled=true;
    private static HandlerThread samplerThread;
    private static long startTime;
    private static Handler handler;
    private static int capacity=100;
    private static long interval=100;
    /**
     * Whole intervals elapsed since startTime, written by the sampler and read by both printers.
     * It stays -1 until the sampler's first run, one interval after start.
     */
    private static volatile AtomicLong tick = new AtomicLong(-1);
    /**
     * CPU ticks of threadId and uptime at the last recorded callback; each sample stores the
     * difference from these, then both move forward.
     */
    private static long baseCpu;
    private static long lastWallTime;
    /**
     * 0 after the second printer, 1 after the first printer records, and raised by nextSequence
     * each time the first printer fires in the same tick as the last second printer, so values
     * above 1 mean several callbacks within one tick.
     */
    private static int busyState;
    private static boolean collecting;
    /**
     * Last line passed to the first printer, reported by buildReport.
     */
    private static volatile String label=null;
    private static List<MessageRecord> records;

    /**
     * True while copyRecords builds its copy; both printers then skip writing a record but still
     * advance their baselines.
     */
    private static volatile boolean reading=false;

    /**
     * Tid of the thread that first ran the first printer, passed to CpuTimeReader; -1 until then.
     */
    private static int threadId=-1;
    /**
     * Ticks seen at the last first-printer and second-printer callbacks; -1 means none yet, and
     * beginTick goes back to -1 after every second-printer callback.
     */
    public static long beginTick=-1;
    public static long endTick=-1;
    /**
     * Slot most recently handed out by obtainRecord; -1 before any.
     */
    private static int writeIndex=-1;

    private static android.os.MessageQueue mainQueue=null;
    private static Field nextField=null;
    private static Field messagesField=null;

    public static boolean isReading(){
        return reading;
    }

    public static MessageRecord getRecord() {
        return obtainRecord();
    }

    public static long getBaseCpu(){
        return baseCpu;
    }

    public static long getLastWallTime(){
        return lastWallTime;
    }

    public static long getStartTime(){
        return startTime;
    }

    public static long getInterval(){
        return interval;
    }

    public static Handler getHandler() {
        return handler;
    }

    /**
     * Requires init to have created records, otherwise this throws a NullPointerException.
     */
    private static MessageRecord obtainRecord(){
        // Grows the list until capacity, then reuses slots in order. With capacity 100, the 100th
        // call leaves writeIndex at 99 and the 101st moves it to 0, overwriting the oldest record.
        if( records.size() == capacity){
            writeIndex = (writeIndex+1)%capacity;
            return records.get(writeIndex);
        }else{
            MessageRecord rd = new MessageRecord();
            records.add(rd);
            writeIndex++;
            return rd;
        }
    }

    /**
     * Posts a self-rescheduling runnable on the worker looper that recomputes tick from the clock
     * on every run, so posting delays do not accumulate into drift.
     */
    private static void startSampling(){

        samplerThread = WorkerThreads.getThread();
        startTime = SystemClock.uptimeMillis();
        handler = new Handler(samplerThread.getLooper());

        SamplingFlags.addFlags(8L);

        handler.postDelayed(new Runnable(){
            @Override
            public void run(){
                long ts = SystemClock.uptimeMillis();
                long diff = ts - startTime;
                tick.set(diff / interval);
                // The clock is read again, so the offset reflects time spent since the tick was
                // computed.
                long nextDiff = (SystemClock.uptimeMillis() - startTime) % interval;
                long delayMs;
                // Near the end of an interval the tick is advanced early and the next run skips a
                // boundary. With interval 100 and 1297 ms elapsed: tick 12, offset 97, so tick
                // becomes 13 and the delay is 200-97=103, landing at 1400. At 1230 ms the delay is
                // 70, landing at 1300.
                if(nextDiff >= 95L){
                    tick.incrementAndGet();
                    delayMs = (interval << 1) - nextDiff;
                }else{
                    delayMs = interval - nextDiff;
                }
                getHandler().postDelayed(this, delayMs);
            }
        }, interval);

    }

    /**
     * installHooks calls this before any printer has set threadId, so the first baseline is read
     * with -1.
     */
    private static long cpuTime(){
        return CpuTimeReader.readTicks(threadId);
    }

    public static int setThreadId(int id){
        threadId = id;
        return id;
    }

    /**
     * Resolves the link field once and caches it; a failed lookup leaves the cache null so the
     * next call retries. Any failure returns null, which ends the walk in snapshotMessages.
     */
    private static Message nextMessage(Message msg){
        if(nextField == null){
            try{
                nextField = Class.forName(decodeString("").intern()).getDeclaredField(decodeString("").intern());
                nextField.setAccessible(true);
                Message result = (Message) nextField.get(msg);
                if(debugLogging)
                    Log.i(decodeString("").intern(), decodeString("").intern() + result);
                return result;
            }catch(Exception ex){
                return null;
            }
        }else{
            try{
                return (Message) nextField.get(msg);
            }catch(Exception ex){
                return null;
            }
        }
    }

    /**
     * Same lazy, cached lookup as nextMessage, but for the head of the queue's list; init calls it
     * once so the field is resolved early.
     */
    private static Message firstMessage(MessageQueue queue){
        if(messagesField == null){
            try{
                messagesField = Class.forName(decodeString("").intern()).getDeclaredField(decodeString("").intern());
                messagesField.setAccessible(true);
                return (Message) messagesField.get(queue);
            }catch(Exception ex){
                return null;
            }
        }else{
            try{
                return (Message) messagesField.get(queue);
            }catch(Exception ex){
                return null;
            }
        }
    }

    public static String setLabel(String val){
        label = val;
        return val;
    }

    /**
     * Walks at most depth pending main-queue messages, holding the queue's monitor so the list is
     * read under the same lock MessageQueue uses for its own list changes. A null queue or depth
     * of zero or less gives an empty array.
     */
    public static JSONArray snapshotMessages(int depth, long ts){
        MessageQueue queue = getMainQueue();
        JSONArray messages = new JSONArray();
        if(queue == null)
            return messages;

        synchronized(queue){
            Message msg = firstMessage(queue);
            int count = 0;
            int position = 0;

            while(msg != null && count < depth){
                ++count;
                // Position is 1-based, so the head message gets 1.
                ++position;

                JSONObject messageJson = messageToJson(msg, ts);
                try{
                    messageJson.put(decodeString("").intern(), position);
                }catch(JSONException e){
                }
                messages.put(messageJson);
                msg = nextMessage(msg);
            }
        }

        return messages;
    }

    /**
     * Any failure is logged and the partly filled report is still returned.
     */
    public static JSONObject buildReport(long ts){
        JSONObject report = new JSONObject();
        try{
            report.put(decodeString("").intern(), label);
            report.put(decodeString("").intern(), computeDelay());
            // CPU time used since the last recorded sample.
            report.put(decodeString("").intern(), cpuTime() - baseCpu);
            report.put(decodeString("").intern(), tick.get());
        }catch(Throwable ex){
            Logger.logError(ex);
        }
        return report;

    }

    /**
     * A null message yields an empty object; a JSONException leaves the fields added so far.
     */
    private static JSONObject messageToJson(Message msg, long ts){
        JSONObject object = new JSONObject();
        if(msg == null)
            return object;

        try{
            // Due time relative to ts, negative when overdue: when 1500 and ts 1520 give -20.
            object.put(decodeString("").intern(), msg.getWhen() - ts);
            if(msg.getCallback() != null)
                object.put(decodeString("").intern(), msg.getCallback());

            object.put(decodeString("").intern(), msg.what);
            // Without a target, arg1 is stored under the key used otherwise, so arg1 appears
            // twice.
            if(msg.getTarget() != null)
                object.put(decodeString("").intern(), msg.getTarget());
            else
                object.put(decodeString("").intern(), msg.arg1);

            object.put(decodeString("").intern(), msg.arg1);
            object.put(decodeString("").intern(), msg.arg2);

            Object obj = msg.obj;
            if(obj != null)
                object.put(decodeString("").intern(), obj);
        }catch(JSONException e){
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Registers the two printers on app.info.LooperMonitor's instance and sets the CPU and wall
     * baselines. Each sample covers the span since the previous recorded callback of either
     * printer.
     */
    public static void installHooks(){
        SamplingFlags.addFlags(4L);
        app.info.LooperMonitor.getInstance().install();
        app.info.LooperMonitor.getInstance().addPrinter(new android.util.Printer(){
            @Override
            public void println(String line){
                // Every call, enabled or not, is checked first, so disabling stops all recording
                // from this printer.
                if(!isEnabled())
                    return;
                setLabel(line);

                // The first callback starts the sampler and fixes threadId to the calling thread,
                // so CPU time is read for that thread afterwards.
                if(!isCollecting()){
                    setCollecting(true);
                    setThreadId(android.os.Process.myTid());
                    start();
                }

                beginTick = getTick().get();

                // No second-printer callback has happened yet, so there is no span to measure.
                if(endTick == -1)
                    return;

                long tickDelta = beginTick - endTick;
                // Same tick as the last second-printer callback: busyState is bumped and nothing
                // is recorded or moved.
                if(tickDelta <= 0){
                    nextSequence();
                    return;
                }

                // Tick gap of 1 gives 7, 3 or 0 and a larger gap gives 5, 6 or 1, for busyState
                // above 1, equal to 1, or 0. Example: gap 3 with busyState 1 gives 6.
                int type;
                if(tickDelta == 1){
                    if(getBusyState() > 1)
                        type = 7;
                    else if(getBusyState() == 1)
                        type = 3;
                    else
                        type = 0;
                }else{
                    if(getBusyState() > 1)
                        type = 5;
                    else if(getBusyState() == 1)
                        type = 6;
                    else
                        type = 1;
                }
                long currentCpu = currentCpuTime();
                long now = SystemClock.uptimeMillis();
                if(!isReading()){
                    recordSample(getRecord(), currentCpu - getBaseCpu(), now - getLastWallTime(), tickDelta, type, getBusyState(), null);
                }
                setBaseCpu(currentCpu);
                setLastWallTime(now);
                // Marks that a first-printer sample was taken, so the second printer can classify
                // its span.
                setBusyState(1);
            }
        });

        app.info.LooperMonitor.getInstance().addExtraPrinter(new android.util.Printer(){
            @Override
            public void println(String line){

                int type = 0;

                endTick = getTick().get();

                // Also excludes tick 0, so a span beginning in the sampler's first interval is not
                // measured.
                if(beginTick <= 0)
                    return;

                long tickDelta = endTick - beginTick;
                // Same tick: nothing is recorded and baselines stay put, so the next sample spans
                // further back.
                if(tickDelta <= 0)
                    return;

                long currentCpu = currentCpuTime();
                long now = SystemClock.uptimeMillis();
                // Gap 1 gives 9 or 2 and a larger gap gives 4 or 8, for busyState above 1 or equal
                // to 1; busyState 0 keeps type 0.
                if(tickDelta == 1 && getBusyState() > 1){
                    type = 9;
                }else if(tickDelta == 1 && getBusyState() == 1){
                    type = 2;
                }else if(tickDelta > 1 && getBusyState() > 1){
                    type = 4;
                }else if(tickDelta > 1 && getBusyState() == 1){
                    type = 8;
                }

                if(!isReading()){
                    recordSample(getRecord(), currentCpu - getBaseCpu(), now - getLastWallTime(), tickDelta, type, getBusyState(), line);
                }

                setBaseCpu(currentCpu);
                setLastWallTime(now);

                setBusyState(0);
                // Clears the pending begin so computeDelay falls back to endTick.
                beginTick = -1;
            }
        });

        baseCpu = cpuTime();
        lastWallTime = SystemClock.uptimeMillis();
    }

    /**
     * Values of 10 or less are ignored and the defaults (100 records, 100 ms) stay.
     */
    public static void init(int cap, int poll){
        if(!isEnabled())
            return;

        if(cap > 10)
            capacity = cap;
        if(poll > 10)
            interval = poll;
        records = new ArrayList<>();
        installHooks();
        // Called for its side effect of resolving and caching the reflective head-of-list field.
        firstMessage(getMainQueue());
    }

    public static void recordSample(MessageRecord data, long cpu, long wall, long start, int type, int busy, String msgLabel){
        fillRecord(data, cpu, wall, start, type, busy, msgLabel);
    }

    public static boolean setCollecting(boolean value){
        collecting = value;
        return value;
    }

    public static int setBusyState(int value){
        busyState = value;
        return value;
    }

    public static long setBaseCpu(long value){
        baseCpu = value;
        return value;
    }

    /**
     * Builds one JSON object per record in copyRecords order; idx is 1-based and counts only
     * non-null records.
     */
    public static JSONArray snapshotRecords(){
        JSONArray entries = new JSONArray();
        List<MessageRecord> rawRecords = copyRecords();
        if(rawRecords == null)
            return entries;

        int idx = 0;

        for(MessageRecord rd: rawRecords){
            if(rd == null)
                continue;
            ++idx;

            JSONObject record = new JSONObject();
            try{
                record.put(decodeString("").intern(), rd.label);
                record.put(decodeString("").intern(), rd.cpuTime);
                record.put(decodeString("").intern(), rd.wallTime);
                record.put(decodeString("").intern(), rd.startTime);
                record.put(decodeString("").intern(), rd.type);
                record.put(decodeString("").intern(), rd.count);
                record.put(decodeString("").intern(), idx);

            }catch(JSONException e){
                e.printStackTrace();
            }

            entries.put(record);
        }

        return entries;
    }

    /**
     * The time argument is stored as startTime; callers pass the tick gap there. A null label
     * leaves whatever label a reused record already had.
     */
    private static void fillRecord(MessageRecord rec, long cpu, long wall , long time, int type, int count, String label){
        rec.cpuTime = cpu;
        rec.startTime = time;
        rec.wallTime = wall;
        rec.pending = false;
        rec.count = count;
        if(label != null)
            rec.label = label;
        rec.type = type;
    }

    public static long setLastWallTime(long value){
        lastWallTime = value;
        return value;
    }

    /**
     * Returns null before init. When full, copies from writeIndex to the end, then from 0 to
     * writeIndex-1: with capacity 100 and writeIndex 40, slots 40..99 then 0..39.
     */
    public static List<MessageRecord> copyRecords(){
        if(records == null)
            return null;
        reading = true;
        List<MessageRecord> copy = new ArrayList<>();
        if(records.size() == capacity){
            for(int i = writeIndex; i < records.size(); ++i)
                copy.add(records.get(i));
            for(int i = 0; i < writeIndex; ++i)
                copy.add(records.get(i));
        }else{
            copy.addAll(records);
        }

        reading = false;
        return copy;
    }

    /**
     * Caches the first queue found. On the main thread it takes myQueue directly.
     */
    public static MessageQueue getMainQueue(){
        if(mainQueue == null && android.os.Looper.getMainLooper() != null){
            android.os.Looper looper = android.os.Looper.getMainLooper();
            if(looper == android.os.Looper.myLooper()){
                mainQueue = android.os.Looper.myQueue();
            }else{
                // Looper.getQueue exists from API 23; older releases read the looper's field
                // reflectively.
                if(android.os.Build.VERSION.SDK_INT >= 23){
                    mainQueue = looper.getQueue();
                }else{
                    try{
                        Field queueField = looper.getClass().getDeclaredField(decodeString("").intern());
                        queueField.setAccessible(true);
                        mainQueue = (MessageQueue) queueField.get(looper);
                    }catch(Throwable t){
                        t.printStackTrace();
                    }
                }
            }
        }
        return mainQueue;
    }

    /**
     * Milliseconds past the start of the tick at the pending begin, or at the last end if none is
     * pending. Example: startTime 1000, interval 100, beginTick 5, now 1580 gives 80.
     */
    public static long computeDelay(){
        if(beginTick < 0){
            return SystemClock.uptimeMillis() - startTime - endTick * interval;
        }
        return SystemClock.uptimeMillis() - startTime - beginTick * interval;
    }

    public static boolean isEnabled(){
        return enabled;
    }

    public static boolean isCollecting(){
        return collecting;
    }

    public static void start(){
        startSampling();
    }

    public static AtomicLong getTick(){
        return tick;
    }

    /**
     * Returns the value before the increment.
     */
    public static int nextSequence(){
        return busyState++;
    }

    public static int getBusyState(){
        return busyState;
    }

    public static long currentCpuTime(){
        return cpuTime();
    }

    // Decodes an encoded string constant.
    private static String decodeString(String text){
        StringBuilder out = new StringBuilder();
        char[] chars = text.toCharArray();
        for(int i = 0; i < chars.length; ++i){
            // Each character is transformed according to its position modulo 4; the char cast
            // keeps only the low 16 bits of each XOR constant, and the fourth position of each
            // group is bitwise inverted instead.
            switch(i % 4){
                case 0:{
                    out.append((char) (chars[i] ^ 0x370e6));
                    break;
                }
                case 1:{
                    out.append((char) (chars[i] ^ 0x582bcaff));
                    break;
                }
                case 2:{
                    out.append((char) (chars[i] ^ 0x50fd1ee5));
                    break;
                }
                default:{
                    out.append((char) ~chars[i]);
                    break;
                }
            }
        }
        return out.toString();
    }

    /**
     * Reused ring entry: count holds busyState and startTime holds the tick gap at the time of
     * recording.
     */
    public static class MessageRecord{
        public int count;
        public int type;
        public long startTime;
        public long wallTime;
        public long cpuTime;
        /**
         * Only ever set to false, by fillRecord.
         */
        public boolean pending;
        public String label;

        @Override
        public String toString(){
            String result = null;
            switch(type){
                case 0:{
                    result = decodeRecordString("").intern() + startTime + decodeRecordString("").intern() + wallTime + decodeRecordString("").intern() + cpuTime;
                    break;
                }
                case 1:{
                    result = decodeRecordString("").intern() + startTime + decodeRecordString("").intern() + wallTime + decodeRecordString("").intern() + cpuTime;
                    break;
                }
                case 2:{
                    result = decodeRecordString("").intern() + startTime + decodeRecordString("").intern() + wallTime + decodeRecordString("").intern() + cpuTime
                        + decodeRecordString("").intern() + label;
                    break;
                }
                case 3:{
                    result = decodeRecordString("").intern() + startTime + decodeRecordString("").intern() + wallTime + decodeRecordString("").intern() + cpuTime;
                    break;
                }
                case 4:{
                    result = decodeRecordString("").intern() + (count - 1) + decodeRecordString("").intern() + (startTime - 1)
                        + decodeRecordString("").intern()
                        + wallTime
                        + decodeRecordString("").intern()
                        + cpuTime
                        + decodeRecordString("").intern()
                        + label;
                    break;
                }
                case 5:{
                    result = decodeRecordString("").intern() + count + decodeRecordString("").intern() + (startTime - 1) + decodeRecordString("").intern()
                        + wallTime + decodeRecordString("").intern() + cpuTime;
                    break;
                }
                case 6:{
                    result = decodeRecordString("").intern() + (startTime - 1) + decodeRecordString("").intern() + wallTime + decodeRecordString("").intern() + cpuTime;
                    break;
                }

                case 7:{
                    result = decodeRecordString("").intern() + count + decodeRecordString("").intern() + wallTime
                        + decodeRecordString("").intern() + cpuTime;
                    break;
                }

                case 8:{
                    result = decodeRecordString("").intern() + startTime
                        + decodeRecordString("").intern()
                        + wallTime
                        + decodeRecordString("").intern()
                        + cpuTime
                        + decodeRecordString("").intern()
                        + label;
                    break;
                }

                case 9:{
                    result = decodeRecordString("").intern() + count
                        + decodeRecordString("").intern() + wallTime
                        + decodeRecordString("").intern() + cpuTime;
                    break;
                }

                default:{
                    result = decodeRecordString("").intern() + type + decodeRecordString("").intern() + startTime
                        + decodeRecordString("").intern() + count;
                    break;
                }
            }

            return result;
        }

        // Decodes an encoded string constant used by toString().
        private static String decodeRecordString(String text){
            StringBuilder out = new StringBuilder();
            char[] chars = text.toCharArray();
            for(int i = 0; i < chars.length; ++i){
                // Same per-position transform as decodeString, with its own constants.
                switch(i % 4){
                    case 0:{
                        out.append((char) (chars[i] ^ 0x4325d));
                        break;
                    }
                    case 1:{
                        out.append((char) (chars[i] ^ 0x58722e04));
                        break;
                    }
                    case 2:{
                        out.append((char) (chars[i] ^ 0x85c51b17));
                        break;
                    }
                    default:{
                        out.append((char) ~chars[i]);
                        break;
                    }
                }
            }
            return out.toString();
        }
    }
}
