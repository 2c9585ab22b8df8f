/*
 * Shows a web page inside a fragment and routes its links, script dialogs, pop-up windows,
 * full-screen video and file uploads through the app. The host calls startUrl before the view is
 * created. onCreateView then inflates the layout, and initDisplay configures the web view and
 * loads that address. MyWebViewClient decides for each link whether to close the activity, open
 * the support screen, hand the link to another app or load it in place. MyWebChromeClient turns
 * script alerts and confirms into one shared UDialog, whose button presses come back through
 * onClick, so each prompt sets nDialogType before it shows the dialog.
 */
package com.brivirio.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Browser;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivirio.activity.CsActivity;
import com.brivirio.util.Util;
import com.brivirio.vfirstloveglo.R;
import com.brivirio.view.MyWebView;
import com.brivirio.view.UDialog;
import com.fentevia.util.UDebug;
import com.fentevia.util.UPreferences;
import com.fentevia.util.UUtil;

import java.util.Locale;

/**
 * The fragment is its own UDialog listener, so every button press on every prompt arrives at
 * onClick.
 */
public class FragmentWebViewer extends Fragment implements UDialog.UDialogClickListener{

	private final String TAG = FragmentWebViewer.class.getSimpleName();
	
	private Activity activity = null;
	
	/** 파일업로드 */
	public ValueCallback<Uri> mUploadMessage;
	/**
	 * Request code for the image picker; onActivityResult matches it to pass the chosen file to
	 * the waiting upload callback.
	 */
	public final static int FILECHOOSER_RESULTCODE=1;
	
	/**
	 * Values for nDialogType; onClick reads them to decide what a button does, because one dialog
	 * instance serves every prompt.
	 */
	private final int DIALOG_WEBVIEW_SCRIPT_OK = 0;
	private final int DIALOG_WEBVIEW_SCRIPT_SELECT = 1;
	private final int DIALOG_WEBLOAD_ERROR = 2;
	private final int DIALOG_DISCONNECT = 3;
	private final int DIALOG_SSL_ERROR = 4;
	
	/**
	 * Type of the prompt shown last. A newer prompt overwrites the type of an earlier one, and
	 * onClick only sees the latest.
	 */
	private int nDialogType;
	
	/** WebView 리소스 */
	private MyWebView wv;
	
	private ProgressBar m_webLoadingBar = null;
	private ImageView iv_web_block;
	/**
	 * Address of the latest load error; onPageFinished compares the finished address against it,
	 * then empties it.
	 */
	private String strErrorUrl = "";
	
	/**
	 * Set by appLink when a finish link is followed: true only when removing the appfinish string
	 * from the address leaves exactly "ok".
	 */
	public boolean isOK;
	
	/** 다이얼로그 */
	private JsResult jsResult;
	/**
	 * Reused for every prompt; its text, buttons, title and cancel setting are rewritten each time
	 * before it is shown.
	 */
	private UDialog mUDialog;
	
	private MyWebChromeClient myWebChrome;
	
	private View rootView;

	/** 작성하기 */
	private String strWriteUrl = "";
	public ImageView iv_write;
	
	/** 로딩 핸들러 */
	private final Handler handler 				= new Handler();
	/**
	 * Set through startUrl; it must be set before onCreateView, or initDisplay closes the activity
	 * instead of loading.
	 */
	private String strLinkUrl 					= "";
    /**
     * Kept from onReceivedSslError until the user answers the dialog, when onClick cancels it.
     */
    private SslErrorHandler mSslErrorHandler;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		UDebug.debug(TAG, "onCreateView");
		activity = getActivity();
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
		
		// The inflated view is kept across view re-creation, so a returning fragment reuses the
		// same layout and web view instead of inflating again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        }
		
		mUDialog = new UDialog(getActivity(), true);
		mUDialog.setUDialogClickListener(this);
		
		initDisplay(rootView);
		
		return rootView;
	}
	
	/**
	 * The clients and the script bridge are attached before urlLink, so the first page already
	 * goes through them.
	 */
	private void initDisplay(View view){
		iv_web_block = (ImageView)view.findViewById(R.id.iv_web_block);
		wv = (MyWebView)view.findViewById(R.id.wv_viewer);
		wv.setScrollbarFadingEnabled(true);
		wv.getSettings().setLoadsImagesAutomatically(true);
		// With multiple windows on, pop-up requests reach MyWebChromeClient.onCreateWindow instead
		// of loading in this view.
		wv.getSettings().setSupportMultipleWindows(true);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wv.setWebViewClient(new MyWebViewClient());
		myWebChrome = new MyWebChromeClient(activity);
		wv.setWebChromeClient(myWebChrome);
		// Page script reaches WebViewInterface under the name "android", for example
		// android.finish().
		wv.addJavascriptInterface(new WebViewInterface(), "android");
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		}
		// With no start address there is nothing to show, so the hosting activity is closed.
		if(TextUtils.isEmpty(strLinkUrl)){
			activity.finish();
		}else{
			urlLink(strLinkUrl);
		}
		m_webLoadingBar = (ProgressBar)view.findViewById(R.id.pb_webpage_loading);
		
		iv_write = (ImageView)view.findViewById(R.id.iv_write);
		// Opens strWriteUrl in an outside app; onPageFinished sets that address only when it makes
		// this button visible.
		iv_write.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(strWriteUrl));
				startActivity(intent);
			}
		});

	}
	
	/**
	 * Only stores the address; the load happens later in initDisplay.
	 */
	public void startUrl(String startUrl){
		strLinkUrl = startUrl;
	}
	
	/**
	 * Goes back one step, trying the pop-up view first and then the main view. Returns false when
	 * neither has history, so the caller can handle back itself.
	 */
	public boolean isBackUrl(){
		if(myWebChrome != null && myWebChrome.newWebView != null){
			if(myWebChrome.newWebView.canGoBack()){
				myWebChrome.newWebView.goBack();
				return true;
			}
		}
		if(wv.canGoBack()){
			wv.goBack();
			return true;
		}
		return false;
	}
	
	/**
	 * Destroys the pop-up view, then stops, clears and destroys the main view; neither can be used
	 * afterward.
	 */
	public void finish(){
		if(myWebChrome != null){
			myWebChrome.finish();
		}
		if(wv != null){
			wv.stopLoading();
			wv.clearHistory();
			wv.clearCache(true);
			wv.removeAllViews();
			wv.destroy();
		}
		System.gc();
	}
	
	public void urlLink(String urlString){
		wv.loadUrl(urlString);
	}
	
	private class MyWebViewClient extends WebViewClient {
		
		/**
		 * Returning true keeps the web view from loading the address itself; appLink returns false
		 * only when starting an outside activity for a market or other link fails.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			UDebug.debug(TAG, "shouldOverrideUrlLoading : " + url);
			return appLink(url);
		}

		/**
		 * Tests in order: finish marker, support marker, browser marker, web address, intent link,
		 * market link, then anything else. The marker tests match anywhere in the address, so a
		 * web address that contains a marker is handled by that marker's branch, not loaded.
		 */
		public boolean appLink(String url){
			boolean isHandled = true;
			if (isFinish(url)) {
				String strOK = url.replaceAll(getString(R.string.appfinish),"");
				if(!TextUtils.isEmpty(strOK) && strOK.equals("ok")){
					isOK = true;
				}else{
					isOK = false;
				}
				activity.finish();
			} else if (isCs(url)){
				Intent intent = new Intent(activity, CsActivity.class);
				// Request code 9000 is matched in onActivityResult, where an OK result reloads the
				// main page.
				startActivityForResult(intent, 9000);
			} else if (isBrowser(url)) {
				// Removes the browser marker and hands the rest of the address to any app that can
				// view it.
				String strUrl = url.replace(UUtil.getString(activity, R.string.web_browser), "");
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
				startActivity(intent);
			} else if (UUtil.isUrl(url)) {
				urlLink(url);
			} else if (UUtil.isIntent(url)) {
				try {
					// The component and selector are cleared and the browsable category is added,
					// so the link cannot name a specific component to start.
					Intent intent = Intent.parseUri(url,Intent.URI_INTENT_SCHEME);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
					// If the named package has a launchable activity the intent starts; otherwise
					// the store page for that package opens. Any exception is only logged, and the
					// link still counts as handled.
					if (activity.getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null) {
						startActivity(intent);
					} else {
						Intent marketIntent = new Intent(Intent.ACTION_VIEW);
						marketIntent.setData(Uri.parse("market://details?id="+ intent.getPackage()));
						startActivity(marketIntent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (UUtil.isGoogleMarket(url)) {
				Intent urlIntent = new Intent(Intent.ACTION_VIEW);
				urlIntent.setData(Uri.parse(url));
				
				// If no app takes the market link, returning false lets the web view try to load
				// it itself.
				try {
					startActivity(urlIntent);
					isHandled = true;
				} catch(Exception e){
					isHandled = false;
				}
			} else {
				isHandled = true;
				// Any other scheme goes to an outside app; if none starts, false is returned and
				// the web view loads the address.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				i.addCategory(Intent.CATEGORY_BROWSABLE);
				i.putExtra(Browser.EXTRA_APPLICATION_ID,activity.getPackageName());
				try {
					activity.startActivity(i);
				} catch (Exception ex) {
					isHandled = false;
				}
			}
			return isHandled;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			UDebug.debug(TAG, "onReceivedError : " + errorCode + ": : " + description + " : : " + failingUrl);
			
			super.onReceivedError(view, errorCode, description, failingUrl);
			iv_web_block.setVisibility(View.VISIBLE);
			
			strErrorUrl = failingUrl;
			
			// A web address that failed is not loaded again: that would fail the same way
			boolean isHandled = !UUtil.isUrl(failingUrl) && appLink(failingUrl);
			
			if(!isHandled){
				if(UUtil.isNetConnected(activity)){
					showDialog(DIALOG_WEBLOAD_ERROR);
				}else{
					showDialog(DIALOG_DISCONNECT);
				}
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			UDebug.debug(TAG, "onPageStarted : " + url);
			m_webLoadingBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			UDebug.debug(TAG, "onPageFinished : " + url);
			m_webLoadingBar.setVisibility(View.INVISIBLE);
			
			// Example: a page fails, onReceivedError stores its address, and the finish call for
			// that same address keeps the block image and loads about:blank so the error page
			// stays hidden. Any other page hides the image after 50 ms.
			if(strErrorUrl.length() > 0 && strErrorUrl.equals(url)){
				iv_web_block.setVisibility(View.VISIBLE);
				wv.loadUrl("about:blank");
			}else{
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(iv_web_block != null){
							iv_web_block.setVisibility(View.GONE);
						}
					}
				}, 50);
			}
			// Emptied so that the finish of about:blank, or of any later page, hides the block
			// image.
			strErrorUrl = "";
			
			try {
				// History is cleared on the saved start page and on about:blank, so back from
				// there leaves the web view and isBackUrl returns false. Any exception here is
				// swallowed and the history is kept.
				String strUrl = UPreferences.getString(activity, UUtil.getString(activity, R.string.pref_start_web_url));
				
				boolean isClearHistory = false;
				if (view.getUrl().equals(strUrl) || view.getUrl().equals("about:blank")) {
					isClearHistory = true;
				} else {
					isClearHistory = false;
				}
				UDebug.debug(TAG, "isClearHistory : " + isClearHistory);
				if(isClearHistory){
					view.clearHistory();
				}
			} catch (Exception e) {
			}
			
			// On write pages the button appears only on API 19 and 20, together with a toast
			// naming the OS release; on other versions its visibility is left unchanged. Any other
			// page hides it.
			if(url.indexOf(UUtil.getString(activity, R.string.url_check_write)) > -1){
				if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT_WATCH){
					iv_write.setVisibility(View.VISIBLE);
					Util.showCustomToast(activity, getResources().getString(R.string.toast_write, Build.VERSION.RELEASE), Toast.LENGTH_LONG).show();
					strWriteUrl = url;
				}
			}else{
				iv_write.setVisibility(View.GONE);
			}
			
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			mSslErrorHandler = handler;
			nDialogType = DIALOG_SSL_ERROR;
			mUDialog.setText("다음페이지로 이동하시겠습니까?");
			mUDialog.setButton(UUtil.getString(activity, R.string.dialog_btn_cencel), UUtil.getString(activity, R.string.dialog_btn_move));
			mUDialog.setTitle(UUtil.getString(activity, R.string.dialog_noti));
			mUDialog.setCancel(false);
			mUDialog.showDialog();
        }
	}
	
	/**
	 * Only methods marked with the annotation can be called from page script; logout does nothing.
	 */
	private class WebViewInterface{
		
		@JavascriptInterface
	    public void logout() {
			
	    }
		
		/**
		 * 웹뷰 강제 종료
		 */
		@JavascriptInterface
		public void finish(){
			activity.finish();
		}
		
	}
	
	/**
	 * The three checks lower-case the address before searching, so a marker resource with
	 * upper-case letters never matches.
	 */
	private boolean isFinish(String strUrl){
		return strUrl.toLowerCase(Locale.ENGLISH).indexOf(UUtil.getString(activity, R.string.appfinish)) > -1;
	}
	
	private boolean isCs(String strUrl){
		return strUrl.toLowerCase(Locale.ENGLISH).indexOf(UUtil.getString(activity, R.string.cs)) > -1;
	}
	
	private boolean isBrowser(String strUrl){
		return strUrl.toLowerCase(Locale.ENGLISH).indexOf(UUtil.getString(activity, R.string.web_browser)) > -1;
	}
	
	/**
	 * Handles pop-up windows, full-screen video, file uploads, script dialogs and progress for the
	 * main web view.
	 */
	public final class MyWebChromeClient extends WebChromeClient {
		protected Activity mActivity = null;
		private WebChromeClient.CustomViewCallback mCustomViewCallback;
        private View mCustomView;
        private FullscreenHolder mFullscreenContainer;
        private CustomViewCallback mCustomViewCollback;
        private int mOriginalOrientation;
        
		/**
		 * The single pop-up view, or null; isBackUrl tries it first and finish destroys it.
		 */
		public WebView newWebView;

		public MyWebChromeClient(Activity p_activity) {
			mActivity = p_activity;
		}

		public void finish(){
			if(newWebView != null){
				newWebView.stopLoading();
				newWebView.clearHistory();
				newWebView.clearCache(true);
				newWebView.removeAllViews();
				newWebView.destroy();
				newWebView = null;
			}
		}
		
		/**
		 * Returning true from onTouchEvent consumes every touch, so none reach the views under the
		 * black full-screen frame.
		 */
		public class FullscreenHolder extends FrameLayout {
            public FullscreenHolder(Context ctx) {
                super(ctx);
                setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
            }

			@Override
			public boolean onTouchEvent(MotionEvent evt) {
				return true;
			}
        }
		
		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, final boolean isUserGesture, Message resultMsg) {
			// Only one pop-up view exists at a time; a request made while one exists is handed
			// that same view.
			if (newWebView == null) {
				newWebView = new WebView(activity);
				newWebView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				WebSettings settings = newWebView.getSettings();	
				settings.setJavaScriptEnabled(true);
				settings.setJavaScriptCanOpenWindowsAutomatically(true);
				settings.setSupportMultipleWindows(true);
				newWebView.setWebViewClient(new MyWebViewClient());
				// When page script closes the pop-up, it is removed, destroyed and set to null, so
				// the next request builds a fresh one.
				newWebView.setWebChromeClient(new WebChromeClient(){
					@Override
					public void onCloseWindow(WebView window) {
						window.setVisibility(View.GONE);
						wv.removeView(window);
						newWebView.removeAllViews();
						newWebView.destroy();
						newWebView = null;
					}
				});
			}
			((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
			resultMsg.sendToTarget();
			
			// Below Android 5.0 the pop-up is added as a child of the main view so it shows on
			// top; on later versions it is not added to any layout here.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
				wv.addView(newWebView);
			
			return true;
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
            // One custom view at a time; a second request is refused at once through its own
            // callback.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // Saved here and restored in onHideCustomView; while the video is full screen the
            // orientation is left unspecified.
            mOriginalOrientation = mActivity.getRequestedOrientation();
            FrameLayout decor = (FrameLayout)mActivity.getWindow().getDecorView();
            mFullscreenContainer = new FullscreenHolder(mActivity);
            mFullscreenContainer.addView(view, LayoutParams.MATCH_PARENT);
            decor.addView(mFullscreenContainer, LayoutParams.MATCH_PARENT);
            mCustomView = view;
            mCustomViewCollback = callback;
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}

		@Override
		public void onHideCustomView() {
			if (mCustomView == null)
                return;        
            FrameLayout decor = (FrameLayout)mActivity.getWindow().getDecorView();
            decor.removeView(mFullscreenContainer);
            mFullscreenContainer = null;
            mCustomView = null;
            mCustomViewCollback.onCustomViewHidden();
            mActivity.setRequestedOrientation(mOriginalOrientation);
		}

		/**
		 * Keeps the callback for onActivityResult and opens a picker limited to images.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "image add"), FILECHOOSER_RESULTCODE);
		}

		/**
		 * Overloads for older platforms; accept type and capture are ignored, and both end in the
		 * one-argument form.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			openFileChooser(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
           openFileChooser(uploadMsg, "");
        }

		// Android 5.0 and later ask here instead of openFileChooser
		@Override
		public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			// Wraps the array callback so the single URI from onActivityResult arrives as a
			// one-element array, or null when nothing was picked.
			openFileChooser(new ValueCallback<Uri>() {
				@Override
				public void onReceiveValue(Uri value) {
					filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
				}
			});
			return true;
		}
		
		@Override
		public boolean onJsAlert(WebView  view, String url, String message, JsResult result) {
			UDebug.debug(TAG, "onJsAlert : " + url + "  : " + message);
			
			// The page's script stays paused until onClick confirms this result.
			jsResult = result;
			nDialogType = DIALOG_WEBVIEW_SCRIPT_OK;
			mUDialog.setText(message);
			mUDialog.setButton(UUtil.getString(activity, R.string.dialog_btn_ok));
			mUDialog.setTitle(UUtil.getString(activity, R.string.dialog_noti));
			mUDialog.setCancel(false);
			mUDialog.showDialog();
			return true;
		}
		
		@Override
		public boolean onJsConfirm(WebView  view, String url, String message, final JsResult result) {
			UDebug.debug(TAG, "onJsConfirm : " + url + "  : " + message);
			
			jsResult = result;
			nDialogType = DIALOG_WEBVIEW_SCRIPT_SELECT;
			mUDialog.setText(message);
			mUDialog.setButton(UUtil.getString(activity, R.string.dialog_btn_ok), UUtil.getString(activity, R.string.dialog_btn_cencel));
			mUDialog.setTitle(UUtil.getString(activity, R.string.dialog_noti));
			mUDialog.setCancel(false);
			mUDialog.showDialog();
			return true;
		}
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			UDebug.debug(TAG, "onProgressChanged : " + newProgress);
			m_webLoadingBar.setProgress(newProgress);
			
		}
	}
	
	/**
	 * Only the load error and disconnect types get their own text and buttons here; other types
	 * keep whatever text the dialog last held. Example: a load error with history offers home and
	 * back, and without history it offers home and exit.
	 */
	public void showDialog(int nDialogType){
		this.nDialogType = nDialogType;
		
		switch (this.nDialogType) {
			case DIALOG_WEBLOAD_ERROR:
				mUDialog.setText(UUtil.getString(activity, R.string.dialog_webload_error));
				if(wv.canGoBack()){
					mUDialog.setButton(UUtil.getString(activity, R.string.dialog_btn_home_page), UUtil.getString(activity, R.string.dialog_btn_back_page));
				}else{
					mUDialog.setButton(UUtil.getString(activity, R.string.dialog_btn_home_page), UUtil.getString(activity, R.string.dialog_btn_exit));
				}
				break;
			case DIALOG_DISCONNECT:
				mUDialog.setText(UUtil.getString(activity, R.string.dialog_disconnect));
				mUDialog.setButton(UUtil.getString(activity, R.string.dialog_btn_ok));
				break;
			default:
				break;
		}
		
		mUDialog.setTitle(UUtil.getString(activity, R.string.dialog_noti));
		mUDialog.setCancel(true);
		mUDialog.showDialog();
	}

	@Override
	public void onClick(UDialog p_uDialog, int p_nButtonType) {
		switch (p_nButtonType) {
			case UDialog.BUTTON_OK:
				switch (nDialogType) {
					case DIALOG_WEBVIEW_SCRIPT_OK:
						if(jsResult != null){
							jsResult.confirm();
						}
						break;
					case DIALOG_DISCONNECT:
						activity.finish();
						break;
				}
				break;
			case UDialog.BUTTON_YES:
				switch (nDialogType) {
				case DIALOG_WEBVIEW_SCRIPT_SELECT:
					if(jsResult != null){
						jsResult.confirm();
					}
					break;
				case DIALOG_WEBLOAD_ERROR:
					// The home button reloads the saved start address.
					String strUrl = UPreferences.getString(activity, UUtil.getString(activity, R.string.pref_start_web_url));
					urlLink(strUrl);
					break;
				case DIALOG_SSL_ERROR:
					mSslErrorHandler.cancel();
					activity.finish();
					break;
				}
				break;
			case UDialog.BUTTON_NO:
				switch (nDialogType) {
					case DIALOG_WEBVIEW_SCRIPT_SELECT:
						if(jsResult != null){
							jsResult.cancel();
						}
						break;
					case DIALOG_WEBLOAD_ERROR:
						// Back or exit, matching the labels showDialog chose from the same
						// canGoBack test.
						if(wv.canGoBack()){
							isBackUrl();
						}else{
							activity.finish();
						}
						break;
					case DIALOG_SSL_ERROR:
						// A page whose certificate failed is not loaded
						mSslErrorHandler.cancel();
						break;
				}
				break;
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancelled or empty picks deliver null; the callback is cleared so each one is answered
		// once.
		if (requestCode == FILECHOOSER_RESULTCODE) { 
			if (null == mUploadMessage) return;
			Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}else if(requestCode == 9000){
			if(resultCode == Activity.RESULT_OK){
				wv.reload();
			}
		} 
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
}
