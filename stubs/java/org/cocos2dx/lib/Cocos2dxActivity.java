/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity. The engine is not rebuilt here: there is
 * no renderer and no script engine, only what the game's Java side needs to run.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base activity of the game. It registers itself with Cocos2dxHelper and shows a
 * Cocos2dxGLSurfaceView, which makes that view the instance script calls are queued on.
 */
public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
        // The engine's activity also loads the game's native library and gives its surface view a
        // renderer; here the view is a plain SurfaceView that never draws anything.
        setContentView(new Cocos2dxGLSurfaceView(this));
    }
}
