/*
 * Forwards the SurfaceView holder's lifecycle to the DrawerManager singleton: the Surface on
 * creation and destruction, and the new size on each change. It draws nothing itself. The callback
 * is registered in the two-argument constructor, which the one-argument constructor delegates to,
 * and that registration is what connects the view to the renderer.
 */
package com.valdelix.baselibrary.egl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valdelix.baselibrary.egl.drawer.DrawerManager;

/**
 * 视频画面：表面交给 DrawerManager 的 GL 线程
 */
public class DrawerSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    public DrawerSurfaceView(Context context) {
        this(context, null);
    }

    public DrawerSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        DrawerManager.getInstance().onSurfaceCreated(holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        DrawerManager.getInstance().onSurfaceChanged(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        DrawerManager.getInstance().onSurfaceDestroyed(holder.getSurface());
    }
}
