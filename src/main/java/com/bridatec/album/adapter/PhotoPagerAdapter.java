package com.bridatec.album.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bridatec.album.R;
import com.bridatec.album.hutil.AppUtils;
import com.bridatec.album.hview.photoview.PhotoView;
import com.bridatec.album.hview.photoview.PhotoViewController;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;

/**
 * 大图浏览分页适配器，单击图片关闭页面
 */
public class PhotoPagerAdapter extends PagerAdapter implements PhotoViewController.OnViewTapListener {

    /**
     * One page per path; a single tap on any page finishes the activity.
     */
    private String[] paths;
    private Activity activity;
    private LayoutInflater inflater;

    public PhotoPagerAdapter(String[] paths, Activity activity) {
        this.paths = paths;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public void onViewTap() {
        activity.finish();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View)object;
        // object is the view returned by instantiateItem, so this undoes its addView.
        container.removeView(view);
    }

    @Override
    public int getCount() {
        return paths.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.show_image_layout, container, false);
        final TextView errorView = view.findViewById(R.id.image_error);
        final PhotoView imageView = view.findViewById(R.id.show_large_image);
        final ProgressBar progressBar = view.findViewById(R.id.progressBar1);

        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        // While finishing, no load starts. The empty page view is still added and returned so the
        // pager gets its object.
        if(!activity.isFinishing()) {
            // 新建控制请求的管理器对象实例
            DrawableTypeRequest<String> glideRequest = Glide
                    .with(activity).load(paths[position]);
            File imageFile = new File(paths[position]);
            if(imageFile.exists()) {
                // An existing local file gets DiskCacheStrategy.NONE; other paths keep the request's
                // default.
                glideRequest.diskCacheStrategy(DiskCacheStrategy.NONE);
            }
            // 限定加载的图片宽高
            glideRequest.asBitmap().override(AppUtils.getScreenWidth(activity), AppUtils.getScreenHeight(activity)).centerCrop().fitCenter().into(new SimpleTarget<Bitmap>() {

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    progressBar.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                    progressBar.setVisibility(View.VISIBLE);
                }

                /**
                 * 显示加载结果
                 */
                @SuppressLint("NewApi")
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    progressBar.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);

                    // Applies only when the bitmap, scaled to screen width, is taller than the
                    // screen. Example: screen 1080x1920, bitmap 1000x3000. 1080/1000*3000 = 3240 >
                    // 1920, so scale = 1080*3000/(1000*1920) = 1.6875, max ≈ 5.06 and mid ≈ 2.95.
                    if((float)AppUtils.getScreenWidth(activity)/resource.getWidth()*resource.getHeight() > AppUtils.getScreenHeight(activity)) {
                        float scale = ((float)AppUtils.getScreenWidth(activity)*resource.getHeight())/((float)resource.getWidth()*AppUtils.getScreenHeight(activity));
                        imageView.setMaxScale(scale * 3);
                        imageView.setMidScale(scale * 1.75f);
                        imageView.setMinScale(scale);
                        // The scale is anchored at the top-left, so a tall image starts at its
                        // top.
                        imageView.setScale(scale, 0, 0);
                    }
                    imageView.setImageBitmap(resource);
                }
            });
        }
        container.addView(view, 0);
        // Registered on every page, including ones created while finishing.
        imageView.setOnSingleTapConfirmed(this);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // Pages are keyed by their own view, matching what instantiateItem returns.
        return view.equals(obj);
    }

    @Override
    public void finishUpdate(View view) {

    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        // null: no adapter state is saved or restored.
        return null;
    }

    @Override
    public void startUpdate(View container) {

    }

}
