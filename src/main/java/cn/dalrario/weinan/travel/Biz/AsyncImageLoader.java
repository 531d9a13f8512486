/*
 * Serves bitmaps for relative image paths from a soft-reference memory cache, then from files
 * under the app's external cache dir, and otherwise queues a download for a single background
 * worker thread. The worker takes tasks in FIFO order, fetches each from Const.prePath plus the
 * path, stores the result in memory and on disk, and posts the task to a Handler so
 * Callback.imageLoaded runs on the Looper thread that built the loader. Both threads share the
 * task list and the cache. The worker sleeps on its own monitor, which loadBitmap and quit notify.
 */
package cn.dalrario.weinan.travel.Biz;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import cn.dalrario.weinan.travel.util.BitmapUtils;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.util.Const;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * 网络图片异步加载工具
 */
public class AsyncImageLoader {

    /**
     * 图片加载完成后，通过handler在主线程中回调，用于更新UI
     */
    public interface Callback {

        void imageLoaded(String path, Bitmap bitmap);

    }

    // 缓存Bitmap对象,这里用软引用SoftReference对象
    private Map<String, SoftReference<Bitmap>> caches;

    // 一些异步任务的集合
    private List<ImageLoadTask> tasks;

    /**
     * Built without a Looper argument, so it binds to the constructing thread's Looper and
     * Callback runs there; construct the loader on the main thread.
     */
    private Handler handler;

    // 顺序执行这些异步任务的工作线程
    private Thread workThread;

    /**
     * Volatile so the worker sees the write made in quit between tasks.
     */
    private volatile boolean isLoop;

    private Context context;

    private HttpEntity result;

    public AsyncImageLoader(Context context, final Callback callback) {
        this.context = context;
        isLoop = true;
        // Both are used by the UI thread and the worker thread, so both are synchronized.
        caches = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
        tasks = Collections.synchronizedList(new ArrayList<AsyncImageLoader.ImageLoadTask>());

        // 运行在UI线程中,等待子线程发消息过来,更新UI

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 更新图片,回调更新
                ImageLoadTask task = (ImageLoadTask) msg.obj;
                callback.imageLoaded(task.path, task.bitmap);
            }
        };
        // The synchronized(this) below locks this Thread object, which is workThread, the same
        // monitor that loadBitmap(String) and quit notify.
        workThread = new Thread() {

            @Override
            public void run() {

                while (isLoop) {
                    while (isLoop && !tasks.isEmpty()) {

                        ImageLoadTask task = tasks.remove(0);
                        loadBitmap(task);
                        // Stored even when the bitmap is null; loadBitmap(String) then finds an
                        // empty reference, drops it and queues the path again.
                        caches.put(task.path, new SoftReference<Bitmap>(task.bitmap));
                        // 把下载好的图片存储到SD卡上
                        try {
                            BitmapUtils.save(task.bitmap, getFileInfo(task.path));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // handleMessage casts msg.obj back to ImageLoadTask; the what code 0 is
                        // never read.
                        sendMessage(0, task);
                    }
                    // 当任务集合中没有任务时,就处于等待状态. The queue is checked again under the
                    // monitor, so a task added and notified since the check above is not missed.
                    synchronized (this) {
                        try {
                            if (isLoop && tasks.isEmpty()) {
                                wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        };

        // 启动工作线程
        workThread.start();
    }

    /**
     * 获取存储到本地SD卡内的File对象
     *
     * @param path
     * @return
     */
    private File getFileInfo(String path) {
        // 获取私有SD路径
        File info = context.getExternalCacheDir();
        return new File(info, path);
    }

    private void loadBitmap(ImageLoadTask task) {
        HttpResponse resp;
        try {
            resp = HttpUtils_2.send(0, Const.prePath(context) + task.path, null);
            if (resp.getStatusLine().getStatusCode() == 200) {
                result = resp.getEntity();
            }
            task.bitmap = BitmapUtils.getBitmap(EntityUtils.toByteArray(result), 48, 48);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the worker thread once the task it is loading is done, leaving the rest of the queue;
     * call it when the screen that made this loader is destroyed.
     */
    public void quit() {
        // Cleared before the notify so a worker that wakes sees false; notify needs the workThread
        // monitor, hence the synchronized block.
        isLoop = false;
        synchronized (workThread) {
            workThread.notify();
        }
    }

    private void sendMessage(int code, Object obj) {
        Message msg = Message.obtain(handler, code, obj);
        msg.sendToTarget();
    }

    /**
     * 异步加载图片
     *
     * @param path 图片路径
     * @return 返回下载好的图片,没有下载好就执行异步方法,返回空
     */
    public Bitmap loadBitmap(String path) {
        // 检查缓存中是否已经已经缓存了
        Bitmap bm;
        if (caches.containsKey(path)) { // 存在关联指
            bm = caches.get(path).get();
            if (bm != null) {
                return bm;
            }
            // 清除不存在的引用
            caches.remove(path);
        }
        // 检查本地存储
        bm = BitmapUtils.getBitmap(getFileInfo(path).getAbsolutePath());
        // A disk hit is not put into the memory cache, so later calls read the file again.
        if (bm != null) {
            return bm;
        }
        // 从网络加载图片
        ImageLoadTask task = new ImageLoadTask(path);
        // contains compares by path through ImageLoadTask.equals, so a waiting path is queued only
        // once; a path already taken by the worker is no longer in the list and can be queued
        // again.
        if (!tasks.contains(task)) {
            tasks.add(task);

            synchronized (workThread) {
                try {
                    workThread.notify();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Null means the image is not available yet; the bitmap arrives later through
        // Callback.imageLoaded.
        return null;
    }

    private class ImageLoadTask {
        private String path;
        private Bitmap bitmap;

        public ImageLoadTask() {
        }

        public ImageLoadTask(String path) {
            this.path = path;
        }

        @Override
        public boolean equals(Object o) {
            ImageLoadTask task = (ImageLoadTask) o;
            return path.equals(task.path);
        }
    }
}
