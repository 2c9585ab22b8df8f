/*
 * RecyclerView adapter for either the gacha log or the point log, with the mode fixed at
 * construction. It keeps its own list of rows, and add appends a further page to the end,
 * notifying only the inserted range.
 */
package com.brivirio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.data.GachaLogData;
import com.brivirio.vfirstloveglo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 가챠 로그 / 포인트 로그 목록. 포인트 로그(isGachaLog false)일 때만 포인트 칸을 보입니다.
 */
public class GachaLogListAdapter extends RecyclerView.Adapter<GachaLogListAdapter.ViewHolder>
{
	private Context				mContext;
	private boolean				isGachaLog;
	/**
	 * Owned list filled with addAll, so later changes to the caller's list do not reach the
	 * adapter. A null initial list leaves it empty.
	 */
	private List<GachaLogData>	mList	= new ArrayList<GachaLogData>();

	public GachaLogListAdapter(Context context, boolean isGachaLog, List<GachaLogData> list)
	{
		mContext = context;
		this.isGachaLog = isGachaLog;
		if (list != null)
			mList.addAll(list);
	}

	/**
	 * 다음 페이지를 목록 끝에 붙입니다.
	 */
	public void add(List<GachaLogData> list)
	{
		// The start index is taken before appending. For example, 20 rows plus a page of 10
		// notifies positions 20 to 29.
		int nStart = mList.size();
		mList.addAll(list);
		notifyItemRangeInserted(nStart, list.size());
	}

	@Override
	public int getItemCount()
	{
		return mList.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_gacha_log, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position)
	{
		GachaLogData mData = mList.get(position);
		holder.tv_title.setText(mData.strTitle);
		holder.tv_point.setText(mData.strPoint);
		// Visibility is set on every bind because holders are reused across rows.
		holder.tv_point.setVisibility(isGachaLog ? View.GONE : View.VISIBLE);
		holder.tv_date.setText(mData.strDate);
	}

	static class ViewHolder extends RecyclerView.ViewHolder
	{
		TextView	tv_title, tv_point, tv_date;

		ViewHolder(View view)
		{
			super(view);
			tv_title = (TextView) view.findViewById(R.id.tv_title);
			tv_point = (TextView) view.findViewById(R.id.tv_point);
			tv_date = (TextView) view.findViewById(R.id.tv_date);
		}
	}
}
