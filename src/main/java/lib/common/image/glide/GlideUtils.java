package lib.common.image.glide;

import com.bridatec.album.happlication.HMyApplication;
import com.bumptech.glide.Glide;

/**
 * Glide helpers for the app's one image cache.
 */
public class GlideUtils {
    private static final GlideUtils instance = new GlideUtils();

    public static GlideUtils getInstance() {
        return instance;
    }

    /** Deletes the images Glide keeps on disk. Off the main thread only. */
    public void clearOriginalCache() {
        Glide.get(HMyApplication.getInstance()).clearDiskCache();
    }
}
