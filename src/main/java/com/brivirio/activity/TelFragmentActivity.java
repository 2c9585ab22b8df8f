/*
 * Shows a full-screen call UI whose look depends on the device brand. onCreate reads the call
 * type, chapter, page, character name and sound URL from extras. selectFragment creates the
 * matching FragmentTelBase subclass and passes these values on. The back key is forwarded to the
 * fragment, and finish reports RESULT_OK when the fragment's isCall flag is set.
 */
package com.brivirio.activity;

import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.brivirio.fragment.FragmentTelBase;
import com.brivirio.fragment.FragmentTelLg;
import com.brivirio.fragment.FragmentTelSam;
import com.brivirio.fragment.FragmentTelVega;
import com.brivirio.vfirstloveglo.R;
import com.fentevia.util.UDebug;

public class TelFragmentActivity extends FragmentActivity {
	private FragmentTelBase mFragment;
	private final String TAG = TelFragmentActivity.class.getSimpleName();

	private String strSound="";
	private String strName="";
	private String strChapterID="";
	private String strPageID="";
	
	
	public int nTelType=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		UDebug.debug(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		Bundle oBundle = getIntent().getExtras();

		if (oBundle != null) {
			nTelType= oBundle.getInt(getString(R.string.extra_activity_type));
			strChapterID= oBundle.getString(getString(R.string.extra_chapterid));
			strPageID= oBundle.getString(getString(R.string.extra_cur_page));
			strSound = oBundle.getString(getString(R.string.extra_sound_url));
			strName = oBundle.getString(getString(R.string.extra_cter_name));
		}

		setContentView(R.layout.activity_full_fragment);
		selectFragment();
	}
	
	@Override
	public void finish() {
		// isCall is read from the fragment, so the result reflects whether the call screen marked
		// the call as taken.
		if(mFragment.isCall){
			setResult(RESULT_OK);
		}else{
			setResult(RESULT_CANCELED);
		}
		super.finish();
	}
	
	@Override
	public void onBackPressed() {
		// Back does not close the activity directly; the fragment's onClick decides, with a null
		// view.
		if(mFragment!=null){
			mFragment.onClick(null);
		}
	}
	
	public void selectFragment() {
		String brand = Build.BRAND.toUpperCase();

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		// Example: BRAND "lge" upper-cases to LGE, contains LG, gives 2 and selects FragmentTelLg;
		// a brand matching none keeps 1 and selects FragmentTelSam.
		int position = 1;
		if(brand.indexOf("VEGA")>-1){
			position = 0;
		}else if(brand.indexOf("SAMSUNG")>-1){
			position = 1;
		}else if(brand.indexOf("LG")>-1){
			position = 2;
		}
		
		mFragment = null;
		UDebug.debug(TAG,"position  :  "+position);
		// mFragment was just set to null, so each case creates a new fragment; position is always
		// 0, 1 or 2 here.
		switch (position) {
		case 0:
			if (mFragment == null) {
				UDebug.debug(TAG, "new FragmentPlayer()");
				mFragment = new FragmentTelVega();
			}
			break;
		case 1:
			if (mFragment == null) {
				UDebug.debug(TAG, "new FragmentPlayer()");
				mFragment = new FragmentTelSam();
			}
			break;
		case 2:
			if (mFragment == null) {
				UDebug.debug(TAG, "new FragmentPlayer()");
				mFragment = new FragmentTelLg();
			}
			break;
		default:
			break;
		}
		mFragment.setInitData(nTelType,strChapterID,strPageID,strName,strSound);

		ft.replace(R.id.lay_content, mFragment);
		// commitAllowingStateLoss lets the replace go through even after instance state has been
		// saved.
		ft.commitAllowingStateLoss();
	}
}
