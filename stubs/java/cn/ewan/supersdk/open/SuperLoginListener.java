/*
 * Stand-in for the platform SDK's SuperLoginListener. Sign-in and billing services are not
 * rebuilt here: this is a plain local stand-in that lets the game's code run.
 */
package cn.ewan.supersdk.open;

/**
 * Results of SuperPlatform.login, and the account-switch notices that follow it.
 */
public interface SuperLoginListener {

    void onLoginSuccess(SuperLogin login);

    void onLoginFail(String msg);

    void onLoginCancel();

    /**
     * Asks the game to switch account itself.
     */
    void onNoticeGameToSwitchAccount();

    void onSwitchAccountSuccess(SuperLogin login);
}
