// Stand-in for OkGo's download server OkDownload (com.lzy.okserver), written for this project:
// the download tasks of the process, one per tag.
package com.lzy.okserver;

import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OkDownload {
    private static OkDownload instance;

    private final Context context;
    private final Map<String, DownloadTask> tasks = new LinkedHashMap<>();

    private OkDownload(Context context) {
        this.context = context;
    }

    /** Bound to the Application given to OkGo.init. */
    public static synchronized OkDownload getInstance() {
        Context app = OkGo.getInstance().getContext();
        if (instance == null || instance.context != app) instance = new OkDownload(app);
        return instance;
    }

    /** The task already known for tag, or a new one downloading the GET request. */
    public static DownloadTask request(String tag, Request<File, ? extends Request> request) {
        OkDownload d = getInstance();
        synchronized (d.tasks) {
            DownloadTask task = d.tasks.get(tag);
            if (task == null) {
                task = new DownloadTask(tag, request);
                d.tasks.put(tag, task);
            }
            return task;
        }
    }

    /** Tasks for stored progress; one that was running when the process ended comes back paused. */
    public static List<DownloadTask> restore(List<Progress> stored) {
        OkDownload d = getInstance();
        List<DownloadTask> restored = new ArrayList<>();
        synchronized (d.tasks) {
            for (Progress p : stored) {
                DownloadTask task = d.tasks.get(p.tag);
                if (task == null) {
                    if (p.status == Progress.WAITING || p.status == Progress.LOADING) p.status = Progress.PAUSE;
                    task = new DownloadTask(p);
                    d.tasks.put(p.tag, task);
                }
                restored.add(task);
            }
        }
        return restored;
    }

    public DownloadTask getTask(String tag) {
        synchronized (tasks) {
            return tasks.get(tag);
        }
    }

    public void removeTask(String tag) {
        synchronized (tasks) {
            tasks.remove(tag);
        }
    }
}
