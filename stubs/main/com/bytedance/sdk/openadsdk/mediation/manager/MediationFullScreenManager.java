/*
 * Stand-in for the Pangle / GroMore ad SDK, which no registry here serves: only the members this
 * app calls, enough for its code to run. It is not the SDK and shows no ads.
 */

package com.bytedance.sdk.openadsdk.mediation.manager;

public interface MediationFullScreenManager {
    MediationAdEcpmInfo getBestEcpm();
}
