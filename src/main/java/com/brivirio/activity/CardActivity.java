/*
 * Shows the cards fetched from the server in a horizontally scrolling list. onCreate starts an
 * HttpMultiTask, and onHttpResult decodes the reply, checks its result code and parses the JSON
 * array into mList. startGachaDown then builds the adapter at once, or first downloads the card
 * files behind a progress dialog and builds it in onDownloadcompleted. Errors go through
 * showUDialog, which records nDialogType so that onClick closes the screen when OK is pressed.
 * Tapping a card whose use count is positive opens CardViewActivity with that card as a
 * serializable extra.
 */
package com.brivirio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.adapter.CardListAdapter;
import com.brivirio.data.CardData;
import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.util.UDefine;
import com.brivirio.util.Util;
import com.brivirio.vfirstloveglo.R;
import com.brivirio.view.UDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.fentevia.data.DownLoadData;
import com.fentevia.task.DownloadTask;
import com.fentevia.task.HttpMultiTask;
import com.fentevia.util.UDebug;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardActivity extends Activity implements HttpMultiTask.OnHttpTaskResultListener, UDialog.UDialogClickListener, DownloadTask.OnDownloadTaskListener
{
	private RecyclerView						rv_card;
	private LinearLayoutManager					mLinearLayoutManager;
	/**
	 * onHttpResult replaces this list rather than filling it, and setCardAdapter passes the
	 * current reference to the adapter, so the adapter must be built only after that replacement.
	 */
	public ArrayList<CardData>					mList						= new ArrayList<CardData>();
	private CardListAdapter						mCardListAdapter;
	private UDialog								mUDialog;
	private ProgressBar							pb_loading;
	
	/**
	 * Dialog type codes passed to showUDialog and kept in nDialogType, so onClick can tell which
	 * dialog was answered.
	 */
	private final int							DIALOG_TIMEOUT				= 1;
	private final int							DIALOG_DATA_ERROR			= 2;
	private final int							DIALOG_DISCONNECT			= 3;		// -1100
	private final int							DIALOG_LOADDATA_ERROR		= 5;
	private final int							DIALOG_DISCONNECT_ERROR		= 6;
	
	private RequestManager						mGlide;
	private int									nDialogType;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The Glide request manager is tied to this activity's lifecycle and is shared with the
		// list adapter.
		mGlide = Glide.with(this);
		setContentView(R.layout.activity_card);
		
		mUDialog = new UDialog(this, true);
		mUDialog.setUDialogClickListener(this);
		
		// A horizontal, non-reversed layout, so the cards scroll sideways.
		mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		rv_card = (RecyclerView) this.findViewById(R.id.rv_card);
		rv_card.setLayoutManager(mLinearLayoutManager);
		rv_card.setHasFixedSize(true);
		
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		// The spinner stays visible until startGachaDown hides it, which happens only after a
		// successful list reply; error dialogs appear over it.
		pb_loading.setVisibility(View.VISIBLE);
		
		// API_GACHA_LIST is checked again in onHttpResult to decide whether the body must be
		// decoded before parsing.
		HttpMultiTask httpTask = new HttpMultiTask(this, HttpProtocol.API_GACHA_LIST);
		httpTask.setOnHttpTaskResultListener(this);
		// The request body comes from HttpProtocol.getGalleryList, and the reply arrives in
		// onHttpResult.
		httpTask.execute(getString(R.string.url_gacha_list), new HttpProtocol().getGalleryList(this));
	}
	
	@Override
	public void onBackPressed()
	{
		finish();
	}
	
	@Override
	public void finish()
	{
		// The dialog is cancelled before the activity finishes so that it does not outlive the
		// activity's window.
		if (mUDialog != null)
		{
			mUDialog.cancel();
		}
		super.finish();
	}
	
	/**
	 * Produces one entry per array element, in the same order; an element that fails to parse is
	 * stored as null rather than skipped, so for three elements with a bad second one the result
	 * is [card, null, card], and an empty array gives an empty list.
	 */
	private ArrayList<CardData> setGachaData(JSONArray dataArr)
	{
		ArrayList<CardData> mGachaArr = new ArrayList<CardData>();
		JSONObject temp = null;
		
		for (int i = 0; i < dataArr.length(); i++)
		{
			CardData mData = new CardData();
			try
			{
				temp = dataArr.getJSONObject(i);
				mData.setData(temp);
			}
			catch (JSONException e)
			{
				mData = null;
			}
			mGachaArr.add(mData);
		}
		
		return mGachaArr;
	}
	
	private void setCardAdapter()
	{
		mCardListAdapter = new CardListAdapter(this, mGlide, mList);
		mCardListAdapter.setOnItemClickListener(new CardListAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(int position)
			{
				CardData mCardData = mCardListAdapter.getItem(position);
				// Cards with a use count of zero or less are not opened, and tapping them does
				// nothing.
				if (mCardData.nUse_Count > 0)
				{
					Intent intent = new Intent(CardActivity.this, CardViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable(getString(R.string.extra_gacha_info), mCardData);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		rv_card.setAdapter(mCardListAdapter);
	}
	
	public void startGachaDown()
	{
		UDebug.debugMode();
		
		pb_loading.setVisibility(View.GONE);
		
		// An empty card list closes the screen, because there is nothing to show.
		int nCardSize = mList.size();
		if (nCardSize > 0)
		{
			
			// The hash from Util.getDownloadList decides the path: if it is empty the adapter is
			// built at once, otherwise a DownloadTask runs and the adapter is built later in
			// onDownloadcompleted.
			Hashtable<String, String> mPageDownHash = Util.getDownloadList(mList, UDefine.GACHA_PATH(this));
			ArrayList<DownLoadData> mDownList = Util.getDownList(mPageDownHash, mPageDownHash.keys(), UDefine.GACHA_PATH(this));
			
			int nCount = mPageDownHash.size();
			if (nCount > 0)
			{
				
				mUDialog.setTitle(getString(R.string.dialog_progress_title));
				// The bar runs from 0 to the hash size, and onDownloadCount advances it; with four
				// entries, a reported count of 3 shows as 4 of 4.
				mUDialog.setProgress(getString(R.string.dialog_progress_text), getString(R.string.dialog_progress_help), 0, nCount);
				// The dialog has no buttons and cannot be cancelled, so the user waits until
				// onDownloadcompleted closes it.
				mUDialog.setButton(UDialog.BUTTON_COUNT_ZERO);
				mUDialog.setCancelable(false);
				mUDialog.showDialog();
				
				downTask = null;
				downTask = new DownloadTask(this, 0, mDownList, false);
				downTask.setOnDownloadTaskListener(this);
				downTask.execute();
			}
			else
			{
				setCardAdapter();
			}
		}
		else
		{
			finish();
		}
	}
	
	private void showUDialog(int nType)
	{
		// The type is stored before the dialog is shown, so onClick reads the type of the dialog
		// that is currently on screen.
		nDialogType = nType;
		switch (nDialogType)
		{
			case DIALOG_TIMEOUT:
				mUDialog.setText(getString(R.string.dialog_timeout));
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
			case DIALOG_DISCONNECT:
				mUDialog.setText(getString(R.string.dialog_disconnect));
				mUDialog.setButton(getString(R.string.dialog_btn_ok));
				break;
			case DIALOG_DISCONNECT_ERROR:
				mUDialog.setText(getString(R.string.dialog_disconnect));
				mUDialog.setButton(getString(R.string.dialog_btn_close));
				break;
		}
		mUDialog.setCancel(false);
		mUDialog.setTitle(getString(R.string.dialog_noti));
		mUDialog.showDialog();
	}
	
	public void onFinishClicked(View v)
	{
		finish();
	}
	
	@Override
	public void onClick(UDialog dialog, int nButton)
	{
		// Only OK has an effect; the YES and NO branches do nothing.
		if (nButton == UDialog.BUTTON_OK)
		{
			// Every dialog type this screen shows closes it when OK is pressed.
			if (nDialogType == DIALOG_TIMEOUT || nDialogType == DIALOG_DATA_ERROR || nDialogType == DIALOG_DISCONNECT || nDialogType == DIALOG_LOADDATA_ERROR || nDialogType == DIALOG_DISCONNECT_ERROR)
				finish();
		}
		else if (nButton == UDialog.BUTTON_YES)
		{
		}
		else if (nButton == UDialog.BUTTON_NO)
		{
		}
	}
	
	/*
	 * HTTP HANDLER
	 */
	@Override
	public void onHttpResult(int nType, String url, byte[] data)
	{
		HttpResultData mResultData = new HttpResultData();
		// This raw text is what gets parsed if the body is not API_GACHA_LIST or if decoding
		// fails; a decode error is swallowed so parsing is still attempted.
		String strResult = new String(data);
		if (nType == HttpProtocol.API_GACHA_LIST)
		{
			try
			{
				byte[] decode = Base64.decode(data, Base64.DEFAULT);
				if (decode != null)
				{
					strResult = new String(Util.getByteDecrypt(decode));
				}
			}
			catch (Exception e)
			{
			}
		}
		
		try
		{
			// A body that HttpResultData cannot parse is treated as a lost connection, not as a
			// data error.
			mResultData.setData(strResult);
		}
		catch (Exception e)
		{
			showUDialog(DIALOG_DISCONNECT);
			return;
		}
		// The code "0" means success; ERROR_DISCONNECT maps to the disconnect dialog,
		// ERROR_TIMEOUT to the timeout dialog, and anything else to the data error dialog.
		if (mResultData.getCode().equals("0"))
		{
			if (nType == HttpProtocol.API_GACHA_LIST)
			{
				try
				{
					// The same text is parsed twice, once by HttpResultData for the code and again
					// here as a JSON array, so it must be valid for both. Any exception from this
					// parse or from starting the download shows the data error dialog.
					mList = setGachaData(new JSONArray(strResult));
					startGachaDown();
				}
				catch (Exception e)
				{
					showUDialog(DIALOG_DATA_ERROR);
				}
			}
		}
		else if (mResultData.getCode().equals(HttpProtocol.ERROR_DISCONNECT))
		{
			showUDialog(DIALOG_DISCONNECT);
		}
		else if (mResultData.getCode().equals(HttpProtocol.ERROR_TIMEOUT))
		{
			showUDialog(DIALOG_TIMEOUT);
		}
		else
		{
			showUDialog(DIALOG_DATA_ERROR);
		}
	}
	
	/*
	 * DOWNLOAD HANDLER
	 */
	private DownloadTask	downTask;
	
	@Override
	public void onDownloadCount(int nCount, int nTotalCount)
	{
		// The count is taken as zero based, so 1 is added before it is shown.
		mUDialog.setProgress(nCount + 1);
	}
	
	@Override
	public void onDownloadSize(int nSize, int nTotalSize)
	{
	}
	
	@Override
	public void onDownloadError(int nError, int nMode)
	{
	}
	
	@Override
	public void onDownloadcompleted()
	{
		// If the activity is already finishing, the dialog and the adapter are left alone.
		if (!isFinishing())
		{
			mUDialog.cancel();
			
			// The adapter is built on a Handler posted 30 ms after the dialog is cancelled; any
			// exception from setCardAdapter is dropped, which leaves the list empty.
			new Handler().postDelayed(new Runnable()
			{
				public void run()
				{
					try
					{
						setCardAdapter();
					}
					catch (Exception e)
					{
					}
				}
			}, 30);
		}
	}
	
	@Override
	public void onDownloadCancel(int nMode)
	{
	}
}
