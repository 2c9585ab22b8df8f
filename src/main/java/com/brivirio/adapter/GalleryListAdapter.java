/*
 * GridView adapter over gallery image names. Each cell reads a per-name boolean preference to
 * decide whether its image is unlocked. Unlocked cells load the hashed file from the shared or
 * resource folder with Glide; locked cells show only the lock label.
 */
package com.brivirio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brivirio.util.UDefine;
import com.brivirio.util.Util;
import com.brivirio.vfirstloveglo.R;
import com.bumptech.glide.Glide;
import com.fentevia.util.UPreferences;

import java.io.File;
import java.util.List;

/**
 * 갤러리 (GridView). 엔딩 이미지는 뷰어에서 열린 뒤(pref_event_img + 이름)에만 보이고, 그 전에는 잠김 표시입니다.
 */
public class GalleryListAdapter extends BaseAdapter
{
	private Context			mContext;
	private List<String>	mList;

	public GalleryListAdapter(Context context, List<String> list)
	{
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount()
	{
		return mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gallery, parent, false);

		String strName = mList.get(position);
		ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
		// The key is the pref_event_img string followed by the name. It defaults to false, so a
		// name with no stored flag stays locked.
		boolean isOpen = UPreferences.getBoolean(mContext, mContext.getString(R.string.pref_event_img) + strName, false);

		convertView.findViewById(R.id.tv_lock).setVisibility(isOpen ? View.GONE : View.VISIBLE);
		// The old request and drawable are cleared on every cell, so a recycled cell that showed
		// an unlocked image comes up empty when reused for a locked one.
		Glide.clear(iv_image);
		iv_image.setImageDrawable(null);
		if (isOpen)
		{
			// 뷰어와 같은 위치: 공유 파일은 SHARED_PATH, 그 외는 RES_PATH 에 해시 이름으로 저장됨
			String strPath = UDefine.isSharedFile(strName) ? UDefine.SHARED_PATH(mContext) : UDefine.RES_PATH(mContext);
			Glide.with(mContext).load(new File(strPath, Util.getHashCode(strName))).into(iv_image);
		}
		return convertView;
	}
}
