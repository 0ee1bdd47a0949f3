package com.mobvista.msdk.out;

/**
 * Stand-in for a Mobvista ad campaign, which is not rebuilt: only a test makes one.
 */
public class Campaign {
    private final String appName;
    private final String iconUrl;
    private final String imageUrl;
    private final String adCall;

    public Campaign(String appName, String iconUrl, String imageUrl, String adCall) {
        this.appName = appName;
        this.iconUrl = iconUrl;
        this.imageUrl = imageUrl;
        this.adCall = adCall;
    }

    public String getAppName() {
        return appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAdCall() {
        return adCall;
    }
}
