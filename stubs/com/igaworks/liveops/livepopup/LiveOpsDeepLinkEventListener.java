/*
 * Stand-in for the IGAWorks SDK (ads, analytics and push, not served).
 */
package com.igaworks.liveops.livepopup;

public interface LiveOpsDeepLinkEventListener {
    void onReceiveDeeplinkData(String deeplinkData);
}
