/*
 * A screen that edits a short text and hands it back through the activity result. openTextEdit
 * packs the starting text and a length limit into the Intent, onCreate reads both back, and
 * onClick stores the result before closing.
 */
package com.fendetro.zanqian.views.tagviews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.constants.StaticConstant;

/**
 * Edits the text of a tag, at most PARAM_MAX_SIZE characters. "确定" returns it in the extra
 * PARAM_EDIT_TEXT with RESULT_OK; "取消" returns nothing.
 */
public class EditTextActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText editText;

    public static void openTextEdit(Activity activity, String defaultText, int maxLength, int requestCode) {
        Intent intent = new Intent(activity, EditTextActivity.class);
        intent.putExtra(StaticConstant.PARAM_EDIT_TEXT, defaultText);
        intent.putExtra(StaticConstant.PARAM_MAX_SIZE, maxLength);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text);
        editText = (EditText) findViewById(R.id.edit_text_input);
        // Without the extra the limit is 8 characters, and the filter also cuts a longer starting
        // text set on the next line.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                getIntent().getIntExtra(StaticConstant.PARAM_MAX_SIZE, 8))});
        editText.setText(getIntent().getStringExtra(StaticConstant.PARAM_EDIT_TEXT));
        findViewById(R.id.edit_text_cancel).setOnClickListener(this);
        findViewById(R.id.edit_text_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.edit_text_sure) {
            // Leading and trailing spaces are dropped; any other click only finishes, leaving the
            // default canceled result.
            setResult(RESULT_OK, new Intent().putExtra(StaticConstant.PARAM_EDIT_TEXT,
                    editText.getText().toString().trim()));
        }
        finish();
    }
}
