/*
 * Downloads an APK from a URL given in the start intent into the public Downloads folder and shows
 * progress and the outcome in one notification. onStartCommand reads the name and URL, prepares
 * the file, posts the progress notification and calls startUpdate. startUpdate creates a Handler
 * on the calling thread and opens the connection on a new thread, which hands the open streams to
 * an AsyncTask that copies bytes and publishes whole-percent progress. When the task ends it sends
 * DOWN_OK or DOWN_ERROR to the Handler, which rewrites the title and ticker, adds an install
 * intent on success, re-posts the notification and stops the service. The RemoteViews, builder,
 * notification and manager fields are shared by all these steps, so createNotification must run
 * before any download callback.
 */
package me.thisone.app.servcie;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import me.thisone.app.R;
import me.thisone.app.ui.activity.StartupActivity;

/**
 * 从网络端下载 app apk 文件，下载完成后可通过通知栏调起安装程序
 */
public class UpdateAppService extends Service {
    private static final String TAG = UpdateAppService.class.getSimpleName();

    //连接超时时间 15秒
    private static final int TIMEOUT = 15 * 1000;
    /**
     * Message codes for the Handler in startUpdate: 1 means the copy finished, 0 means it failed;
     * any other value only re-posts the notification and stops the service.
     */
    private static final int DOWN_OK = 1;
    private static final int DOWN_ERROR = 0;

    //app 名字和 app 下载地址
    private String appName;
    private String url;

    /**
     * Set in onStartCommand and read again by the Handler to build the install URI, so it must
     * point at the file the task wrote.
     */
    private File downloadFile = null;
    //通知栏
    private NotificationManager notificationManager;
    private Notification notification;
    private Notification.Builder builder;
    private Intent updateIntent;
    //通知ID
    private int notification_id = 1;

    //进度条通知布局
    RemoteViews contentView;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started, normally through
        // startUpdateAppService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both keys must match the ones startUpdateAppService puts into the intent.
        appName = intent.getStringExtra("INTENT_KEY_APP_NAME");
        url = intent.getStringExtra("INTENT_KEY_NEW_APP_URL");

        //创建APK文件
        downloadFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), appName + ".apk");
        // A failure to create the file is only logged; the download still goes ahead, and
        // FileOutputStream later opens the same path.
        if (!downloadFile.exists()) {
            try {
                downloadFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, downloadFile.getAbsolutePath());
        // The notification must exist before startUpdate, because progress and result callbacks
        // edit contentView and builder and post through notificationManager.
        createNotification();
        startUpdate();
        // A service the system restarts gets this intent again, never a null one.
        return START_REDELIVER_INTENT;
    }

    /**
     * 创建通知栏
     */
    public void createNotification() {
        //创建一个Builder
        builder = new Notification.Builder(this);

        // Also passed to stopService when the download ends.
        updateIntent = new Intent(this, StartupActivity.class);
        updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        //加载进度条专用的布局文件XML
        contentView = new RemoteViews(getPackageName(), R.layout.thisone_update_notification);
        contentView.setTextViewText(R.id.notificationTitle, appName + "—" + getString(R.string.soft_update_progress));
        contentView.setTextViewText(R.id.notificationPercent, "0%");
        // The maximum is 100 so the percentages published by the task can be passed straight in as
        // the progress value.
        contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
        //builder 设置内容
        builder.setContent(contentView);
        builder.setSmallIcon(R.drawable.ic_launcher);
        //下载开始即提示
        builder.setTicker(getString(R.string.thisone_soft_down_start));
        builder.setWhen(System.currentTimeMillis());
        //用 builder 创建 Notification 对象
        notification = builder.getNotification();
        //获得通知栏管理器
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        //发出通知
        notificationManager.notify(notification_id, notification);
    }

    public void startUpdate() {
        /**
         * 在自己写的 Handler 中通过通知栏通告 app apk 是否下载成功
         * 成功的话点击通知可调起安装程序，失败的话提示下载失败
         */
        final Handler handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case DOWN_OK:
                        //点击安装PendingIntent
                        Uri uri = Uri.fromFile(downloadFile);
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");

                        PendingIntent pendingIntent = PendingIntent.getActivity(UpdateAppService.this, 0, installIntent, 0);

                        // The same RemoteViews object the builder already holds is edited, so
                        // rebuilding the notification below picks up the new title.
                        contentView.setTextViewText(R.id.notificationTitle, appName + "—" + getString(R.string.soft_down_complete));
                        builder.setTicker(appName + " " + getString(R.string.soft_down_complete));
                        builder.setContentIntent(pendingIntent);
                        break;
                    case DOWN_ERROR:
                        contentView.setTextViewText(R.id.notificationTitle, appName + "—" + getString(R.string.soft_down_error));
                        builder.setTicker(appName + " " + getString(R.string.soft_down_error));
                        break;
                    default:
                        break;
                }

                // Rebuilt because the ticker and content intent were changed on the builder;
                // posting under the same id replaces the progress notification.
                notification = builder.getNotification();
                notificationManager.notify(notification_id, notification);
                stopService(updateIntent);
                // The service ends once the final notification is posted, whether the download
                // succeeded or failed.
                UpdateAppService.this.stopSelf();
            }
        };

        // 开启一个新线程下载
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 耗时操作，在新的线程中处理
                    downloadUpdateFile(url, downloadFile, handler);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while connecting, including the thrown 404 case, ends here and
                    // is reported to the Handler as a failure.
                    handler.sendMessage(handler.obtainMessage(DOWN_ERROR));
                }
            }
        }).start();
    }

    // 下载更新文件
    public void downloadUpdateFile(String down_url, File file, Handler handler) throws Exception {
        URL url = new URL(down_url);
        // Runs on the worker thread; the connection is opened and its status checked before any
        // bytes are copied.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        // The Content-Length header value, later used as the denominator for progress.
        int totalSize = connection.getContentLength();

        // Only 404 is checked here; for other 4xx and 5xx codes getInputStream throws an
        // IOException, which also reaches the caller's catch.
        if (connection.getResponseCode() == 404) {
            handler.obtainMessage(DOWN_ERROR);
            throw new Exception("fail!");
        }
        InputStream is = connection.getInputStream();
        FileOutputStream fos = new FileOutputStream(file);

        // Copying is moved into an AsyncTask; the total size is passed as its only parameter.
        new UpdateAsyncTask(is, fos, handler).execute(totalSize);
    }

    /**
     * Copies the stream into the file, publishing percent progress, and turns the outcome into a
     * DOWN_OK or DOWN_ERROR message.
     */
    private class UpdateAsyncTask extends AsyncTask<Integer, Integer, Boolean> {
        private InputStream in;
        private FileOutputStream fos;
        private Handler handler;

        public UpdateAsyncTask(final InputStream inputStream, final FileOutputStream outputStream, Handler handler) {
            in = inputStream;
            fos = outputStream;
            this.handler = handler;
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            int totalSize = params[0];
            int downloadCount = 0;
            int updateProgress = 0;

            byte[] buffer = new byte[1024];
            int readsize = 0;
            try {
                while ((readsize = in.read(buffer)) != -1) {
                    fos.write(buffer, 0, readsize);
                    downloadCount += readsize;// 时时获取下载到的大小
                    // The 100L makes the product a long so large files do not overflow int: for a
                    // 30,000,000 byte file, 30,000,000 × 100 exceeds the int maximum. Example:
                    // 512,000 of 2,048,000 bytes gives 51,200,000 / 2,048,000 = 25.
                    int now = (int) (downloadCount * 100L / totalSize);
                    // Progress is published only when the whole percent rises, so there are at
                    // most about a hundred notification updates, not one per 1 KB read.
                    if (updateProgress < now) {
                        updateProgress = now;
                        Log.d(TAG, "update: " + updateProgress + "%");
                        this.publishProgress(updateProgress);
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "download err===>\n");

                e.printStackTrace();

                // The finally block still closes both streams, and false makes onPostExecute send
                // DOWN_ERROR.
                return false;
            } finally {
                // Each stream is closed in its own try, so a failure closing the file still lets
                // the input stream be closed.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Close OutputStream ERROR", e);
                }
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Close InputStream ERROR", e);
                }
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int progress = values[0];
            /**
             * 更新进度条
             */
            contentView.setTextViewText(R.id.notificationPercent, progress + "%");
            contentView.setProgressBar(R.id.notificationProgress, 100, progress, false);
            // The notification holds contentView, so re-posting it under the same id shows the new
            // percent.
            notificationManager.notify(notification_id, notification);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // A true result means the whole stream was copied without an exception.
                handler.sendMessage(handler.obtainMessage(DOWN_OK));
            } else {
                handler.sendMessage(handler.obtainMessage(DOWN_ERROR));
            }

            super.onPostExecute(result);

        }
    }

    public static void startUpdateAppService(Context context, String url) {
        Intent serviceIntent = new Intent(context, UpdateAppService.class);

        serviceIntent.putExtra("INTENT_KEY_APP_NAME", context.getString(R.string.app_name));
        serviceIntent.putExtra("INTENT_KEY_NEW_APP_URL", url);

        context.startService(serviceIntent);
    }
}
