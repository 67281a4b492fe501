/*
 * Captures logcat output from the main, radio and events buffers into a text file in the debug
 * output directory for as long as the service exists. onCreate opens the file in append mode and
 * starts a worker thread. The worker clears logcat, spawns a logcat process and copies its output
 * line by line into the file. onDestroy interrupts the worker, and the worker closes its streams
 * when its loop ends. The thread reference is set and cleared only by startThread and stopThread.
 */
package com.lanretix.android.cheis.debug;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.RequiresApi;

import com.lanretix.android.cheis.utils.FileUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.TimeUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * logcatログ出力サービス。<br>
 * <br>
 * デバッグ出力ディレクトリに、logcatのログファイル「logcat_(時刻).txt」を出力する。<br>
 * ログバッファはmain, radio, eventsの三つで、threadtimeフォーマットで出力する。<br>
 * サービスの生成時に出力を開始し、破棄時に終了する。<br>
 */
@RequiresApi(api = 19)
public class LogcatService extends Service {
    private static final String LOG_TAG = "LogcatService";
    /** Logcat取得スレッド */
    private LogThread mLogThread = null;
    /**
     * Gives the service and its nested worker thread one shared log tag.
     */
    static String getLogTag() {
        return LOG_TAG;
    }
    /**
     * logcatログ取得スレッド。<br>
     */
    static class LogThread extends Thread {
        /** 出力先ファイル */
        private FileOutputStream mFileOutputStream;
        /**
         * コンストラクタ。
         * @param fileOutputStream 出力先ファイル
         */
        LogThread(FileOutputStream fileOutputStream) {
            super("LogThread");
            Log.d(getLogTag(), "LogThread()");
            mFileOutputStream = fileOutputStream;
        }
        /**
         * Logcatログをクリアする。
         * @throws IOException 例外が発生した場合
         */
        private void clearLog() throws IOException {
            Log.d(getLogTag(), "clearLog()");
            // "-c" clears the log buffers, so the file starts with entries logged after capture
            // begins. The process is started but not waited on.
            String[] commandLine = {"logcat", "-c"};
            Runtime.getRuntime().exec(commandLine);
        }
        /**
         * {@inheritDoc}
         */
        @Override
        public void run() {
            Log.d(getLogTag(), "run()");
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(mFileOutputStream);
            BufferedReader bufferedReader = null;
            try {
                clearLog();
                // Each "-b" adds a buffer to read. The threadtime format prefixes every entry with
                // date, time, pid, tid, priority and tag.
                String[] commandLine = {"logcat", "-v", "threadtime", "-b", "main", "-b", "radio", "-b", "events"};
                Process process = Runtime.getRuntime().exec(commandLine);
                bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8), 1024);
                String line;
                // スレッドが中断されたら終了する。
                while (!isInterrupted() && (line = bufferedReader.readLine()) != null) {
                    // readLine strips the line terminator, so one is added back to keep entries on
                    // separate lines in the file.
                    line += "\n";
                    bufferedOutputStream.write(line.getBytes(StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                Log.e(getLogTag(), "run()", e);
            } finally {
                try {
                    // Flushing first writes out any bytes still held in the buffer. Closing the
                    // buffered stream also closes the FileOutputStream that this thread owns.
                    bufferedOutputStream.flush();
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                    bufferedOutputStream.close();
                } catch (Exception e) {
                    Log.e(getLogTag(), "run()", e);
                }
            }
        }
    }
    /**
     * ログ取得スレッドを開始する。
     */
    private void startThread() {
        Log.d(getLogTag(), "startThread()");
        try {
            // The file is named "logcat_" plus the formatted start time plus ".txt". It is opened
            // in append mode, so a repeated name adds to the existing file.
            String debugOutputDir = FileUtils.getDebugOutputDir(this);
            String timeString = TimeUtils.getTimeStringForFileName(System.currentTimeMillis());
            String fileName = "logcat_" + timeString + ".txt";
            File file = new File(debugOutputDir, fileName);
            FileOutputStream fileOutputStream = new FileOutputStream(file, true);
            mLogThread = new LogThread(fileOutputStream);
            mLogThread.start();
        } catch (IOException e) {
            // On failure mLogThread stays null, so a later stopThread does nothing.
            Log.e(getLogTag(), "startThread()", e);
        }
    }
    /**
     * ログ取得スレッドを終了する。
     */
    private void stopThread() {
        Log.d(getLogTag(), "stopThread()");
        if (mLogThread != null) {
            // interrupt() only requests a stop and does not wait for the thread. The reference is
            // dropped at once.
            mLogThread.interrupt();
            mLogThread = null;
        }
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(getLogTag(), "onBind()");
        // Binding is not supported, so the service runs only when started.
        return null;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate() {
        Log.d(getLogTag(), "onCreate()");
        super.onCreate();
        // onCreate runs once per service instance. Repeated start requests reach onStartCommand
        // and do not start another capture thread.
        startThread();
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        Log.d(getLogTag(), "onDestroy()");
        super.onDestroy();
        // ログ取得スレッドを終了する。
        stopThread();
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(getLogTag(), "onStartCommand()");
        // プロセスが強制終了された場合は、サービスを再スタートしない。
        return Service.START_NOT_STICKY;
    }
}
