/*
 * Hosts one FragmentWebViewer that fills the screen and hands it the start URL from the intent.
 * Back closes the activity only when the fragment's isBackUrl returns false. Finish always lets
 * the fragment finish first.
 */
package com.brivirio.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.brivirio.fragment.FragmentWebViewer;
import com.brivirio.vfirstloveglo.R;
import com.fentevia.util.UDebug;
import com.fentevia.util.UPreferences;

/**
 * extra_start_url 의 페이지를 FragmentWebViewer 로 보여주는 웹 화면.
 */
public class WebFragmentActivity extends FragmentActivity{
	private final String TAG = WebFragmentActivity.class.getSimpleName();
	private FragmentWebViewer mFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		UDebug.debug(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_fragment);

		String strUrl = getIntent().getStringExtra(getString(R.string.extra_start_url));
		// 로딩 에러 다이얼로그의 "홈" 버튼과 히스토리 정리가 이 값을 읽음
		if(strUrl != null){
			UPreferences.setString(this, getString(R.string.pref_start_web_url), strUrl);
		}

		mFragment = new FragmentWebViewer();
		mFragment.startUrl(strUrl);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.lay_content, mFragment);
		// Allowing state loss lets the commit run even after state was saved; the transaction may
		// then be dropped on restore.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onBackPressed() {
		// 페이지 히스토리가 있으면 이전 페이지로
		if(mFragment != null && mFragment.isBackUrl()){
			return;
		}
		finish();
	}

	@Override
	public void finish() {
		if(mFragment != null){
			mFragment.finish();
		}
		super.finish();
	}
}
