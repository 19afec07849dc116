/*
 * Builds a dialog of text rows anchored to the bottom of the screen. The Builder creates the
 * dialog and sets the inflated alert_chooser LinearLayout as its content at once. Each addItem or
 * setNegativeItem call appends a row in call order, so the negative item sits below the others
 * only if it is added last. show sets bottom gravity and full width, then shows the dialog.
 * Clicking a row only calls its listener, which gets the chooser so it can dismiss it.
 */
package com.fendetro.zanqian.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.utils.DensityUtil;

/**
 * Action sheet at the bottom of the screen: the items, then apart from them the negative item.
 */
public class AlertChooser extends Dialog {

    public interface OnItemClickListener {
        void OnItemClick(AlertChooser chooser);
    }

    private AlertChooser(Context context) {
        super(context, R.style.MyDialogStyle);
    }

    public static class Builder {
        private AlertChooser chooser;
        private LinearLayout items;

        public Builder(Context context) {
            chooser = new AlertChooser(context);
            items = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.alert_chooser, null);
            chooser.setContentView(items);
        }

        public Builder addItem(String text, OnItemClickListener listener) {
            items.addView(item(text, listener));
            return this;
        }

        public Builder setNegativeItem(String text, OnItemClickListener listener) {
            TextView item = item(text, listener);
            // Inflating with items as the parent gives the row LinearLayout params, so the cast
            // holds. The 8 dp top margin sets this row apart from the rows above.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) item.getLayoutParams();
            params.topMargin = DensityUtil.dip2px(chooser.getContext(), 8);
            items.addView(item, params);
            return this;
        }

        public void show() {
            chooser.getWindow().setGravity(Gravity.BOTTOM);
            chooser.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            chooser.show();
        }

        private TextView item(String text, final OnItemClickListener listener) {
            TextView item = (TextView) LayoutInflater.from(chooser.getContext()).inflate(R.layout.alert_chooser_item, items, false);
            item.setText(text);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // listener must be non-null; it runs on every click of the row.
                    listener.OnItemClick(chooser);
                }
            });
            return item;
        }
    }
}
