/*
 * Wraps the app's SharedPreferences as a singleton that reads and writes booleans, longs and
 * strings, running each access inside a lock file. init must run first, otherwise getInstance
 * returns null. Public accessors are synchronized on the instance. runLocked also holds lockFile,
 * which starts as a DefaultLockFile and becomes a ProcessLockFile under the files directory once
 * initLockFile is called. Each read passes an AtomicReference seeded with the default to a task
 * that fills it in. Each write goes through edit, which wraps a PreferencesEditor in an EditTask.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

public class PreferenceStore
{
	private static final String TAG = PreferenceStore.class.getSimpleName();
	
    private LockFile lockFile;
    
    private static PreferenceStore instance;
    private SdkEnvironment config = null;

    private static final String[] STRINGS;

    static {
        String[] encoded = { "", "", "" };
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
            switch (index % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 85;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
    
    /**
     * Only the first call creates the instance; the config passed in later calls is ignored.
     */
    public static void init(SdkEnvironment config) {
    	if (instance == null) {
    		instance = new PreferenceStore(config);
    	}
    }

	public static PreferenceStore getInstance() {
    	return instance;
    }

	private PreferenceStore(SdkEnvironment config)
	{
	    this.config = config;
		lockFile = new DefaultLockFile();
	}

	@SuppressWarnings("deprecation")
	final SharedPreferences getPrefs(Context context)
	{
		// Disk reads are allowed for this call because opening the preferences can load the file.
		// The finally block restores the previous policy even if the open throws.
		StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
		try {
			// Adding the package name gives each app its own preferences file.
			return context.getSharedPreferences(STRINGS[0] + context.getPackageName(), Context.MODE_MULTI_PROCESS);
		} finally {
			StrictMode.setThreadPolicy(policy);
		}
	}
    
    public synchronized boolean getBoolean(Context context, final String key, final boolean defaultValue) {
		final Context appContext = context.getApplicationContext();
		// Works as an out-parameter for the task. If runLocked fails to acquire or release the
		// lock, it logs the IOException and the default is returned.
		AtomicReference<Boolean> bool = new AtomicReference<Boolean>(defaultValue);
		this.runLocked(new ReadBooleanTask(this, bool, appContext, key, defaultValue));
        return bool.get();
    }
    
    public synchronized void putBoolean(Context context, final String key, final boolean value) {
		final Context appContext = context.getApplicationContext();
		// Writes go through edit, so a failure to lock drops the write after logging it.
		this.edit(appContext, new PutBooleanEditor(this, key, value));
    }
    
    public synchronized long getLong(Context context, final String key, final long defaultValue) {
		final Context appContext = context.getApplicationContext();
		AtomicReference<Long> number = new AtomicReference<Long>(defaultValue);
		this.runLocked(new ReadLongTask(this, number, appContext, key, defaultValue));
        return number.get();
    }
    
    public synchronized void putLong(Context context, final String key, final long value) {
		final Context appContext = context.getApplicationContext();
		this.edit(appContext, new PutLongEditor(this, key, value));
    }
    
    public synchronized String getString(Context context, final String key, final String defaultValue) {
		final Context appContext = context.getApplicationContext();
		AtomicReference<String> value = new AtomicReference<String>(defaultValue);
		this.runLocked(new ReadStringTask(this, value, appContext, key, defaultValue));
        return value.get();
    }
    
    public synchronized void putString(Context context, final String key, final String value) {
		final Context appContext = context.getApplicationContext();
		this.edit(appContext, new PutStringEditor(this, key, value));
    }
    
    /**
     * Calling edit from the synchronized put methods is allowed because Java monitors are
     * reentrant.
     */
    public synchronized void edit(Context context, final PreferencesEditor editor) {
		final Context appContext = context.getApplicationContext();
		this.runLocked(new EditTask(this, appContext, editor));
    }
    
    public synchronized void clear(Context context) {
    	this.edit(context.getApplicationContext(), new PreferencesClearer(this));
    }
    
	@SuppressWarnings("deprecation")
	public void initLockFile(Context context) {
		// Disk writes are allowed because creating the lock file may touch the file system.
		StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
		try {
			// From here on, every runLocked call uses this file lock.
			this.lockFile = new ProcessLockFile(new File(context.getFilesDir(), STRINGS[2]));
		} finally {
			StrictMode.setThreadPolicy(policy);
		}
	}

	/**
	 * The inner finally releases the lock even when the task throws; the task's runtime exceptions
	 * still propagate afterward. An IOException from acquire or release is logged and swallowed,
	 * and the task is not retried.
	 */
	private void runLocked(BaseTask task) {
		try {
			lockFile.acquire();
			try {
				task.run();
	        } finally {
	        	lockFile.release();
	        }
		} catch (IOException e) {
			Logger.error(TAG, STRINGS[1], e);
		}
	}
}
