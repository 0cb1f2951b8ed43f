/*
 * Inline ad body whose helpers pull data out of its lists: impression urls, and the tracking urls
 * or entries whose event is reachr or reachs, taken from the first creative.
 */
package com.letv.adlib.model.ad.vast;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.model.ad.types.ProcessEventTrackingType;

import java.util.ArrayList;

public class InLine {
    public String AdSystem;
    public String AdTitle;
    public String Description;
    public boolean isSAPC = false; //是否点播动态单
    public String Advertiser;
    public ArrayList<Impression> impressions;
    public ArrayList<Creative> Creatives;


    /**
     * Copies each impression's url in list order; impressions must be non-null or this throws.
     */
    public ArrayList<String> GetImpressions() {
        final int length = impressions.size();
        final ArrayList<String> impressList = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            impressList.add(impressions.get(i).url);
        }
        return impressList;
    }

    public ArrayList<String> getReachRs() {
        ArrayList<String> reachRs = new ArrayList<>();
        try {
            // Uses the first creative's linear tracking when Linear is set, else its non-linear
            // tracking. An empty Creatives list, a null list or a null event throws into the
            // catch, which logs and returns what was gathered so far.
            ArrayList<Tracking> tr = Creatives.get(0).Linear != null ? Creatives.get(0).Linear.TrackingEvents : Creatives.get(0).NonLinearAds.TrackingEvents;
            for (int i = 0; i < tr.size(); i++) {
                if (tr.get(i).event.equals("reachr")) {
                    reachRs.add(tr.get(i).url);
                }
            }
        } catch (Exception e) {
            ARKDebugManager.showArkErrorInfo("获取reachr报错", e);
        }
        return reachRs;
    }

    public ArrayList<Tracking> getReachSs() {
        ArrayList<Tracking> reachSs = new ArrayList<>();
        try {
            ArrayList<Tracking> tr = Creatives.get(0).Linear != null ? Creatives.get(0).Linear.TrackingEvents : Creatives.get(0).NonLinearAds.TrackingEvents;
            for (int i = 0; i < tr.size(); i++) {
                if (tr.get(i).event.equals("reachs")) {
                    // Rewrites the event in place to the start name. The returned objects are the
                    // creative's own entries, so a later call no longer finds them as reachs.
                    tr.get(i).event = ProcessEventTrackingType.start.name();
                    reachSs.add(tr.get(i));
                }
            }
        } catch (Exception e) {
            ARKDebugManager.showArkErrorInfo("获取reachr报错", e);
        }
        return reachSs;
    }
}
