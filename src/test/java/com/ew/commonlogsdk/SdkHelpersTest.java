/*
 * Checks the SDK's helper classes one behaviour at a time under Robolectric, using shadows to set
 * the device state that each helper reads: SIM and network operator, Wi-Fi info, Build fields, the
 * display size and the time zone. AppHelper's persisted state is read back straight from the
 * "core_data" SharedPreferences. Tests whose AppHelper calls take no context call
 * AppHelper.init(app) first, since those calls work through the context it keeps. Tests that
 * change global state, such as the default TimeZone or EventJsonBuilder.enabled, restore it in
 * finally.
 */
package com.ew.commonlogsdk;

import android.R.attr;
import android.app.Activity;
import android.app.Application;
import android.content.*;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.*;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.*;
import android.view.animation.*;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.ew.commonlogsdk.core.AppHelper;
import com.ew.commonlogsdk.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.net.NetworkInterface;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkHelpersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The same preferences file AppHelper writes; the tests read the keys ewlabel, OAID, isAct and
     * FirstOpen from it directly.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("core_data", Context.MODE_PRIVATE);
    }

    /**
     * Text of the last toast shown, or null if none was shown.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static Activity activity() {
        // setup takes the activity through create, start and resume, so it has a window and a
        // content view.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private ShadowTelephonyManager telephony() {
        return shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
    }

    @Test
    public void initializeKeepsApplicationContext() {
        AppHelper.initialize(activity());
        // Passing an activity still leaves the application context as the one kept.
        assertSame(app, AppHelper.getContext());
    }

    @Test
    public void runOnUiThreadRunsAtOnceOnMainAndPostsFromOtherThreads() throws Exception {
        final List<Boolean> onMain = new CopyOnWriteArrayList<>();
        final Runnable record = () -> onMain.add(Looper.myLooper() == Looper.getMainLooper());
        // Called on the main thread, the runnable runs at once, so size is already 1.
        AppHelper.runOnUiThread(record);
        assertEquals(1, onMain.size());
        Thread worker = new Thread(() -> AppHelper.runOnUiThread(record));
        worker.start();
        worker.join();
        // From the worker the runnable is only posted, so nothing has run yet even after join.
        assertEquals(1, onMain.size());
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the main looper runs the posted runnable, and both calls ran on the main thread.
        assertEquals(Arrays.asList(true, true), onMain);
    }

    @Test
    public void startActivityAddsNewTaskOnlyOutsideAnActivity() {
        Activity activity = activity();
        // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK; starting from an
        // activity must not add it.
        AppHelper.startActivity(app, Activity.class);
        Intent fromApp = shadowOf(app).getNextStartedActivity();
        AppHelper.startActivity(activity, Activity.class);
        Intent fromActivity = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity.class.getName(), fromApp.getComponent().getClassName());
        assertNotEquals(0, fromApp.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals(0, fromActivity.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void simAwareToastAsksForSimOrNamesOperator() {
        AppHelper.showSimAwareToast(app, "%s ok"); // Robolectric reports no SIM operator by default
        assertEquals("请插入SIM卡", toast());
        // Once a SIM operator is present, the operator name is formatted into the "%s" pattern,
        // giving "CMCC ok".
        telephony().setSimOperator("46000");
        telephony().setSimOperatorName("CMCC");
        AppHelper.showSimAwareToast(app, "%s ok");
        assertEquals("CMCC ok", toast());
    }

    @Test
    public void saveLabelStoresLabelAndToastsOnlyAGivenHint() {
        AppHelper.saveLabelAndToast(app, "lbl", "saved");
        assertEquals("lbl", prefs().getString("ewlabel", null));
        assertEquals("saved", toast());
        // A null label is stored as "" and an empty hint shows no toast, so the toast count stays
        // at 1.
        AppHelper.saveLabelAndToast(app, null, "");
        assertEquals("", prefs().getString("ewlabel", null));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void testModeToastPrefixesNonEmptyContent() {
        AppHelper.init(app);
        AppHelper.showTestModeToast("abc");
        // Non-empty content is put before the fixed warning, joined by ": "; null gives the
        // warning alone.
        assertEquals("abc: 数据测试模式,切记关掉!", toast());
        AppHelper.showTestModeToast(null);
        assertEquals("数据测试模式,切记关掉!", toast());
    }

    @Test
    public void oaidIsStoredAndReloadedWhenTheCacheIsEmpty() {
        AppHelper.init(app);
        AppHelper.setOaid("o1");
        assertEquals("o1", AppHelper.getOaid());
        assertEquals("o1", prefs().getString("OAID", null));
        // Setting "" clears the cached value, so the next getOaid reads the value written to the
        // prefs directly.
        AppHelper.setOaid("");
        prefs().edit().putString("OAID", "o2").commit();
        assertEquals("o2", AppHelper.getOaid());
    }

    @Test
    public void hasActivatedOnceIsActIsStored() {
        AppHelper.init(app);
        // Without an isAct entry the result is false; the test only covers the stored value "1".
        assertFalse(AppHelper.hasActivated(app));
        prefs().edit().putString("isAct", "1").commit();
        assertTrue(AppHelper.hasActivated(app));
    }

    @Test
    public void firstOpenUntilMarked() {
        AppHelper.init(app);
        // With no FirstOpen entry this is a first open; markFirstOpen stores "1" and ends it.
        assertTrue(AppHelper.isFirstOpen());
        AppHelper.markFirstOpen(app);
        assertEquals("1", prefs().getString("FirstOpen", null));
        assertFalse(AppHelper.isFirstOpen());
    }

    @Test
    @Config(qualifiers = "xxhdpi") // density 3: converting MATCH_PARENT (-1) would give -2
    public void layoutFactoriesConvertDpButKeepMatchParent() {
        // At density 3, 10 dp by 25 dp becomes 30 px by 75 px.
        ViewGroup.LayoutParams sized = ViewUtils.createSizedLayout(app, 10, 25).getLayoutParams();
        assertEquals(30, sized.width);
        assertEquals(75, sized.height);
        // The height of 30 dp becomes 90 px, while the MATCH_PARENT width is passed through
        // unconverted.
        ViewGroup.LayoutParams row = ViewUtils.createHorizontalLayout(app, 30).getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, row.width);
        assertEquals(90, row.height);
    }

    @Test
    public void stateDrawableAndColorsUsePressedOnlyWhenPressedOrFocused() {
        Drawable normal = new ColorDrawable(Color.WHITE);
        Drawable pressed = new ColorDrawable(Color.RED);
        StateListDrawable drawable = ViewUtils.createStateDrawable(normal, pressed);
        ColorStateList colors = ViewUtils.createColorStateList(Color.WHITE, Color.RED);
        // Four state sets in turn: pressed and enabled, focused, enabled alone, none. Only the
        // first two should select the pressed drawable and colour.
        int[][] states = {{attr.state_pressed, attr.state_enabled}, {attr.state_focused},
                {attr.state_enabled}, {}};
        for (int i = 0; i < states.length; i++) {
            boolean isPressed = i < 2;
            drawable.setState(states[i]);
            assertSame(isPressed ? pressed : normal, drawable.getCurrent());
            assertEquals(isPressed ? Color.RED : Color.WHITE, colors.getColorForState(states[i], 0));
        }
    }

    @Test
    public void focusEditTextPutsCursorAtTheEnd() {
        EditText edit = new EditText(app);
        edit.setText("hello");
        edit.requestFocus(); // already focused, so only focusEditText can move the cursor
        edit.setSelection(0);
        ViewUtils.focusEditText(app, edit);
        // 5 is the length of "hello", so the selection collapses to the end.
        assertEquals(5, edit.getSelectionStart());
        assertEquals(5, edit.getSelectionEnd());
    }

    @Test
    public void shakeAnimationSwingsTenPxFiveTimesIn500ms() {
        // 5 cycles over 500 ms makes each cycle 100 ms.
        Animation shake = AnimationHelper.createShakeAnimation(5);
        assertTrue(shake instanceof TranslateAnimation);
        assertTrue(shake.getInterpolator() instanceof CycleInterpolator);
        assertEquals(500, shake.getDuration());
        shake.initialize(10, 10, 10, 10);
        shake.setStartTime(0);
        Transformation t = new Transformation();
        shake.getTransformation(25, t); // a quarter of the first of five 100 ms cycles: the peak
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        // At 25 ms the normalised time is 0.05, and the cycle interpolator gives sin(2π·5·0.05) =
        // sin(π/2) = 1, so the whole 10 px shift.
        assertEquals(10f, m[Matrix.MTRANS_X], 0.01f);
    }

    @Test
    public void loadAnimationByNameLoadsTheAppsAnim() {
        // The animation is found in the app's anim resources by its name, with the same 500 ms
        // duration.
        Animation shake = AnimationHelper.loadAnimationByName(app, "shake");
        assertTrue(shake instanceof TranslateAnimation);
        assertEquals(500, shake.getDuration());
    }

    // Robolectric's visible frame is the default display's size; the root keeps the window's.
    private static View expect(Activity activity, int visible, int height, boolean fullScreen) {
        // Changing the display height changes the visible frame; requestLayout plus idling the
        // looper lets the resizer react before the checks.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(visible);
        View child = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        child.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(height, child.getLayoutParams().height);
        assertEquals(fullScreen, (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        return child;
    }

    @Test
    public void keyboardResizerFitsContentToVisibleFrameOnlyWhenOverAQuarterIsCovered() {
        Activity activity = activity();
        activity.setContentView(new FrameLayout(activity));
        SoftKeyboardResizer.assistActivity(activity);
        // For example, with a root of 800 the visible heights are 800, 600 (a quarter covered, no
        // change) and 599, which shrinks the content to 599 and clears full screen.
        int root = ShadowDisplay.getDefaultDisplay().getHeight();
        expect(activity, root, root, true);
        expect(activity, root - root / 4, root, true); // exactly a quarter covered: no keyboard
        expect(activity, root - root / 4 - 1, root - root / 4 - 1, false);
        // Going back to the full height restores both the content height and full screen, while
        // the root view keeps the window's height.
        assertEquals(root, expect(activity, root, root, true).getRootView().getHeight());
    }

    @Test
    public void operatorNameNeedsSimAndFallsBackToSimCode() {
        // Without a SIM operator the name is "" even though a network operator name is set.
        telephony().setNetworkOperatorName("Roam");
        assertEquals("", DeviceInfo.getOperatorName(app));
        telephony().setSimOperator("46001");
        assertEquals("Roam", DeviceInfo.getOperatorName(app));
        // With an empty network operator name, the name is derived from the SIM operator code.
        telephony().setNetworkOperatorName("");
        assertEquals("中国联通", DeviceInfo.getOperatorName(app));
    }

    @Test
    public void timeZoneOffsetIsSignedTruncatedHoursAndGated() {
        // The default zone and the static enabled flag are global, so both are saved here and
        // restored in finally.
        TimeZone saved = TimeZone.getDefault();
        boolean enabled = EventJsonBuilder.enabled;
        try {
            EventJsonBuilder.enabled = true;
            // The offset is in whole hours, truncated toward zero and signed: +05:30 gives "+5",
            // -03:30 gives "-3", and UTC gives "0" with no sign.
            String[][] cases = {{"GMT+05:30", "+5"}, {"GMT-03:30", "-3"}, {"UTC", "0"}};
            for (String[] c : cases) {
                TimeZone.setDefault(TimeZone.getTimeZone(c[0]));
                assertEquals(c[0], c[1], DeviceInfo.getTimeZoneOffset());
            }
            // With EventJsonBuilder.enabled off, the offset is always "".
            EventJsonBuilder.enabled = false;
            assertEquals("", DeviceInfo.getTimeZoneOffset());
        } finally {
            TimeZone.setDefault(saved);
            EventJsonBuilder.enabled = enabled;
        }
    }

    @Test
    public void modelDropsWhitespaceAndNull() {
        ShadowBuild.setModel("Pixel 7 Pro");
        // All spaces are removed from the model, and a null model gives "".
        assertEquals("Pixel7Pro", DeviceInfo.getModel());
        ShadowBuild.setModel(null);
        assertEquals("", DeviceInfo.getModel());
    }

    @Test
    public void manufacturerMatchesLowerCaseBrandOnly() {
        ShadowBuild.setManufacturer("Xiaomi");
        // The manufacturer is compared in lower case, so the name passed in must be lower case to
        // match.
        assertTrue(DeviceInfo.isManufacturer(app, "xiaomi"));
        assertTrue(DeviceInfo.isXiaomi(app));
        assertFalse(DeviceInfo.isManufacturer(app, "Xiaomi"));
        ShadowBuild.setManufacturer("");
        // An empty manufacturer never matches, not even an empty name.
        assertFalse(DeviceInfo.isManufacturer(app, ""));
    }

    @Test
    public void macAddressFromWifiElseHiddenDefault() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf(info).setMacAddress("aa:bb:cc:dd:ee:ff");
        // A real Wi-Fi MAC is returned as it is.
        assertEquals("aa:bb:cc:dd:ee:ff", DeviceInfo.getMacAddress(app));
        shadowOf(info).setMacAddress("02:00:00:00:00:00");
        // hidden Wi-Fi MAC: wlan0's address where the host has one, else the hidden default
        assertEquals(NetworkInterface.getByName("wlan0") == null, "02:00:00:00:00:00".equals(DeviceInfo.getMacAddress(app)));
    }
}
