/*
 * Stand-in for the platform SDK's SuperLogoutListener. Sign-in and billing services are not
 * rebuilt here: this is a plain local stand-in that lets the game's code run.
 */
package cn.ewan.supersdk.open;

/**
 * Result of SuperPlatform.logout.
 */
public interface SuperLogoutListener {

    /**
     * The platform has no exit dialog, so the game shows its own.
     */
    void onGamePopExitDialog();

    /**
     * The platform asks the game to exit now.
     */
    void onGameExit();
}
