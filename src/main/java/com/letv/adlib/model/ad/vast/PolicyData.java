/*
 * Holds a VASTInfo and a list of policy cue points, and looks entries up or removes them by type.
 * Types are compared as enum constants with ==, and start times must match exactly.
 */
package com.letv.adlib.model.ad.vast;

import com.letv.adlib.model.ad.types.CuePointType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 策略数据对象
 */

public class PolicyData {

    public VASTInfo vastData; //广告点代表的广告数据
    public List<PolicyCuePoint> policyCuePointList; //广告点列表

    /**
     * Always returns a fresh list, empty when nothing matches or the source list is null or empty.
     * Callers never get null and can change the result without touching policyCuePointList.
     */
    public List<PolicyCuePoint> getPolicyListByCuePoint(CuePointType type) {
        if (policyCuePointList == null || policyCuePointList.size() == 0)
            return new ArrayList<>();
        List<PolicyCuePoint> pList = new ArrayList<>();
        for (PolicyCuePoint policyCuePoint : policyCuePointList) {
            if (policyCuePoint.type == type) {
                pList.add(policyCuePoint);
            }
        }
        return pList;
    }

    public PolicyCuePoint getPolicyByCuePoint(CuePointType type) {
        if (policyCuePointList == null || policyCuePointList.size() == 0)
            return null;
        for (PolicyCuePoint policyCuePoint : policyCuePointList) {
            if (policyCuePoint.type == type) {
                return policyCuePoint;
            }
        }
        return null;
    }

    /**
     * Returns the first entry matching both type and start time. For entries (X,0), (Y,300) and
     * (Y,600), asking for (Y,600) skips two and returns the third, while (Y,450) returns null.
     */
    public PolicyCuePoint getPolicyByCuePoint(CuePointType type, int startTime) {
        if (policyCuePointList == null || policyCuePointList.size() == 0)
            return null;
        for (PolicyCuePoint policyCuePoint : policyCuePointList) {
            if (policyCuePoint.type == type && policyCuePoint.startTime == startTime) {
                return policyCuePoint;
            }
        }
        return null;
    }

    public void removePolicyByCuePoint(CuePointType type) {
        if (policyCuePointList == null || policyCuePointList.size() == 0)
            return;
        // Removing through the iterator avoids ConcurrentModificationException. Every entry of the
        // type is dropped from the shared list itself.
        Iterator<PolicyCuePoint> iterator = policyCuePointList.iterator();
        while (iterator.hasNext()) {
            PolicyCuePoint policyCuePoint = iterator.next();
            if (policyCuePoint.type == type) {
                iterator.remove();
            }
        }
    }
}
