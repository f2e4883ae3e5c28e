/*
 * Static helpers built around one stored application Context: main-thread dispatch, starting
 * activities from any thread, toasts, and small flags kept in SpUtils storage such as the OAID,
 * activation and first open. getContext returns null until init has stored the context, and
 * showTestModeToast relies on getContext. UI work runs inline when the caller is on the main
 * thread; otherwise it is posted to a lazily created Handler on the main looper.
 */
package com.ew.commonlogsdk.core;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ew.commonlogsdk.core.CommonConstants.StorageKeys;
import com.ew.commonlogsdk.util.AppInfoUtils;
import com.ew.commonlogsdk.util.CommonUtils;
import com.ew.commonlogsdk.util.ContextUtils;
import com.ew.commonlogsdk.util.HardwareUtils;
import com.ew.commonlogsdk.util.SimUtils;
import com.ew.commonlogsdk.util.SpUtils;
import com.ew.commonlogsdk.util.ToastUtils;

public class AppHelper {

    private AppHelper() {
    }

    private static Context appContext;
    private static Handler mainHandler;

    public static void initialize(Context context) {
        init(context);
        ContextUtils.init(context);
        SdkStartup.start();
    }

    /**
     * 初始化,最好放到 application 中
     */
    public static void init(Context context) {
        // Stores the application context rather than the one passed in, so holding it in a static
        // field does not keep an Activity alive.
        appContext = context.getApplicationContext();
    }

    /**
     * 返回application 的Context
     */
    public static Context getContext() {
        return appContext;
    }

    /**
     * @return 获得主线程的 Handler
     */
    public static Handler getMainHandler() {
        // Created on first use and reused after that; it posts to the main looper whichever thread
        // calls it.
        if (null == mainHandler) {
            mainHandler = new Handler(Looper.getMainLooper());

        }
        return mainHandler;
    }

    /**
     * 在 主线程 中执行
     */
    public static void runOnUiThread(Runnable runnable) {
        if (null == runnable) {
            return;
        }
        // On the main thread the runnable runs at once, before this method returns; from any other
        // thread it is queued and runs later.
        if (AppInfoUtils.isMainThread()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    /**
     * 在主线程中延迟执行
     */
    public static void postDelayed(Runnable runnable, long delayMillis) {
        if (null == runnable) {
            return;
        }
        // The runnable is always posted, even from the main thread, so the delay applies in every
        // case.
        getMainHandler().postDelayed(runnable, delayMillis);
    }

    /**
     * 有 SIM 卡时执行, 否则提示插入 SIM 卡
     */
    public static void showSimAwareToast(Context context, String format) {
        // When a SIM card is present the format string goes to SimUtils.execute; otherwise only a
        // fixed toast is shown.
        if (HardwareUtils.hasSimCard(context.getApplicationContext())) {
            SimUtils.execute(context.getApplicationContext(), format);
        } else {
            ToastUtils.show(context.getApplicationContext(), "\u8bf7\u63d2\u5165SIM\u5361");
        }
    }

    /**
     * @param label    保存到 ewlabel 的值
     * @param hintText Toast 的提示文
     */
    public static void saveLabelAndToast(Context context, String label, String hintText) {
        // A null or empty label is stored as an empty string; the toast is shown only when
        // hintText is non-empty.
        CommonUtils.putString(context.getApplicationContext(), "ewlabel",
                CommonUtils.isEmpty(label) ? "" : label);
        if (!CommonUtils.isEmpty(hintText)) {
            ToastUtils.show(context.getApplicationContext(), hintText);
        }
    }

    /**
     * @param context        这里的 context 可以是 Application 的 Context.即 AppHelper.getContext
     * @param target         需要跳转的 Activity
     * @param ignoreActivity 如果是 Application 的 context 是否要强制用 FLAG_ACTIVITY_NEW_TASK
     */
    public static void startActivity(final Context context, Class<?> target, boolean ignoreActivity) {
        final Intent intent = new Intent(context, target);
        // A non-Activity context, such as the application context, cannot start an activity
        // without FLAG_ACTIVITY_NEW_TASK; ignoreActivity adds the flag for Activity contexts as
        // well.
        if (ignoreActivity || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (AppInfoUtils.isMainThread()) {
            context.startActivity(intent);
        } else {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * 源码调用边界条件 同 {@link #startActivity(Context, Class, boolean)}
     */
    public static void startActivity(final Context context, Class<?> target) {
        startActivity(context, target, false);
    }

    /**
     * 直接调用 {@link #startActivity(Context, Intent, boolean)}
     */
    public static void startActivity(final Context context, final Intent intent) {
        startActivity(context, intent, false);
    }

    public static void startActivity(final Context context, final Intent intent, boolean ignoreActivity) {
        // The flag is added to the caller's own Intent object, so it stays set if the caller
        // reuses that Intent.
        if (ignoreActivity || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (AppInfoUtils.isMainThread()) {
            context.startActivity(intent);
        } else {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * 可以在子线程中调用
     */
    public static void startActivityForResult(
            final Activity activity, final Intent intent, final int requestCode) {
        // Off the main thread the call is posted, so this method returns before the activity is
        // started.
        if (AppInfoUtils.isMainThread()) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    activity.startActivityForResult(intent, requestCode);

                }
            });
        }
    }

    /**
     * 可以在子线程中调用
     */
    public static void startActivityForResult(
            final Fragment fragment, final Intent intent, final int requestCode) {
        if (AppInfoUtils.isMainThread()) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    fragment.startActivityForResult(intent, requestCode);

                }
            });
        }
    }

    /**
     * Activity 是否存活: 不为空, 未调用 finish, 且未被 destroy
     */
    public static boolean isActivityAlive(Activity activity) {
        if (activity == null) {
            return false;
        } else if (activity.isFinishing()) {
            return false;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return true;
        } else return !activity.isDestroyed();
    }

    /**
     * 显示测试模式 Toast
     *
     * @param content 为空时只显示测试模式提示
     * @return 总是 true
     */
    public static boolean showTestModeToast(String content) {
        // A non-empty content, followed by ": ", is placed before a fixed message; the toast uses
        // the stored application context.
        ToastUtils.show(getContext(),
                (TextUtils.isEmpty(content) ? "" : content + ": ") + "\u6570\u636e\u6d4b\u8bd5\u6a21\u5f0f,\u5207\u8bb0\u5173\u6389!");
        return true;
    }

    /**
     * Cache for the OAID; it stays null until the value is read from storage or set.
     */
    private static String oaid;

    /**
     * 获取oaid
     */
    public static String getOaid() {
        // An empty cached value is read from storage again on each call, so a missing OAID costs
        // one storage read every time.
        if (TextUtils.isEmpty(oaid))
            oaid = SpUtils.getString(StorageKeys.KEY_OAID);
        return oaid;
    }

    public static void setOaid(String oaid) {
        // Updates the cache and storage together, so later getOaid calls agree with what was
        // saved.
        AppHelper.oaid = oaid;
        SpUtils.putString(StorageKeys.KEY_OAID, oaid);
    }

    /**
     * 判断当前用户是否已激活
     */
    public static boolean hasActivated(Context context) {
        // The user counts as activated when any non-empty value is stored under KEY_IS_ACTIVE.
        return !TextUtils.isEmpty(SpUtils.getString(StorageKeys.KEY_IS_ACTIVE, ""));
    }

    //======================FirstOpen=======================================

    public static boolean isFirstOpen() {
        // Returns true until markFirstOpen has stored "1"; any non-empty stored value counts as
        // opened.
        return CommonUtils.isEmpty(SpUtils.getString(StorageKeys.KEY_FIRST_OPEN));
    }

    public static void markFirstOpen(Context context) {
        SpUtils.putString(StorageKeys.KEY_FIRST_OPEN, "1");
    }
}
