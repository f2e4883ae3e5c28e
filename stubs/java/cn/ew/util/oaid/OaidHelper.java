/*
 * Stand-in for the OAID helper's OaidHelper (outside code of the event SDK's maker for the
 * device's OAID service). There is no OAID service here.
 */
package cn.ew.util.oaid;

import android.content.Context;

/**
 * Asks the device for its OAID.
 */
public class OaidHelper {

    /**
     * This host has no OAID provider, so each request reports onFailure at once on the calling
     * thread, as on a device without one.
     */
    public static void request(Context context, OaidCallback callback) {
        callback.onFailure(new UnsupportedOperationException("no OAID provider on this device"));
    }
}
