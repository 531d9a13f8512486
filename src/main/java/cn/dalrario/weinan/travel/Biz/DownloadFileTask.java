/*
 * Checks network connectivity in the background and yields 1 when offline; when online it yields 8
 * if the file field is set and 4 otherwise, which are the codes listed in the class comment.
 */
package cn.dalrario.weinan.travel.Biz;

import android.content.Context;
import android.os.AsyncTask;

import cn.dalrario.weinan.travel.util.HttpUtils_2;

import java.io.File;

/**
 * 异步下载文件，返回结果：1 无网络连接，4 下载失败，8 下载成功
 */
public class DownloadFileTask extends AsyncTask<Void, Integer, Integer> {

    private Context context;
    private File file;

    public DownloadFileTask(Context context, String url, String title) {
        super();
        this.context = context;
    }

    @Override
    protected Integer doInBackground(Void... arg0) {
        Integer result = null;
        boolean flag = HttpUtils_2.isConnect(context);
        if (flag == true) {
            // 网络已连接
            try {
                if (file != null) {// 文件下载已完成
                    result = 8;
                } else {
                    result = 4;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // 网络未连接
            result = 1;
        }
        // Every branch assigns result, so a non-null code reaches onPostExecute.
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        switch (result) {

        }

    }

}
