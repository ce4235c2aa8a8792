/*
 * Stand-in for the Pangle / GroMore ad SDK, which no registry here serves: only the members this
 * app calls, enough for its code to run. It is not the SDK and shows no ads.
 */

package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;

public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    public static class TTAdManager {
        /**
         * The stand-in fills every request at once with an ad of eCPM 0; showing it only reports
         * the show.
         */
        public TTAdNative createAdNative(Context context) {
            return (adSlot, listener) -> {
                MediationAdEcpmInfo info = new MediationAdEcpmInfo(adSlot.getCodeId(), "pangle", "0", null);
                TTFullScreenVideoAd ad = new TTFullScreenVideoAd() {
                    private FullScreenVideoAdInteractionListener interactionListener;

                    @Override
                    public com.bytedance.sdk.openadsdk.mediation.manager.MediationFullScreenManager getMediationManager() {
                        return () -> info;
                    }

                    @Override
                    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
                        interactionListener = listener;
                    }

                    @Override
                    public void showFullScreenVideoAd(Activity activity) {
                        if (interactionListener != null) interactionListener.onAdShow();
                    }
                };
                // Both callbacks run before the load call returns, unlike the SDK, which answers
                // later.
                listener.onFullScreenVideoAdLoad(ad);
                listener.onFullScreenVideoCached(ad);
            };
        }
    }
}
