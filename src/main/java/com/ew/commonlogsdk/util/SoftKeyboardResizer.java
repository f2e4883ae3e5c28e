/*
 * Resizes an activity's content view when the soft keyboard covers a large part of the window. A
 * global layout listener on the content view compares the visible window height with the root view
 * height on each layout pass and sets the view's height to match. In full-screen mode it also
 * calls WindowUtils to adjust or restore the window. The listener keeps the instance alive, so
 * install needs no stored reference.
 */
package com.ew.commonlogsdk.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftKeyboardResizer {
    private static final boolean DEBUG = false;

    public static void assistActivity(Activity activity) {
        SoftKeyboardResizer.install(activity, true);
    }

    public static void install(Activity activity, boolean fullScreenMode) {
        new SoftKeyboardResizer(activity, fullScreenMode);
    }

    private boolean fullScreenMode;
    private View contentView;
    private FrameLayout contentLayout;
    private int previousVisibleHeight;
    private FrameLayout.LayoutParams contentLayoutParams;

    private SoftKeyboardResizer(final Activity activity, boolean fullScreenMode) {
        this.fullScreenMode = fullScreenMode;
        this.contentLayout = activity.findViewById(android.R.id.content);
        // The content view is the first child of android.R.id.content, so setContentView must have
        // run before install.
        this.contentView = contentLayout.getChildAt(0);
        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                adjustLayoutForKeyboard(activity);
            }
        });
        this.contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private void adjustLayoutForKeyboard(Activity activity) {
        // 获得当前可视区域高度
        int visibleHeight = getVisibleHeight();
        // previousVisibleHeight starts at 0, so the first layout always applies a height; after
        // that, only changes in visible height do.
        if (visibleHeight != previousVisibleHeight) {
            // 获得根视图高度
            int rootViewHeight = contentView.getRootView().getHeight();

            // 被遮挡高度超过根视图高度的 1/4 时视为软键盘弹出
            int keyboardHeight = rootViewHeight - visibleHeight;
            // Example: a 2000 px root and 1200 px visible give 800 px covered, which is above 500,
            // so the keyboard counts as shown and the height becomes 1200; 1900 px visible gives
            // 100, so the height goes back to 2000.
            boolean keyboardShown = keyboardHeight > (rootViewHeight / 4);
            if (keyboardShown) {
                contentLayoutParams.height = rootViewHeight - keyboardHeight;
                if (fullScreenMode)
                    adjustWindowForKeyboard(activity);
            } else {
                contentLayoutParams.height = rootViewHeight;
                if (fullScreenMode)
                    restoreWindow(activity);
            }
            contentView.requestLayout();
            previousVisibleHeight = visibleHeight;
        }
    }
    private int getVisibleHeight() {
        // 获取可见区域
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }
    private void restoreWindow(Activity activity) {
        WindowUtils.restoreWindow(activity.getWindow());
    }
    private void adjustWindowForKeyboard(Activity activity) {
        WindowUtils.adjustForKeyboard(activity.getWindow());
    }
}
