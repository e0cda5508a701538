/*
 * A foreground service that works through a queue of download rows stored with LitePal, one row at
 * a time. Each start command either pauses the current row and moves on, pauses and stops, or,
 * with no pause flag and no row in progress, rebuilds the queue and starts its head. A row whose
 * file already exists is completed at once or copied to the album folder. Otherwise its path is
 * fetched with OkDownload into a private per-user folder, decrypted when needed, and copied to the
 * album. Status and progress are written back to the row and announced by local broadcast: extra 1
 * redraws one row by id, and extra 2 reloads the whole list.
 */
package com.bridatec.album.hservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;

import com.bridatec.album.R;
import com.bridatec.album.happlication.AppConfig;
import com.bridatec.album.hdata.FilehInfo;
import com.bridatec.album.hdata.LoadInfohForDB;
import com.bridatec.album.hutil.AppUtils;
import com.bridatec.album.hutil.CryptoUtils;
import com.bridatec.album.hutil.FileSizeUtils;
import com.bridatec.album.hutil.Md5Utils;
import com.bridatec.album.hutil.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class DownloadService extends Service {
    /**
     * The OkDownload task last started; it stays set after its row ends, so pause commands and
     * onDestroy act on whichever task was started last.
     */
    private DownloadTask downloader;
    /**
     * Last value of the "intent_load_pause" extra: 1 pauses and moves on, 2 pauses and stops, and
     * 0 lets the queue start. The field keeps its value across commands, so a start with a null
     * intent acts on the previous value.
     */
    private int pauseCommand;//暂停或停止标识符

    /**
     * Replaced by loadPendingDownloads before each pick; its head is the next row to run.
     */
    private List<LoadInfohForDB> pendingTasks;//下载列表
    /**
     * Stays set even after the queue empties, so on the same instance a later command 0 does not
     * restart the queue.
     */
    private LoadInfohForDB currentTask;//当前下载

    //开启前台服务通知
    private void showForegroundNotification() {
        //定义通知栏展现的内容信息
        String channelId = "DOWNLOAD_01";
        String channelName = getResources().getString(R.string.string_463);
        Notification notification = null;
        //前台服务的默认进入都是 点击应用 ，跳转到主页activity
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ComponentName componentName = new ComponentName(getPackageName(), AppUtils.getLauncherActivityName(DownloadService.this, getPackageName()));
        i.setComponent(componentName);
        // Tapping the notification opens the app's launcher activity; FLAG_UPDATE_CURRENT updates
        // an existing PendingIntent with request code 0 instead of making a new one.
        PendingIntent pi = PendingIntent.getActivity(DownloadService.this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8.0 and later need a channel; it is created silent and without vibration despite
        // its high importance, and creating it again with the same id on later starts is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(false);
            channel.setSound(null, null);//silent
            notificationManager.createNotificationChannel(channel);
            notification = new Notification.Builder(DownloadService.this, channelId)
                    .setContentText(getResources().getString(R.string.string_460))
                    .setContentTitle(getResources().getString(R.string.string_462))
                    .setSmallIcon(getApplicationInfo().icon)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pi).build();
        } else {
            // Before Android 8.0 there is no channel, so the silence set above does not apply
            // here.
            notification = new Notification.Builder(getApplicationContext()).setContentText(getResources().getString(R.string.string_460))
                    .setContentTitle(getResources().getString(R.string.string_462))
                    .setSmallIcon(getApplicationInfo().icon)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pi).build();
        }
        //下载服务id
        startForeground(2, notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Go foreground first; the first command that is not a pause starts the queue.
        showForegroundNotification();
        // Loads the tasks OkDownload has saved in its own database, such as those stored by save()
        // in startDownload, back into its task list.
        OkDownload.restore(DownloadManager.getInstance().getAll());
    }

    private void startDownload() {
        // Album folder choice, the same as in saveFileInfo, so copied and downloaded files land in
        // the same place.
        String downloadPath = AppConfig.cameraDir;
        if (StorageUtils.usePictureDir()) {
            downloadPath = AppConfig.pictureDir;
        }
        // The row is marked loading and redrawn before any work, so the list shows it as active
        // even when it completes at once.
        currentTask.setStatus(LoadInfohForDB.STATUS_LOADING);//下载中
        currentTask.update(currentTask.getId());
        Intent intent = new Intent("com.bridatec.album .load");
        intent.putExtra("intent_broadcast", 1);//1 更新适配器显示
        intent.putExtra("intent_typeid", currentTask.getId());//id
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // A path that names an existing local file needs no download.
        if (null != currentTask.getFilePath() && new File(currentTask.getFilePath()).exists()) {
            // App-cache-only rows need no album copy, so they complete here and the queue
            // continues on this thread.
            if (currentTask.isOnlyAppCache()) {

                currentTask.setStatus(LoadInfohForDB.STATUS_COMPLETE);//成功
                currentTask.update(currentTask.getId());
                Intent intent2 = new Intent("com.bridatec.album .load");
                intent2.putExtra("intent_broadcast", 2);//2 直接查询最新的列表
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent2);
                loadPendingDownloads();
                startNextDownload();

            } else {
                final File file = new File(downloadPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The folder string and the name are joined without a separator; for example, file
                // id 42 and name a.jpg give the album folder followed by "42_a.jpg".
                final String filepathDes = downloadPath + currentTask.getFileID() + "_" + currentTask.getFileName();
                // Captured so the worker thread and finishDownload refer to this row even if a
                // pause later changes currentTask.
                final LoadInfohForDB task = currentTask;
                // The copy runs off the calling thread, and finishDownload then marks the task
                // done or failed and continues the queue, unless it was paused meanwhile.
                new Thread(() -> copyToSharedStorage(task, filepathDes)).start();//copy文件
            }
            // Either the row finished above or the copy thread will finish it, so the download
            // setup below is skipped.
            return;
        }

        // The cache name is the MD5 of "<fileId>_<fileName>", so a given row always maps to the
        // same file in the user's folder.
        String cacheName = Md5Utils.md5(currentTask.getFileID() + "_" + currentTask.getFileName());
        SharedPreferences prefs = getSharedPreferences("pre_calc", Context.MODE_PRIVATE);
        String userid = prefs.getString(AppConfig.userId, "");
        // Downloads go to a private folder named after the user id read from the "pre_calc"
        // preferences.
        String userDir = this.getFilesDir() + "/" + userid + "/";
        // The tag "DesListener" must match the name passed to unRegister(...) in onStartCommand and
        // onDestroy.
        downloader = OkDownload.request(currentTask.getFilePath(), OkGo.get(currentTask.getFilePath())).fileName(cacheName).folder(userDir).save().register(new TaskListener("DesListener"));
        // A leftover file with the same cache name is deleted before the start, so the download
        // writes a new file.
        File file = new File(userDir, cacheName);
        if (file.exists()) {
            file.delete();//已存在则先删除
        }
        downloader.start();//开始下载
    }

    /**
     * Runs on a worker thread after a download. It copies the file to the album, then writes the
     * private and album paths into every FilehInfo row with this file id and asks the media
     * scanner to index the copy. It returns whether the copy succeeded; on failure no FilehInfo
     * row changes.
     */
    private boolean saveFileInfo(LoadInfohForDB task, File file) {
        String downloadPath = AppConfig.cameraDir;
        if (StorageUtils.usePictureDir()) {
            downloadPath = AppConfig.pictureDir;
        }
        final String filepathDes = downloadPath + task.getFileID() + "_" + task.getFileName();
        if (FileSizeUtils.copyFile(file.getAbsolutePath(), filepathDes)) {
            FilehInfo fileInfo = new FilehInfo();
            fileInfo.setSaveLocalName(file.getAbsolutePath());
            fileInfo.setDownloadPath(filepathDes);
            fileInfo.updateAll("fileid= ?", "" + task.getFileID());
            //刷新相簿显示
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filepathDes)));
            return true;
        }
        return false;
    }

    /**
     * The head is read without being removed; a row leaves the queue only when its status changes
     * and the list is rebuilt.
     */
    private void startNextDownload() {
        if (pendingTasks.size() > 0) {
            currentTask = pendingTasks.get(0);
            // A service cannot ask for a permission, so it only checks it. Without it the task
            // keeps its current status and is picked up again the next time the service starts.
            if (AppUtils.hasStoragePermission(this)) {
                startDownload();
            } else {
                stopSelf();
            }
        } else {
            stopSelf();
        }
    }

    /**
     * Worker threads call this on the main thread, where a pause is handled: a task paused
     * meanwhile (status 3) keeps its status, as the pause has already moved the queue on. A task
     * whose copy to the album failed is marked failed.
     */
    private void finishDownload(LoadInfohForDB task, File file, boolean copied) {
        // Drops late results: a row that is no longer current, or that was paused meanwhile, is
        // left as it is.
        if (task != currentTask || task.getStatus() == LoadInfohForDB.STATUS_PAUSE) {
            return;
        }
        currentTask.setStatus(copied ? LoadInfohForDB.STATUS_COMPLETE : LoadInfohForDB.STATUS_FAILED);
        if (!copied) {
            currentTask.setFailedReason(getResources().getString(R.string.isrequestrpc_012));
        }
        // The path now names the file actually used (the cache file after a download, the existing
        // file after a copy), so if the row is queued again, startDownload takes the existing-file
        // branch.
        currentTask.setFilePath(file.getAbsolutePath());
        currentTask.update(currentTask.getId());
        Intent intent = new Intent("com.bridatec.album .load");
        intent.putExtra("intent_broadcast", 2);//2 直接查询最新的列表
        // Extra 2 tells receivers to reload the whole list, not a single row.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        loadPendingDownloads();
        startNextDownload();
    }

    /**
     * Only rows of load type "2" are taken, with status "2" first, then "1", then "8", which sets
     * the order in which they run.
     */
    private void loadPendingDownloads() {
        pendingTasks = new ArrayList<>();
        //开始
        pendingTasks.addAll(LitePal.where("loadtype = ? and status = ?", "2", "2").find(LoadInfohForDB.class));
        //等待中
        pendingTasks.addAll(LitePal.where("loadtype = ? and status = ?", "2", "1").find(LoadInfohForDB.class));
        //解密中
        pendingTasks.addAll(LitePal.where("loadtype = ? and status = ?", "2", "8").find(LoadInfohForDB.class));
    }

    //把已存在的文件复制到相册目录
    private void copyToSharedStorage(LoadInfohForDB task, String filepath) {
        // Runs on its own thread and copies the row's existing file; the media scan is requested
        // only for a successful copy.
        boolean copied = FileSizeUtils.copyFile(task.getFilePath(), filepath);
        if (copied) {
            //刷新相簿显示
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filepath)));
        }
        // The task's path stays the existing file's; the rest runs on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> finishDownload(task, new File(task.getFilePath()), copied));
    }

    //下载监听器
    private class TaskListener extends DownloadListener {
        /**
         * The tag names this listener in OkDownload, so it can later be removed with unRegister
         * using the same name.
         */
        public TaskListener(Object tag) {
            super(tag);
        }

        @Override
        public void onStart(Progress progress) {
        }

        @Override
        public void onProgress(Progress progress) {
            //进度：progress.fraction * 1000
            currentTask.setProgress((int) (progress.fraction * 1000));
            currentTask.setCurrentSize(progress.currentSize);
            currentTask.setSize(progress.totalSize);
            // The speed is formatted as a size and suffixed with "/s", for example a formatted
            // size followed by "/s".
            currentTask.setUploadSpeed(FileSizeUtils.formatSize(progress.speed) + "/s");//当前下载速度
            // Each progress callback writes the row to the database and broadcasts its id with
            // extra 1.
            currentTask.update(currentTask.getId());
            Intent intent = new Intent("com.bridatec.album .load");
            intent.putExtra("intent_broadcast", 1);//1 更新适配器显示
            intent.putExtra("intent_typeid", currentTask.getId());//id
            LocalBroadcastManager.getInstance(DownloadService.this).sendBroadcast(intent);
        }

        @Override
        public void onError(Progress progress) {
            //停止
            OkDownload.getInstance().getTask(currentTask.getFilePath()).pause();
            currentTask.setStatus(LoadInfohForDB.STATUS_FAILED);//失败
            currentTask.setFailedReason(getResources().getString(R.string.isrequestrpc_012));
            currentTask.update(currentTask.getId());
            //更新最新状态
            Intent intent = new Intent("com.bridatec.album .load");
            intent.putExtra("intent_broadcast", 1);//1 更新适配器显示
            intent.putExtra("intent_typeid", currentTask.getId());//id
            LocalBroadcastManager.getInstance(DownloadService.this).sendBroadcast(intent);
            // After the failure the queue is rebuilt from the database and the next row starts.
            loadPendingDownloads();
            startNextDownload();
        }

        @Override
        public void onRemove(Progress progress) {
        }

        @Override
        public void onFinish(File file, Progress progress) {
            // The worker threads below work on this task even if a pause moves the queue on.
            final LoadInfohForDB task = currentTask;
            if (currentTask.isOnlyAppCache()) {
                // A path containing "DD." sends the file through CryptoUtils.decryptFile on a
                // worker thread, with the row shown as decrypting meanwhile.
                if (currentTask.getFilePath().contains("DD.")) {
                    currentTask.setStatus(LoadInfohForDB.STATUS_DECRYPTING);//解密中
                    currentTask.update(currentTask.getId());
                    Intent intent = new Intent("com.bridatec.album .load");
                    intent.putExtra("intent_broadcast", 1);//1 更新适配器显示
                    intent.putExtra("intent_typeid", currentTask.getId());//id
                    LocalBroadcastManager.getInstance(DownloadService.this).sendBroadcast(intent);
                    //解密
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CryptoUtils.decryptFile(file);
                            FilehInfo fileInfo = new FilehInfo();
                            fileInfo.setSaveLocalName(file.getAbsolutePath());
                            // App-cache rows record only the private path and get no album copy,
                            // so their finish always reports success.
                            fileInfo.updateAll("fileid= ?", "" + task.getFileID());
                            new Handler(Looper.getMainLooper()).post(() -> finishDownload(task, file, true));
                        }
                    }).start();
                } else {
                    FilehInfo fileInfo = new FilehInfo();
                    fileInfo.setSaveLocalName(file.getAbsolutePath());
                    fileInfo.updateAll("fileid= ?", "" + currentTask.getFileID());
                    // This branch starts no thread; it finishes on the callback's own thread.
                    finishDownload(task, file, true);
                }
            } else {
                if (currentTask.getFilePath().contains("DD.")) {
                    currentTask.setStatus(LoadInfohForDB.STATUS_DECRYPTING);//解密中
                    currentTask.update(currentTask.getId());
                    Intent intent = new Intent("com.bridatec.album .load");
                    intent.putExtra("intent_broadcast", 1);//1 更新适配器显示
                    intent.putExtra("intent_typeid", currentTask.getId());//id
                    LocalBroadcastManager.getInstance(DownloadService.this).sendBroadcast(intent);
                    //解密
                    new Thread(() -> {
                        CryptoUtils.decryptFile(file);
                        // The album copy result decides whether finishDownload marks the row
                        // complete or failed.
                        boolean copied = saveFileInfo(task, file);
                        new Handler(Looper.getMainLooper()).post(() -> finishDownload(task, file, copied));
                    }).start();
                } else {
                    new Thread(() -> {
                        boolean copied = saveFileInfo(task, file);
                        new Handler(Looper.getMainLooper()).post(() -> finishDownload(task, file, copied));
                    }).start();
                }
            }
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A missing extra reads as 0.
            pauseCommand = intent.getIntExtra("intent_load_pause", 0);
            if (pauseCommand == 1) {
                //暂停
                if (null != currentTask) {
                    // Status 3 keeps this task out of the queue rebuilt below, so the next task
                    // starts instead; a task that is only copied has no downloader.
                    currentTask.setStatus(LoadInfohForDB.STATUS_PAUSE);//暂停
                    currentTask.setUploadSpeed("");
                    currentTask.update(currentTask.getId());//更新状态
                }
                if (downloader != null) {
                    // The listener is detached before stopping, so later callbacks through it
                    // cannot overwrite the paused status with the failure status set in onError().
                    downloader.unRegister("DesListener");//移除监听器
                    downloader.pause();//停止
                }
                //下个任务
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadPendingDownloads();
                        startNextDownload();
                    }
                }, 100);
            } else if (pauseCommand == 2) {
                //停止
                if (null != currentTask) {
                    currentTask.setStatus(LoadInfohForDB.STATUS_PAUSE);//暂停
                    currentTask.setUploadSpeed("");
                    currentTask.update(currentTask.getId());//更新状态
                }
                if (downloader != null) {
                    downloader.unRegister("DesListener");//移除监听器
                    downloader.pause();//停止
                }
                // The service stops without moving on; the other queued rows keep their status
                // until a later start command.
                stopSelf();
            }
        }
        // Only a command without a pause flag and with no row in progress builds the queue;
        // further start commands while a row runs change nothing.
        if (pauseCommand == 0 && currentTask == null) {
            loadPendingDownloads();
            startNextDownload();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; other components reach the service only through start commands
        // and listen to its local broadcasts.
        return null;
    }

    @Override
    public void onDestroy() {
        // Only detaches the listener, so callbacks after destruction no longer update rows; the
        // download task itself is not paused here.
        if (null != downloader) {
            downloader.unRegister("DesListener");//移除监听器
        }
        // Passing true also removes the foreground notification.
        stopForeground(true);
    }
}
