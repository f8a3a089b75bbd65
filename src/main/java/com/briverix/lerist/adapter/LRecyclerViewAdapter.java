package com.briverix.lerist.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items. Subclasses give the item layout per view type and
 * bind one item at a time. Every data change made through this class notifies the RecyclerView
 * and then the OnNotifyItemListener.
 *
 * @param <T> item type
 */
public abstract class LRecyclerViewAdapter<T> extends RecyclerView.Adapter<LRecyclerViewAdapter.LRecyclerViewHolder>
{
    protected Context context;
    private final List<T> datas = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private OnNotifyItemListener onNotifyItemListener;

    public LRecyclerViewAdapter(Context context)
    {
        this.context = context;
    }

    /**
     * @param viewType the value of getItemViewType
     * @return the layout inflated for an item of that type
     */
    protected abstract int getItemLayoutId(int viewType);

    /**
     * Binds one item. An exception thrown here is printed and the item stays as bound before.
     */
    public abstract void onBindViewHolder(LRecyclerViewHolder viewHolder, int itemPosition, T itemData) throws Exception;

    @Override
    public LRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        final LRecyclerViewHolder holder = new LRecyclerViewHolder(LayoutInflater.from(context).inflate(getItemLayoutId(viewType), parent, false));
        // The listener field is read at click time, so it may be set after the items are shown.
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (onItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                {
                    onItemClickListener.OnClickListener(v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                if (onItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                {
                    onItemClickListener.OnLongClickListener(v, holder.getAdapterPosition());
                    return true;
                }
                return false;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(LRecyclerViewHolder holder, int position)
    {
        try
        {
            onBindViewHolder(holder, position, getItemData(position));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount()
    {
        return datas.size();
    }

    public T getItemData(int itemPosition)
    {
        return datas.get(itemPosition);
    }

    /**
     * The adapter's own list; change it through the methods below so the views follow.
     */
    public List<T> getDatas()
    {
        return datas;
    }

    public void addData(T data)
    {
        datas.add(data);
        notifyItemInserted(datas.size() - 1);
        notifyItem(datas.size() - 1, 1);
    }

    public void addDatas(List<T> list)
    {
        int positionStart = datas.size();
        datas.addAll(list);
        notifyItemRangeInserted(positionStart, list.size());
        notifyItem(positionStart, list.size());
    }

    public void removeDataAll()
    {
        int itemCount = datas.size();
        datas.clear();
        notifyItemRangeRemoved(0, itemCount);
        notifyItem(0, itemCount);
    }

    private void notifyItem(int positionStart, int itemCount)
    {
        if (onNotifyItemListener != null)
        {
            onNotifyItemListener.onNotify(positionStart, itemCount);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnNotifyItemListener(OnNotifyItemListener onNotifyItemListener)
    {
        this.onNotifyItemListener = onNotifyItemListener;
    }

    /**
     * Taps and long presses on a whole item.
     */
    public interface OnItemClickListener
    {
        void OnClickListener(View view, int itemPosition);

        void OnLongClickListener(View view, int itemPosition);
    }

    /**
     * Told after every data change made through the adapter, with the changed range.
     */
    public interface OnNotifyItemListener
    {
        void onNotify(int positionStart, int itemCount);
    }

    /**
     * Item holder that finds views by id once and keeps them.
     */
    public static class LRecyclerViewHolder extends RecyclerView.ViewHolder
    {
        private final SparseArray<View> views = new SparseArray<>();

        public LRecyclerViewHolder(View itemView)
        {
            super(itemView);
        }

        public View getView(int viewId)
        {
            View view = views.get(viewId);
            if (view == null)
            {
                view = itemView.findViewById(viewId);
                views.put(viewId, view);
            }
            return view;
        }

        public <V extends View> V getView(int viewId, Class<V> viewClass)
        {
            return viewClass.cast(getView(viewId));
        }

        public void setText(int viewId, CharSequence text)
        {
            getView(viewId, TextView.class).setText(text);
        }

        public void setImageResource(int viewId, int resId)
        {
            getView(viewId, ImageView.class).setImageResource(resId);
        }

        public void setOnClickListener(int viewId, View.OnClickListener onClickListener)
        {
            getView(viewId).setOnClickListener(onClickListener);
        }
    }
}
