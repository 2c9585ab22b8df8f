package com.brivirio.fragment;

import com.brivirio.vfirstloveglo.R;

/**
 * 전화 화면 (Vega 단말 레이아웃)
 */
public class FragmentTelVega extends FragmentTelBase
{
	/**
	 * This subclass changes only the layout resource; the Vega screen uses fragment_tel_vega.
	 */
	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_tel_vega;
	}
}
