// Stands in for Xiaomi's GetApps install-referrer listener (com.miui.referrer, not served), which AppsFlyer 6.x names.
package com.miui.referrer.api;

/** Told when a connection to the store's referrer service is set up or lost. */
public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
