/*
 * A WebView subclass that adds nothing of its own; each constructor passes its arguments to the
 * matching WebView constructor.
 */
package com.letv.adlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class SplashWebView extends WebView {

	public SplashWebView(Context context) {
		super(context);
	}

	public SplashWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SplashWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
