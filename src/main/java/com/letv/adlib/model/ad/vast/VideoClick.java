/*
 * Click-through target, click-tracking urls and custom clicks for a linear ad.
 */
package com.letv.adlib.model.ad.vast;

import java.util.ArrayList;

public class VideoClick {
    public ClickThrough clickThrough;
    public ArrayList<String> clickTrackings;
    public ArrayList<CustomClick> customClick;
}
