package com.tormerix.thinclusivo.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * <b>THIAccessibleWebView</b>
 * 
 * The WebView used by the details screens (webView1) to show the HTML descriptions.
 * Its callers only use the WebView API.
 *
 */
public class THIAccessibleWebView extends WebView {

	public THIAccessibleWebView(Context context) {
		super(context);
	}

	/**
	 * Constructor used when the view is inflated from a layout.
	 * 
	 * @param context: Current context
	 * @param attrs: Attributes from the layout
	 */
	public THIAccessibleWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
