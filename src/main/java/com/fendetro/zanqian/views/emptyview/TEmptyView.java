/*
 * Keeps one empty-state view in a list's parent and ties its visibility to the list's adapter.
 * bind first looks for a TEmptyView already among the parent's children. It inflates and adds one
 * only if none is there, and calls watch once for that new view. Every bind then calls show, which
 * fills the icon, text and button from the builder and runs update. The observer registered in
 * watch reruns update on data changes, and with headers the view is moved below the list's first
 * child after each layout.
 */
package com.fendetro.zanqian.views.emptyview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendetro.zanqian.R;

/**
 * The empty or no-network view of a list (layout t_empty_view). It sits in the list's parent and
 * is shown while the list's adapter has no more rows than its headers.
 */
public class TEmptyView extends LinearLayout {
    /**
     * Set by init; getInstance starts each builder as a clone of it, so setters on a builder leave
     * these defaults unchanged.
     */
    static TViewUtil.EmptyViewBuilder config;

    private ImageView icon;
    private TextView text;
    private Button button;
    private RecyclerView.Adapter adapter;
    /**
     * Number of leading adapter rows that are not data; update counts only the rows beyond these.
     */
    private int headers;

    /**
     * The defaults of every EmptyViewBuilder.getInstance.
     */
    public static void init(TViewUtil.EmptyViewBuilder builder) {
        config = builder;
    }

    public TEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        icon = (ImageView) findViewById(R.id.t_empty_icon);
        text = (TextView) findViewById(R.id.t_empty_text);
        button = (Button) findViewById(R.id.t_empty_button);
    }

    static void bind(TViewUtil.EmptyViewBuilder builder, RecyclerView target, ViewGroup parent, int headers) {
        TEmptyView view = null;
        // With several TEmptyView children the last one found is used; an existing view keeps the
        // adapter and observer from its first bind.
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof TEmptyView) {
                view = (TEmptyView) parent.getChildAt(i);
            }
        }
        if (view == null) {
            view = (TEmptyView) LayoutInflater.from(builder.mContext).inflate(R.layout.t_empty_view, parent, false);
            // The inflated height is replaced by WRAP_CONTENT, so the view takes only its
            // content's height under the header.
            if (headers > 0) {
                view.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
            }
            parent.addView(view);
            // Only a newly added view is wired to the adapter, so binding the same parent again
            // registers no second observer.
            view.watch(target, headers);
        }
        view.show(builder);
    }

    private void watch(RecyclerView target, int headers) {
        this.headers = headers;
        adapter = target.getAdapter();
        // The list must already have its adapter when bind runs, since the observer goes on the
        // adapter returned here.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                update();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                update();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                update();
            }
        });
        if (headers > 0) {
            // Below the header row, wherever the list lays it out.
            target.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // With no child laid out yet, the offset falls back to 0, the top of the list.
                    View head = ((ViewGroup) v).getChildAt(0);
                    setTranslationY(head == null ? 0 : head.getBottom());
                }
            });
        }
    }

    private void show(TViewUtil.EmptyViewBuilder builder) {
        icon.setImageResource(builder.iconSrc);
        icon.setVisibility(builder.showIcon ? VISIBLE : GONE);
        text.setText(builder.emptyText);
        text.setVisibility(builder.showText ? VISIBLE : GONE);
        button.setText(builder.actionText);
        button.setOnClickListener(builder.action);
        button.setVisibility(builder.showButton ? VISIBLE : GONE);
        // Visibility is set at once, so a rebind shows the current state without waiting for a
        // data change.
        update();
    }

    private void update() {
        // With headers 1 the view shows at 0 or 1 items and hides at 2; with headers 0 it shows
        // only for an empty adapter.
        setVisibility(adapter.getItemCount() > headers ? GONE : VISIBLE);
    }
}
