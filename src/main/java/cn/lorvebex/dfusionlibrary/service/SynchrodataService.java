/*
 * Runs a periodic sync loop on the main thread: once the service is started, round calls start()
 * and then reposts itself until onDestroy removes it. The uploading flag that start() sets stays
 * set until setUploadingIsNo() is called, so rounds that arrive during a long upload get false and
 * do not overlap with it.
 */
package cn.lorvebex.dfusionlibrary.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * 后台同步服务：启动后每隔固定时间调用一次 start()，直到服务停止。
 * 子类在 start() 中先调用 super.start()，返回 false 表示上一次上传还没结束；上传结束后调用 setUploadingIsNo()。
 */
public abstract class SynchrodataService extends Service {

    /**
     * 两次同步之间的间隔（毫秒）
     */
    private static final long INTERVAL = 10 * 1000;

    /**
     * Bound to the main looper, so round and the start() it calls run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 是否正在上传
     */
    private boolean uploading = false;

    /**
     * onStartCommand runs on every startService call, and this flag keeps those repeated calls
     * from starting a second loop.
     */
    private boolean running = false;

    private final Runnable round = new Runnable() {
        @Override
        public void run() {
            // The next round is scheduled only after start() returns, so rounds are 10 s apart
            // counted from the end of one call.
            start();
            handler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 多次启动只保留一个循环
        if (!running) {
            running = true;
            handler.post(round);
        }
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again and restarts the loop.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        // Removes the pending round so that no start() runs after the service is gone.
        handler.removeCallbacks(round);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 开始一次同步
     * @return false 上一次上传还在进行；true 已标记为上传中
     */
    public synchronized boolean start() {
        if (uploading) {
            return false;
        }
        uploading = true;
        return true;
    }

    /**
     * 上传结束，清除上传标记
     */
    protected synchronized void setUploadingIsNo() {
        uploading = false;
    }
}
