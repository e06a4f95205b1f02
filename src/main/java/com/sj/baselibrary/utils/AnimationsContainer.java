/*
 * Reads a frame list once per getInstance call and hands it to FramesSequenceAnimation, which
 * cycles the images on the main thread by re-posting one Runnable to itself. start begins the loop
 * and detaching the ImageView from its window ends it; nothing else stops it.
 */
package com.sj.baselibrary.utils;

import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.valdelix.baselibrary.utils.AppUtils;

/**
 * 逐帧动画：帧来自一个 drawable 数组资源（R.array.draw_anim_*），按给定帧率循环换图，
 * 图片控件离开窗口时停止。
 */
public class AnimationsContainer {

    private final int[] frames;
    private final int delayMillis;

    private AnimationsContainer(int arrayResId, int fps) {
        TypedArray array = AppUtils.getApplicationContext().getResources().obtainTypedArray(arrayResId);
        frames = new int[array.length()];
        for (int i = 0; i < frames.length; i++) {
            // An entry that is not a resource reference yields 0.
            frames[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        // Integer division: 12 fps gives 83 ms per frame, and an fps of 0 or below counts as 1,
        // giving 1000 ms.
        delayMillis = 1000 / Math.max(1, fps);
    }

    /**
     * @param arrayResId 帧数组资源
     * @param fps        每秒帧数
     */
    public static AnimationsContainer getInstance(int arrayResId, int fps) {
        return new AnimationsContainer(arrayResId, fps);
    }

    /**
     * 在 imageView 上循环播放，调用 start() 开始
     */
    public FramesSequenceAnimation createProgressDialogAnim(ImageView imageView) {
        return new FramesSequenceAnimation(imageView, frames, delayMillis);
    }

    public static class FramesSequenceAnimation {
        private final ImageView imageView;
        private final int[] frames;
        private final int delayMillis;
        /**
         * Bound to the main looper, so setImageResource runs on the UI thread whichever thread
         * calls start.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private int index;
        private boolean running;

        private final Runnable nextFrame = new Runnable() {
            @Override
            public void run() {
                if (!running) {
                    return;
                }
                imageView.setImageResource(frames[index]);
                // Wraps to 0 after the last frame, so with 3 frames the order is 0, 1, 2, 0 and so
                // on.
                index = (index + 1) % frames.length;
                handler.postDelayed(this, delayMillis);
            }
        };

        FramesSequenceAnimation(ImageView imageView, int[] frames, int delayMillis) {
            this.imageView = imageView;
            this.frames = frames;
            this.delayMillis = delayMillis;
            imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // 弹窗关闭后不再换图
                    running = false;
                    handler.removeCallbacks(nextFrame);
                }
            });
        }

        public void start() {
            // A second start while running is ignored, which keeps a single chain of posts; an
            // empty array would make the modulo divide by zero, so it never starts.
            if (running || frames.length == 0) {
                return;
            }
            running = true;
            index = 0;
            handler.post(nextFrame);
        }
    }
}
