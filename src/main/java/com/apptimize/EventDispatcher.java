/*
 * Runs named methods reflectively on a SnapshotStore and forwards tracked events to an EventSink
 * under one namespace. invoke holds the store's monitor while the method runs and while it reads
 * the last-updated time, so no other thread locking the store can change it in between. Before the
 * reflective call, invoke stores a CallContext in a per-thread slot and clears it in finally.
 * While the recorder is recording, trackEvent and trackEventRaw read that slot and drop an event
 * whose name and arguments equal the call in progress on the same thread.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class EventDispatcher {

    /* This contains call information while an event tracked call is in progress, null otherwise */
    private ThreadLocal<CallContext> currentCall;

    private final EventSink recorder;
    private final SnapshotStore target;
    private final Map<String, Method> methodsByName;

    final private String namespace;

    EventDispatcher(SnapshotStore target, EventSink recorder, String namespace, Map<String, Method> methodsByName)
    {
       this.currentCall = new ThreadLocal<CallContext>();

       this.target = target;
       this.recorder = recorder;
       this.namespace = namespace;
       // The map is copied into a new unmodifiable map, so later changes to the caller's map do
       // not alter which methods invoke can find.
       this.methodsByName = Collections.unmodifiableMap(new HashMap<String, Method>(methodsByName));
    }

    public SnapshotStore getTarget() {
        return target;
    }

    public Method getMethod(String name) {
        return methodsByName.get(name);
    }

    public long invoke(String name, Object... args) {
       // The name held in strings[2] is never invoked; it only reads the last-updated time under
       // the same lock.
       if (strings[2].equals(name)) {
          synchronized (target) {
             return target.getLastUpdated();
          }
        }

        final Method method = getMethod(name);
        // This is set before the call so that events the invoked method reports on this thread are
        // recognised as echoes; finally clears it even when the call throws.
        currentCall.set(new CallContext(name, args));
        try {
            synchronized (target) {
                method.invoke(target, args);
                return target.getLastUpdated();
            }
        } catch (IllegalAccessException e) {
            Logger.error(tag, strings[3], e);
      } catch (InvocationTargetException e) {
            Logger.error(tag, strings[1], e);
        } finally {
            currentCall.set(null);
        }
        // Reached only after one of the two caught failures, so 0 marks a failed invocation.
        return 0;
    }

    public void trackEvent(String name, long timestamp, Object... args)
    {
       // skip if this is the call currently being invoked
       if (recorder.isRecording())
       {
          // Arrays.equals compares the argument arrays element by element with equals, so distinct
          // but equal argument objects still count as the same call.
          CallContext context = currentCall.get();
          if (context != null && context.name.equals(name) && Arrays.equals(context.args, args))
          {
             // Don't track the event twice
             return;
          }
       }
       recorder.recordEvent(this.namespace, name, timestamp, args);
    }

    public void trackTimestamp(long timestamp)
    {
       recorder.reset();
       // reset runs before the event is tracked, and no arguments are passed, so the event carries
       // an empty argument array.
       trackEvent(strings[0], timestamp);
    }

    public void trackEventRaw(String name, long timestamp, Object... args)
    {
       // skip if this is the call currently being invoked
       if (recorder.isRecording())
       {
          CallContext context = currentCall.get();
          if (context != null && context.name.equals(name) && Arrays.equals(context.args, args))
          {
             // Don't track the event twice
             return;
          }
       }
       recorder.recordRawEvent(this.namespace, name, timestamp, args);
    }

    public void dispatch(LogTarget logger)
    {
    }

    public void recordTimestamp(long timestamp)
    {
     recorder.recordTimestamp(this.namespace, timestamp);
    }

    private static final String[] strings;

    private static final String tag;

    // XOR with a repeating five-value key
    private static String decode(String encoded) {
        // Each character is XORed with the key picked by its index modulo 5, so indexes 0, 5 and
        // 10 share one key, and decoding a result again gives back the input.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    static {
        String[] encoded = { "", "", "", "" };
        String[] array = new String[4];
        for (int index = 0; index < encoded.length; index++) {
            array[index] = decode(encoded[index]);
        }
        strings = array;
        tag = EventDispatcher.class.getSimpleName();
    }
}
