/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxJavascriptJavaBridge. The engine is not rebuilt
 * here: there is no script engine, so scripts are logged, not run.
 */
package org.cocos2dx.lib;

import android.util.Log;

/**
 * Entry point for Java code that calls into the game script.
 */
public class Cocos2dxJavascriptJavaBridge {

    /**
     * Logs the script at debug level with tag "jsb" and returns 0. The 0 only means the script
     * was taken; nothing runs it.
     */
    public static int evalString(String script) {
        // The engine's evalString is a native call that runs the script in its JavaScript VM; here
        // nothing is run, so the script has no effect.
        Log.d("jsb", script);
        return 0;
    }
}
