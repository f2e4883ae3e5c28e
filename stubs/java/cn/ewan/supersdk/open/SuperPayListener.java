/*
 * Stand-in for the platform SDK's SuperPayListener. Sign-in and billing services are not rebuilt
 * here: this is a plain local stand-in that lets the game's code run.
 */
package cn.ewan.supersdk.open;

/**
 * Result of SuperPlatform.pay.
 */
public interface SuperPayListener {

    void onComplete();

    void onCancel();

    void onFail(String msg);
}
