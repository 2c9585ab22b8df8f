/*
 * Lists bookmarks built by Util.getBookMarkData and rebuilds the list on every resume. If the list
 * is empty at creation, it fetches the cid list from the server and stores the reply's arrays in
 * preferences. The reply may be Base64 and encrypted. It then rebuilds the list. Tapping an open
 * bookmark shows a two-button dialog, and BUTTON_NO starts ViewerActivity with that bookmark's
 * number; tapping a closed one shows a help toast. Errors map to UDialog types, and nDialogType
 * records which dialog is showing so onClick can decide whether to close the screen.
 */
package com.brivirio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brivirio.adapter.BookMarkListAdapter;
import com.brivirio.data.BookMarkData;
import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.util.Util;
import com.brivirio.vfirstloveglo.R;
import com.brivirio.view.UDialog;
import com.fentevia.task.HttpMultiTask;
import com.fentevia.util.UJson;
import com.fentevia.util.UPreferences;
import com.fentevia.util.UUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookMarkActivity extends Activity implements UDialog.UDialogClickListener, HttpMultiTask.OnHttpTaskResultListener
{
	private final int DIALOG_TIMEOUT				= 1;						// 타이머 아웃
	private final int DIALOG_DATA_ERROR				= 2;						// 데이타 에러
	private final int DIALOG_DISCONNECT				= 3;						// 연결 끊김
	private final int DIALOG_LOADDATA_ERROR			= 5;						// 전체 데이타 로딩 에러
	private final int DIALOG_DISCONNECT_ERROR		= 6;						// 인터넷 연결 에러
	private final int DIALOG_BOOKMARK				= 7;						// 북마크 불러오기

	/**
	 * Replaced by a fresh list on each reload, never changed in place.
	 */
	private List<BookMarkData> mList;

	private Toast mToast;
	private UDialog mUDialog;
	/**
	 * The type of the dialog last shown; onClick reads it because the dialog object is shared.
	 */
	private int nDialogType;
	private ListView lv_bookmark;
	private BookMarkListAdapter mBookMarkListAdapter;
	private ProgressBar pb_loading;
	/**
	 * strNo of the last tapped open bookmark, sent as extra_chapterid when BUTTON_NO is pressed.
	 */
	private String strEpisode;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The screen is switched on when this window appears and kept on while it is visible.
		this.getWindow().addFlags(
			WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Created once and reused; showUDialog rewrites the text, buttons and title each time.
		mUDialog = new UDialog(this, true);
		mUDialog.setUDialogClickListener(this);		

		setContentView(R.layout.activity_bookmark);
		initLayout();
	}

	@Override
	protected void onResume()
	{
		// The adapter exists after onCreate, so this reload picks up bookmark changes made while
		// the screen was in the background.
		if(mBookMarkListAdapter != null)
		{
			mList = Util.getBookMarkData(this);
			mBookMarkListAdapter.reload(mList);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		if(mToast != null) mToast.cancel();
	}

	private void sendListCid()
	{
		// Shown until a reply tagged API_LIST_CID arrives.
		pb_loading.setVisibility(View.VISIBLE);

		String strUrl = UUtil.getString(this, R.string.url_list_cid);
		HttpMultiTask task = new HttpMultiTask(BookMarkActivity.this, HttpProtocol.API_LIST_CID);
		task.setOnHttpTaskResultListener(BookMarkActivity.this);
		task.execute(strUrl, new HttpProtocol().setListCid(this));
	}

	private void showUDialog(int _dialog_type)
	{
		nDialogType = _dialog_type;
		// Every dialog starts as not cancellable; only the bookmark dialog turns cancelling back
		// on.
		mUDialog.setCancel(false);

		switch (nDialogType)
		{
			case DIALOG_TIMEOUT:
				mUDialog.setText(getString(R.string.dialog_timeout));
				mUDialog.setButton(getString(R.string.dialog_btn_ok));
				break;
			case DIALOG_DISCONNECT:
				mUDialog.setText(getString(R.string.dialog_disconnect));
				mUDialog.setButton(getString(R.string.dialog_btn_ok));
				break;
			case DIALOG_DATA_ERROR:
				mUDialog.setText(getString(R.string.dialog_data_load_error));
				mUDialog.setButton(getString(R.string.dialog_btn_ok));
				break;
			
			case DIALOG_LOADDATA_ERROR:
				mUDialog.setText(getString(R.string.dialog_data_load_error));
				mUDialog.setButton(getString(R.string.dialog_btn_ok));
				break;
			case DIALOG_DISCONNECT_ERROR:
				mUDialog.setText(getString(R.string.dialog_disconnect));
				mUDialog.setButton(getString(R.string.dialog_btn_close));
				break;
			case DIALOG_BOOKMARK:
				mUDialog.setText(getString(R.string.dialog_bookmark));
				// The only dialog with two buttons; the second label is for loading and playing
				// the bookmark.
				mUDialog.setButton(getString(R.string.dialog_btn_cencel), getString(R.string.dialog_btn_loadplay));
				mUDialog.setCancel(true);
				break;
		}

		mUDialog.setTitle(getString(R.string.dialog_noti));
		mUDialog.showDialog();
	}

	private void initLayout()
	{
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		lv_bookmark = (ListView) findViewById(R.id.lv_bookmark);
		lv_bookmark.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				BookMarkData mBookMarkData = (BookMarkData) mBookMarkListAdapter.getItem(position);
				// Items the adapter cannot supply are ignored.
				if( mBookMarkData != null )
				{
					if( mBookMarkData.isOpen )
					{
						strEpisode = mBookMarkData.strNo;
						showUDialog(DIALOG_BOOKMARK);
					}
					else
						showToast();
				}
			}
		});		
		
		mList = Util.getBookMarkData(this);
		mBookMarkListAdapter = new BookMarkListAdapter(this, mList);
		lv_bookmark.setAdapter(mBookMarkListAdapter);
		
		// The server is asked only when no local bookmarks exist.
		if(mList.size() == 0) 
			sendListCid();
	}
	
	private void showToast()
	{
		if(mToast != null) mToast.cancel();
		
		mToast = Util.showCustomToast(this, getString(R.string.toast_bookmark_help), Toast.LENGTH_SHORT);
		if(mToast != null)
			mToast.show();
	}
	
	public void onFinishClicked(View v)
	{
		finish();
	}

	@Override
	public void onClick(UDialog _dlg, int _clicked_id)
	{
		// OK closes the screen only after timeout, data or disconnect errors; the other
		// error types just dismiss.
		if(_clicked_id == UDialog.BUTTON_OK)
		{
			if(nDialogType == DIALOG_TIMEOUT || nDialogType == DIALOG_DATA_ERROR || nDialogType == DIALOG_DISCONNECT)
				finish();

		}
		else if(_clicked_id == UDialog.BUTTON_NO)
		{
			Intent intent = new Intent(BookMarkActivity.this, ViewerActivity.class);
			intent.putExtra(getString(R.string.extra_chapterid), strEpisode);
			startActivity(intent);
		}
	}

	@Override
	public void onHttpResult(int nType, String url, byte[] arrayByte)
	{
		// Only API_LIST_CID, the cid list, is handled; other codes are ignored.
		if(nType == HttpProtocol.API_LIST_CID)
		{
			// Hidden before parsing, so the spinner goes away whatever the outcome.
			pb_loading.setVisibility(View.GONE);

			HttpResultData resultData = new HttpResultData();
			String result = new String(arrayByte);
			try
			{
				// If decoding or decryption throws, result keeps the raw text.
				byte[] _enc = Base64.decode(arrayByte, Base64.DEFAULT);
				if(_enc != null)
				{
					result = new String(Util.getByteDecrypt(_enc));
				}
			}
			catch(Exception e){}
			try
			{
				// A setData failure is ignored here; getCode alone then chooses the branch.
				resultData.setData(result);
			}
			catch(Exception e)
			{
			}

			if(resultData.getCode().equals("0"))
			{
				try
				{
					JSONObject obj = new JSONObject(result);
					if (nType == HttpProtocol.API_LIST_CID)
					{
						// Both arrays are required; a missing key throws and shows the data error
						// dialog.
						JSONArray array = obj.getJSONArray("image");
						JSONArray array_cid = obj.getJSONArray("cid");

						String strBookRead = UJson.getString(obj, "book_read", "0");
						UPreferences.setString(this, strBookRead, "");
						// Both arrays are stored as JSON text before the list is rebuilt.
						UPreferences.setString(this, UUtil.getString(this, R.string.pref_endding_image), array.toString());
						UPreferences.setString(this, UUtil.getString(this, R.string.pref_bookmark_cid), array_cid.toString());

						mList = Util.getBookMarkData( this );
						mBookMarkListAdapter.reload(mList);
					}
				}
				catch (Exception e)
				{
					if (nType == HttpProtocol.API_LIST_CID)
					{
						showUDialog(DIALOG_DATA_ERROR);
					}
				}
			}
			else
			{
				// Each of these three dialog types closes the screen when OK is pressed.
				if (resultData.getCode().equals(HttpProtocol.ERROR_DISCONNECT))
				{
					showUDialog(DIALOG_DISCONNECT);
				}
				else if (resultData.getCode().equals(HttpProtocol.ERROR_TIMEOUT))
				{
					showUDialog(DIALOG_TIMEOUT);
				}
				else
				{
					showUDialog(DIALOG_DATA_ERROR);
				}
			}
		}
	}
}
