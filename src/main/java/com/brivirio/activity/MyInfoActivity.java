/*
 * Shows the user's profile screen (nickname, device UUID, gacha entries) and runs account reset
 * and account withdrawal. A button opens a confirm dialog through showUDialog, which records
 * nDialogType. onClick reads that field to send the member-leave request with type 0 for reset or
 * 1 for leave. onHttpResult decodes the reply; on success it deletes the external files directory,
 * clears preferences and shows a completion dialog. That dialog's OK sets isFinish, plus isRestart
 * for a reset, and finish hands them to the caller as the activity result.
 */
package com.brivirio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.util.Util;
import com.brivirio.vfirstloveglo.R;
import com.brivirio.view.UDialog;
import com.fentevia.task.HttpMultiTask;
import com.fentevia.util.UFile;
import com.fentevia.util.UJson;
import com.fentevia.util.UPreferences;
import com.fentevia.util.UUtil;

import java.io.File;

import org.json.JSONObject;

public class MyInfoActivity extends Activity implements UDialog.UDialogClickListener,HttpMultiTask.OnHttpTaskResultListener{
	
	private UDialog mUDialog;
	private Toast mToast;
	/**
	 * isFinish selects RESULT_OK in finish; isRestart travels as the RESTART extra and is set only
	 * after a completed reset.
	 */
	private boolean isFinish,isRestart;
	
	private final int DIALOG_INIT=1;
	private final int DIALOG_LEAVE=2;
	private final int DIALOG_INIT_COMPLETED=3;
	private final int DIALOG_LEAVE_COMPLETED=4;
	
	/**
	 * Remembers which dialog is showing, because onClick gets only the button and must map it back
	 * to the dialog's purpose.
	 */
	private int nDialogType;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		mUDialog=new UDialog(this, true);
		mUDialog.setUDialogClickListener(this);
		
		setContentView(R.layout.activity_myinfo);
		initLayout();
	}
	
	@Override
	public void finish() {
		// Closing by any other route leaves isFinish false, so the caller gets RESULT_CANCELED and
		// no RESTART extra.
		if(isFinish){
			Intent oIntent= new Intent();
			oIntent.putExtra("RESTART", isRestart);
			setResult(RESULT_OK,oIntent);
		}else{
			setResult(RESULT_CANCELED);
		}
		// Drops a pending toast so it does not stay on screen after this activity closes.
		if(mToast!=null){
			mToast.cancel();
		}
		super.finish();
	}
	
	private void showUDialog(int nDialog)
	{	
		nDialogType=nDialog;
		
		// completion dialogs are not cancelable
		boolean isCancel=false;
		
		// Dismissing one of the two confirm dialogs sends nothing and leaves nDialogType as set
		// here.
		if(nDialogType==DIALOG_INIT){
			mUDialog.setText(getString(R.string.dialog_account_reset));
			mUDialog.setButton(getString(R.string.dialog_btn_cencel),getString(R.string.dialog_btn_reset));
			mUDialog.setTitle(getString(R.string.account_reset));
			isCancel=true;
		}else if(nDialogType==DIALOG_LEAVE){
			mUDialog.setText(getString(R.string.dialog_account_leave_help));
			mUDialog.setButton(getString(R.string.dialog_btn_cencel),getString(R.string.dialog_btn_leave));
			mUDialog.setTitle(getString(R.string.dialog_btn_leave));
			isCancel=true;
		}else if(nDialogType==DIALOG_INIT_COMPLETED){
			mUDialog.setText(getString(R.string.dialog_account_reset_restart));
			mUDialog.setButton(getString(R.string.dialog_btn_ok));
			mUDialog.setTitle(getString(R.string.dialog_reset_completed));
		}else if(nDialogType==DIALOG_LEAVE_COMPLETED){
			mUDialog.setText(getString(R.string.dialog_account_leave_completed));
			mUDialog.setButton(getString(R.string.dialog_btn_ok));
			mUDialog.setTitle(getString(R.string.dialog_leave_completed));
		}else{
			// An unknown type shows whatever text the dialog already holds and stays cancelable.
			isCancel=true;
		}
		mUDialog.setCancel(isCancel);
		mUDialog.showDialog();
	}
	
	private void initLayout()
	{
		String strNickName=UPreferences.getString(this,getString(R.string.pref_user_nickname));
		if(!TextUtils.isEmpty(strNickName)){
			((TextView)findViewById(R.id.tv_nickname)).setText(strNickName);
		}
		((TextView)findViewById(R.id.tv_deviceid)).setText(UUtil.getDevicesUUID(this));

		boolean isGacha = UPreferences.getBoolean(this, getString(R.string.pref_gacha), false);
        String strGirlName = getString(R.string.girl_name);

		// The nickname row depends only on whether the girl_name string resource is empty, not on
		// whether a nickname is stored.
		findViewById(R.id.lay_nickname).setVisibility(TextUtils.isEmpty(strGirlName) ? View.GONE : View.VISIBLE);
		// Both gacha views follow the stored pref_gacha flag, which defaults to false.
		findViewById(R.id.lay_gacha).setVisibility(isGacha ? View.VISIBLE : View.GONE);
       
		findViewById(R.id.rl_gacha_point).setVisibility(isGacha ? View.VISIBLE : View.GONE);
	}
	
	private void goWeb(String strURL){
		// Example: a base ending in /privacy/ becomes /privacy/?appname= followed by the app name;
		// the parameter is joined with ?, so the base carries no query of its own.
		goWebView(strURL+"?appname="+getString(R.string.app_name));
	}
	
	private void goWebView(String strURL){
		Intent intent = new Intent(MyInfoActivity.this,WebFragmentActivity.class);
		intent.putExtra(getString(R.string.extra_start_url),strURL);
		startActivity(intent);
		// Pop-in animation for the web screen; 0 gives this screen's exit no animation.
		overridePendingTransition(R.anim.ani_popup_in, 0);
	}
	
	private void sendLeave(int nType)
	{
		// API_MEMBER_LEAVE must match the check in onHttpResult, which ignores every other type.
		HttpMultiTask task=new HttpMultiTask(this, HttpProtocol.API_MEMBER_LEAVE);
		task.setOnHttpTaskResultListener(this);
		// onHttpResult later reads the reply's type field to choose between reset and leave
		// messages.
		task.execute(UUtil.getString(this, R.string.url_member_leave),new HttpProtocol().getLeave(this, nType));
	}
	
	private void showToast(String strToast)
	{
		if(mToast!=null){
			mToast.cancel();
		}
		// showCustomToast may return null, hence the check before show.
		mToast=Util.showCustomToast(this,strToast, Toast.LENGTH_SHORT);
		if(mToast!=null){
			mToast.show();
		}
	}
	
	//onClick
	public void onInitClicked(View v){
		showUDialog(DIALOG_INIT);
	}
	public void onLeaveClicked(View v){
		showUDialog(DIALOG_LEAVE);
	}
    public void onServiceClicked(View v){
        goWeb("http://comics-publisher.example/love/privacy/");
    }
    public void onAgeementClicked(View v){
        goWeb("http://comics-publisher.example/love/privacy/personal_policy.php");
    }
	public void onGachaLogClicked(View v){
		Intent intent = new Intent(MyInfoActivity.this, GachaLogActivity.class);
		intent.putExtra(getString(R.string.extra_gacha_log), true);
		startActivity(intent);
	}
	public void onGachaPointLogClicked(View v){
		Intent intent = new Intent(MyInfoActivity.this, GachaLogActivity.class);
		intent.putExtra(getString(R.string.extra_gacha_log), false);
		startActivity(intent);
	}

	public void onFinishClicked(View view)
	{
		finish();
	}
	
	
	//UDialog Click
	@Override
	public void onClick(UDialog dialog, int eResult) {
		// BUTTON_NO is the confirm choice of the two-button dialogs; BUTTON_OK is the single OK of
		// the completion dialogs.
		if(eResult==UDialog.BUTTON_NO){
			// Example: confirming the reset dialog sends type 0 and confirming the leave dialog
			// sends type 1; other dialog types ignore this button.
			if(nDialogType==DIALOG_INIT){
				sendLeave(0);
			}else if(nDialogType==DIALOG_LEAVE){
				sendLeave(1);
			}
		}else if(eResult==UDialog.BUTTON_OK){
			// Only the completion dialogs set isFinish, so these are the only paths that return
			// RESULT_OK.
			if(nDialogType==DIALOG_INIT_COMPLETED){
				isFinish=true;
				isRestart=true;
				finish();
			}else if(nDialogType==DIALOG_LEAVE_COMPLETED){
				isFinish=true;
				finish();
			}
		}
	}

	@Override
	public void onHttpResult(int nType, String url, byte[] buf) {
		if(nType==HttpProtocol.API_MEMBER_LEAVE)
		{
			HttpResultData oResultData=new HttpResultData();
			// The raw body is the fallback if the decode step below fails.
			String strData=new String(buf);
			try {
				// When the body is Base64 of encrypted bytes, strData becomes the decrypted text;
				// any decode or decrypt exception is swallowed and the raw body is kept.
				byte[] value=Base64.decode(buf, Base64.DEFAULT);
				if(value!=null){
					strData=new String(Util.getByteDecrypt(value));
				}
			} catch (Exception e) {
			}
			try {
				oResultData.setData(strData);
			} catch (Exception e) {
			}
			// Only a result code of "0" goes on to read the state; any other code ends here with
			// no toast or dialog.
			if(oResultData.getCode().equals("0")){
				try {
					JSONObject json=new JSONObject(strData);
					if(nType==HttpProtocol.API_MEMBER_LEAVE){
						try {
							// A missing state counts as "error" and a missing type as 0, so an
							// incomplete reply shows the reset-failure toast.
							String strState=UJson.getString(json, "state", "error");
							int nValue=UJson.getInt(json,"type",0);
							if(strState.equals("success")){
								// External files are deleted only while storage is mounted, but
								// preferences are cleared in both cases, which also removes the
								// stored nickname and options.
								if(UFile.isMounted()){
									UFile.deleteFile(new File(getExternalFilesDir(null).getPath()));
								}
								UPreferences.clear(this);
								// Example: state "success" with type 1 shows the leave-completed
								// dialog; any other type shows the reset-completed dialog.
								if(nValue==1){
									showUDialog(DIALOG_LEAVE_COMPLETED);
								}else{
									showUDialog(DIALOG_INIT_COMPLETED);
								}
							}else{
								if(nValue==1){
									showToast(getString(R.string.toast_leave_fail));
								}else{
									showToast(getString(R.string.toast_reset_fail));
								}
							}
						} catch (Exception e) {
							showToast(getString(R.string.toast_fail));
						}
					}
				} catch (Exception e) {
					// JSON that fails to parse ends with the generic failure toast.
					showToast(getString(R.string.toast_fail));
				}
			}
		}
		
	}
}
