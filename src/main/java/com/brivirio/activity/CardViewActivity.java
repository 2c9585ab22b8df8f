/*
 * Shows one card received as a serializable extra: its image, its title with the use count,
 * scrollable text, a sound and a horizontal list of links. onCreate reads the card and calls
 * imgDownload, which checks for one of the card's files under GACHA_PATH. If the file is there,
 * initCard runs at once; otherwise a DownloadTask fetches the card's files behind a progress
 * dialog and onDownloadcompleted calls initCard. UMediaPlayer follows the lifecycle: it restarts
 * in onResume, pauses in onPause and is released in onDestroy.
 */
package com.brivirio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.MyApplication;
import com.brivirio.adapter.LinkListAdapter;
import com.brivirio.data.CardData;
import com.brivirio.data.CardLinkData;
import com.brivirio.util.UDefine;
import com.brivirio.util.UMediaPlayer;
import com.brivirio.util.Util;
import com.brivirio.vfirstloveglo.R;
import com.brivirio.view.UDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fentevia.data.DownLoadData;
import com.fentevia.task.DownloadTask;
import com.fentevia.util.UDebug;
import com.fentevia.util.UUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class CardViewActivity extends Activity implements DownloadTask.OnDownloadTaskListener
{
	private final String	TAG	= CardViewActivity.class.getSimpleName();
	
	private ImageView					iv_card;
	private TextView					tv_title;
	private TextView					tv_text;
	private RelativeLayout				lay_help;
	private RecyclerView 				rv_link;
	private LinkListAdapter mLinkListAdapter;
	
	private CardData					mCardData;
	private UDialog						mUDialog;
	private UMediaPlayer				mUMediaPlayer;
	private LinearLayoutManager mLinearLayoutManager;
	private RequestManager mGlide;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		UDebug.debug(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		mGlide = Glide.with(this);
		// Without extras the activity finishes and mUMediaPlayer and mUDialog stay null, which is
		// why the lifecycle methods null-check them.
		if (getIntent().getExtras() == null)
		{
			finish();
		}
		else
		{
			mUMediaPlayer = new UMediaPlayer(this);
			mUDialog = new UDialog(this, true);
			// The extra key must match the one CardActivity uses when it starts this screen.
			mCardData = (CardData) getIntent().getSerializableExtra(getString(R.string.extra_gacha_info));
			
			setContentView(R.layout.activity_card_view);
			
			lay_help = (RelativeLayout) findViewById(R.id.lay_help);
			iv_card = (ImageView) findViewById(R.id.iv_card);
			tv_title = (TextView) findViewById(R.id.tv_title);
			tv_text = (TextView) findViewById(R.id.tv_text);
			
			mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
			rv_link = (RecyclerView) this.findViewById(R.id.rv_link);
			rv_link.setLayoutManager(mLinearLayoutManager);
			rv_link.setHasFixedSize(true);
			
			// Lets long card text scroll inside the TextView itself.
			tv_text.setMovementMethod(new ScrollingMovementMethod());
			
			// The title is parsed as HTML, so the count follows the title in smaller text.
			tv_title.setText(UUtil.fromHtml(mCardData.strTitle + " <small><small>[보유:" + mCardData.nUse_Count + "]</small></small>"));
			tv_text.setText(mCardData.strText);
			
			imgDownload();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if (mUMediaPlayer != null)
		{
			mUMediaPlayer.restart();
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		if (mUMediaPlayer != null)
		{
			mUMediaPlayer.pause();
		}
		
	}
	
	@Override
	protected void onDestroy()
	{
		if (mUDialog != null)
		{
			mUDialog.cancel();
		}
		
		if (mUMediaPlayer != null)
		{
			mUMediaPlayer.stop();
			mUMediaPlayer.destory();
			mUMediaPlayer = null;
		}
		
		super.onDestroy();
	}
	
	private void initCard()
	{
		// The image is read from GACHA_PATH under its hashed name and decrypted into memory, so
		// Glide receives raw bytes rather than a file.
		final byte[] imgData = Util.getDecryptionImageData(this, UDefine.GACHA_PATH(this), Util.getHashCode(mCardData.strImage));
		
		// The load is posted to the view's queue with a 10 ms delay rather than run directly.
		iv_card.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// Glide's memory and disk caches are both skipped, so the decrypted image is not
				// kept by Glide and each load decodes the byte array again.
				mGlide.load(imgData).dontAnimate().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(iv_card);
			}
		}, 10);
		
		// Sound plays only if the card names one and its hashed file exists; otherwise the sound
		// is skipped with no message.
		if (!TextUtils.isEmpty(mCardData.strSound) && new File(UDefine.GACHA_PATH(this), Util.getHashCode(mCardData.strSound)).exists())
		{
			// When the app's sound value is 0, a toast and the system volume panel are shown
			// (ADJUST_SAME leaves the volume unchanged), but playback still starts.
			if (MyApplication.getInstance().getSoundValue(this) == 0)
			{
				Util.showToast(this, R.string.toast_sound_mute);
				AudioManager audioMana = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				audioMana.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
			}
			
			// This path is built by concatenation, unlike the File(parent, child) check above, so
			// it names the same file only if GACHA_PATH ends with a separator.
			mUMediaPlayer.play(UDefine.GACHA_PATH(this) + Util.getHashCode(mCardData.strSound), false);
		}
		
		setLinkAdapter();
		
		// Value 1 selects the padded layout with the help panel visible.
		setUiOrientation(1);
	}
	
	private void setLinkAdapter()
	{
		mLinkListAdapter = new LinkListAdapter(this, mCardData);
		mLinkListAdapter.setOnItemClickListener(new LinkListAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(int position)
			{
				CardLinkData mLink = mLinkListAdapter.getItem(position);
				// A link opens only when the card's use count is at least the link's nOpenCount; a
				// count of 2 against an open count of 3 shows the toast instead.
				if (mCardData.nUse_Count < mLink.nOpenCount)
				{
					Util.showToast(CardViewActivity.this, "가챠 갯수가 부족합니다.\n가챠뽑기로 획득하세요!!!");
					return;
				}
				
				Intent intent = new Intent(CardViewActivity.this, ViewerActivity.class);
				// The link number is passed to ViewerActivity as the chapter id.
				intent.putExtra(getString(R.string.extra_chapterid), mLink.strLinkNo);
				startActivity(intent);
			}
		});
		rv_link.setAdapter(mLinkListAdapter);
	}
	
	public void imgDownload()
	{
		
		// When the card has a sound, only the sound file is checked, so the image is taken to be
		// present along with it; otherwise the image file is checked.
		File mFile = TextUtils.isEmpty(mCardData.strSound) ? new File(UDefine.GACHA_PATH(this), Util.getHashCode(mCardData.strImage)) : new File(UDefine.GACHA_PATH(this), Util.getHashCode(mCardData.strSound));
		if (mFile.exists())
		{
			initCard();
		}
		else
		{
			// A one-item list lets the same Util helpers that CardActivity uses for the whole list
			// work for this single card.
			List<CardData> mListTmp = new ArrayList<CardData>();
			mListTmp.add(mCardData);
			
			Hashtable<String, String> mPageDownHash = Util.getDownloadList(mListTmp, UDefine.GACHA_PATH(this));
			ArrayList<DownLoadData> mDownList = Util.getDownList(mPageDownHash, mPageDownHash.keys(), UDefine.GACHA_PATH(this));
			
			mUDialog.setTitle(getString(R.string.dialog_progress_title));
			// The progress maximum is the card's image size, and onDownloadSize moves the bar by
			// the bytes downloaded, so the bar range depends on what DownloadTask reports.
			mUDialog.setProgress(getString(R.string.dialog_progress_text), getString(R.string.dialog_progress_help), 0, mCardData.nImageSize);
			mUDialog.setButton(UDialog.BUTTON_COUNT_ZERO);
			// The dialog has no buttons and cannot be cancelled, so it stays up until
			// onDownloadcompleted closes it.
			mUDialog.setCancelable(false);
			mUDialog.showDialog();
			
			downTask = null;
			downTask = new DownloadTask(this, 0, mDownList, false);
			downTask.setOnDownloadTaskListener(this);
			downTask.execute();
		}
	}
	
	// 0: card fills the screen without help, otherwise padded card with help
	private void setUiOrientation(int nOrientation)
	{
		if (nOrientation == 0)
		{
			iv_card.setPadding(0, 0, 0, 0);
			lay_help.setVisibility(View.GONE);
		}
		else
		{
			if (UDefine.isPhone)
			{
				// Padding is given in dp as left, top, right and bottom, and converted to pixels;
				// tablets get larger values than phones.
				iv_card.setPadding(UUtil.getDptoPx(this, 45), UUtil.getDptoPx(this, 30), UUtil.getDptoPx(this, 15), UUtil.getDptoPx(this, 30));
			}
			else
			{
				iv_card.setPadding(UUtil.getDptoPx(this, 50), UUtil.getDptoPx(this, 60), UUtil.getDptoPx(this, 30), UUtil.getDptoPx(this, 60));
			}
			lay_help.setVisibility(View.VISIBLE);
		}
	}
	
	public void onChangeClicked(View v)
	{
		// Toggles between landscape and portrait, keeping the fixed or sensor variant. Going to
		// landscape selects layout 1 and going to portrait selects 0; any other requested
		// orientation is left as it is, and layout 0 hides the help.
		int nOrientation = 0;
		
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			nOrientation = 0;
		}
		else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			nOrientation = 1;
		}
		else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			nOrientation = 0;
		}
		else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			nOrientation = 1;
		}
		setUiOrientation(nOrientation);
	}
	
	public void onFinishClicked(View v)
	{
		finish();
	}
	
	private DownloadTask	downTask;
	
	@Override
	public void onDownloadSize(int nSize, int nTotalSize)
	{
		// The raw size is used as the progress value against the card's nImageSize maximum set in
		// imgDownload.
		mUDialog.setProgress(nSize);
	}
	
	@Override
	public void onDownloadError(int nError, int nMode)
	{
	}
	
	@Override
	public void onDownloadcompleted()
	{
		// initCard runs only if the activity is not finishing, so its views are not updated after
		// the screen closes.
		if (!isFinishing())
		{
			mUDialog.cancel();
			initCard();
		}
	}
	
	@Override
	public void onDownloadCancel(int nMode)
	{
	}
	
	@Override
	public void onDownloadCount(int nCount, int nTotalCount)
	{
	}
	
}
