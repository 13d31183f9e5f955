/*
 * Shows a full-screen loading overlay with a spinning image when the page script calls
 * startAnimating, and detaches it when the script calls stopAnimating. insertView inflates the
 * "view_loading_dialog" layout and adds it to the current window. createItemRootView starts an
 * endlessly repeating, constant-speed rotation on the layout's "loading" image. Because insertView
 * first removes any overlay already held in rootview, repeated start calls do not stack overlays.
 */
package com.welvatia;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * UZModule的Demo
 */
public class APIModuleDemo extends UZModule {

    private ImageView loading = null;
    private ImageView loopPlayback = null;

    public APIModuleDemo(UZWebView webView) {
        super(webView);
    }


    private View rootview = null;
    RelativeLayout.LayoutParams rlp;

    // 动画组件
    private AnimationDrawable loopDrawable;


    public void jsmethod_startAnimating(final UZModuleContext moduleContext) {
        insertView(moduleContext);
    }

    public void jsmethod_stopAnimating(final UZModuleContext moduleContext) {
        removeView();
    }

    private void insertView(final UZModuleContext moduleContext) {
        if (rootview != null) {
            removeView();
        }
        // MATCH_PARENT in both directions makes the overlay cover the whole area it is inserted
        // into.
        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        final int LayoutId = UZResourcesIDFinder.getResLayoutID("view_loading_dialog");
        this.rootview = createItemRootView(null, LayoutId);
        // Setting even a null click listener marks the view clickable, so taps on the overlay are
        // consumed instead of reaching the page underneath.
        rootview.setOnClickListener(null);
        insertViewToCurWindow(rootview, rlp);
    }

    private View createItemRootView(ViewGroup parentView, int layout) {
        View rootView = View.inflate(getContext(), layout, parentView);
        loading = rootView.findViewById(UZResourcesIDFinder.getResIdID("loading"));
        // 获得一个动画资源文件
        final Animation antv = AnimationUtils.loadAnimation(this.mContext,
                UZResourcesIDFinder.getResAnimID("loading_progressbar"));
        // 该方法为匀速旋转
        LinearInterpolator lin = new LinearInterpolator();
        antv.setInterpolator(lin);
        // INFINITE keeps the rotation running until the view is removed; the linear interpolator
        // above keeps each turn at constant speed.
        antv.setRepeatCount(Animation.INFINITE);// 重复次数
        // 启动动画，旋转
        loading.startAnimation(antv);
        return rootView;
    }


    private void removeView() {
        removeViewFromCurWindow(rootview);
    }

}
