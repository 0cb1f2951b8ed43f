/*
 * One non-linear ad; TVPosterConverter reads its adParameters content and adzone_id. Sizes default
 * to 0, maintainAspectRatio to true and minSuggestedDuration to the string 0.
 */
package com.letv.adlib.model.ad.vast;

import java.util.ArrayList;

public class NonLinearAd {
    public String id;
    public int width = 0;
    public int height = 0;
    public int expandedWidth;
    public int expandedHeight;
    public Boolean scalable;
    public Boolean maintainAspectRatio = true;
    public String minSuggestedDuration = "0";
    public String apiFramework;
    public AdParameters adParameters;
    public StaticResource staticResource;
    public ClickThrough NonLinearClickThrough;
    public ArrayList<String> clickTrackings;
    public String adzone_id;
}
