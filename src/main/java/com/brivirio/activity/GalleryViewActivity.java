/*
 * Full-screen viewer for one gallery image. The intent's gallery name is cut to its last path
 * segment and mapped to the same hashed file location the gallery list uses, then loaded with
 * Glide. The screen closes at once when no name is passed.
 */
package com.brivirio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.brivirio.util.UDefine;
import com.brivirio.util.Util;
import com.brivirio.vfirstloveglo.R;
import com.bumptech.glide.Glide;
import com.fentevia.util.UDebug;

import java.io.File;

/**
 * 열린 엔딩 이미지 한 장을 전체 화면으로 보여줌 (GalleryActivity 가 받아 둔 파일).
 */
public class GalleryViewActivity extends Activity {
	private final String TAG = GalleryViewActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_gallery_view);

		String strName = getIntent().getStringExtra(getString(R.string.extra_gallery_name));
		if(strName == null) {
			finish();
			return;
		}
		// GalleryActivity 와 같은 위치: 공유 파일은 SHARED_PATH, 그 외 RES_PATH, 이름은 해시
		strName = strName.substring(strName.lastIndexOf("/") + 1);
		String strPath = UDefine.isSharedFile(strName) ? UDefine.SHARED_PATH(this) : UDefine.RES_PATH(this);
		File file = new File(strPath, Util.getHashCode(strName));
		UDebug.debug(TAG, "image : " + file.getPath());

		Glide.with(this).load(file).dontAnimate().into((ImageView)findViewById(R.id.iv_gallery));
	}

	/**
	 * 닫기
	 */
	public void onFinishClicked(View view) {
		finish();
	}
}
