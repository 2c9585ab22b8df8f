/*
 * Hosts FragmentSms full screen. onCreate reads the activity type, chapter, page, character name,
 * reply text, sms-use flag and sms type from extras. selectFragment picks a brand index and hands
 * these values to a new fragment. The back key returns RESULT_OK when the fragment reports a sent
 * message and RESULT_CANCELED otherwise.
 */
package com.brivirio.activity;

import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.brivirio.fragment.FragmentSms;
import com.brivirio.vfirstloveglo.R;
import com.fentevia.util.UDebug;
import com.fentevia.util.UUtil;

public class SmsFragmentActivity extends FragmentActivity{
	private FragmentSms mFragment;
	private final String TAG = SmsFragmentActivity.class.getSimpleName();

	private String strName="",strChapterID="", strCurPage = "",strReply ="",strSms = "N";
	public String strType ="";
	
	public int nSmsType;
	
	private int position;
	
	/**
	 * Public codes for the two kinds of SMS screen, compared against strType by other code.
	 */
	public static String SMS_CHATTING = "2";
	public static String SMS_EPISODE = "1";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		UDebug.debug(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(UUtil.getString(this, R.string.action_sms_add));
		intentFilter.addAction(UUtil.getString(this, R.string.action_sms_receive));
		if (bundle != null) {
			nSmsType = bundle.getInt(getString(R.string.extra_activity_type));
			strChapterID = bundle.getString(getString(R.string.extra_chapterid));
			strCurPage = bundle.getString(getString(R.string.extra_cur_page));
			strName = bundle.getString(getString(R.string.extra_cter_name));
			strReply = bundle.getString(getString(R.string.extra_sms_reply));
			strSms = bundle.getString(getString(R.string.extra_sms_use));
			strType = bundle.getString(getString(R.string.extra_sms_type));
		}
		
		// A missing sms-use extra becomes "Y"; the initial "N" remains only when the intent has no
		// extras at all.
		if(strSms==null){
			strSms = "Y";
		}
		
		// Type 100 clears any reply text before it reaches the fragment.
		if (nSmsType == 100) {
			strReply = "";
		}

		setContentView(R.layout.activity_full_fragment);
		selectFragment();
	}
	
	@Override
	public void finish() {
		if(mFragment!=null){
			// Lets the fragment release its resources before the activity closes.
			mFragment.destory();
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// The result is set before finish, so the caller sees whether a message was sent.
		if(mFragment.isSmsSend){
			setResult(RESULT_OK);
		}else{
			setResult(RESULT_CANCELED);
		}

		finish();
	}
	
	public void selectFragment() {
		String brand = Build.BRAND.toUpperCase();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		// Example: BRAND "samsung" upper-cases to SAMSUNG and gives 1; an unknown brand keeps the
		// default 1. VEGA is tested first, so a brand containing both strings gets 0.
		position = 1;
		if(brand.indexOf("VEGA")>-1){
			position = 0;
		}else if(brand.indexOf("SAMSUNG")>-1){
			position = 1;
		}else if(brand.indexOf("LG")>-1){
			position = 2;
		}
		
		mFragment = null;
		UDebug.debug(TAG,"position  :  "+position);
			if (mFragment == null) {
				mFragment = new FragmentSms();
			}
		mFragment.setInitData(position,strChapterID,strCurPage,strName,strReply,strSms);

		ft.replace(R.id.lay_content, mFragment);
		// commitAllowingStateLoss lets the replace go through even after instance state has been
		// saved.
		ft.commitAllowingStateLoss();
	}
}
