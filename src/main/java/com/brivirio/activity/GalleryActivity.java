/*
 * Shows a grid of ending images, first downloading any of their files missing from local storage.
 * onCreate loads the image name list and calls startBookdown, which maps each name to download
 * URLs, queues those whose file is not yet saved and runs a DownloadTask behind a progress dialog.
 * initLayout builds the grid once the download completes, or at once when nothing is mapped.
 * Tapping an image opens GalleryViewActivity only if a per-image preference is set; otherwise a
 * toast is shown.
 */
package com.brivirio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.brivirio.adapter.GalleryListAdapter;
import com.brivirio.util.UDefine;
import com.brivirio.util.Util;
import com.brivirio.vfirstloveglo.R;
import com.brivirio.view.UDialog;
import com.fentevia.data.DownLoadData;
import com.fentevia.task.DownloadTask;
import com.fentevia.util.UPreferences;
import com.fentevia.util.UUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class GalleryActivity extends Activity implements DownloadTask.OnDownloadTaskListener {

	private Toast mToast;
	private GridView gv_gallery;
	private UDialog mUDialog;
	private List<String> mList;
	private DownloadTask downTask;
	private GalleryListAdapter mGalleryListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the screen on and turns it on while this activity is shown, which also covers a
		// long download.
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON );

		setContentView(R.layout.activity_gallery);

		mList = Util.getEnddingImage(this);

		mUDialog = new UDialog(this, true);

		startBookdown();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if(mToast != null) {
			mToast.cancel();
		}
	}

	private void initLayout() {

		gv_gallery = (GridView)findViewById(R.id.gv_gallery);

		gv_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The preference key is pref_event_img followed by the image name; positions index
				// mList, the same list the adapter shows.
				if(UPreferences.getBoolean(GalleryActivity.this, getString(R.string.pref_event_img) + mList.get(position), false)) {
					Intent i = new Intent(GalleryActivity.this, GalleryViewActivity.class);
					i.putExtra(UUtil.getString(GalleryActivity.this, R.string.extra_gallery_name), mList.get(position));
					startActivity(i);
				}
				else {
					showToast();
				}
			}
		});

		mGalleryListAdapter = new GalleryListAdapter(GalleryActivity.this, mList);

		gv_gallery.setAdapter(mGalleryListAdapter);
	}

	public void startBookdown() {

		Hashtable<String, String> map = new Hashtable<String, String>();
		String bookdownPath = getString(R.string.url_down, "7087");
		String sharedPath = getString(R.string.url_shared);

		for(int i = 0; i < mList.size(); i++) {
			String strSource = mList.get(i);

			// 리스트에 해당하는 이미지 파일명을 넣습니다.
			if(!TextUtils.isEmpty(strSource)) {
				// Util.setDownList fills map; only its keys are read below, each used as a
				// download URL.
				Util.setDownList(this, map, bookdownPath, sharedPath, strSource);
			}
		}

		Enumeration<String> keys = map.keys();
		ArrayList<DownLoadData> downloadList = new ArrayList<DownLoadData>();
		DownLoadData data = null;

		try {
			for(int i = 0; i < map.size(); i++) { // FOR:Source List.

				data = new DownLoadData();
				String strUrl = keys.nextElement();
				// The file name is everything after the last slash of the URL;
				// UDefine.isSharedFile then chooses the shared folder or the resource folder.
				data.strSaveFileName = strUrl.substring(strUrl.lastIndexOf("/") + 1, strUrl.length());
				if(UDefine.isSharedFile(data.strSaveFileName))
					data.strSavePath = UDefine.SHARED_PATH(this);
				else
					data.strSavePath = UDefine.RES_PATH(this);
				data.strUrl = strUrl;
				File downloadTarget = new File(data.strSavePath, data.strSaveFileName);

				// Files already on disk are left out of the download list.
				if(!downloadTarget.exists()) {
					downloadList.add(data);
				}
			}
		} catch (Exception e) {

		}

		// 이미지를 다운로드 할 시에 다이얼로그를 표시합니다.
		int total = map.size();
		// The dialog is shown whenever map has entries, and its maximum is the map size, counting
		// files already present too.
		if(total > 0) {

			mUDialog.setTitle(getString(R.string.dialog_progress_title));
			mUDialog.setProgress(getString(R.string.dialog_progress_text), getString(R.string.dialog_progress_help), 0, total);

			// BUTTON_COUNT_ZERO together with setCancelable(false) keeps the progress dialog from
			// being closed during the download.
			mUDialog.setButton(UDialog.BUTTON_COUNT_ZERO);
			mUDialog.setCancelable(false);
			mUDialog.showDialog();

			// 다운로드 태스크를 시작합니다.
			downTask = null;
			downTask = new DownloadTask(this, 0, downloadList, false);
			downTask.setOnDownloadTaskListener(this);
			downTask.execute();

		} else {
			initLayout();
		}

	}

	/**
	 * Toast를 화면에 노출합니다.<br>
	 */
	private void showToast() {

		// Toast가 띄워진 상태라면 지웁니다.
		if(mToast != null) {
			// Any visible toast is cancelled first so repeated taps replace it; the reference is
			// kept so onDestroy can cancel it.
			mToast.cancel();
		}

		mToast = Util.showCustomToast(this, getString(R.string.toast_picture_close), Toast.LENGTH_SHORT);
		// Toast를 노출합니다.
		if(mToast != null) {
			mToast.show();
		}
	}

	/**
	 * 닫기 핸들러 입니다.
	 */
	public void onFinishClicked(View view) {
		finish();
	}

	@Override
	public void onDownloadSize(int nSize, int nTotalSize) {

	}

	@Override
	public void onDownloadCount(int nDoneCount, int nTotalCount) {
		// Shows nDoneCount plus one, so a count of 0 displays as 1.
		mUDialog.setProgress(nDoneCount + 1);
	}

	@Override
	public void onDownloadcompleted() {

		// The dialog is cancelled only while the activity is not finishing; the grid is set up
		// either way.
		if(!isFinishing()) {
			mUDialog.cancel();
		}

		initLayout();
	}

	@Override
	public void onDownloadCancel(int nMode) {

	}

	@Override
	public void onDownloadError(int nError, int nMode) {

	}

}
