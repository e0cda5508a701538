// Stand-in for OkGo's download server DownloadTask (com.lzy.okserver.download), written for this
// project: downloads a GET body to folder/fileName on a worker thread, resuming a partial file
// with a Range header, and keeps its Progress in DownloadManager.
package com.lzy.okserver.download;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.ResponseBody;

public class DownloadTask {
    private static final long REPORT_NANOS = 300_000_000L;

    public final Progress progress;
    private final Request<File, ? extends Request> request;
    private final Map<Object, DownloadListener> listeners = new LinkedHashMap<>();
    /** Token of the worker that may write, null while none runs. */
    private Object running;
    private Call call;

    public DownloadTask(String tag, Request<File, ? extends Request> request) {
        this.request = request;
        progress = new Progress();
        progress.tag = tag;
        progress.url = request.getUrl();
    }

    public DownloadTask(Progress stored) {
        progress = stored;
        // The task is rebuilt as a plain GET of the stored url, so params and per-request headers
        // of the first request are gone; OkGo's DownloadManager stores the request itself with the
        // progress.
        request = OkGo.get(stored.url);
    }

    public DownloadTask folder(String folder) {
        progress.folder = folder;
        return updatePath();
    }

    public DownloadTask fileName(String fileName) {
        progress.fileName = fileName;
        return updatePath();
    }

    private DownloadTask updatePath() {
        if (progress.folder != null && progress.fileName != null) {
            progress.filePath = new File(progress.folder, progress.fileName).getAbsolutePath();
        }
        return this;
    }

    public DownloadTask save() {
        DownloadManager.getInstance().replace(progress);
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        synchronized (listeners) {
            listeners.put(listener.tag, listener);
        }
        return this;
    }

    public void unRegister(String tag) {
        synchronized (listeners) {
            listeners.remove(tag);
        }
    }

    /**
     * There is no check that save came first and no shared pool: each start gets its own new
     * thread, so any number of downloads run at once; OkDownload throws IllegalStateException when
     * start comes before save and runs tasks on a bounded thread pool.
     */
    public synchronized void start() {
        if (running != null) return;
        final Object token = running = new Object();
        progress.status = Progress.WAITING;
        progress.exception = null;
        new Thread(() -> download(token), "download-" + progress.tag).start();
    }

    /** Stops a running download; its partial file stays for the next start. */
    public synchronized void pause() {
        if (running == null) return;
        running = null;
        if (call != null) call.cancel();
        call = null;
        progress.status = Progress.PAUSE;
        progress.speed = 0;
        save();
    }

    public void remove() {
        remove(false);
    }

    public void remove(boolean deleteFile) {
        pause();
        OkDownload.getInstance().removeTask(progress.tag);
        DownloadManager.getInstance().delete(progress.tag);
        if (deleteFile && progress.filePath != null) new File(progress.filePath).delete();
        dispatch(l -> l.onRemove(progress));
    }

    /** Downloads again from the first byte. */
    public void restart() {
        pause();
        if (progress.filePath != null) new File(progress.filePath).delete();
        progress.currentSize = 0;
        progress.totalSize = -1;
        progress.fraction = 0;
        progress.status = Progress.NONE;
        save();
        start();
    }

    private void download(Object token) {
        try {
            updatePath();
            // filePath stays null unless both folder and fileName were set, so new File(null)
            // throws and the task ends in ERROR; OkDownload fills in a default folder and takes
            // the file name from the response instead.
            File file = new File(progress.filePath);
            long start = file.length();
            synchronized (this) {
                if (token != running) return;
                progress.currentSize = start;
                progress.status = Progress.LOADING;
            }
            save();
            dispatch(l -> l.onStart(progress));

            okhttp3.Request.Builder builder = request.generateRequest().newBuilder();
            if (start > 0) builder.header("Range", "bytes=" + start + "-");
            Call c;
            synchronized (this) {
                if (token != running) return;
                c = call = OkGo.getInstance().getOkHttpClient().newCall(builder.build());
            }
            try (okhttp3.Response response = c.execute()) {
                // the whole file is already here
                boolean complete = response.code() == 416 && start > 0 && start == progress.totalSize;
                if (!complete) {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " " + response.message());
                    if (response.code() != 206) start = 0;
                    if (!write(token, file, start, response.body())) return;
                }
            }
            synchronized (this) {
                if (token != running) return;
                running = null;
                call = null;
                progress.totalSize = progress.currentSize;
                progress.fraction = 1;
                progress.speed = 0;
                progress.status = Progress.FINISH;
            }
            save();
            dispatch(l -> l.onProgress(progress));
            dispatch(l -> l.onFinish(file, progress));
        } catch (Throwable e) {
            synchronized (this) {
                if (token != running) return;
                running = null;
                call = null;
                progress.status = Progress.ERROR;
                progress.exception = e;
                progress.speed = 0;
            }
            save();
            dispatch(l -> l.onError(progress));
        }
    }

    /** false when the download was paused or restarted meanwhile. */
    private boolean write(Object token, File file, long start, ResponseBody body) throws IOException {
        long length = body.contentLength();
        progress.totalSize = length < 0 ? -1 : start + length;
        progress.currentSize = start;
        File folder = file.getParentFile();
        if (folder != null) folder.mkdirs();
        OutputStream out;
        synchronized (this) {
            if (token != running) return false;
            out = new FileOutputStream(file, start > 0);
        }
        try (OutputStream o = out; InputStream in = body.byteStream()) {
            byte[] buffer = new byte[8192];
            long markTime = System.nanoTime();
            long markSize = start;
            int n;
            while ((n = in.read(buffer)) != -1) {
                synchronized (this) {
                    if (token != running) return false;
                    o.write(buffer, 0, n);
                }
                progress.currentSize += n;
                long now = System.nanoTime();
                if (now - markTime >= REPORT_NANOS) {
                    progress.speed = (progress.currentSize - markSize) * 1_000_000_000L / (now - markTime);
                    if (progress.totalSize > 0) progress.fraction = (float) progress.currentSize / progress.totalSize;
                    markTime = now;
                    markSize = progress.currentSize;
                    save();
                    dispatch(l -> l.onProgress(progress));
                }
            }
        }
        return true;
    }

    private interface Event {
        void send(DownloadListener listener);
    }

    /** Calls the listeners registered when the main thread runs it. */
    private void dispatch(Event event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            List<DownloadListener> current;
            synchronized (listeners) {
                current = new ArrayList<>(listeners.values());
            }
            for (DownloadListener l : current) event.send(l);
        });
    }
}
