/*
 * ListView adapter that shows each bookmark as a numbered title row, with the lock label visible
 * while the bookmark is not open. The list is held by reference, and reload swaps it whole and
 * redraws.
 */
package com.brivirio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivirio.data.BookMarkData;
import com.brivirio.vfirstloveglo.R;

import java.util.List;

/**
 * 북마크 목록 (ListView). 열리지 않은 북마크는 잠김 표시를 합니다.
 */
public class BookMarkListAdapter extends BaseAdapter
{
	private Context				mContext;
	private List<BookMarkData>	mList;

	public BookMarkListAdapter(Context context, List<BookMarkData> list)
	{
		mContext = context;
		mList = list;
	}

	public void reload(List<BookMarkData> list)
	{
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// A null list counts as zero rows, so ListView never calls getItem or getView on it.
		return mList == null ? 0 : mList.size();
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
		// Rows are recycled. Title and lock visibility are both set on every call so a reused row
		// never keeps the previous bookmark's state.
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bookmark, parent, false);

		BookMarkData mData = mList.get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(mContext.getString(R.string.widgets_bookmark_no, mData.strNo));
		convertView.findViewById(R.id.tv_lock).setVisibility(mData.isOpen ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
