/*
 * Base RecyclerView adapter for a single row layout, backed directly by the caller's list.
 * onCreateViewHolder inflates through createHolder, and onBindViewHolder hands each item to the
 * subclass's convert. Each DataIO method edits mDatas and then redraws the whole list with
 * notifyDataSetChanged. A row click resolves the holder's current position at the moment of the
 * click and passes the item at that position to the OnItemClickListener.
 */
package com.fendetro.zanqian.base.commonadapter.baserecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendetro.zanqian.base.commonadapter.DataIO;
import com.fendetro.zanqian.base.commonadapter.ViewHolderHelper;

import java.util.List;

/**
 * List adapter with one row layout. It works on the very list it was given, so callers may change
 * that list and call notifyDataSetChanged; subclasses fill a row in convert.
 */
public abstract class CommonRecycleViewAdapter<T> extends RecyclerView.Adapter<ViewHolderHelper> implements DataIO<T> {
    protected Context mContext;
    protected int mLayoutId;
    /**
     * The same list object the caller passed in, which getAll also returns, so outside changes
     * show once a notify is called.
     */
    protected List<T> mDatas;
    protected LayoutInflater mInflater;
    private OnItemClickListener<T> mOnItemClickListener;

    public CommonRecycleViewAdapter(Context context, int layoutId, List<T> datas) {
        mContext = context;
        mLayoutId = layoutId;
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    public abstract void convert(ViewHolderHelper helper, T t, int position);

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolderHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, mLayoutId);
    }

    /**
     * Inflates a row and sends its clicks to the OnItemClickListener.
     */
    protected ViewHolderHelper createHolder(final ViewGroup parent, int layoutId) {
        // Inflating against the parent without attaching gives the row the parent's layout params
        // while RecyclerView adds the row itself.
        final ViewHolderHelper holder = new ViewHolderHelper(mContext, mInflater.inflate(layoutId, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because holders are reused for other
                // positions. NO_POSITION, during a pending change or removal, skips the click.
                int position = holder.getAdapterPosition();
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(parent, v, mDatas.get(position), position, holder);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolderHelper holder, int position) {
        convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public void add(T t) {
        mDatas.add(t);
        notifyDataSetChanged();
    }

    @Override
    public void addAt(int position, T t) {
        mDatas.add(position, t);
        notifyDataSetChanged();
    }

    @Override
    public void addAll(List<T> list) {
        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void addAllAt(int position, List<T> list) {
        mDatas.addAll(position, list);
        notifyDataSetChanged();
    }

    @Override
    public boolean contains(T t) {
        return mDatas.contains(t);
    }

    @Override
    public void replace(T old, T new1) {
        // indexOf gives -1 when old is absent, and replaceAt then throws IndexOutOfBoundsException
        // from set.
        replaceAt(mDatas.indexOf(old), new1);
    }

    @Override
    public void replaceAt(int position, T new1) {
        mDatas.set(position, new1);
        notifyDataSetChanged();
    }

    @Override
    public void replaceAll(List<T> list) {
        // The list is cleared before the refill, so passing the adapter's own list here would
        // empty it before addAll reads it.
        mDatas.clear();
        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void remove(T t) {
        // Removes only the first element equal to t; removeAt goes by index instead.
        mDatas.remove(t);
        notifyDataSetChanged();
    }

    @Override
    public void removeAt(int position) {
        mDatas.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public void removeAll(List<T> list) {
        mDatas.removeAll(list);
        notifyDataSetChanged();
    }

    @Override
    public T get(int position) {
        return mDatas.get(position);
    }

    @Override
    public int getSize() {
        return mDatas.size();
    }

    @Override
    public List<T> getAll() {
        return mDatas;
    }

    @Override
    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }
}
