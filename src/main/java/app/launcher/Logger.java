/*
 * Asynchronous file logger used as a process-wide singleton. Static e, w, i, d and v calls format
 * a line and offer it to a 500-entry queue. A daemon writer thread, started by init, takes entries
 * and appends them as UTF-8 to log.txt in the app's private logs directory, rotating to log.1.txt
 * and log.2.txt past 10 MB. Lines also go to logcat when verbose is on or before init, entries
 * queued before init wait for the writer, and requestRotation puts a sentinel on the same queue
 * and blocks until the writer has rotated.
 */
package app.launcher;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public final class Logger {
    private static final Logger instance = new Logger();
    private static boolean initialized = false;

    /**
     * Synchronized method to initialize the logger.
     * Created on a application singleton basis.
     *
     * @param context
     * @param verbose
     */
    public static synchronized void init(Context context, boolean verbose){
        // Only the first init takes effect; later calls keep the original context and verbose
        // flag.
        if(!initialized){
            initialized = true;
            instance.start(context, verbose);
        }
    }

    enum Level {
        VERBOSE(Log.VERBOSE),
        DEBUG(Log.DEBUG),
        INFO(Log.INFO),
        WARN(Log.WARN),
        ERROR(Log.ERROR);

        int priority;
        String prefix;

        Level(final int priority) {
            this.priority = priority;
            // ERROR, for example, gives "[ERROR] [", which log closes with the tag and "] ".
            this.prefix = "[" + this.name() + "] [";
        }
    }

    private static ThreadLocal<char[]> timeBuffer = new ThreadLocal<char[]>() {
        protected char[] initialValue() {
            return this.timeStamp();
        }

        protected char[] timeStamp() {
            return "07-30 22:34:18.825".toCharArray();
        }
    };

    /**
     * Computed once per thread and cached, e.g. "IntentService[Sync]" becomes " {Sync} "; renaming
     * the thread later does not change its tag.
     */
    private static ThreadLocal<String> threadTag = new ThreadLocal<String>() {
        protected String initialValue() {
            return this. threadPrefix();
        }

        protected String threadPrefix() {
            String threadName = Thread.currentThread().getName().replace("IntentService[", "").replace("]", "");
            return " {" + threadName + "} ";
        }
    };

    private static final int divisors[] = { -1, 1, 10, 100 };
    private static final char digits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };


    private static final int MAX_FILE_SIZE = 10 * 1024 * 1024; // 10MB
    private File logDir;
    private boolean verbose = false;
    private LogWriterThread writer = null;
    private BlockingQueue<String> queue = new ArrayBlockingQueue<String>(500);
    private FileOutputStream output = null;
    /**
     * UTF-8 bytes in the current log.txt, seeded from the file length on open, so a restart counts
     * what the file already holds.
     */
    private long bytesWritten = 0;

    private Logger() {
    }



    private void renameLogFile(String source, String target) {
        File file = new File(logDir, source);
        if (file.exists()) {
            if (!file.renameTo(new File(logDir, target))) {
                Log.e("LOG", "Unable rename " + source + " to " + target);
            }
        }
    }

    private void rotateIfNeeded() {
        if (this.bytesWritten > MAX_FILE_SIZE) {
            rotate();
        }
    }

    /**
     * Keeps at most three files: log.2.txt is deleted, log.1.txt becomes log.2.txt, log.txt
     * becomes log.1.txt, and a fresh log.txt is opened. The stream is flushed and closed first so
     * the renamed file is complete.
     */
    private void rotate() {
        Log.i("LOG", "Logger rotation");
        try {
            if (output != null) {
                output.flush();
                output.close();
            }
            File file = new File(logDir, "log.2.txt");
            if (file.exists()) {
                file.delete();
            }
            renameLogFile("log.1.txt", "log.2.txt");
            renameLogFile("log.txt", "log.1.txt");
            openLogFile();
        } catch (IOException e) {
            Log.e("LOG", "IO error", e);
        }
    }

    private void openLogFile()  {
        File file = new File(logDir, "log.txt");
        try {
            // Append mode keeps earlier content after a restart.
            this.output = new FileOutputStream(file, true);
        } catch (FileNotFoundException e) {
            Log.e("LOG", "IO error", e);
        }
        // Clears read permission for everyone, then grants it back to the owner only.
        file.setReadable(false, false);
        file.setReadable(true, true);
        bytesWritten = file.length();
        Log.i("LOG", "Log started - "  + file + " len:" + bytesWritten);
    }

    private void start(Context context, boolean verbose) {
        this.verbose = verbose;
        // getDir creates the directory if it does not exist yet.
        this.logDir = context.getDir("logs", Context.MODE_PRIVATE);
        openLogFile();

        this.writer = new LogWriterThread();
        this.writer.start();
    }

    private void log(Level level, String tag, String msg, Throwable t)  {

        StringBuilder line = new StringBuilder(msg);
        line.append('\n');
        if (t != null) {
            line.append(Log.getStackTraceString(t)).append('\n');
        }
        // Mirrors to logcat when verbose, or before init so early messages stay visible while they
        // wait in the queue.
        if (this.verbose || initialized==false) {
            Log.println(level.priority, tag, line.toString());
        }

        // Entry layout is the millisecond timestamp, thread tag, level prefix and tag, then the
        // message, a newline and any stack trace, e.g. "<millis> {main} [INFO] [Net] connected"
        // plus a newline.
        String entry = new StringBuilder().append(System.currentTimeMillis()).
                append(threadTag.get()).append(level.prefix).append(tag).append("] ").
                append(line).toString();
        // offer never blocks: with 500 entries pending, the line goes to logcat as a warning and
        // is not written to the file.
        if (!queue.offer(entry)) {
            Log.w("LOG", "Log buf full - " + entry);
        }

    }

    public static void e(String tag, String msg) {
        instance.log(Level.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable e) {
        instance.log(Level.ERROR, tag, msg, e);
    }

    public static void w(String tag, String msg) {
        instance.log(Level.WARN, tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable e) {
        instance.log(Level.WARN, tag, msg, e);
    }

    public static void i(String tag, String msg) {
        instance.log(Level.INFO, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        instance.log(Level.DEBUG, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable t) {
        instance.log(Level.DEBUG, tag, msg, t);
    }

    /**
     * Unless init set verbose, verbose messages are dropped entirely, from the file as well as
     * from logcat.
     */
    public static void v(String tag, String msg) {
        if (instance.verbose) {
            instance.log(Level.VERBOSE, tag, msg, null);
        }
    }

    public static void requestRotation() {
        instance.awaitRotation();
    }

    /**
     * Blocks until the writer notifies. If the queue is full or no writer runs, this returns
     * without rotating; a notify that comes before wait begins is missed.
     */
    private void awaitRotation() {
        synchronized (this) {
            try {
                // The literal "rotate" is interned, so the writer's identity check matches this
                // reference; entries built by log start with a timestamp and are distinct objects,
                // so they never match.
                if (writer != null && queue.offer("rotate")) {
                    this.wait();
                }
            } catch (InterruptedException e) {
                Log.e("LOG", "interrupted - probably closing");
            }
        }
    }

    /**
     * Daemon thread, so it does not keep the process alive; after start it is the only reader of
     * the queue and the only code that writes, rotates or reopens output.
     */
    class LogWriterThread extends Thread {
        private boolean stopped = false;

        public LogWriterThread() {
            setDaemon(true);
            setName("log-writer");
        }

        public void run() {
            Log.i("LOG", "Log thread running");
            while (!stopped) {
                try {
                    String entry = queue.take();
                    // identity check: only the queued sentinel literal triggers a rotation
                    if (entry == "rotate") {
                        rotate();
                        // notify needs the lock on the Logger instance that awaitRotation waits
                        // on; it wakes one blocked requester.
                        synchronized (instance) {
                            try {
                                instance.notify();
                            } catch (Exception e) {
                            	instance.log(Level.ERROR, "LOG", " notify error ",e);
                            }
                        }
                    } else if (output != null) {
                        byte[] bytes = entry.getBytes("UTF-8");
                        output.write(bytes);
                        // Counts encoded bytes rather than characters, so the 10 MB limit tracks
                        // file size.
                        bytesWritten += bytes.length;
                        rotateIfNeeded();
                    } else {
                        Log.w("LOG", entry);
                    }
                } catch (UnsupportedEncodingException e) {
                } catch (IOException e) {
                    Log.e("LOG", "i/o error", e);
                } catch (InterruptedException e) {
                    Log.e("LOG", "interrupted - probably closing");
                }
            }
            Log.i("LOG", "Logger stopped");
        }
    }
}
