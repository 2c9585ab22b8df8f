/*
 * RecyclerView adapter for gacha cards. Each bind first clears the row. For an owned card it
 * decrypts the image file from the gacha folder, named by the hash of the image URL, and gives the
 * bytes to Glide with memory and disk caching off. Null entries show an empty locked row and
 * ignore clicks. Clicks on other rows report the current adapter position to the listener.
 */
package com.brivirio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.data.CardData;
import com.brivirio.util.UDefine;
import com.brivirio.util.Util;
import com.brivirio.vfirstloveglo.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

/**
 * 가챠 카드 목록. 보유한 카드(nUse_Count > 0)는 복호화한 이미지, 아니면 잠김 표시입니다.
 * 목록에는 파싱 실패한 카드가 null 로 들어올 수 있습니다.
 */
public class CardListAdapter extends RecyclerView.Adapter<CardListAdapter.ViewHolder>
{
	public interface OnItemClickListener
	{
		void onItemClick(int position);
	}

	private Context					mContext;
	private RequestManager			mGlide;
	private List<CardData>			mList;
	private OnItemClickListener		mListener;

	public CardListAdapter(Context context, RequestManager glide, List<CardData> list)
	{
		mContext = context;
		mGlide = glide;
		mList = list;
	}

	public void setOnItemClickListener(OnItemClickListener listener)
	{
		mListener = listener;
	}

	public CardData getItem(int position)
	{
		return mList.get(position);
	}

	@Override
	public int getItemCount()
	{
		return mList.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_card, parent, false));
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position)
	{
		CardData mData = mList.get(position);
		// A null entry counts as locked. For example, nUse_Count 0 shows the lock, and 1 or more
		// shows the image.
		boolean isOpen = mData != null && mData.nUse_Count > 0;

		// Clearing the pending Glide load and the drawable first keeps a recycled row from showing
		// the previous card's image, even when the new card is locked.
		Glide.clear(holder.iv_card);
		holder.iv_card.setImageDrawable(null);
		holder.tv_lock.setVisibility(isOpen ? View.GONE : View.VISIBLE);
		holder.tv_title.setText(mData == null ? "" : mData.strTitle);
		holder.tv_count.setText(mData == null ? "" : mContext.getString(R.string.widgets_card_count, mData.nUse_Count));
		if (isOpen)
		{
			byte[] imgData = Util.getDecryptionImageData(mContext, UDefine.GACHA_PATH(mContext), Util.getHashCode(mData.strImage));
			// When no bytes come back, the image stays blank while the lock stays hidden.
			if (imgData != null)
				mGlide.load(imgData).dontAnimate().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.iv_card);
		}
		holder.itemView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The position is read at click time rather than captured at bind, because items
				// may have moved since the row was bound.
				int nPos = holder.getAdapterPosition();
				if (mListener != null && nPos != RecyclerView.NO_POSITION && mList.get(nPos) != null)
					mListener.onItemClick(nPos);
			}
		});
	}

	static class ViewHolder extends RecyclerView.ViewHolder
	{
		ImageView	iv_card;
		TextView	tv_lock, tv_title, tv_count;

		ViewHolder(View view)
		{
			super(view);
			iv_card = (ImageView) view.findViewById(R.id.iv_card);
			tv_lock = (TextView) view.findViewById(R.id.tv_lock);
			tv_title = (TextView) view.findViewById(R.id.tv_title);
			tv_count = (TextView) view.findViewById(R.id.tv_count);
		}
	}
}
