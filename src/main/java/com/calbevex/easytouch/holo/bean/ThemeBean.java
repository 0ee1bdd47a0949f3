package com.calbevex.easytouch.holo.bean;

import java.io.Serializable;

/**
 * A theme of the theme shop, as the server lists it, with its state on this device.
 */
public class ThemeBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String themeId;
    public String name;
    public int version;
    public int price;
    /** 1 free, 2 bought, 3 installed, 4 update, 5 in use, 6 downloading, 7 download paused. */
    public int status;
    public String downloadCount;
    public String downloadUrl;
    public String iconUrl;
    public String coverUrl;
    public String superscriptUrl;
    public String backgroundUrl;
    public String searchImageUrl;
    public String panelUrl;
    public String author;
    public String authorName;
    public String authorHomepage;
}
