/*
 * Parses a VAST-style ad XML document with an Android XmlPullParser into a VASTInfo tree: ads,
 * their InLine data, creatives, linear parts, tracking events, media files, click URLs and an
 * optional policy of cue points. getDSPType does a light scan that looks only inside the first
 * Linear element to choose between MIAOZHEN and ARK. parseAd walks the whole document in nested
 * loops, where each loop consumes events up to the end tag of its own element and then hands
 * control back to the loop outside it. parseAd also rewrites the static dspType field as it meets
 * AdParameters or MediaFiles, so that field holds the outcome of the most recent parse. The String
 * overload turns its input into bytes and delegates to the stream overload.
 */
package com.letv.adlib.model.parsers;

import android.text.TextUtils;
import android.util.Xml;

import com.letv.adlib.model.ad.types.CuePointType;
import com.letv.adlib.model.ad.types.DSPType;
import com.letv.adlib.model.ad.vast.AdData;
import com.letv.adlib.model.ad.vast.AdParameters;
import com.letv.adlib.model.ad.vast.ClickThrough;
import com.letv.adlib.model.ad.vast.Creative;
import com.letv.adlib.model.ad.vast.Impression;
import com.letv.adlib.model.ad.vast.InLine;
import com.letv.adlib.model.ad.vast.LinearAd;
import com.letv.adlib.model.ad.vast.MediaFile;
import com.letv.adlib.model.ad.vast.PolicyCuePoint;
import com.letv.adlib.model.ad.vast.PolicyData;
import com.letv.adlib.model.ad.vast.Tracking;
import com.letv.adlib.model.ad.vast.VASTInfo;
import com.letv.adlib.model.ad.vast.VideoClick;
import com.letv.adlib.model.services.AdMasterService;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Has only static members, so every call shares the single dspType field and no instance is ever
 * needed.
 */
public class VASTDataXmlParser {

    private static final String TAG = "VASTDataXmlParser";

    /**
     * Reset to ARK at the start of each parseAd, then set to ARK by each AdParameters and to
     * MIAOZHEN by each MediaFiles element, so the last of these in document order wins. Because it
     * is static, the value is shared by all callers and threads, and getDSPType neither reads nor
     * writes it.
     */
    public static DSPType dspType = DSPType.ARK;

    /**
     * Returns MIAOZHEN when the first Linear element holds a MediaFiles start tag before any
     * AdParameters, and ARK when AdParameters comes first. It also returns ARK when there is no
     * Linear, when the Linear has neither child, and on any parse or I/O error. Element names are
     * matched case-insensitively, and nested tags at any depth inside Linear count. The stream is
     * read from but not closed.
     */
    public static DSPType getDSPType(InputStream xml){
        XmlPullParser xmlParser = Xml.newPullParser();       //由android.util.Xml创建一个XmlPullParser实例
        try {
            xmlParser.setInput(xml, "utf-8");           //设置输入流 并指明编码方式
            // The parser starts on START_DOCUMENT, so the first pass through the switch does
            // nothing and next() moves on to the root element.
            int eventType = xmlParser.getEventType();
            outerloop:
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // On a Linear start tag, an inner loop reads ahead on its own and inspects
                        // every start tag until one of the two deciding names appears.
                        if (xmlParser.getName().equalsIgnoreCase("linear")) {
                            while (eventType != XmlPullParser.END_DOCUMENT) {
                                eventType = xmlParser.next();
                                if (eventType == XmlPullParser.START_TAG) {
                                    if (xmlParser.getName().equalsIgnoreCase("MediaFiles")) {
                                        return DSPType.MIAOZHEN;
                                    } else if (xmlParser.getName().equalsIgnoreCase("AdParameters")) {
                                        return DSPType.ARK;
                                    }
                                } else if (eventType == XmlPullParser.END_TAG) {
                                    // Reaching Linear's end tag without a decision ends the whole
                                    // scan, so later Linear elements are never examined and the
                                    // method falls through to ARK.
                                    if (xmlParser.getName().equalsIgnoreCase("linear")) {
                                        break outerloop;
                                    }
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                //如果xml没有结束，则导航到下一个节点
                eventType = xmlParser.next();
            }
        } catch (XmlPullParserException e) {
            // Malformed XML and read failures are only logged here, and control falls through to
            // the default result below.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Default result whenever the scan ends without finding MediaFiles or AdParameters inside
        // the first Linear.
        return DSPType.ARK;
    }

    /**
     * getBytes() encodes with the platform default charset, while the stream overload decodes as
     * UTF-8; on Android the default is UTF-8, so both sides agree. A null xmlStr throws inside the
     * try and yields null. The stream overload catches its own exceptions, so this catch only sees
     * failures that happen before delegation.
     */
    public static VASTInfo parseAd(String xmlStr, String arkId) {
        try {
            InputStream in = new ByteArrayInputStream(xmlStr.getBytes());
            return parseAd(in, arkId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when the stream has no start tag or when its root element is not VAST.
     * Otherwise it returns a VASTInfo whose adDatas list is attached only when the VAST end tag is
     * reached. An exception at any depth ends the whole parse in the catch below, and whatever was
     * built up to that point is returned.
     */
    public static VASTInfo parseAd(InputStream xml, String arkId) {
        // Reset first, so a document with neither AdParameters nor MediaFiles leaves ARK instead
        // of the value from an earlier call.
        dspType = DSPType.ARK;
        VASTInfo vastData = null;
        int eventType;
        try {
            XmlPullParser xmlParser = Xml.newPullParser();       //由android.util.Xml创建一个XmlPullParser实例
            xmlParser.setInput(xml, "utf-8");           //设置输入流 并指明编码方式
            eventType = xmlParser.getEventType();
            // skip forward to the root element
            while (eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.START_TAG) {
                eventType = xmlParser.next();
            }
            // At END_DOCUMENT getName() returns null, so an input with no element at all returns
            // null here.
            if (xmlParser.getName() == null) {
                return vastData;
            }
            // Only a VAST root, matched case-insensitively, builds a result. Any other root name
            // leaves vastData null.
            if (xmlParser.getName().equalsIgnoreCase("VAST")) {
                vastData = new VASTInfo();
                vastData.arkId = arkId;
                // Each root attribute is read twice, once for the null test and once for the
                // value. A missing attribute becomes "", so these fields are never null after this
                // block.
                vastData.ip = xmlParser.getAttributeValue(null, "ip") == null ? "" : xmlParser.getAttributeValue(null, "ip");
                vastData.area_id = xmlParser.getAttributeValue(null, "area_id") == null ? "" : xmlParser.getAttributeValue(null, "area_id");
                vastData.code = xmlParser.getAttributeValue(null, "code") == null ? "" : xmlParser.getAttributeValue(null, "code");
                vastData.version = xmlParser.getAttributeValue(null, "version") == null ? "" : xmlParser.getAttributeValue(null, "version");
                vastData.stime = xmlParser.getAttributeValue(null, "stime") == null ? "" : xmlParser.getAttributeValue(null, "stime");
                // stime cannot be null here because of the default above, so trim() cannot throw.
                // An empty or whitespace-only value skips the call.
                if(!TextUtils.isEmpty(vastData.stime.trim())){
                    // Passes the root stime string, together with 0L, to the AdMasterService
                    // singleton before any ad is parsed.
                    AdMasterService.Instance().setLastCSTimeSpan(vastData.stime, 0L);
                }

                // Collects AdData in document order. The list is attached to vastData only at the
                // VAST end tag, so a document cut off before that tag leaves adDatas unset.
                ArrayList<AdData> adList = new ArrayList<AdData>();
                AdData adData;
                // The loop is entered with eventType still on the VAST start tag. That name
                // matches neither Ad nor Policy, so the first pass just advances.
                outerloop:
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            // Ad and Policy start tags are recognised at any depth reached by this
                            // loop. Each handler consumes events up to its own end tag, so their
                            // children never reach this switch.
                            if (xmlParser.getName().equalsIgnoreCase("Ad")) {
                                adData = new AdData();

                                adData.id = xmlParser.getAttributeValue(null, "id") == null ? "" : xmlParser.getAttributeValue(null, "id");
                                adData.order_id = xmlParser.getAttributeValue(null, "order_id") == null ? "" : xmlParser.getAttributeValue(null, "order_id");
                                adData.order_item_id = xmlParser.getAttributeValue(null, "order_item_id") == null ? "" : xmlParser.getAttributeValue(null, "order_item_id");
                                adData.cuepoint_type = xmlParser.getAttributeValue(null, "cuepoint_type") == null ? "" : xmlParser.getAttributeValue(null, "cuepoint_type");
                                adData.lc = xmlParser.getAttributeValue(null, "lc") == null ? "" : xmlParser.getAttributeValue(null, "lc");
                                adData.impression_id = xmlParser.getAttributeValue(null, "impression_id") == null ? "" : xmlParser.getAttributeValue(null, "impression_id");
                                // sub defaults to "0" when absent, unlike the other Ad attributes,
                                // which default to "".
                                adData.sub = xmlParser.getAttributeValue(null, "sub") == null ? "0" : xmlParser.getAttributeValue(null, "sub");
                                // Gives each ad a back-reference to the VASTInfo it belongs to.
                                adData.vastInfo = vastData;
                                ArrayList<Impression> impressionList;
                                // Ad-level loop: only an InLine start tag is acted on, and other
                                // children are stepped over. The loop ends at the Ad end tag,
                                // where the ad is added even if no InLine was found, in which case
                                // its InLine is not assigned here.
                                while (eventType != XmlPullParser.END_DOCUMENT) {
                                    eventType = xmlParser.next();
                                    if (eventType == XmlPullParser.START_TAG) {
                                        if (xmlParser.getName().equalsIgnoreCase("InLine")) {
                                            InLine inLine = new InLine();
                                            // A fresh impression list for each InLine. It is
                                            // attached only at the InLine end tag.
                                            impressionList = new ArrayList<Impression>();
                                            // InLine loop: handles AdSystem, AdTitle, Impression
                                            // and Creatives start tags and ignores everything else
                                            // until the InLine end tag.
                                            while (eventType != XmlPullParser.END_DOCUMENT) {
                                                eventType = xmlParser.next();
                                                if (eventType == XmlPullParser.START_TAG) {
                                                    if (xmlParser.getName().equalsIgnoreCase("AdSystem")) {
                                                        // This loop advances to the element's text or, for
                                                        // an empty element, to its end tag, and reads
                                                        // getText() on every step, so the value kept is the
                                                        // text node, or null when there is none.
                                                        while (eventType != XmlPullParser.TEXT && eventType != XmlPullParser.END_TAG) {
                                                            eventType = xmlParser.next();
                                                            inLine.AdSystem = xmlParser.getText();
                                                        }
                                                    } else if (xmlParser.getName().equalsIgnoreCase("AdTitle")) {
                                                        // Read the same way as AdSystem. If AdTitle occurs
                                                        // more than once, the last occurrence overwrites the
                                                        // earlier ones. The text is stored untrimmed.
                                                        while (eventType != XmlPullParser.TEXT && eventType != XmlPullParser.END_TAG) {
                                                            eventType = xmlParser.next();
                                                            inLine.AdTitle = xmlParser.getText();
                                                        }
                                                    } else if (xmlParser.getName().equalsIgnoreCase("Impression")) {
                                                        // Each Impression element with text adds exactly one
                                                        // entry; an empty one adds none.
                                                        while (eventType != XmlPullParser.TEXT && eventType != XmlPullParser.END_TAG) {
                                                            eventType = xmlParser.next();
                                                            if (eventType == XmlPullParser.TEXT) {
                                                                impressionList.add(new Impression(xmlParser.getText()));
                                                            }
                                                        }
                                                    } else if (xmlParser.getName().equalsIgnoreCase("Creatives")) {
                                                        // Creatives collected here are attached at the
                                                        // Creatives end tag. If the document ends first,
                                                        // they are dropped.
                                                        ArrayList<Creative> creatives = new ArrayList<Creative>();
                                                        while (eventType != XmlPullParser.END_DOCUMENT) {
                                                            eventType = xmlParser.next();
                                                            if (eventType == XmlPullParser.START_TAG) {
                                                                // Only Creative start tags are acted on inside
                                                                // Creatives. Any other child is walked past.
                                                                if (xmlParser.getName().equalsIgnoreCase("Creative")) {
                                                                    Creative creative = new Creative();
                                                                    // A missing id becomes "".
                                                                    creative.id = xmlParser.getAttributeValue(null, "id") == null ? "" : xmlParser.getAttributeValue(null, "id");
                                                                    // Creative loop: only Linear is handled. The
                                                                    // creative is added at its own end tag whether or
                                                                    // not a Linear was found.
                                                                    while (eventType != XmlPullParser.END_DOCUMENT) {
                                                                        eventType = xmlParser.next();
                                                                        if (eventType == XmlPullParser.START_TAG) {
                                                                            if (xmlParser.getName().equalsIgnoreCase("Linear")) {
                                                                                LinearAd l = new LinearAd();
                                                                                // A missing adzone_id becomes "".
                                                                                l.adzone_id = xmlParser.getAttributeValue(null, "adzone_id") == null ? "" : xmlParser.getAttributeValue(null, "adzone_id");

                                                                                // Linear loop: handles Duration, TrackingEvents,
                                                                                // AdParameters, MediaFiles and VideoClicks start
                                                                                // tags and ends at the Linear end tag, where l is
                                                                                // stored on the creative.
                                                                                while (eventType != XmlPullParser.END_DOCUMENT) {
                                                                                    eventType = xmlParser.next();
                                                                                    if (eventType == XmlPullParser.START_TAG) {
                                                                                        if (xmlParser.getName().equalsIgnoreCase("Duration")) {
                                                                                            // Duration is kept as raw text, with no conversion
                                                                                            // to a number. An empty element gives null.
                                                                                            while (eventType != XmlPullParser.TEXT && eventType != XmlPullParser.END_TAG) {
                                                                                                eventType = xmlParser.next();
                                                                                                l.Duration = xmlParser.getText();
                                                                                            }
                                                                                        } else if (xmlParser.getName().equalsIgnoreCase("TrackingEvents")) {
                                                                                            // Attached to l only at the TrackingEvents end tag.
                                                                                            // Events are kept in document order.
                                                                                            ArrayList<Tracking> trackEventArrayList = new ArrayList<Tracking>();
                                                                                            while (eventType != XmlPullParser.END_DOCUMENT) {
                                                                                                eventType = xmlParser.next();
                                                                                                if (eventType == XmlPullParser.START_TAG) {
                                                                                                    // Unlike Impression, each Tracking element adds one
                                                                                                    // entry even when it is empty; in that case
                                                                                                    // getText() on the end tag leaves url null.
                                                                                                    if (xmlParser.getName().equalsIgnoreCase("Tracking")) {
                                                                                                        Tracking t = new Tracking();
                                                                                                        t.event = xmlParser.getAttributeValue(null, "event") == null ? "" : xmlParser.getAttributeValue(null, "event");
                                                                                                        // Only the exact, case-sensitive value "reachs" is
                                                                                                        // renamed to "start". For example, event="Reachs" is
                                                                                                        // kept as it is. Element names elsewhere are
                                                                                                        // compared case-insensitively.
                                                                                                        if (t.event.equals("reachs")) {
                                                                                                            t.event = "start";
                                                                                                        }
                                                                                                        // offset is stored as the raw attribute string, with
                                                                                                        // "" when missing.
                                                                                                        t.offset = xmlParser.getAttributeValue(null, "offset") == null ? "" : xmlParser.getAttributeValue(null, "offset");
                                                                                                        while (eventType != XmlPullParser.TEXT && eventType != XmlPullParser.END_TAG) {
                                                                                                            eventType = xmlParser.next();
                                                                                                            t.url = xmlParser.getText();
                                                                                                        }
                                                                                                        trackEventArrayList.add(t);
                                                                                                    }
                                                                                                } else if (eventType == XmlPullParser.END_TAG) {
                                                                                                    if (xmlParser.getName().equalsIgnoreCase("TrackingEvents")) {
                                                                                                        l.TrackingEvents = trackEventArrayList;
                                                                                                        break;
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        } else if (xmlParser.getName().equalsIgnoreCase("AdParameters")) {
                                                                                            // Sets dspType to ARK when AdParameters is met. A
                                                                                            // MediaFiles element later in the same document
                                                                                            // still turns it to MIAOZHEN, because the last write
                                                                                            // wins.
                                                                                            dspType = DSPType.ARK;
                                                                                            // The body runs once: the first next() lands on the
                                                                                            // text or on the end tag, so exactly one
                                                                                            // AdParameters object is built for each element.
                                                                                            while (eventType != XmlPullParser.TEXT && eventType != XmlPullParser.END_TAG) {
                                                                                                eventType = xmlParser.next();
                                                                                                String adParameters = xmlParser.getText();
                                                                                                // A value wrapped in braces is stored without its
                                                                                                // outer pair. For example, "{a=1}" becomes "a=1".
                                                                                                // Other text, or none, is passed to AdParameters
                                                                                                // unchanged.
                                                                                                if(adParameters != null && adParameters.startsWith("{") && adParameters.endsWith("}")) {
                                                                                                    adParameters = adParameters.substring(1, adParameters.length() - 1);
                                                                                                }
                                                                                                // For an empty element this builds AdParameters from
                                                                                                // null.
                                                                                                l.adParameters = new AdParameters(adParameters);
                                                                                            }
                                                                                        } else if (xmlParser.getName().equalsIgnoreCase("MediaFiles")) {
                                                                                            // The list is created before any child is read, so a
                                                                                            // MediaFiles element with no usable file leaves an
                                                                                            // empty list rather than none.
                                                                                            dspType = DSPType.MIAOZHEN;
                                                                                            l.MediaFiles = new ArrayList<MediaFile>();
                                                                                            while (eventType != XmlPullParser.END_DOCUMENT) {
                                                                                                eventType = xmlParser.next();

                                                                                                if (eventType == XmlPullParser.START_TAG) {
                                                                                                    if (xmlParser.getName().equalsIgnoreCase("MediaFile")) {
                                                                                                        MediaFile mediaFile = new MediaFile();
                                                                                                        // A missing width or height is read as 0. A
                                                                                                        // non-numeric value throws NumberFormatException,
                                                                                                        // which aborts the whole parse in the outer catch
                                                                                                        // and returns a VASTInfo whose ad list was never
                                                                                                        // attached.
                                                                                                        mediaFile.width = Integer.parseInt(xmlParser.getAttributeValue(null, "width") != null ? xmlParser.getAttributeValue(null, "width") : "0");
                                                                                                        mediaFile.height = Integer.parseInt(xmlParser.getAttributeValue(null, "height") != null ? xmlParser.getAttributeValue(null, "height") : "0");
                                                                                                        // type and delivery default to "" when absent.
                                                                                                        mediaFile.type = xmlParser.getAttributeValue(null, "type") != null ? xmlParser.getAttributeValue(null, "type") : "";
                                                                                                        mediaFile.delivery = xmlParser.getAttributeValue(null, "delivery") != null ? xmlParser.getAttributeValue(null, "delivery") : "";
                                                                                                        while (eventType != XmlPullParser.TEXT && eventType != XmlPullParser.END_TAG) {
                                                                                                            eventType = xmlParser.next();
                                                                                                            mediaFile.fileURL = xmlParser.getText();
                                                                                                        }
                                                                                                        // Files whose URL is null, empty or only whitespace
                                                                                                        // are dropped. Otherwise the URL is stored
                                                                                                        // untrimmed. For example, text of three spaces is
                                                                                                        // skipped, but " x " is kept as " x ".
                                                                                                        if (mediaFile.fileURL != null  && !TextUtils.isEmpty(mediaFile.fileURL.trim())) {
                                                                                                            l.MediaFiles.add(mediaFile);
                                                                                                        }
                                                                                                    }
                                                                                                } else if (eventType == XmlPullParser.END_TAG) {
                                                                                                    if (xmlParser.getName().equalsIgnoreCase("MediaFiles")) {
                                                                                                        break;
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        } else if (xmlParser.getName().equalsIgnoreCase("VideoClicks")) {
                                                                                            // A new VideoClick and an empty tracking list are
                                                                                            // created on every VideoClicks start tag, so a
                                                                                            // second VideoClicks element in the same Linear
                                                                                            // replaces the first.
                                                                                            l.VideoClicks = new VideoClick();
                                                                                            l.VideoClicks.clickTrackings = new ArrayList<String>();

                                                                                            while (eventType != XmlPullParser.END_DOCUMENT) {
                                                                                                eventType = xmlParser.next();
                                                                                                if (eventType == XmlPullParser.START_TAG) {
                                                                                                    if (xmlParser.getName().equalsIgnoreCase("ClickTracking")) {
                                                                                                        // Each ClickTracking that has text adds one URL, in
                                                                                                        // document order. An empty one adds nothing.
                                                                                                        while (eventType != XmlPullParser.TEXT && eventType != XmlPullParser.END_TAG) {
                                                                                                            eventType = xmlParser.next();
                                                                                                            if (eventType == XmlPullParser.TEXT) {
                                                                                                                l.VideoClicks.clickTrackings.add(xmlParser.getText());
                                                                                                            }
                                                                                                        }

                                                                                                    } else if (xmlParser.getName().equalsIgnoreCase("ClickThrough")) {
                                                                                                        // Each ClickThrough replaces the previous one, so
                                                                                                        // the last wins. An empty element gives a
                                                                                                        // ClickThrough built from null.
                                                                                                        while (eventType != XmlPullParser.TEXT && eventType != XmlPullParser.END_TAG) {
                                                                                                            eventType = xmlParser.next();
                                                                                                            l.VideoClicks.clickThrough = new ClickThrough(xmlParser.getText());
                                                                                                        }
                                                                                                    }
                                                                                                } else if (eventType == XmlPullParser.END_TAG) {
                                                                                                    if (xmlParser.getName().equalsIgnoreCase("VideoClicks")) {
                                                                                                        break;
                                                                                                    }
                                                                                                }

                                                                                            }

                                                                                        }
                                                                                    } else if (eventType == XmlPullParser.END_TAG) {
                                                                                        // If a Creative holds more than one Linear, each end
                                                                                        // tag overwrites creative.Linear, leaving the last
                                                                                        // one.
                                                                                        if (xmlParser.getName().equalsIgnoreCase("Linear")) {
                                                                                            creative.Linear = l;
                                                                                            break;
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        } else if (eventType == XmlPullParser.END_TAG) {
                                                                            if (xmlParser.getName().equalsIgnoreCase("Creative")) {
                                                                                // The creative is added here, at its end tag, after
                                                                                // its Linear has been attached.
                                                                                creatives.add(creative);
                                                                                break;
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            } else if (eventType == XmlPullParser.END_TAG) {
                                                                if (xmlParser.getName().equalsIgnoreCase("Creatives")) {
                                                                    inLine.Creatives = creatives;
                                                                    break;
                                                                }
                                                            }
                                                        }

                                                    }

                                                } else if (eventType == XmlPullParser.END_TAG) {
                                                    // Impressions and the InLine itself are attached
                                                    // only here. An Ad cut off before this tag keeps no
                                                    // InLine.
                                                    if (xmlParser.getName().equalsIgnoreCase("InLine")) {
                                                        inLine.impressions = impressionList;
                                                        adData.InLine = inLine;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    } else if (eventType == XmlPullParser.END_TAG) {
                                        if (xmlParser.getName().equalsIgnoreCase("Ad")) {
                                            // Only ads whose end tag is reached are collected.
                                            adList.add(adData);
                                            break;
                                        }
                                    }

                                }
                            } else if (xmlParser.getName().equalsIgnoreCase("Policy")) {
                                //policy
                                PolicyData policyData = new PolicyData();
                                // Gives the policy a back-reference to the VASTInfo, in the same
                                // way as each AdData.
                                policyData.vastData = vastData;
                                policyData.policyCuePointList = new ArrayList<PolicyCuePoint>();
                                // Policy loop: only CuePoint start tags are read, and each one
                                // adds one entry in document order until the Policy end tag.
                                while (eventType != XmlPullParser.END_DOCUMENT) {
                                    eventType = xmlParser.next();
                                    if (eventType == XmlPullParser.START_TAG) {
                                        if (xmlParser.getName().equalsIgnoreCase("CuePoint")) {
                                            PolicyCuePoint policyCuePoint = new PolicyCuePoint();
                                            // id, type, duration and startTime are all required
                                            // integers. A missing attribute passes null to
                                            // parseInt, and any such failure ends the whole parse
                                            // in the outer catch with policy left unset. type is
                                            // converted from its integer through
                                            // CuePointType.valueOf.
                                            policyCuePoint.id = Integer.parseInt(xmlParser.getAttributeValue(null, "id"));
                                            policyCuePoint.type = CuePointType.valueOf(Integer.parseInt(xmlParser.getAttributeValue(null, "type")));
                                            policyCuePoint.duration = Integer.parseInt(xmlParser.getAttributeValue(null, "duration"));
                                            policyCuePoint.startTime = Integer.parseInt(xmlParser.getAttributeValue(null, "startTime"));
                                            policyData.policyCuePointList.add(policyCuePoint);
                                        }
                                    } else if (eventType == XmlPullParser.END_TAG) {
                                        if (xmlParser.getName().equalsIgnoreCase("Policy")) {
                                            // The policy is attached only once its end tag is
                                            // reached, so a truncated Policy is not kept.
                                            vastData.policy = policyData;
                                            break;
                                        }
                                    }
                                }
                            }
                            // Ends the switch for every start tag, including names this loop does
                            // not handle, which are stepped over.
                            break;
                        case XmlPullParser.END_TAG:
                            // The VAST end tag attaches the collected ads and leaves the main
                            // loop, so nothing after it is parsed.
                            if (xmlParser.getName().equalsIgnoreCase("VAST")) {
                                vastData.adDatas = adList;
                                break outerloop;
                            }
                            break;
                    }
                    //如果xml没有结束，则导航到下一个节点
                    eventType = xmlParser.next();
                }
            }
            // After parsing, whatever the pull parser left unread in the stream is read line by
            // line with the platform default charset.
            String line;
            BufferedReader reader = new BufferedReader(new InputStreamReader(xml));
            while ((line = reader.readLine()) != null) {
                // readLine() strips line terminators, so the appended lines are joined with no
                // separators between them.
                vastData.xmlStr += line;
            }

        } catch (Exception e) {
            // Any exception from reading, parsing or number conversion is logged, and the VASTInfo
            // built so far, or null, is returned.
            e.printStackTrace();
        }
        // null when the root was missing or not VAST. Otherwise the object filled in by the loops
        // above.
        return vastData;
    }

}
