/*
 * Spinner that wraps its adapter in HintAdapter, which puts a grey hint row at position 0 and
 * shifts the caller's items down by one. setOnItemSelectedListener wraps the listener to shift
 * positions back. The caller then sees indices into its own adapter, with -1 for the hint. Both
 * overrides must change together, or the indices callers see will be off by one.
 */
package com.fendetro.zanqian.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.fendetro.zanqian.R;

/**
 * 第一行是提示("请选择")的 Spinner. 选中监听收到的 position 不算提示行: 提示行是 -1, 列表第一项是 0
 */
public class MaterialSpinner extends AppCompatSpinner {

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPaddingSafe(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(new HintAdapter(adapter));
    }

    @Override
    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // listener must be non-null. The id is passed through unchanged, so the hint row
                // reports id -1.
                listener.onItemSelected(parent, view, position - 1, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingSelected(parent);
            }
        });
    }

    private class HintAdapter extends BaseAdapter {
        private final SpinnerAdapter adapter;

        HintAdapter(SpinnerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            // One extra row for the hint; an empty adapter still shows the hint alone.
            return adapter.getCount() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? getContext().getString(R.string.spinner_hint) : adapter.getItem(position - 1);
        }

        @Override
        public long getItemId(int position) {
            // The hint row's id is -1; other ids come from the wrapped adapter.
            return position == 0 ? -1 : adapter.getItemId(position - 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not passed on, so the wrapped adapter always builds a fresh view and
            // never receives a recycled hint TextView.
            return position == 0 ? hintView(parent, android.R.layout.simple_spinner_item) : adapter.getView(position - 1, null, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return position == 0 ? hintView(parent, android.R.layout.simple_spinner_dropdown_item) : adapter.getDropDownView(position - 1, null, parent);
        }

        /**
         * layoutId picks the closed-spinner or drop-down system layout; both are TextViews, so the
         * cast holds.
         */
        private View hintView(ViewGroup parent, int layoutId) {
            TextView hint = (TextView) LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
            hint.setText(R.string.spinner_hint);
            hint.setTextColor(Color.GRAY);
            return hint;
        }
    }
}
