/*
 * Writes timestamped log lines to daily files under the app's files/logs directory. It starts a
 * new numbered file when the current one reaches 5 MB and deletes files not modified for seven
 * days. initialize must be called once before logging, because log calls are dropped until it
 * succeeds. Each call formats its line on the calling thread and queues it on one low-priority
 * writer thread, which checks rotation and then appends, so lines reach the file in call order.
 * initialize also installs a process-wide handler that writes a crash report synchronously on the
 * crashing thread, then passes the exception to the previous handler.
 */
package com.lanmerix.easycash.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Αξιόπιστο file-based logger με:
 *  • Rotating log files (max 5 MB ανά αρχείο)
 *  • Αυτόματο καθαρισμό παλαιών αρχείων (> 7 ημέρες)
 *  • Ασύγχρονη εγγραφή στο background thread
 *  • Global crash handler ώστε να εντοπίζονται uncaught exceptions
 *  • Ένα αρχείο ανά ημέρα για εύκολο εντοπισμό
 *
 * Χρήση:
 *  FileLogger.getInstance(context).initialize();
 *  FileLogger.getInstance(ctx).d("Tag", "message");
 */
public final class FileLogger {

    // ── Constants ──────────────────────────────────────────────────────────

    private static final String TAG = "FileLogger";
    /**
     * Log files live in this subdirectory of the app's internal files directory.
     */
    private static final String LOG_DIR_NAME = "logs";
    private static final String LOG_FILE_PREFIX = "easycash_";
    private static final String LOG_FILE_EXT = ".log";
    /**
     * 5 × 1024 × 1024 = 5,242,880 bytes. Once the current file reaches this size, the next write
     * moves it aside.
     */
    private static final long MAX_FILE_SIZE_BYTES = 5 * 1024 * 1024;  // 5 MB
    /**
     * Files last modified more than this many days ago are deleted, but the check runs only during
     * initialize.
     */
    private static final int MAX_DAYS_TO_KEEP = 7;
    // ── Singleton ──────────────────────────────────────────────────────────

    @SuppressLint("StaticFieldLeak") // Safe: We only store applicationContext
    private static FileLogger sInstance;

    // ── Instance fields ────────────────────────────────────────────────────

    private final Context mContext;
    /**
     * A single thread handles all appends, so lines from different callers never interleave.
     */
    private final ExecutorService mWriterExecutor;
    /**
     * Used on every log call and in the crash handler. mFileDateFormat gives the day part of file
     * names.
     */
    private final SimpleDateFormat mLogTimestampFormat;
    private final SimpleDateFormat mFileDateFormat;

    /**
     * Null until initialize runs rotateLogFile. After that it is reassigned by every rotation
     * check.
     */
    private File mCurrentLogFile;
    /**
     * volatile so that log calls on any thread see the result of initialize.
     */
    private volatile boolean mInitialized = false;
    private volatile boolean mCrashHandlerInstalled = false;

    // ── Constructor ────────────────────────────────────────────────────────

    private FileLogger(@NonNull Context context) {
        // Only the application context is kept, so the singleton never holds on to an Activity.
        mContext = context.getApplicationContext();

        /* Single-thread executor ώστε τα writes να είναι πάντα σειριακά */
        mWriterExecutor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "FileLogger-Writer");
            // Minimum priority keeps file I/O from competing with UI work.
            t.setPriority(Thread.MIN_PRIORITY);
            return t;
        });

        mLogTimestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        mFileDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    }

    /**
     * The context is used only on the first call. Later calls return the existing instance
     * whatever context they pass.
     */
    public static synchronized FileLogger getInstance(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new FileLogger(context);
        }
        return sInstance;
    }

    // ── Lifecycle ──────────────────────────────────────────────────────────

    /**
     * Αρχικοποίηση· οι επόμενες κλήσεις αγνοούνται.
     * Εγκαθιστά το crash handler, δημιουργεί τον φάκελο logs, καθαρίζει παλαιά αρχεία.
     */
    public synchronized void initialize() {
        // Repeat calls return here. If directory creation fails below, mInitialized stays false,
        // so a later call tries again.
        if (mInitialized) {
            return;
        }

        File logDir = new File(mContext.getFilesDir(), LOG_DIR_NAME);
        if (!logDir.exists()) {
            if (!logDir.mkdirs()) {
                Log.e(TAG, "Failed to create log directory: " + logDir.getAbsolutePath());
                return;
            }
        }

        // Picks today's file, removes expired files, and then hooks crash reporting. All three
        // need the directory checked above to exist.
        rotateLogFile(logDir);
        cleanupOldLogs(logDir);
        installCrashHandler();

        // Set only once the directory exists, so log calls made earlier are dropped rather than
        // written into a missing folder.
        mInitialized = true;
        logInternal("I", TAG, "FileLogger initialized. Log file: "
                + (mCurrentLogFile != null ? mCurrentLogFile.getName() : "none"));
    }

    // ── Public API ─────────────────────────────────────────────────────────

    /** Καταγραφή ενός μηνύματος (ασύγχρονα στο background). */
    public void log(int priority, @NonNull String tag, @NonNull String message) {
        if (!mInitialized) {
            return;
        }

        // Timestamp and thread name are taken on the caller's thread, so they show when and where
        // the call was made, not when the writer processed it.
        String timestamp = formatNow(mLogTimestampFormat);
        String level = priorityToString(priority);
        // Example output: "<date> 10:15:02.123 D/Tag(main): message" followed by the platform line
        // separator.
        String line = String.format(Locale.getDefault(),
                "%s %s/%s(%s): %s%n",
                timestamp, level, tag, Thread.currentThread().getName(), message);

        writeAsync(line);
    }

    /** Καταγραφή με Throwable (exceptions). */
    public void log(int priority, @NonNull String tag, @NonNull String message, @Nullable Throwable tr) {
        if (!mInitialized) {
            return;
        }

        String timestamp = formatNow(mLogTimestampFormat);
        String level = priorityToString(priority);
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(Locale.getDefault(),
                "%s %s/%s(%s): %s%n",
                timestamp, level, tag, Thread.currentThread().getName(), message));

        // With a null Throwable the output is the same single line as the three-argument overload.
        if (tr != null) {
            sb.append(Log.getStackTraceString(tr)).append('\n');
        }
        writeAsync(sb.toString());
    }

    /** Shortcuts */
    public void d(@NonNull String tag, @NonNull String msg) { log(Log.DEBUG, tag, msg); }
    public void i(@NonNull String tag, @NonNull String msg) { log(Log.INFO,  tag, msg); }
    public void w(@NonNull String tag, @NonNull String msg)  { log(Log.WARN,  tag, msg); }
    public void w(@NonNull String tag, @NonNull String msg, @Nullable Throwable tr) { log(Log.WARN,  tag, msg, tr); }
    public void e(@NonNull String tag, @NonNull String msg)  { log(Log.ERROR, tag, msg); }
    public void e(@NonNull String tag, @NonNull String msg, @Nullable Throwable tr) { log(Log.ERROR, tag, msg, tr); }

    /** Επιστρέφει το τρέχον log file (ή null αν δεν έχει αρχικοποιηθεί). */
    @Nullable
    public File getCurrentLogFile() {
        return mCurrentLogFile;
    }

    /** Επιστρέφει όλα τα αρχεία log, νεότερα → παλαιότερα. */
    @NonNull
    public File[] getAllLogFiles() {
        File logDir = new File(mContext.getFilesDir(), LOG_DIR_NAME);
        // Only names with the easycash_ prefix and .log suffix count, which includes rotated _N
        // files.
        File[] files = logDir.listFiles((d, n) -> n.startsWith(LOG_FILE_PREFIX) && n.endsWith(LOG_FILE_EXT));
        if (files == null) {
            return new File[0];
        }
        // Sorted newest first by last-modified time. A null listing, for example when the
        // directory is missing, returned an empty array above.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return files;
    }

    /** Σβήνει τον writer-executor. */
    public void shutdown() {
        // Stops accepting work and waits up to two seconds for queued lines. shutdownNow then
        // drops whatever has not started.
        mWriterExecutor.shutdown();
        try {
            if (!mWriterExecutor.awaitTermination(2, TimeUnit.SECONDS)) {
                mWriterExecutor.shutdownNow();
            }
        } catch (InterruptedException e) {
            mWriterExecutor.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }

    // ── Internal helpers ───────────────────────────────────────────────────

    /**
     * Ορίζει νέο αρχείο log αν:
     * • δεν υπάρχει τρέχον αρχείο ή άλλαξε η ημέρα, ή
     * • το τρέχον έχει ξεπεράσει το μέγιστο μέγεθος
     */
    private void rotateLogFile(@NonNull File logDir) {
        // Called before every write, so a change of day switches to the new file name on the next
        // line.
        String today = formatNow(mFileDateFormat);
        String baseName = LOG_FILE_PREFIX + today + LOG_FILE_EXT;
        File candidate = new File(logDir, baseName);

        /* Αν ήδη έχουμε αρχείο και δεν έχει γίνει rotation — συνέχισε */
        if (mCurrentLogFile != null && mCurrentLogFile.equals(candidate)
                && mCurrentLogFile.length() < MAX_FILE_SIZE_BYTES) {
            // Same day and still under 5 MB, so appending continues to the current file.
            return;
        }

        /* Αν το τρέχον αρχείο είναι μεγάλο, μετονόμασέ το με sequence number */
        if (mCurrentLogFile != null && mCurrentLogFile.equals(candidate) && mCurrentLogFile.exists()
                && mCurrentLogFile.length() >= MAX_FILE_SIZE_BYTES) {
            // Finds the first unused sequence number. For example, with _1 and _2 already present,
            // the loop tries 1 and 2 and stops at 3, so the full file becomes
            // easycash_<day>_3.log.
            int seq = 1;
            File rotated;
            do {
                rotated = new File(logDir,
                        LOG_FILE_PREFIX + today + "_" + seq + LOG_FILE_EXT);
                seq++;
            } while (rotated.exists());

            // If the rename fails, the same file stays current and the next write attempts the
            // rotation again.
            if (mCurrentLogFile.renameTo(rotated)) {
                LogHelper.i(TAG, "Rotated log file to: " + rotated.getName());
            }
        }

        // After a day change the old file keeps its own date name. Only the size limit triggers
        // renaming.
        mCurrentLogFile = candidate;
        // Queuing this line makes the writer call rotateLogFile again. The name now matches
        // today's file, so that nested call returns early unless the file is already full.
        logInternal("I", TAG, "Log file rotated to: " + mCurrentLogFile.getName());
    }

    /** Σβήνει αρχεία log παλαιότερα από {@value #MAX_DAYS_TO_KEEP} ημέρες. */
    private void cleanupOldLogs(@NonNull File logDir) {
        File[] files = logDir.listFiles((d, n) ->
                n.startsWith(LOG_FILE_PREFIX) && n.endsWith(LOG_FILE_EXT));
        if (files == null) {
            return;
        }

        // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms. The long cast makes the multiplication run in
        // long arithmetic.
        long cutoff = System.currentTimeMillis() - (long) MAX_DAYS_TO_KEEP * 24 * 60 * 60 * 1000;
        for (File f : files) {
            // Age is judged by last modification time, not by the date in the file name.
            if (f.lastModified() < cutoff) {
                if (f.delete()) {
                    LogHelper.i(TAG, "Deleted old log: " + f.getName());
                }
            }
        }
    }

    /** Αποστολή εγγραφής στο single-thread writer executor. */
    private void writeAsync(@NonNull String line) {
        mWriterExecutor.execute(() -> {
            File logDir = new File(mContext.getFilesDir(), LOG_DIR_NAME);
            // Rotation is checked on the writer thread right before each append, so the size check
            // sees every line already written.
            synchronized (FileLogger.this) {
                rotateLogFile(logDir);

                // The file is opened in append mode and closed after each line. Closing flushes the
                // buffer, so every line is on disk before the next task runs.
                try (BufferedWriter writer = new BufferedWriter(
                        new FileWriter(mCurrentLogFile, true), 8 * 1024)) {
                    writer.write(line);
                } catch (IOException e) {
                    // A failed write is reported only to logcat, and that line is lost.
                    Log.e(TAG, "Failed to write log", e);
                }
            }
        });
    }

    /** Εσωτερική καταγραφή, χωρίς έλεγχο αρχικοποίησης. */
    private void logInternal(@NonNull String level, @NonNull String tag, @NonNull String msg) {
        // Uses the shorter "level/tag:" format without a thread name and skips the mInitialized
        // check, so initialize and rotateLogFile can log their own steps.
        String timestamp = formatNow(mLogTimestampFormat);
        String line = String.format(Locale.getDefault(),
                "%s %s/%s: %s%n", timestamp, level, tag, msg);
        writeAsync(line);
    }

    /**
     * Maps android.util.Log priority constants to logcat's one-letter levels. Any other value
     * becomes "?".
     */
    private String priorityToString(int priority) {
        switch (priority) {
            case Log.VERBOSE: return "V";
            case Log.DEBUG:   return "D";
            case Log.INFO:    return "I";
            case Log.WARN:    return "W";
            case Log.ERROR:   return "E";
            case Log.ASSERT:  return "A";
            default:          return "?";
        }
    }

    /** Formats the current time; the shared formatters are not thread-safe. */
    private String formatNow(@NonNull SimpleDateFormat format) {
        synchronized (format) {
            return format.format(new Date());
        }
    }

    // ── Crash handler ──────────────────────────────────────────────────────

    /**
     * Εγκαθιστά global uncaught-exception handler.
     * Όταν συμβεί crash, καταγράφει το stack trace στο τρέχον log file
     * πριν τερματιστεί η εφαρμογή.
     */
    private void installCrashHandler() {
        // Prevents wrapping the handler twice, which would write each crash report twice.
        if (mCrashHandlerInstalled) {
            return;
        }

        // The previous handler is captured so the platform's normal crash handling still runs
        // after the report is written.
        final Thread.UncaughtExceptionHandler defaultHandler =
                Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            /* 1. Γράψε το crash στο log file (synchronous — η μόνη ευκαιρία) */
            String timestamp = formatNow(mLogTimestampFormat);
            StringBuilder crashLog = new StringBuilder();
            crashLog.append("\n========== CRASH ").append(timestamp).append(" ==========\n");
            crashLog.append("Thread: ").append(thread.getName()).append("\n");
            crashLog.append("Exception: ").append(throwable.toString()).append("\n");
            crashLog.append(Log.getStackTraceString(throwable));
            crashLog.append("========== END CRASH ==========\n\n");

            // The crash is written here on the crashing thread, not through the writer queue,
            // because the process may end before queued tasks run.
            File logDir = new File(mContext.getFilesDir(), LOG_DIR_NAME);
            synchronized (FileLogger.this) {
                rotateLogFile(logDir);   // εξασφαλίζει έγκυρο τρέχον αρχείο

                /* Σύγχρονη εγγραφή στο ίδιο thread, πριν τερματιστεί η εφαρμογή */
                try (BufferedWriter writer = new BufferedWriter(
                        new FileWriter(mCurrentLogFile, true), 8 * 1024)) {
                    writer.write(crashLog.toString());
                    // The flush happens before control passes to the default handler, so the report is
                    // on disk before the process is torn down.
                    writer.flush();
                } catch (IOException e) {
                    Log.e(TAG, "Failed to write crash log", e);
                }
            }

            /* 2. Ενημέρωσε το logcat */
            Log.e(TAG, "Uncaught exception in " + thread.getName(), throwable);

            /* 3. Κάλεσε τον default handler ώστε η εφαρμογή να κλείσει κανονικά */
            if (defaultHandler != null) {
                // Passing the exception on lets the previous handler end the process as usual.
                // With no previous handler, exit code 1 ends it directly.
                defaultHandler.uncaughtException(thread, throwable);
            } else {
                System.exit(1);
            }
        });

        mCrashHandlerInstalled = true;
        LogHelper.i(TAG, "Global crash handler installed");
    }
}
