/*
 * Process-wide singleton that downloads a file over HTTP into the external storage root and shows
 * progress in a notification. loadApk installs a Handler that turns message codes -1, 2 and 3 into
 * an error toast, a completion update and a percentage update, then queues a download Runnable. A
 * background Looper thread gets one message per queued task, takes the first task and runs it on a
 * fixed thread pool. A semaphore sized to the pool blocks that thread until a running task
 * releases its permit. While bytes are read, a Timer posts progress messages built from the shared
 * fileSize and downLoadFileSize fields; a finished file is opened through HttpUtils_2.openFile.
 */
package cn.dalrario.weinan.travel.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.dalrario.weinan.travel.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * apk下载器，在通知栏显示下载进度
 */
public class ApkLoader {
    /*下载的文件*/
    private File file;
    /**
     * Overwritten on every loadApk call, so a download task opens its finished file with the most
     * recently passed context.
     */
    private Context context;
    /*文件的大小*/
    private int fileSize;
    /*已下载文件大小*/
    int downLoadFileSize;
    /*计时器*/
    private Timer timer;
    /** UI线程中的Handler */
    private Handler mUIHandler;
    /** 线程池 */
    private ExecutorService mThreadPool;
    /** 任务队列 */
    private LinkedList<Runnable> mTaskQueue;
    /** 后台轮询线程 */
    private Thread mPoolThread;
    /**
     * Created on mPoolThread after its Looper is prepared, so it handles messages on that thread;
     * it can still be null right after construction.
     */
    private Handler mPoolThreadHandler;
    /** 引入一个信号量，防止mPoolThreadHandler未初始化完成 */
    private Semaphore mSemaphorePoolThreadHandler = new Semaphore(0);
    /** 引入一个值为线程池的size的信号量，防止mPoolThreadHandler.sendMessage失败 */
    private Semaphore mSemaphoreThreadPool;
    /**
     * One worker by default, so queued downloads run one after another.
     */
    private static final int DEFAULT_THREAD_COUNT = 1;
    /**
     * Built lazily by getInstance; the first call fixes the pool size for the rest of the process.
     */
    private static ApkLoader mInstance;

    private ApkLoader(int threadCount) {

        init(threadCount);
    }

    /** 初始化 */
    private void init(int threadCount) {
        // The back thread is started first; addTask waits on mSemaphorePoolThreadHandler if the
        // thread's handler is not yet assigned.
        initBackThread();
        mThreadPool = Executors.newFixedThreadPool(threadCount);
        mTaskQueue = new LinkedList<Runnable>();
        // Permits equal threadCount, so the pool thread hands out at most that many tasks before
        // it waits for a release from a finished task.
        mSemaphoreThreadPool = new Semaphore(threadCount);
    }

    private void initBackThread() {
        mPoolThread = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                mPoolThreadHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Submits the head of the queue to the pool, then takes a permit. Once all
                        // permits are held, the Looper thread blocks here, and later messages wait
                        // until a finished task releases a permit.
                        mThreadPool.execute(getTask());
                        try {
                            mSemaphoreThreadPool.acquire();
                        } catch (InterruptedException e) {
                        }
                    }
                };
                //会释放一个信号量，使刚刚获取了mSemaphorePoolThreadHandler的代码继续执行
                mSemaphorePoolThreadHandler.release();
                // Loops for the life of the thread, keeping mPoolThreadHandler able to receive
                // later task messages.
                Looper.loop();
            }
        };
        mPoolThread.start();
    }

    /** 返回实例（单线程） */
    public static ApkLoader getInstance() {

        // Double-checked locking: the class lock is taken only while no instance exists.
        if (mInstance == null) {
            synchronized (ApkLoader.class) {
                if (mInstance == null) {
                    mInstance = new ApkLoader(DEFAULT_THREAD_COUNT);
                }
            }
        }
        return mInstance;
    }

    /** 返回实例 */
    public static ApkLoader getInstance(int threadCount) {

        // If an instance already exists, threadCount is ignored and the existing pool size stays.
        if (mInstance == null) {
            synchronized (ApkLoader.class) {
                if (mInstance == null) {
                    mInstance = new ApkLoader(threadCount);
                }
            }
        }
        return mInstance;
    }

    /**
     * 下载apk，并在通知栏显示进度
     * @param path apk的下载地址
     * @param apkName 保存的文件名
     */
    public void loadApk(final Context context, final String path, final String apkName, final NotificationManager mNotificationManager,
            final Notification mNotification) {
        this.context = context;
        // Built once, on the first call, on the calling thread's Looper (the service's main thread
        // here). It captures that first call's context, manager and notification, and later calls
        // reuse it.
        if (mUIHandler == null) {
            mUIHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // Carries the exception message in the Bundle under "error"; it is shown
                        // as a toast and notification id 0 is removed.
                        case -1:

                            Bundle b = msg.getData();
                            String error = b.getString("error");
                            Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                            mNotificationManager.cancel(0);

                            break;
                        case 2:

                            // Completion always shows 100% whatever the counters last held.
                            mNotification.contentView.setTextViewText(R.id.rate, "100%");
                            mNotification.contentView.setProgressBar(R.id.progress, 100, 100, false);
                            mNotification.tickerText = "完成下载";
                            mNotificationManager.notify(0, mNotification);

                            break;
                        case 3:
                            // Integer percentage of bytes read so far. For example, 51200 of
                            // 204800 bytes gives 51200*100/204800 = 25. The bar itself uses raw
                            // byte counts as its max and current values.
                            int result = downLoadFileSize * 100 / fileSize;
                            mNotification.contentView.setTextViewText(R.id.rate, result + "%");
                            mNotification.contentView.setProgressBar(R.id.progress, fileSize, downLoadFileSize, false);
                            mNotificationManager.notify(0, mNotification);

                            break;

                        default:
                            break;
                    }
                }

            };
        }
        // The task is built and queued here; the pool thread picks tasks up in FIFO order.
        addTask(buildTask(path, apkName));
    }

    /** 添加一个任务 */
    private void addTask(Runnable runnable) {
        // The task must be queued before the message is sent, because each handled message removes
        // the first entry.
        mTaskQueue.add(runnable);
        try {
            // Blocks only while the back thread has not yet created its handler; the release in
            // that thread lets this call go on.
            if (mPoolThreadHandler == null) mSemaphorePoolThreadHandler.acquire();
        } catch (InterruptedException e) {
        }
        mPoolThreadHandler.sendEmptyMessage(0x110);
    }

    /** 取出一个任务 */
    private Runnable getTask() {

        // One entry is removed per message, so queued tasks and sent messages stay matched one to
        // one.
        return mTaskQueue.removeFirst();

    }

    /** 根据path构建一个下载任务 */
    private Runnable buildTask(final String path, final String apkName) {
        return new Runnable() {
            @Override
            public void run() {
                downloadApk(path, apkName);
                // Returns the permit that the pool thread took for this task, after the download
                // returns a file or null.
                mSemaphoreThreadPool.release();

            }
        };
    }

    /**
     * 下载apk，完成后打开文件
     */
    private void downloadApk(String path, String fileName) {
        // Stored in the shared file field. Null means the failure was already reported to the UI
        // handler.
        file = downloadFile(path, fileName);
        if (file != null) {
            HttpUtils_2.openFile(file, context);
        }
    }

    /**
     * 文件下载，保存到外部存储根目录
     * @return 下载的文件，失败时为null
     */
    private File downloadFile(String path, String fileName) {
        // Makes sure the external storage root exists before a file is written into it.
        File tmpFile = new File(Environment.getExternalStorageDirectory().getPath());
        if (!tmpFile.exists()) {
            tmpFile.mkdir();
        }
        // Saved directly under the storage root with the given name; FileOutputStream replaces any
        // existing file of that name.
        final File file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + fileName);
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            is = conn.getInputStream();
            // Counters are reset for each download. They are shared fields that the UI handler's
            // progress case reads.
            this.fileSize = conn.getContentLength();
            this.downLoadFileSize = 0;
            // A missing Content-Length (-1) or a zero length jumps to the catch block, which
            // reports this message as the error.
            if (fileSize <= 0) {
                throw new RuntimeException("没有文件 ");
            }
            if (is == null) {
                throw new RuntimeException("stream is null");
            }
            fos = new FileOutputStream(file);
            byte buf[] = new byte[1024];
            conn.connect();
            // Only responses below 400 are read into the file.
            if (conn.getResponseCode() < 400) {
                // 发送下载中消息
                sendMsg(3);
                while (true) {
                    int numRead = is.read(buf);
                    // End of stream sends the completion code, and sendMsg also stops the timer.
                    if (numRead == -1) {
                        // 发送完成下载消息
                        sendMsg(2);

                        break;
                    }
                    fos.write(buf, 0, numRead);
                    // Running total that timer-triggered progress updates read.
                    this.downLoadFileSize = downLoadFileSize + numRead;
                }
            }
            conn.disconnect();
            fos.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Stops the periodic progress messages so they don't follow the error message.
            if (timer != null) {
                timer.cancel();
            }
            try {
                if (fos != null) fos.close();
                if (is != null) is.close();
            } catch (Exception ignored) {
            }
            if (conn != null) conn.disconnect();
            // 发送下载失败消息
            Message msg = mUIHandler.obtainMessage(-1);
            msg.getData().putString("error", e.getMessage());
            mUIHandler.sendMessage(msg);
            return null;
        }
        return file;
    }

    /**
     * Flag 3 starts a new Timer instead of posting a message. Any other flag posts its code and
     * cancels the current timer, so a call with 3 must come first.
     */
    private void sendMsg(int flag) {
        Log.i("send", "flag:" + flag);
        if (flag == 3) {
            timer = new Timer();
            timer.schedule(new SendTask(), 1000, 2000);
        } else {
            Message msg = new Message();
            msg.what = flag;
            mUIHandler.sendMessage(msg);
            timer.cancel();
        }
    }

    /**
     * 计时器，定时发送下载进度消息
     */
    class SendTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's thread. The message carries only the code, and the handler reads
            // the current byte counts when it runs.
            Message msg = new Message();
            msg.what = 3;
            mUIHandler.sendMessage(msg);
        }
    };
}
