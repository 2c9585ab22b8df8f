package com.brivirio.fragment;

import com.brivirio.vfirstloveglo.R;

/**
 * 전화 화면 (Sam 단말 레이아웃)
 */
public class FragmentTelSam extends FragmentTelBase
{
	/**
	 * This subclass changes only the layout resource; the Sam screen uses fragment_tel_sam.
	 */
	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_tel_sam;
	}
}
