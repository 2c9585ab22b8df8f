/*
 * Runs the terms-consent screen: the personal and service boxes must both be checked, with cb_all
 * setting both at once, and an optional child box shows lay_child. On resume, unless a child
 * consent success is already stored in preferences, it sends a child-agreement request. A
 * successful reply sets isChildAgreenMent and stores it. onNextClicked sends the main agreement
 * request once the boxes allow it. onHttpResult decodes both replies, and finish returns RESULT_OK
 * only when the last agreement reply said "Y". The link handlers open WebFragmentActivity on a
 * given page.
 */
package com.brivirio.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.util.Util;
import com.brivirio.vfirstloveglo.R;
import com.fentevia.task.HttpMultiTask;
import com.fentevia.util.UDebug;
import com.fentevia.util.UJson;
import com.fentevia.util.UPreferences;
import com.fentevia.util.UUtil;

import org.json.JSONObject;

public class AgreementActivity extends Activity implements HttpMultiTask.OnHttpTaskResultListener
{
	private final String TAG = AgreementActivity.class.getSimpleName();
	/**
	 * Set from the "agreement" field of any API_AGREEMENT reply with code "0", even when its state
	 * is not "success"; finish turns it into the result code.
	 */
	private boolean isAgreement = false;
	/**
	 * Loaded from preferences in onCreate, made true and stored on a successful child reply, and
	 * made false on any other child state; onNextClicked and onChildClicked read it.
	 */
	private boolean isChildAgreenMent = false;
	/**
	 * The toast on screen, cancelled before the next one is shown so messages do not queue up.
	 */
	private Toast mToast;

	private CheckBox cb_personal;
	private CheckBox cb_service;
	private CheckBox cb_all;
	private CheckBox cb_child;
	private RelativeLayout lay_child;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		UDebug.debug(TAG,  "onCreate");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		
		// A successful child request saves to pref_agreement_child.
		isChildAgreenMent = UPreferences.getBoolean(AgreementActivity.this, this.getString(R.string.pref_agreement_child), false);
		
		lay_child = (RelativeLayout)findViewById(R.id.lay_child);
		
		cb_personal = (CheckBox)findViewById(R.id.cb_presonal);
		cb_service = (CheckBox)findViewById(R.id.cb_service);
		cb_all = (CheckBox)findViewById(R.id.cb_all);
		// Checking or unchecking cb_all sets both boxes to the same state; unchecking one of them
		// later does not clear cb_all.
		cb_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				cb_personal.setChecked(isChecked);
				cb_service.setChecked(isChecked);
			}
		});

		cb_child = (CheckBox)findViewById(R.id.cb_child);
		// Checked shows lay_child with black text and the selectable radio drawable; unchecked
		// uses INVISIBLE, so the layout keeps its space, and greys the box out.
		cb_child.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				lay_child.setVisibility(isChecked?View.VISIBLE:View.INVISIBLE);
				cb_child.setTextColor(Color.parseColor(isChecked?"#000000":"#EEEEEE"));
				cb_child.setButtonDrawable(isChecked?R.drawable.sel_radio:R.drawable.icon_radio_off_dis);
			}
		});
		
		// Queued on the main thread, so it runs after the current callbacks finish; the listener
		// fires only if the box is checked at that moment, and then greys it and hides lay_child.
		cb_child.post(new Runnable()
		{
			@Override
			public void run()
			{
				cb_child.setChecked(false);
			}
		});

		if(UUtil.getInteger("") == 0)
		{
			findViewById(R.id.lay_korea_14).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume()
	{
		// Sent on every resume until one reply succeeds, so returning from the child consent page
		// opened by onChildClicked checks again.
		if(!isChildAgreenMent)
			sendAgreementChild();
		
		super.onResume();
	}

	/**
	 * Util.showCustomToast may return null, so both the cancel and the show are guarded.
	 */
	private void showToast(String msg)
	{
		if(mToast != null) 
			mToast.cancel();
		
		mToast = Util.showCustomToast(this, msg, Toast.LENGTH_SHORT);
		if(mToast != null)
			mToast.show();
	}
	
	/**
	 * The app name is appended after "?", so _url must not already carry a query string.
	 */
	private void goWeb(String _url)
	{
		String strUrl = _url + "?appname=" + getString(R.string.app_name);
		goWebView(strUrl);
	}

	/**
	 * The page address goes in the extra_start_url extra; the new screen slides in with
	 * ani_popup_in and no exit animation is set.
	 */
	private void goWebView(String strUrl)
	{
		Intent intent = new Intent(AgreementActivity.this, WebFragmentActivity.class);
		intent.putExtra(getString(R.string.extra_start_url), strUrl);
		startActivity(intent);
		overridePendingTransition(R.anim.ani_popup_in, 0);
	}
	
	/**
	 * The reply arrives later in onHttpResult; the request body comes from
	 * HttpProtocol.setAgreementChild.
	 */
	private void sendAgreementChild()
	{
		// API_AGREEMENT_CHILD marks the child agreement reply in onHttpResult.
		HttpMultiTask task = new HttpMultiTask(this, HttpProtocol.API_AGREEMENT_CHILD);
		task.setOnHttpTaskResultListener(this);
		
		String strUrl = this.getString(R.string.url_agreement_child);
		task.execute(strUrl, new HttpProtocol().setAgreementChild(this));
	}		

	/**
	 * Uses the same body builder as the child request; only the URL and the API_AGREEMENT tag
	 * differ.
	 */
	private void sendAgreement()
	{
		HttpMultiTask task = new HttpMultiTask(this, HttpProtocol.API_AGREEMENT);
		task.setOnHttpTaskResultListener(this);
		
		String strUrl = this.getString(R.string.url_agreement);
		
		task.execute(strUrl, new HttpProtocol().setAgreementChild(this));
	}	

	public void onExitClicked(View v)
	{
		finish();
	}

	/**
	 * With personal and service checked: if child is checked and no child consent is stored, only
	 * toast_agreement_14 shows; if child is unchecked, the request goes out whatever the flag
	 * holds.
	 */
	public void onNextClicked(View v)
	{
		if(cb_personal.isChecked() && cb_service.isChecked())
		{
			if(cb_child.isChecked() && !isChildAgreenMent)
				showToast(this.getString(R.string.toast_agreement_14));
			else
				sendAgreement();
		}
		else
			showToast(this.getString(R.string.toast_agreement_need));
	}

	/**
	 * Once child consent is stored this only shows a toast; otherwise it opens the consent page
	 * directly, without goWeb's app name parameter.
	 */
	public void onChildClicked(View v)
	{
			if(isChildAgreenMent)
				showToast(this.getString(R.string.toast_agreement_ok));
			else
			{
				String strUrl = "http://comics.example/love/agreement/init.php?app_code=bp_single_global_fisrtlove";
				goWebView(strUrl);
			}
	}

	

	public void onPersonalClicked(View v)
	{
		String strUrl = "http://comics.example/love/privacy/personal_required.php";
		goWeb(strUrl);
	}

	public void onServiceClicked(View v)
	{
		String strUrl = "http://comics.example/love/privacy/";
		goWeb(strUrl);
	}

	public void onPolicyClicked(View v)
	{
		String strUrl = "http://comics.example/love/privacy/personal_policy.php";
		goWeb(strUrl);
	}

	/**
	 * Exit, back and a successful agreement reply all end here, so the result code depends only on
	 * isAgreement.
	 */
	@Override
	public void finish()
	{
		if(isAgreement)
			setResult(Activity.RESULT_OK);
		else
			setResult(Activity.RESULT_CANCELED);
		super.finish();
	}

	@Override
	public void onHttpResult(int nType, String url, byte[] arrayByte)
	{
		HttpResultData resultData = new HttpResultData();
		// Kept as the raw text when Base64 decoding or decryption throws.
		String result = new String(arrayByte);
		// Both agreement requests carry a Base64-encoded encrypted body; if decoding or
		// decryption throws, the raw text is parsed as it is.
		if(nType == HttpProtocol.API_AGREEMENT || nType == HttpProtocol.API_AGREEMENT_CHILD)
		{
			try
			{
				byte[] _enc = Base64.decode(arrayByte, Base64.DEFAULT);
				if(_enc != null)
				{
					result = new String(Util.getByteDecrypt(_enc));
				}
			}
			catch(Exception e){}
		}
		
		try
		{
			// A reply that setData cannot take is reported as a lost connection, and handling
			// stops.
			resultData.setData(result);
		}
		catch(Exception e)
		{
			showToast(this.getString(R.string.dialog_disconnect));
			return;
		}

		// A non-zero code for the child agreement is ignored without a message; only
		// API_AGREEMENT reports errors.
		if(resultData.getCode().equals("0"))
		{
			try
			{
				if(nType == HttpProtocol.API_AGREEMENT)
				{
					JSONObject obj = new JSONObject(result);
					String strState = UJson.getString(obj, "state", "error");
					// A missing "agreement" field counts as "N".
					isAgreement = UJson.getString(obj, "agreement", "N").equals("Y");
					String strAgreement_date = UJson.getString(obj, "agreement_date", "");
	
					if(strState.equals("success"))
					{
						if(isAgreement)
						{
							// The server date is put in front of the message, then finish returns
							// RESULT_OK.
							showToast(strAgreement_date + this.getString(R.string.toast_agreement_completed));
							finish();
						}
						else
							showToast(this.getString(R.string.dialog_data_load_error));
					}
					else
						showToast(this.getString(R.string.dialog_data_load_error));
				}
				else if(nType == HttpProtocol.API_AGREEMENT_CHILD)
				{
					JSONObject obj = new JSONObject(result);
					String strState = UJson.getString(obj, "state", "error");

					if(strState.equals("success"))
					{
						isChildAgreenMent = true;
						// Stored so later launches skip the request in onResume.
						UPreferences.setBoolean(AgreementActivity.this, this.getString(R.string.pref_agreement_child), isChildAgreenMent);
					}
					else
						isChildAgreenMent = false;
					
				}
			}
			catch(Exception e)
			{
				
			}
		}
		else
		{
			// Error codes map to toasts: disconnect, timeout, or a general load error for any
			// other code.
			if(nType == HttpProtocol.API_AGREEMENT)
			{
				if(resultData.getCode().equals(HttpProtocol.ERROR_DISCONNECT))
				{
					showToast(this.getString(R.string.dialog_disconnect));
				}
				else if(resultData.getCode().equals(HttpProtocol.ERROR_TIMEOUT))
				{
					showToast(this.getString(R.string.dialog_timeout));
				}
				else
				{
					showToast(this.getString(R.string.dialog_data_load_error));
				}
			}
		}
	}
}
