package com.fendetro.zanqian.views.emptyview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class TViewUtil {

    /**
     * What an empty view shows: icon, text and a button that runs the action. getInstance starts
     * from the defaults given to TEmptyView.init.
     */
    public static class EmptyViewBuilder implements Cloneable {
        Context mContext;
        String emptyText;
        String actionText;
        int iconSrc;
        View.OnClickListener action;
        boolean showText;
        boolean showButton;
        boolean showIcon;

        public static EmptyViewBuilder getInstance(Context context) {
            EmptyViewBuilder builder = TEmptyView.config == null ? new EmptyViewBuilder() : TEmptyView.config.clone();
            builder.mContext = context;
            return builder;
        }

        public EmptyViewBuilder setEmptyText(String emptyText) {
            this.emptyText = emptyText;
            return this;
        }

        public EmptyViewBuilder setActionText(String actionText) {
            this.actionText = actionText;
            return this;
        }

        public EmptyViewBuilder setIconSrc(int iconSrc) {
            this.iconSrc = iconSrc;
            return this;
        }

        public EmptyViewBuilder setAction(View.OnClickListener action) {
            this.action = action;
            return this;
        }

        public EmptyViewBuilder setShowText(boolean showText) {
            this.showText = showText;
            return this;
        }

        public EmptyViewBuilder setShowButton(boolean showButton) {
            this.showButton = showButton;
            return this;
        }

        public EmptyViewBuilder setShowIcon(boolean showIcon) {
            this.showIcon = showIcon;
            return this;
        }

        /**
         * Shows the empty view in parent, over the list target, while target's adapter has no row.
         */
        public void bindView(RecyclerView target, ViewParent parent) {
            TEmptyView.bind(this, target, (ViewGroup) parent, 0);
        }

        /**
         * For a list whose first row is a header: the empty view shows below that row while it is
         * the only one.
         */
        public void bindView1(RecyclerView target, ViewParent parent) {
            TEmptyView.bind(this, target, (ViewGroup) parent, 1);
        }

        @Override
        protected EmptyViewBuilder clone() {
            try {
                return (EmptyViewBuilder) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
