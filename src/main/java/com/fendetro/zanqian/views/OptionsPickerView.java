/*
 * Single-wheel option picker shown as a dialog at the bottom of the screen. The Builder collects
 * the listener, title, colours, text size and outside-cancel flag. build hands it to the private
 * constructor, which inflates options_picker and applies all settings to a new Dialog at once.
 * setPicker must be called before show to fill the NumberPicker with the items' toString texts.
 * Submit reports the wheel's index as options1, with 0 for the other two, and either button
 * dismisses the dialog.
 */
package com.fendetro.zanqian.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fendetro.zanqian.R;

import java.util.List;

/**
 * A dialog at the bottom of the screen with a title, cancel and submit, and one wheel of options.
 * Submit reports the chosen index to the OnOptionsSelectListener.
 */
public class OptionsPickerView<T> implements View.OnClickListener {

    private Dialog dialog;
    private NumberPicker wheel;
    private TextView btnSubmit;
    private OnOptionsSelectListener optionsSelectListener;

    public interface OnOptionsSelectListener {
        /**
         * This class always passes 0 for options2 and options3, since it has only one wheel.
         */
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private OptionsPickerView(Builder builder) {
        optionsSelectListener = builder.optionsSelectListener;
        dialog = new Dialog(builder.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.options_picker);
        // Covers only touches outside the dialog; the dialog is not made non-cancelable, so the
        // back key can still close it.
        dialog.setCanceledOnTouchOutside(builder.cancelable);
        Window window = dialog.getWindow();
        // An opaque background replaces the window's default. With bottom gravity and MATCH_PARENT
        // width, the sheet spans the bottom of the screen.
        window.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ((TextView) dialog.findViewById(R.id.options_picker_title)).setText(builder.titleText);
        TextView btnCancel = (TextView) dialog.findViewById(R.id.options_picker_cancel);
        btnCancel.setTextColor(builder.cancelColor);
        btnCancel.setOnClickListener(this);
        btnSubmit = (TextView) dialog.findViewById(R.id.options_picker_submit);
        btnSubmit.setTextColor(builder.submitColor);
        btnSubmit.setOnClickListener(this);
        dialog.findViewById(R.id.options_picker_divider).setBackgroundColor(builder.dividerColor);
        wheel = (NumberPicker) dialog.findViewById(R.id.options_picker_wheel);
        // Blocking descendant focus keeps the NumberPicker's inner edit field from taking focus
        // and opening the keyboard, so values are picked by scrolling.
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The wheel's text colour and size can be set from Android 10 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            wheel.setTextColor(builder.textColorCenter);
            // textSizeContent is in sp and converted to pixels with the scaled density; for
            // example, 18 sp at scaled density 2.0 gives 36 px.
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    builder.textSizeContent, builder.context.getResources().getDisplayMetrics()));
        }
    }

    public void setPicker(List<T> optionsItems) {
        String[] texts = new String[optionsItems.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = optionsItems.get(i).toString();
        }
        // The displayed values are swapped with a range that fits both the old and the new list.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        // The list must hold at least one item. For n items the range is 0..n-1, and that index is
        // what submit reports.
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        // Every call moves the selection back to the first item.
        wheel.setValue(0);
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v == btnSubmit) {
            // The listener given to the Builder must be non-null when submit can be pressed.
            optionsSelectListener.onOptionsSelect(wheel.getValue(), 0, 0, v);
        }
        dialog.dismiss();
    }

    public static class Builder {
        private Context context;
        private OnOptionsSelectListener optionsSelectListener;
        private String titleText = "";
        /**
         * Defaults used when a setter is not called; colours are ARGB ints passed straight to
         * setTextColor and setBackgroundColor.
         */
        private int dividerColor = 0xFFE6E6E6;
        private int cancelColor = 0xFF2C2C2C;
        private int submitColor = 0xFF2C2C2C;
        private int textColorCenter = 0xFF2C2C2C;
        /**
         * In sp. Like textColorCenter, it is applied only on Android 10 and later.
         */
        private int textSizeContent = 18;
        private boolean cancelable = true;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.optionsSelectListener = listener;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        public Builder setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        public Builder setSubmitColor(int submitColor) {
            this.submitColor = submitColor;
            return this;
        }

        public Builder setTextColorCenter(int textColorCenter) {
            this.textColorCenter = textColorCenter;
            return this;
        }

        public Builder setContentTextSize(int textSizeContent) {
            this.textSizeContent = textSizeContent;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
