/*
 * Base for the in-story call screen; subclasses supply only the layout. setInitData must run
 * before the view is created, since onCreateView reads the name from it. Accepting switches to the
 * calling state and plays the call sound from the shared or resource folder under its hashed name.
 * Completion, a stop state, or any other click ends the call by releasing the player and finishing
 * the activity unless it is already finishing.
 */
package com.brivirio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivirio.util.UDefine;
import com.brivirio.util.UMediaPlayer;
import com.brivirio.util.Util;
import com.brivirio.vfirstloveglo.R;
import com.fentevia.util.UDebug;

/**
 * 스토리 전화 화면 (브랜드별 레이아웃은 하위 클래스가 고름).
 * 받기: isCall 을 세우고 음성을 재생, 재생이 끝나면(또는 재생할 수 없으면) 통화 종료.
 * 거절/끊기/Back(null): Activity 종료 (결과는 TelFragmentActivity.finish 가 isCall 로 정함).
 */
public abstract class FragmentTelBase extends Fragment implements View.OnClickListener, UMediaPlayer.OnUMediaPlayerListener
{
	private final String	TAG	= FragmentTelBase.class.getSimpleName();

	public boolean			isCall;

	private int				nType;
	private String			strChapterID, strPage, strName, strSound;
	private UMediaPlayer	mUMediaPlayer;
	private TextView		tv_state;
	private Button			bt_accept, bt_decline;

	/** 브랜드 레이아웃 (fragment_tel_*) */
	protected abstract int getLayoutId();

	public void setInitData(int type, String cid, String page, String name, String sound)
	{
		nType = type;
		strChapterID = cid;
		strPage = page;
		strName = name;
		strSound = sound;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		UDebug.debug(TAG, "onCreateView " + nType + " / " + strChapterID + " / " + strPage + " / " + strSound);
		View view = inflater.inflate(getLayoutId(), container, false);

		((TextView) view.findViewById(R.id.tv_name)).setText(strName);
		tv_state = (TextView) view.findViewById(R.id.tv_state);
		bt_accept = (Button) view.findViewById(R.id.bt_accept);
		bt_decline = (Button) view.findViewById(R.id.bt_decline);
		bt_accept.setOnClickListener(this);
		bt_decline.setOnClickListener(this);
		return view;
	}

	@Override
	public void onDestroy()
	{
		// Releases the player if the fragment is destroyed mid-call, so playback does not continue
		// after the screen is gone.
		if (mUMediaPlayer != null)
		{
			mUMediaPlayer.destory();
			mUMediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		// A null view, any non-accept view, or an accept tap after the call has started all fall
		// through to endCall.
		if (v != null && v.getId() == R.id.bt_accept && !isCall)
		{
			isCall = true;
			tv_state.setText(R.string.widgets_tel_calling);
			bt_accept.setVisibility(View.GONE);
			bt_decline.setText(R.string.widgets_tel_end);

			String strPath = UDefine.isSharedFile(strSound) ? UDefine.SHARED_PATH(getActivity()) : UDefine.RES_PATH(getActivity());
			mUMediaPlayer = new UMediaPlayer(getActivity());
			mUMediaPlayer.setOnUMediaPlayerListener(this);
			// The folder and hashed name are joined by plain concatenation, so the folder string
			// must end with a separator.
			mUMediaPlayer.play(strPath + Util.getHashCode(strSound), false);
		}
		else
		{
			endCall();
		}
	}

	@Override
	public void onPlayerState(UMediaPlayer player, int state)
	{
		// 재생 완료, 또는 재생 실패(정지)로 통화 종료
		if (state == UMediaPlayer.STATE_COMPLETE || state == UMediaPlayer.STATE_STOP)
			endCall();
	}

	/**
	 * Can run repeatedly. The player is released at most once, and finish is skipped when the
	 * activity is gone or already finishing.
	 */
	private void endCall()
	{
		if (mUMediaPlayer != null)
		{
			mUMediaPlayer.destory();
			mUMediaPlayer = null;
		}
		if (getActivity() != null && !getActivity().isFinishing())
			getActivity().finish();
	}
}
