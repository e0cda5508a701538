/*
 * Runs as a foreground service that uploads queued media records one at a time to cloud storage
 * with the Qiniu SDK, then registers each upload with the app's server. A start command either
 * begins the queue or pauses the current load. The queue is the list of stored records read back
 * through LitePal, and its head becomes currentLoad. Every callback compares its own load against
 * currentLoad, so late replies from a paused or finished load are ignored. For each load the free
 * space is checked, a storage key is fixed, the file is encrypted if needed, a thumbnail is put
 * alongside, and the encrypted file is put with resume records kept on disk. A successful put
 * leads to submitUploadInfo, whose reply marks the record complete or failed and, unless the queue
 * has moved on, starts the next load; state changes are announced by local broadcasts.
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
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import com.bridatec.album.R;
import com.bridatec.album.hactivity.PrivacyhFolderActivity;
import com.bridatec.album.happlication.AppConfig;
import com.bridatec.album.happlication.HMyApplication;
import com.bridatec.album.hdata.FilehInfo;
import com.bridatec.album.hdata.LoadInfohForDB;
import com.bridatec.album.hdata.UserInfo;
import com.bridatec.album.hutil.AppUtils;
import com.bridatec.album.hutil.BitmapUtils;
import com.bridatec.album.hutil.CryptoUtils;
import com.bridatec.album.hutil.FileSizeUtils;
import com.bridatec.album.hutil.HttpUtils;
import com.bridatec.album.hutil.Md5Utils;
import com.bridatec.album.hutil.ResponseCallback;
import com.bridatec.album.hutil.SignUtils;
import com.bridatec.album.hutil.StorageUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * Holds the state of the single running queue; fields are written from several callbacks, which is
 * why each callback captures its own load and checks it against currentLoad before touching shared
 * state.
 */
public class UploadService extends Service {

    /**
     * Configured once in onCreate and shared by the main file put and both thumbnail puts.
     */
    private UploadManager uploadManager;

    private SharedPreferences prefs;
    /**
     * Snapshot of waiting records, rebuilt from the database before each startNextLoad; entries
     * are not removed from it, only the next rebuild drops handled records.
     */
    private List<LoadInfohForDB> pendingLoads;
    /**
     * The load being processed; a non-null value makes a plain start command do nothing, and
     * callbacks act on shared state only while their load is still this one.
     */
    private LoadInfohForDB currentLoad;
    private String userId;
    /**
     * Key reported by the main file's successful put, read by submitUploadInfo right after.
     */
    private String uploadedKey;
    /**
     * Time of the previous progress callback in milliseconds, the base for the next speed sample.
     */
    private long lastProgressTime;
    /**
     * Key of the uploaded video thumbnail, sent as the key parameter for videos and cleared after
     * a reply for the current load.
     */
    private String videoThumbKey;
    /**
     * Pause mode of the last start command; only read inside onStartCommand.
     */
    private int pauseMode;
    /**
     * Per-user directory under the app's files dir that holds encrypted copies while uploading and
     * the kept copies after success.
     */
    private File cacheDir;

    /**
     * Set in onCreate and cleared in onDestroy.
     */
    private static UploadService instance;
    /**
     * Set by a pause or a failed space check and cleared by startUpload; read by the put's
     * cancellation signal and its callbacks.
     */
    private boolean cancelled;

    /**
     * Tokens chosen per load in processCurrentLoad; the thumbnail puts read the picture and video
     * tokens from here, so they must be set before those puts start.
     */
    private String upTokenPic;
    private String upTokenVideo;
    /**
     * Sent as uptokenid when the upload is registered with the server.
     */
    private String upTokenId;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Called first so the service is in the foreground before any upload work starts.
        showForegroundNotification();
        prefs = getSharedPreferences("pre_calc", Context.MODE_PRIVATE);
        // An absent user id gives an empty string, and the folder then resolves to the files
        // directory itself.
        userId = prefs.getString(AppConfig.userId, "");
        cacheDir = new File(getFilesDir() + "/" + userId + "/");
        if (!cacheDir.exists())
            cacheDir.mkdirs();

        // The upload manager must exist before startNextLoad runs.
        initUploadManager();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        // Passing true removes the notification as well as the foreground state.
        stopForeground(true);
    }

    /**
     * Builds the persistent upload notification; on Android O and later it needs a channel, and
     * tapping it brings the launcher activity to the front.
     */
    private void showForegroundNotification() {
        Notification notification = null;
        String name = getResources().getString(R.string.upload_channel_name);
        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.setComponent(new ComponentName(getPackageName(), AppUtils.getLauncherActivityName(this, getPackageName())));
        PendingIntent pintent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists does not duplicate it, so calling
            // this on every onCreate is harmless.
            NotificationChannel channel = new NotificationChannel("UPLOAD_01", name, NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(false);
            channel.setSound(null, null);
            manager.createNotificationChannel(channel);
            Notification.Builder builder = new Notification.Builder(this, "UPLOAD_01")
                    .setContentText(getResources().getString(R.string.upload_notify_text))
                    .setContentTitle(getResources().getString(R.string.upload_notify_title))
                    .setSmallIcon(getApplicationInfo().icon)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pintent);
            notification = builder.build();
        } else {
            Notification.Builder builder = new Notification.Builder(getApplicationContext())
                    .setContentText(getResources().getString(R.string.upload_notify_text))
                    .setContentTitle(getResources().getString(R.string.upload_notify_title))
                    .setSmallIcon(getApplicationInfo().icon)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pintent);
            notification = builder.build();
        }
        // Notification id 1; a later startForeground with the same id would replace this
        // notification.
        startForeground(1, notification);
    }

    /**
     * Only loadtype 1 records are queued. The three queries are appended in order, so all status 2
     * records precede status 1, which precede status 7; no ordering is asked for within one
     * status.
     */
    private void loadPendingList() {
        pendingLoads = new ArrayList<>();
        pendingLoads.addAll(LitePal.where("loadtype = ? and status = ?", "1", "2").find(LoadInfohForDB.class));
        pendingLoads.addAll(LitePal.where("loadtype = ? and status = ?", "1", "1").find(LoadInfohForDB.class));
        pendingLoads.addAll(LitePal.where("loadtype = ? and status = ?", "1", "7").find(LoadInfohForDB.class));
    }

    /**
     * createTempFile is used only to learn the default temporary directory, which then holds the
     * resume records; if anything throws, fileRecorder stays null.
     */
    private void initUploadManager() {
        FileRecorder fileRecorder = null;
        try {
            String tmp = File.createTempFile("load_cache", ".tmp").getParent();
            File file = new File(tmp);
            if (!file.exists())
                new File(tmp).mkdirs();
            fileRecorder = new FileRecorder(tmp);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Resume records are named by upload key plus the reversed absolute path, so the same key
        // from another file gets a separate record: key DD.a.jpg with file /x/y.jpg gives
        // DD.a.jpg_._gpj.y/x/.
        KeyGenerator keyGen = new KeyGenerator() {

            public String gen(String key, File file) {
                return key + "_._" + new StringBuffer(file.getAbsolutePath()).reverse();
            }
        };
        // 2 * 1024 * 1024 = 2,097,152 bytes, used both as the chunk size and as the size above
        // which a file is sent in chunks that the recorder can resume.
        Configuration configuration = StorageUtils.uploadConfig()
                .recorder(fileRecorder, null)
                .chunkSize(2 * 1024 * 1024)
                .putThreshhold(2 * 1024 * 1024)
                .build();
        uploadManager = new UploadManager(configuration);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Mode 1 pauses the current load and moves to the next one, and mode 2 pauses it and stops
        // the service. Any other value (or a null intent) starts the queue unless it runs already.
        pauseMode = intent == null ? 0 : intent.getIntExtra("intent_load_pause", 0);

        // The pause is saved before the flag is set, and the 100 ms delay lets the cancelled put
        // wind down before the queue is reloaded and its head started.
        if (pauseMode == 1) {
            if (null != currentLoad) {
                currentLoad.setStatus(LoadInfohForDB.STATUS_PAUSE);
                currentLoad.setUploadSpeed("");
                currentLoad.update(currentLoad.getId());
            }
            cancelled = true;
            // new Handler() binds to the main looper, since onStartCommand runs on the main
            // thread.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadPendingList();
                    startNextLoad();
                }
            }, 100);
        } else if (pauseMode == 2) {
            // Mode 2 saves the pause and stops the service without reloading the queue.
            if (null != currentLoad) {
                currentLoad.setStatus(LoadInfohForDB.STATUS_PAUSE);
                currentLoad.setUploadSpeed("");
                currentLoad.update(currentLoad.getId());
            }
            cancelled = true;
            UploadService.this.stopSelf();
        } else if (currentLoad == null) {
            loadPendingList();
            startNextLoad();
        }
        // The default Service return keeps the service sticky, so the system may restart it with a
        // null intent, which the check above treats as mode 0.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Either starts the put for currentLoad, starts encryption that ends in the put, or marks
     * failure and moves on or stops the service.
     */
    private void processCurrentLoad() {
        //首先检查用户的剩余空间
        UserInfo user = LitePal.findFirst(UserInfo.class);
        // The stored value is multiplied by 1024 before the size comparison, so it is taken as
        // kilobytes: 500 gives 512000, and a load of size 600000 fails. Without a user record the
        // limit is 0, so any non-empty load fails.
        long currentAvailable = user == null ? 0 : user.getAvailable();
        currentAvailable = 1024 * currentAvailable;
        if (currentAvailable < currentLoad.getSize()) {
            LoadInfohForDB loadInfohForDB = new LoadInfohForDB();
            loadInfohForDB.setStatus(LoadInfohForDB.STATUS_FAILED);
            loadInfohForDB.setFailedReason(getResources().getString(R.string.upload_space_full));
            // The blank record only carries the fields to set; updateAll writes them to every
            // loadtype 1 record with status 2 or 1, so records with status 7 keep theirs.
            loadInfohForDB.updateAll("loadtype = ? and (status = ? or status = ?)", "1", "2", "1");
            cancelled = true;
            UploadService.this.stopSelf();
            Intent intent = new Intent("com.bridatec.album .load");
            intent.putExtra("intent_broadcast", 1);
            intent.putExtra("intent_space_type", 1);
            // commit writes synchronously, so spaceType already reads 1 when the broadcast is
            // received.
            prefs.edit().putInt(AppConfig.spaceType, 1).commit();
            intent.putExtra("intent_typeid", currentLoad.getId());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            // Every waiting upload failed, not only this one, so both lists are reloaded too.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.bridatec.album .load").putExtra("intent_broadcast", 2));
            return;
        }

        // The key is saved on the record, so a resumed load reuses it and its resume record
        // matches. Example: photo.jpg becomes DD.<id>.jpg, and a name without a dot gets no
        // extension.
        if (TextUtils.isEmpty(currentLoad.getQiuNiuKey())) {
            // 给出一个naming方式
            int pointIndex = currentLoad.getFileName().lastIndexOf(".");
            String ext = "";
            if (pointIndex >= 0) {
                ext = currentLoad.getFileName().substring(pointIndex);
            }
            String qiniuKey = "DD." + AppUtils.createUniqueId() + ext;
            currentLoad.setQiuNiuKey(qiniuKey);
            currentLoad.update(currentLoad.getId());
        }

        // The record's own token takes precedence; an empty one falls back to the last token
        // stored in preferences.
        if (!TextUtils.isEmpty(currentLoad.getUpTokenPic())) {
            upTokenPic = currentLoad.getUpTokenPic();
        } else {
            upTokenPic = prefs.getString(AppConfig.upTokenPicKey, "");
        }

        if (!TextUtils.isEmpty(currentLoad.getUpTokenVideo())) {
            upTokenVideo = currentLoad.getUpTokenVideo();
        } else {
            upTokenVideo = prefs.getString(AppConfig.upTokenVideoKey, "");
        }

        upTokenId = currentLoad.getUpTokenID();

        final String upToken;

        // Type 0 uploads a picture thumbnail and type 1 a video thumbnail before the main put, and
        // those puts run alongside it. Type 2 uses the video token with no thumbnail; any other
        // type falls back to the picture token.
        if (currentLoad.getPicType() == 0) {
            upToken = upTokenPic;
            uploadPicThumb();
        } else if (currentLoad.getPicType() == 1) {
            upToken = upTokenVideo;
            uploadVideoThumb();
        } else if (currentLoad.getPicType() == 2) {
            upToken = upTokenVideo;
        } else {
            upToken = upTokenPic;
        }
        // Named by the storage key inside cacheDir, so each load gets its own encrypted file.
        final String encryptPath = new File(cacheDir, currentLoad.getQiuNiuKey()).getAbsolutePath();
        // 首先判断是否生成了加密文件, 加密的存储位置为/data/data下，确保key唯一
        File encryptFile = new File(currentLoad.getFileEncryptPath());
        if (!encryptFile.exists()) {
            // 某种情况下未生成加密文件, 这里先重新生成
            File file = new File(currentLoad.getFilePath());
            // Without the source nothing can be encrypted, so the load fails and the queue moves
            // on; this needs the failed status to lie outside the queried ones, or the same record
            // would be picked again.
            if (!file.exists()) {
                currentLoad.setStatus(LoadInfohForDB.STATUS_FAILED);
                currentLoad.setFailedReason(getResources().getString(R.string.upload_file_missing));
                currentLoad.update(currentLoad.getId());
                Intent intent = new Intent("com.bridatec.album .load");
                intent.putExtra("intent_broadcast", 1);
                intent.putExtra("intent_typeid", currentLoad.getId());
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                loadPendingList();
                startNextLoad();
            } else {
                // 文件存在才生成加密文件
                currentLoad.setStatus(LoadInfohForDB.STATUS_ENCRYPTING);
                currentLoad.update(currentLoad.getId());
                Intent intent = new Intent("com.bridatec.album .load");
                intent.putExtra("intent_broadcast", 1);
                intent.putExtra("intent_space_type", 0);
                intent.putExtra("intent_typeid", currentLoad.getId());
                prefs.edit().putInt(AppConfig.spaceType, 0).commit();
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                // Encryption runs off the calling thread, and startUpload is then called on the
                // main thread, where a pause is handled. The new encrypt path is written to the
                // record by the update in startUpload. A load paused meanwhile (status 3) is not
                // uploaded, nor marked failed if the encryption fails.
                final LoadInfohForDB load = currentLoad;
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            CryptoUtils.encryptFile(new File(load.getFilePath()), new File(encryptPath));
                            load.setFileEncryptPath(encryptPath);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {

                                @Override
                                public void run() {
                                    if (load == currentLoad && load.getStatus() == LoadInfohForDB.STATUS_ENCRYPTING)
                                        startUpload(upToken);
                                }
                            });
                        } catch (Exception ex) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {

                                @Override
                                public void run() {
                                    if (load != currentLoad || load.getStatus() != LoadInfohForDB.STATUS_ENCRYPTING)
                                        return;
                                    Intent failedIntent = new Intent("com.bridatec.album .load");
                                    currentLoad.setStatus(LoadInfohForDB.STATUS_FAILED);
                                    currentLoad.setFailedReason(getResources().getString(R.string.upload_encrypt_failed));
                                    currentLoad.update(currentLoad.getId());
                                    failedIntent.putExtra("intent_broadcast", 1);
                                    failedIntent.putExtra("intent_typeid", currentLoad.getId());
                                    LocalBroadcastManager.getInstance(UploadService.this).sendBroadcast(failedIntent);
                                    loadPendingList();
                                    startNextLoad();
                                }
                            });
                        }
                    }
                }).start();
            }
        } else {
            // An existing encrypted file is uploaded as it is, without encrypting again.
            startUpload(upToken);
        }
    }

    /**
     * Always takes index 0 of a freshly loaded list, so moving through the queue depends on each
     * handled record leaving the queried statuses. With nothing waiting, the service stops.
     */
    private void startNextLoad() {
        if (pendingLoads.size() > 0) {
            currentLoad = pendingLoads.get(0);
            // A service cannot ask for a permission, so it only checks it. Without it the whole
            // service stops, not just this load.
            if (AppUtils.hasStoragePermission(this)) {
                processCurrentLoad();
            } else {
                UploadService.this.stopSelf();
            }
        } else {
            UploadService.this.stopSelf();
        }
    }

    private void startUpload(final String upToken) {
        // The put's callbacks act only while this load is still the current one: a put cancelled
        // by a pause may report after the next load has started.
        final LoadInfohForDB load = currentLoad;
        // Reset here so the first progress sample measures from the start of the put.
        lastProgressTime = (new Date().getTime());
        currentLoad.setStatus(LoadInfohForDB.STATUS_LOADING);
        currentLoad.update(currentLoad.getId());
        Intent intent = new Intent("com.bridatec.album .load");
        intent.putExtra("intent_broadcast", 1);
        intent.putExtra("intent_space_type", 0);
        intent.putExtra("intent_typeid", currentLoad.getId());
        prefs.edit().putInt(AppConfig.spaceType, 0).commit();
        LocalBroadcastManager.getInstance(UploadService.this).sendBroadcast(intent);
        // Cleared just before the put, so the pause of an earlier load does not cancel this one.
        cancelled = false;
        uploadManager.put(currentLoad.getFileEncryptPath(), currentLoad.getQiuNiuKey(), upToken, new UpCompletionHandler() {

            public void complete(String key, ResponseInfo respInfo, JSONObject jsonData) {
                Log.i("qiniu", key + ",\r\n " + respInfo + ",\r\n " + jsonData);
                if (load != currentLoad) {
                    return;
                }
                // On success the key is kept and the upload is registered; the queue only advances
                // after the server's reply.
                if (respInfo.isOK()) {
                    uploadedKey = key;
                    submitUploadInfo();
                } else {
                    // A cancelled put also ends here with an error; the pause already saved the
                    // status, so nothing is written or broadcast.
                    if (cancelled) {
                        return;
                    }
                    currentLoad.setStatus(LoadInfohForDB.STATUS_FAILED);
                    // The SDK's error text becomes the failure reason shown for the record.
                    currentLoad.setFailedReason(respInfo.error);
                    currentLoad.update(currentLoad.getId());
                    Intent intent = new Intent("com.bridatec.album .load");
                    intent.putExtra("intent_broadcast", 1);
                    intent.putExtra("intent_typeid", currentLoad.getId());
                    LocalBroadcastManager.getInstance(UploadService.this).sendBroadcast(intent);
                    loadPendingList();
                    startNextLoad();
                }
            }
        }, new UploadOptions(null, null, false, new UpProgressHandler() {

            public void progress(String key, double percent) {
                Log.i("qiniu", key + ": " + percent);
                if (cancelled || load != currentLoad) {
                    return;
                }
                // percent runs from 0 to 1, so progress is in thousandths: 0.5 gives 500.
                int progress = (int) (percent * 1000);
                // delta measures from the previous callback, not from the last speed update; the
                // speed is recomputed only when that gap is at least 200 ms and progress grew.
                long delta = (new Date().getTime()) - lastProgressTime;
                lastProgressTime = (new Date().getTime());
                if (delta >= 200 && progress > currentLoad.getProgress()) {
                    // Thousandths of the size over milliseconds gives bytes per second: size
                    // 10,000,000 going from 100 to 150 over 500 ms gives 50 * 10,000,000 / 500 =
                    // 1,000,000.
                    String speed = FileSizeUtils.formatSize(((progress - currentLoad.getProgress()) * currentLoad.getSize()) / delta) + "/s";
                    currentLoad.setUploadSpeed(speed);
                }
                currentLoad.setProgress(progress);
                // Each callback writes the record and broadcasts, even when the speed is
                // unchanged.
                currentLoad.update(currentLoad.getId());
                Intent intent = new Intent("com.bridatec.album .load");
                intent.putExtra("intent_broadcast", 1);
                intent.putExtra("intent_typeid", currentLoad.getId());
                LocalBroadcastManager.getInstance(UploadService.this).sendBroadcast(intent);
            }
        }, new UpCancellationSignal() {

            @Override
            public boolean isCancelled() {
                // The next load's startUpload clears the flag, so a put whose load is no longer
                // the current one stays cancelled.
                return cancelled || load != currentLoad;
            }
        }));
    }

    //上传缩略图
    private void uploadPicThumb() {
        // Skipped once a thumbnail has been uploaded for this load, such as when a paused load is
        // resumed.
        if (currentLoad.isThumb_Success()) {
            return;
        }
        String _320 = "320";
        // Puts 320 right after the DD. prefix: DD.abc.jpg becomes DD.320abc.jpg; replace changes
        // every occurrence of DD. in the key.
        String thumbKey = currentLoad.getQiuNiuKey().replace("DD.", "DD." + _320);
        Bitmap picBitmap = BitmapUtils.decodeSampledFile(currentLoad.getFilePath());
        // If decoding or scaling yields null, no thumbnail is sent and the main upload goes on
        // regardless.
        Bitmap thumb = BitmapUtils.scaleBitmap(picBitmap, 320);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (thumb == null)
            return;
        // JPEG at quality 60; the bytes are encrypted before the put, like the main file.
        thumb.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        final LoadInfohForDB load = currentLoad;
        // The reply only sets the flag on the captured record; no database update is issued here
        // and the queue is not affected.
        uploadManager.put(CryptoUtils.encryptBytes(baos.toByteArray()), thumbKey, upTokenPic, new UpCompletionHandler() {

            public void complete(String key, ResponseInfo respInfo, JSONObject jsonData) {
                if (respInfo.isOK()) {
                    load.setThumb_Success(true);
                    thumb.recycle();
                }
            }
        }, null);

    }

    /**
     * Registers the finished put with the server, choosing the endpoint and parameters by media
     * type, and the reply decides the record's final status and whether the queue goes on.
     */
    private void submitUploadInfo() {
        String methodName = "";
        long timestamp = (new Date().getTime());
        Map<String, String> params = new HashMap<>();
        params.put("timestamp", timestamp + "");
        params.put("userid", userId);
        params.put("key1",currentLoad.getFileName());
        params.put("folderid", currentLoad.getFolderID() + "");
        params.put("uptokenid", upTokenId);
        // The token signs the timestamp with the user id, so the server can check the request.
        params.put("token", SignUtils.sign(timestamp + "", userId));

        if (currentLoad.getPicType() == 0) {
            methodName = "DDAXMAddPic.ashx";
            params.put("key", uploadedKey);
            // Sizes are sent in kilobytes by integer division: 1,500,000 gives 1464.
            params.put("picsize", (currentLoad.getSize() / 1024) + "");
        } else if (currentLoad.getPicType() == 1) {
            methodName = "DDAXMAddVideo.ashx";
            // videoThumbKey holds a value only if the thumbnail put finished before the main one
            // or had succeeded on an earlier attempt.
            params.put("key", videoThumbKey);
            params.put("key2", uploadedKey);
            params.put("videosize", (currentLoad.getSize() / 1024) + "");
            // Milliseconds to whole seconds, at least 1: 800 ms gives 0 and is sent as 1, while
            // 65,400 ms gives 65.
            int duration = currentLoad.getDuration() / 1000;
            params.put("videosec", (duration == 0 ? 1 : duration) + "");
        } else if (currentLoad.getPicType() == 2) {
            methodName = "DDAXMAddAudio.ashx";
            params.put("key3", uploadedKey);
            params.put("audiosize", (currentLoad.getSize() / 1024) + "");
            int duration = currentLoad.getDuration() / 1000;
            params.put("audiosec", (duration == 0 ? 1 : duration) + "");
        }

        // The reply is recorded on this load even if a pause has moved the queue on meanwhile;
        // the queue then goes on only from the pause.
        final LoadInfohForDB load = currentLoad;
        // Types other than 0, 1 and 2 post with an empty method name and no key parameters.
        HttpUtils.post(UploadService.this, methodName, params, new ResponseCallback() {

            @Override
            public void onResponse(String resp) {
                // Judged when the reply arrives: false once another load is current or this one
                // was paused, and then the queue is not advanced from here.
                boolean current = load == currentLoad && load.getStatus() != LoadInfohForDB.STATUS_PAUSE;
                if (load == currentLoad)
                    videoThumbKey = "";
                // -999 marks a reply that could not be parsed and falls to the failure branch; a
                // parsed reply without a code gets 1 and counts as success.
                int errCode = -999;
                String errMsg = "";
                long available = 0;
                String availableToken = "";
                String fileNewName = "";
                String picNewName = "";
                int picFolderID = 0;
                int picFileID = 0;
                try {
                    JSONObject json = new JSONObject(resp);
                    errCode = json.optInt("code", 1);
                    errMsg = json.optString("des");
                    JSONObject result = json.optJSONObject("result");
                    if (result != null) {
                        available = result.optLong("Available");
                        availableToken = result.optString("AvailableToken");
                        picFileID = result.optInt("FileID");
                        picFolderID = result.optInt("FolderID");
                        fileNewName = result.optString("FileName");
                        picNewName = result.optString("Pic");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    // Any positive code is success.
                    if (errCode > 0) {
                        load.setStatus(LoadInfohForDB.STATUS_COMPLETE);
                        load.update(load.getId());
                        if (load.getPicType() == 0) {
                            PrivacyhFolderActivity.picNeedsRefresh = true;
                        } else if (load.getPicType() == 1 || load.getPicType() == 2) {
                            PrivacyhFolderActivity.videoNeedsRefresh = true;
                        }
                        // The encrypted copy is no longer needed once the server has the upload.
                        File f = new File(load.getFileEncryptPath());
                        if (f.exists()) {
                            f.delete();
                        }
                        // The kept copy is named by the MD5 of the file name, not of the contents.
                        String destPath = new File(cacheDir, Md5Utils.md5(load.getFileName())).getAbsolutePath();
                        // 文件转存成功后，按设置或要求删除原文件并通知媒体库
                        boolean copied = FileSizeUtils.copyFile(load.getFilePath(), destPath);
                        if (copied) {
                            // The original is deleted only after a successful copy, and the media
                            // scanner is told only when that delete worked.
                            boolean isDelete = getSharedPreferences("pre_calc", Context.MODE_PRIVATE).getBoolean("is_del_pic", false);
                            if ((isDelete || load.isMustDelLocalPath()) && new File(load.getFilePath()).delete()) {
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + load.getFilePath())));
                            }
                        }
                        // The path is switched to the copy only when the copy succeeded.
                        if (copied)
                            load.setFilePath(destPath);
                        load.update(load.getId());
                        // The new free space is stored only when the server's signature matches
                        // one computed locally from user id and value; otherwise the old value
                        // stays for the next space check.
                        if (SignUtils.sign(userId, available + "").equals(availableToken)) {
                            UserInfo userInfo = LitePal.findFirst(UserInfo.class);
                            userInfo.setAvailable(available);
                            userInfo.update(userInfo.getID());
                        }
                        // 记录文件信息
                        FilehInfo fileInfo = new FilehInfo();
                        fileInfo.setFileID(picFileID);
                        fileInfo.setFileNameNew(fileNewName);
                        fileInfo.setPicNew(picNewName);
                        fileInfo.setFolderID(picFolderID);
                        fileInfo.setFileSize(load.getSize() / 1024);
                        fileInfo.setLocalName(load.getFileName());
                        fileInfo.setSaveLocalName(load.getFilePath());
                        // Saved as a new row, linking the server's ids and names with the local
                        // copy's path.
                        fileInfo.save();

                        String loadKey = "";
                        if (load.getPicType() == 0) {
                            loadKey = fileInfo.getFileNameNew();
                        } else if (load.getPicType() == 1) {
                            loadKey = fileInfo.getPicNew();
                        }
                        // Fetches the server's new name for pictures or its Pic value for videos
                        // through Glide; the target ignores the bitmap, and audio gets an empty
                        // key.
                        Glide.with(HMyApplication.getInstance())
                                .load(loadKey)
                                .asBitmap()
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {

                                    }
                                });
                        Intent intent = new Intent("com.bridatec.album .load");
                        intent.putExtra("intent_broadcast", 2);
                        LocalBroadcastManager.getInstance(UploadService.this).sendBroadcast(intent);
                        if (current) {
                            loadPendingList();
                            startNextLoad();
                        }
                    } else {
                        // The server's description becomes the reason when present, else a generic
                        // message.
                        load.setStatus(LoadInfohForDB.STATUS_FAILED);
                        if (!TextUtils.isEmpty(errMsg)) {
                            load.setFailedReason(errMsg);
                        } else {
                            load.setFailedReason(getResources().getString(R.string.upload_server_failed));
                        }
                        load.update(load.getId());
                        Intent intent = new Intent("com.bridatec.album .load");
                        intent.putExtra("intent_broadcast", 1);
                        intent.putExtra("intent_typeid", load.getId());
                        LocalBroadcastManager.getInstance(UploadService.this).sendBroadcast(intent);
                        if (current) {
                            loadPendingList();
                            startNextLoad();
                        }

                        if (errCode == -999) {
                        } else if (TextUtils.isEmpty(errMsg)) {

                        } else {

                        }
                    }
                } catch (Exception ex) {
                    // An exception anywhere above stops the rest of this handling, so the queue is
                    // not advanced from this reply.
                    ex.printStackTrace();
                }
            }
        });
    }

    //上传视频缩略图
    private void uploadVideoThumb() {
        // key...jpg
        int pointIndex = currentLoad.getQiuNiuKey().lastIndexOf(".");
        // The thumbnail key is derived before the flag check, so a load whose thumbnail already
        // succeeded still gets videoThumbKey set without a new put.
        String key = currentLoad.getQiuNiuKey();
        String outKey = key;
        // The extension is swapped for ".jpg". For example, "DD.abc.mp4" becomes "DD.abc.jpg",
        // and "DD.abc" (no extension) becomes "DD.abc.jpg".
        if (pointIndex > key.indexOf(".")) {
            outKey = key.substring(0, pointIndex);
        }
        outKey += ".jpg";
        if (currentLoad.isThumb_Success()) {
            videoThumbKey = outKey;
            return;
        }
        String thumbKey = outKey;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // MINI_KIND asks the platform for a small frame of the video; a null result skips the
        // thumbnail and leaves videoThumbKey as it was.
        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(currentLoad.getFilePath(), MediaStore.Images.Thumbnails.MINI_KIND);
        if (thumb == null)
            return;
        thumb.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        final LoadInfohForDB load = currentLoad;
        // Encrypted like the picture thumbnail and put with the video token; only a reply for the
        // still-current load sets videoThumbKey, but the flag is set on the captured record either
        // way.
        uploadManager.put(CryptoUtils.encryptBytes(baos.toByteArray()), thumbKey, upTokenVideo, new UpCompletionHandler() {

            public void complete(String key, ResponseInfo respInfo, JSONObject jsonData) {
                Log.i("qiniu", key + ",\r\n " + respInfo + ",\r\n " + jsonData);
                if (respInfo.isOK()) {
                    if (load == currentLoad)
                        videoThumbKey = key;
                    load.setThumb_Success(true);
                }
            }
        }, null);
    }

}
