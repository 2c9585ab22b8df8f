package com.brivirio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivirio.vfirstloveglo.R;
import com.fentevia.util.UDebug;

/**
 * 스토리 문자 화면: 상대 이름, 받은 문자(reply), 보낼 문자 입력과 보내기.
 * 보내기는 isSmsSend 를 세우고 Activity 의 Back 처리(결과 설정 후 종료)를 부릅니다.
 */
public class FragmentSms extends Fragment
{
	private final String	TAG			= FragmentSms.class.getSimpleName();

	/**
	 * Read by the Activity after Back to tell a send from a plain exit.
	 */
	public boolean			isSmsSend;

	private int				nPosition;
	private String			strChapterID, strPage, strName, strReply, strSms;
	private EditText		et_sms;

	/**
	 * @param position 단말 브랜드 (0 VEGA, 1 SAMSUNG, 2 LG)
	 * @param sms "Y" 이면 보내기 입력을 보입니다.
	 */
	public void setInitData(int position, String cid, String page, String name, String reply, String sms)
	{
		// Call before the view is created, since onCreateView reads these fields. They are not
		// saved across recreation.
		nPosition = position;
		strChapterID = cid;
		strPage = page;
		strName = name;
		strReply = reply;
		strSms = sms;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		UDebug.debug(TAG, "onCreateView " + nPosition + " / " + strChapterID + " / " + strPage);
		View view = inflater.inflate(R.layout.fragment_sms, container, false);

		((TextView) view.findViewById(R.id.tv_name)).setText(strName);
		TextView tv_reply = (TextView) view.findViewById(R.id.tv_reply);
		tv_reply.setText(strReply);
		tv_reply.setVisibility(TextUtils.isEmpty(strReply) ? View.GONE : View.VISIBLE);

		et_sms = (EditText) view.findViewById(R.id.et_sms);
		// Only exactly "Y" shows the input; null or any other value hides it.
		view.findViewById(R.id.lay_send).setVisibility("Y".equals(strSms) ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.bt_send).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Set before onBackPressed, so the Activity sees it when it sets its result.
				isSmsSend = true;
				getActivity().onBackPressed();
			}
		});
		return view;
	}

	/**
	 * Activity 종료 시 호출: 키보드를 내립니다.
	 */
	public void destory()
	{
		// Skipped when the view was never created or the fragment is detached.
		if (et_sms != null && getActivity() != null)
		{
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_sms.getWindowToken(), 0);
		}
	}
}
