/*
 * RecyclerView adapter over one card's link list. A link is open when the card's owned count
 * reaches the link's required count. Open rows use the normal background and text color; locked
 * rows use the lock drawable and white text. Rows of both kinds are clickable and report their
 * current position.
 */
package com.brivirio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.data.CardData;
import com.brivirio.data.CardLinkData;
import com.brivirio.vfirstloveglo.R;

/**
 * 카드의 링크(연결 에피소드) 목록. 보유 수가 필요 수보다 적은 링크는 잠김 색으로 표시합니다.
 */
public class LinkListAdapter extends RecyclerView.Adapter<LinkListAdapter.ViewHolder>
{
	public interface OnItemClickListener
	{
		void onItemClick(int position);
	}

	private Context					mContext;
	private CardData				mCardData;
	private OnItemClickListener		mListener;

	public LinkListAdapter(Context context, CardData data)
	{
		mContext = context;
		mCardData = data;
	}

	public void setOnItemClickListener(OnItemClickListener listener)
	{
		mListener = listener;
	}

	public CardLinkData getItem(int position)
	{
		return mCardData.arrLinkList.get(position);
	}

	@Override
	public int getItemCount()
	{
		return mCardData.arrLinkList.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_link, parent, false));
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position)
	{
		CardLinkData mLink = getItem(position);
		// The comparison is inclusive. With 3 owned, a link needing 3 is open and one needing 4 is
		// locked.
		boolean isOpen = mCardData.nUse_Count >= mLink.nOpenCount;

		holder.tv_title.setText(mContext.getString(R.string.widgets_link_title, mLink.strLinkNo, mLink.nOpenCount));
		holder.tv_title.setBackgroundResource(isOpen ? R.color.widgets_back : R.drawable.item_lock);
		// Background and text color are both set on every bind so a reused row never keeps the
		// other state.
		holder.tv_title.setTextColor(isOpen ? mContext.getResources().getColor(R.color.widgets_text) : Color.WHITE);
		holder.itemView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Locked rows are not filtered here. The listener gets every valid position and
				// must check the lock itself.
				if (mListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION)
					mListener.onItemClick(holder.getAdapterPosition());
			}
		});
	}

	static class ViewHolder extends RecyclerView.ViewHolder
	{
		TextView	tv_title;

		ViewHolder(View view)
		{
			super(view);
			tv_title = (TextView) view.findViewById(R.id.tv_title);
		}
	}
}
