/*
 * Stand-in for the OAID helper's OaidCallback (outside code of the event SDK's maker for the
 * device's OAID service). There is no OAID service here.
 */
package cn.ew.util.oaid;

/**
 * Answer to OaidHelper.request.
 */
public interface OaidCallback {

    void onSuccess(String id);

    void onFailure(Exception e);
}
