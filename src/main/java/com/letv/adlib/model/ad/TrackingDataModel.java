/*
 * Carries one tracking report: the tracking event type, a user-log error type, the cue point type,
 * an error code, whether the ad was offline, and which DSP served it. Each constructor fills a
 * growing subset of these values.
 */
package com.letv.adlib.model.ad;

import com.letv.adlib.model.ad.types.DSPType;
import com.letv.adlib.model.ad.types.TrackingType;
import com.letv.adlib.model.ad.types.UserLogErrorType;

public class TrackingDataModel {
	public TrackingType trackingType;
	public UserLogErrorType userLogErrorType;
	public String cuePointType;

	/**
	 * Only the six-argument constructor sets this. Every other constructor leaves it null.
	 */
	public String errorCode;

	public TrackingDataModel() {
	}

	public TrackingDataModel(TrackingType trackingType,
			UserLogErrorType userLogErrorType) {
		this.trackingType = trackingType;
		this.userLogErrorType = userLogErrorType;

	}

	public TrackingDataModel(TrackingType trackingType,
			UserLogErrorType userLogErrorType, String cuePointType,
			boolean isOffline, DSPType dspType) {
		this.trackingType = trackingType;
		this.userLogErrorType = userLogErrorType;
		this.cuePointType = cuePointType;
		this.isOffline = isOffline;
		this.dspType = dspType;
	}

	public TrackingDataModel(TrackingType trackingType,
			UserLogErrorType userLogErrorType, String cuePointType,
			String errCode, boolean isOffline, DSPType dspType) {
		this.trackingType = trackingType;
		this.userLogErrorType = userLogErrorType;
		this.cuePointType = cuePointType;
		this.errorCode = errCode;
		this.isOffline = isOffline;
		this.dspType = dspType;
	}

	/**
	 * Field initializers run before every constructor body, whatever their position in the file.
	 * So the no-arg and two-arg constructors leave isOffline false and dspType ARK, while the
	 * five- and six-arg constructors overwrite both.
	 */
	public boolean isOffline = false;
	public DSPType dspType = DSPType.ARK;
}
