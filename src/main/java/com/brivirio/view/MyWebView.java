/*
 * Subclasses WebView with only the three standard view constructors, each passing straight to the
 * parent, so it can be inflated from layout XML.
 */
package com.brivirio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * fragment_webview 레이아웃의 WebView (FragmentWebViewer 가 사용).
 */
public class MyWebView extends WebView
{
	public MyWebView(Context context)
	{
		super(context);
	}

	public MyWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
}
