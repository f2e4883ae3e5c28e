/*
 * Hosts the game on the Cocos2d-x base activity. onCreate gives this activity to SdkPlatform and
 * stores it in DeviceInfo. Every later lifecycle, intent, result, permission and focus callback
 * first runs the base handling and then passes the same arguments to SdkPlatform. So SdkPlatform
 * always sees an event after the engine has handled it.
 */
package com.dratemex;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's start activity. It hands itself to SdkPlatform and DeviceInfo, so the script bridge
 * can work, and forwards each lifecycle callback to SdkPlatform.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so SdkPlatform gets an activity whose base setup is done.
        // Every later forward assumes this init has already run.
        SdkPlatform.init(this);
        // Stores the activity itself, not the application context, so the field points at this
        // instance until something replaces it.
        DeviceInfo.mContext = this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        SdkPlatform.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SdkPlatform.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkPlatform.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SdkPlatform.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SdkPlatform.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SdkPlatform.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SdkPlatform.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code is forwarded as received, whichever component started the request.
        SdkPlatform.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded the same way, without filtering by request code.
        SdkPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SdkPlatform.onWindowFocusChanged(hasFocus);
    }

    /**
     * Does not call super: the platform's logout flow decides whether the game exits.
     */
    @Override
    public void onBackPressed() {
        SdkPlatform.onBackPressed();
    }
}
