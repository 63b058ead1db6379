/*
 * Records diagnostic events keyed by ErrorCode and forwards them to an ExperimentManager.
 * recordWithData copies each event's data and stores only the first event for each code, so later
 * events with the same code are dropped. If a listener is already set, the event is sent at once;
 * otherwise it waits until setListener, which installs only the first listener and replays a
 * snapshot of what was stored. The other record and log methods only build a data map and hand it
 * to recordWithData. The lock covers just the map and field access, and sendEventData is called
 * outside it.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

public class EventRecorder {

    private ExperimentManager listener;

    /**
     * The first data map recorded for each code. Nothing here removes entries, so the map also
     * stops a code from being recorded twice.
     */
    private Map<ErrorCode, Map<String, Object>> pendingEvents = new HashMap<ErrorCode, Map<String, Object>>();

    private static final String[] STRINGS;

    static {
        // Built once at class load. logInternal uses index 0 as the prefix of the always-logged
        // message and index 1 as the prefix of the verbose debug info.
        String[] encoded = { "", "" };
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            STRINGS[index] = decode(encoded[index]);
        }
    }

    // Reverses the XOR encoding of the string constants.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key repeats every five characters by position: a character at position 7 takes 7
            // % 5 = 2 and is XORed with 35.
            switch (index % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public void setListener(ExperimentManager listener) {
        boolean flag = Logger.flag;
        Map<ErrorCode, Map<String, Object>> pending;
        synchronized (this) {
            // Only the first listener is kept; later calls return without replaying anything.
            if (this.listener != null) {
                return;
            }
            this.listener = listener;
            // The snapshot and the listener assignment happen under the same lock as
            // recordWithData's put. An event stored before this point is in the snapshot and was
            // not sent, and one stored after it is sent directly, so each stored event reaches the
            // listener once.
            pending = new HashMap<ErrorCode, Map<String, Object>>(this.pendingEvents);
            if (flag) {
                return;
            }
        }
        for (Map.Entry<ErrorCode, Map<String, Object>> e : pending.entrySet()) {
            listener.sendEventData(e.getKey().getName(), e.getValue());
            if (flag) break;
        }
    }
    
    public void recordEvent(ErrorCode code) {
    	this.recordWithData(code, new HashMap<String, Object>());
    }

    public void recordError(ErrorCode code, final Exception source) {
    	this.recordWithData(code, new ExceptionData(this, source));
    }

    public void recordWithData(ErrorCode event, Map<String, Object> data) {
        // Copies the data so that later changes by the caller do not alter what is stored or sent.
        data = new HashMap<String, Object>(data);
        ExperimentManager listener;
        synchronized (this) {
            // A repeated code is dropped silently, even when its data differs from the stored
            // data.
            if (pendingEvents.containsKey(event)) {
                return;
            }
            pendingEvents.put(event, data);
            listener = this.listener;
            if (Logger.flag) {
                return;
            }
        }
        // Sent outside the lock so that a slow listener does not block other recorders.
        if (listener != null) {
            listener.sendEventData(event.getName(), data);
        }
    }

    public void recordMessage(final String msg) {
        this.recordWithData(ErrorCode.MESSAGE,
                new MessageData(this, msg));
    }

	public void logError(String alwaysLogTag, String message, String additionalDebugInfo) {
		logInternal(alwaysLogTag, true, message, additionalDebugInfo);
	}

	public void logDebug(String alwaysLogTag, String message, String additionalDebugInfo) {
		logInternal(alwaysLogTag, false, message, additionalDebugInfo);
	}

	/**
	 * Because recordWithData drops repeated codes, only the first LOGGED_ERROR is recorded. Later
	 * calls still write to the log.
	 */
	public void logInternal(final String alwaysLogTag, boolean alwaysLog, final String message, final String additionalDebugInfo) {
		if (alwaysLog) {
			Logger.warningAlways(alwaysLogTag, STRINGS[0] + message);
		}
        if (DebugFlags.verbose) {
        	Logger.warningAlways(alwaysLogTag, STRINGS[1] + additionalDebugInfo);
        }
		// When the debug info is empty, the checksum is skipped and an empty string is recorded
		// instead.
		final String stackTrace = "".equals(additionalDebugInfo) ? "" : ChecksumUtil.checksum(additionalDebugInfo);
		this.recordWithData(ErrorCode.LOGGED_ERROR, new ErrorMap(this, message, stackTrace));
		
	}
    public String serialize(SdkEnvironment config)
    {
        RecorderPayload payload = new RecorderPayload(this, null);
        payload.setValue(null, "");

        return SchemaSerializer.serialize(config, RecorderPayload.class);
    }

    public static String getDefaultDescription()
    {
        return SchemaSerializer.describe(RecorderPayload.class);
    }

    public String getMessage(Object payload)
    {
        // Returns null for any object that is not a RecorderPayload, including null.
        return ((payload instanceof RecorderPayload) ? ((RecorderPayload)payload).message : null);
    }

    public Object createPayload()
    {
        return new RecorderPayload(this, null);
    }

}
