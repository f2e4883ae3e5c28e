/*
 * Static helpers for building and styling views in code: LinearLayouts sized from dp values,
 * backgrounds set through the call suited to the API level, pressed and focused state drawables
 * and colors, asset fonts, and focusing an EditText with the keyboard toggled.
 * createColorStateList feeds its state and color pairs through the private StateColorBuilder,
 * which turns them into the parallel arrays that ColorStateList takes.
 */
package com.ew.commonlogsdk.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ViewUtils {



    public static void setBackground(View view, Drawable drawable) {
        // setBackground exists from API 16 (JELLY_BEAN); older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static void setBackgroundRes(View view, int drawable) {
        Drawable resourceDrawable = view.getContext().getResources().getDrawable(drawable);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(resourceDrawable);
        } else {
            view.setBackgroundDrawable(resourceDrawable);
        }
    }

    public static LinearLayout createHorizontalLayout(Context context, int height) {
        LinearLayout layout = new LinearLayout(context);
        // The height is converted with DensityUtils.dpToPx and the width fills the parent;
        // createVerticalLayout mirrors this with a dp width and full height.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, height));
        layout.setLayoutParams(lp);
        return layout;
    }

    public static LinearLayout createVerticalLayout(Context context, int width) {
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            DensityUtils.dpToPx(context, width), ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(lp);
        return layout;
    }

    public static LinearLayout createHorizontalLayoutWithColor(Context context, int height, int color) {
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, height));
        layout.setLayoutParams(lp);
        layout.setBackgroundColor(color);
        return layout;
    }

    public static LinearLayout createVerticalLayoutWithColor(Context context, int width, int color) {
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            DensityUtils.dpToPx(context, width), ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(lp);
        layout.setBackgroundColor(color);
        return layout;
    }

    public static StateListDrawable createStateDrawableFromResources(Context context, int normalRes, int pressedRes) {
        Drawable normalDrawable = context.getResources().getDrawable(normalRes);
        Drawable pressedDrawable = context.getResources().getDrawable(pressedRes);
        return createStateDrawable(normalDrawable, pressedDrawable);
    }

    public static StateListDrawable createStateDrawable(Drawable normalDrawable, Drawable pressedDrawable) {
        StateListDrawable drawable = new StateListDrawable();
        int pressed = android.R.attr.state_pressed;
        int enabled = android.R.attr.state_enabled;
        // StateListDrawable uses the first entry whose states all match, so order matters. An
        // enabled, focused view matches the second entry and shows the pressed drawable, an
        // enabled idle view falls to the third, and a disabled focused view to the fourth. The
        // empty set comes last and catches everything else with the normal drawable.
        drawable.addState(new int[]{pressed, enabled}, pressedDrawable);
        int focus = android.R.attr.state_focused;
        drawable.addState(new int[]{focus, enabled}, pressedDrawable);
        drawable.addState(new int[]{enabled}, normalDrawable);
        drawable.addState(new int[]{focus}, pressedDrawable);
        drawable.addState(new int[0], normalDrawable);
        return drawable;
    }

    public static ColorStateList createColorStateList(int normalColor, int pressedColor) {
        StateColorBuilder b = new StateColorBuilder();
        int pressed = android.R.attr.state_pressed;
        int enabled = android.R.attr.state_enabled;
        // Same state order as createStateDrawable: pressed and enabled, or focused, gives
        // pressedColor; everything else gives normalColor.
        b.addState(new int[]{pressed, enabled}, pressedColor);
        int focus = android.R.attr.state_focused;
        b.addState(new int[]{focus, enabled}, pressedColor);
        b.addState(new int[]{enabled}, normalColor);
        b.addState(new int[]{focus}, pressedColor);
        b.addState(new int[0], normalColor);
        // ColorStateList pairs stateSets[i] with colors[i], so both arrays must have the same
        // length and order.
        return new ColorStateList(b.getStateSets(), b.getColors());
    }

    public static LinearLayout createSizedLayout(Context context, int width, int height) {
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            DensityUtils.dpToPx(context, width), DensityUtils.dpToPx(context, height));
        layout.setLayoutParams(lp);
        return layout;
    }

     public static LinearLayout createSizedLayoutWithColor(Context context, int width, int height, int color) {
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            DensityUtils.dpToPx(context, width), DensityUtils.dpToPx(context, height));
        layout.setLayoutParams(lp);
        layout.setBackgroundColor(color);
        return layout;
    }

    /**
     * Collects state sets and colors in two lists that addState keeps in step, so index i in one
     * matches index i in the other.
     */
    private static class StateColorBuilder {
        private List<int[]> stateSets = new ArrayList<int[]>();
        private List<Integer> colors = new ArrayList<Integer>();

        public void addState(int[] state, int color) {
            stateSets.add(state);
            colors.add(color);
        }

        public int[][] getStateSets() {
            int size = stateSets.size();
            // The state arrays are placed by reference, not copied, into the outer array.
            int[][] arrays = new int[size][];
            for (int i = 0; i < size; i++) {
                arrays[i] = stateSets.get(i);
            }
            return arrays;
        }

        public int[] getColors() {
            int size = colors.size();
            int[] cs = new int[size];
            for (int i = 0; i < size; i++) {
                // Unboxes each Integer into the primitive array that ColorStateList needs.
                cs[i] = colors.get(i);
            }
            return cs;
        }
    }


    /**
     * 设置字体
     * @param font    assets 中的字体文件路径
     */
    public static void setFontFromAsset(Context context, TextView tv, String font) {
        // Returns without changes on a null context or view, or an empty path.
        if (context == null || tv == null || TextUtils.isEmpty(font))
            return;

        Typeface type = Typeface.createFromAsset(context.getAssets(), font);
        tv.setTypeface(type);

    }


    /**
     * 输入框获取焦点，光标移到文字末尾，并切换软键盘
     */
    public static void focusEditText(Context context, EditText editText){
        if(null == editText){
            return;
        }
        editText.requestFocus();//请求获取焦点
        Editable editable = editText.getText();
        // Selecting the text length as both start and end places the cursor after the last
        // character.
        int position = editable.length();
        Selection.setSelection(editable,position);//将光标移动到文字末尾
        toggleSoftInput(context);
    }

    public static void toggleSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager)context.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // This toggles rather than shows: if the keyboard is already up, the call can hide it. The
        // application context is used for the service lookup.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
