/*
 * Fixed integer codes from 1 to 9, one per outcome. Each value must stay unique and unchanged, or
 * a receiver comparing "ret" would mix outcomes up.
 */
package com.dratemex;

/**
 * The "ret" codes that SdkPlatform puts in the JSON it sends to the game script.
 */
public class EventType {

    /**
     * Init, login, switch, pay and logout outcomes take consecutive numbers, so a new event needs
     * a number after 9, not a reused one.
     */
    public static final int InitSdkSuccess = 1;
    public static final int InitSdkFail = 2;
    public static final int LoginSuccess = 3;
    public static final int LoginFail = 4;
    public static final int LoginCancel = 5;
    /**
     * Sent for both switch-account notices; the "type" key tells them apart.
     */
    public static final int SwitchAccountSuccess = 6;
    public static final int PaySuccess = 7;
    /**
     * Sent for a cancelled payment and for a failed one (the latter with "msg").
     */
    public static final int PayCancel = 8;
    public static final int LogoutSuccess = 9;
}
