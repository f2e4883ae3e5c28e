/*
 * Stand-in for the platform SDK's SuperInitListener. Sign-in and billing services are not
 * rebuilt here: this is a plain local stand-in that lets the game's code run.
 */
package cn.ewan.supersdk.open;

/**
 * Result of SuperPlatform.init.
 */
public interface SuperInitListener {

    void onSuccess();

    void onFail(String msg);
}
