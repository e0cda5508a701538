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

import com.bridatec.album.R;
import com.bridatec.album.hutil.AppUtils;
import com.bridatec.album.hview.photoview.PhotoView;
import com.bridatec.album.hview.photoview.PhotoViewController;

import java.io.File;

/**
 * 大图浏览分页适配器，单击图片关闭页面
 */
public class PhotoPagerAdapter extends androidx.viewpager.widget.a_2 implements PhotoViewController.OnViewTapListener {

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
    public void c(ViewGroup container, int position, Object object) {
        View view = (View)object;
        // object is the view returned by k, so this undoes its addView.
        container.removeView(view);
    }

    @Override
    public int f() {
        return paths.length;
    }

    @Override
    public Object k(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.show_image_layout, container, false);
        final TextView errorView = (TextView)view.findViewById(R.id.image_error);
        final PhotoView imageView = (PhotoView)view.findViewById(R.id.show_large_image);
        final ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progressBar1);

        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        // While finishing, no load starts. The empty page view is still added and returned so the
        // pager gets its object.
        if(!activity.isFinishing()) {
            // 新建控制请求的管理器对象实例
            b.b.a.d_2<String> glideRequest = b.b.a.g
                    .t(activity).u(paths[position]);
            File imageFile = new File(paths[position]);
            if(imageFile.exists()) {
                // An existing local file gets b_2.NONE; other paths keep the request's default.
                glideRequest.h(b.b.a.n.i.b_2.NONE);
            }
            // 限定加载的图片宽高
            glideRequest.I().p(AppUtils.getScreenWidth(activity), AppUtils.getScreenHeight(activity)).z().A().m(new b.b.a.r.h.g<Bitmap>() {

                @Override
                public void a() {
                    super.a();
                }

                @Override
                public void d(Exception e, Drawable errorDrawable) {
                    super.d(e, errorDrawable);
                    progressBar.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }

                @Override
                public void f(Drawable placeholder) {
                    super.f(placeholder);
                    progressBar.setVisibility(View.VISIBLE);
                }

                /**
                 * 显示加载结果
                 */
                @SuppressLint("NewApi")
                @Override
                public void b(Bitmap resource, b.b.a.r.g.c_2<? super Bitmap> glideAnimation) {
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
    public boolean l(View view, Object obj) {
        // Pages are keyed by their own view, matching what k returns.
        return view.equals(obj);
    }

    @Override
    public void d(View view) {

    }

    @Override
    public void n(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable o() {
        // null: no adapter state is saved or restored.
        return null;
    }

    @Override
    public void s(View container) {

    }

}
