/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxGLSurfaceView. The engine is not rebuilt here: this
 * is a plain SurfaceView with no renderer, and its "GL thread" is one background thread that runs
 * the queued events.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.view.SurfaceView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The game's surface. The latest one created is the instance; queueEvent runs events in the
 * order they were queued, on the single thread named "GL" shared by all instances.
 */
public class Cocos2dxGLSurfaceView extends SurfaceView {

    private static volatile Cocos2dxGLSurfaceView sInstance;

    /**
     * One daemon thread, so a plain JVM can still exit while it waits for work.
     */
    private static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "GL");
                    thread.setDaemon(true);
                    return thread;
                }
            });

    /**
     * Registers the new view as the instance.
     */
    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        sInstance = this;
    }

    /**
     * Returns the latest view created, or null before any.
     */
    public static Cocos2dxGLSurfaceView getInstance() {
        return sInstance;
    }

    /**
     * Runs the event later on the "GL" thread, after every event queued before it.
     */
    public void queueEvent(Runnable event) {
        // The engine's view is a GLSurfaceView whose queued events run on its own renderer thread;
        // here every instance shares one static executor, so events still run when there is no
        // surface or renderer at all.
        GL_THREAD.execute(event);
    }
}
