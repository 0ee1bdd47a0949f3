package com.mobvista.msdk.out;

import android.content.Context;
import android.view.View;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Mobvista native ad handler, which is not rebuilt: a load reports an error,
 * unless a test has handed it a campaign with {@link #handCampaign}; a registered view reports a
 * click on it as an ad click.
 */
public class MvNativeHandler {
    private static Campaign handed;
    private NativeAdListener listener;

    public MvNativeHandler(Map<String, Object> properties, Context context) {
    }

    public static Map<String, Object> getNativeProperties(String unitId) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("unit_id", unitId);
        return properties;
    }

    /** For tests only: the next load delivers this campaign. */
    public static void handCampaign(Campaign campaign) {
        handed = campaign;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        Campaign campaign = handed;
        handed = null;
        if (campaign == null) {
            listener.onAdLoadError("no fill");
        } else {
            listener.onAdLoaded(Collections.singletonList(campaign), 0);
        }
    }

    public void registerView(View view, final Campaign campaign) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick(campaign);
            }
        });
    }

    public interface NativeAdListener {
        void onAdLoadError(String errorMessage);

        void onAdFramesLoaded(List<Frame> frames);

        void onAdLoaded(List<Campaign> campaigns, int template);

        void onAdClick(Campaign campaign);
    }
}
