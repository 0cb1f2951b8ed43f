/*
 * Extends AdElementMime with size, format, local path and ad identifiers for an offline ad,
 * numbering each instance from one shared static counter.
 */
package com.letv.adlib.sdk.types;

public class AdElementOffline extends AdElementMime {
    public static int   _identityId = 102;
    /**
     * Identity, automatic adding numbers
     */
    public int          uniqueId    = ++_identityId;

    public long         adSize;
    public String       format;
    public String       realPath;

    public String       adId;
    public String       oid;
    public String       oiid;

    @Override
    public String toString() {
        return "uniqueId＝" + uniqueId +",adSize=" + adSize+ ",shortPath=" + getShortPath()+",adId="+adId+",oid"+oid+",oiid="+oiid;
    }
}
