/*
 * Lets the user edit a reply, prefilled with the "title" and "content" intent extras. Confirming
 * returns the trimmed text under "reply" with result code 200. Cancelling finishes without setting
 * any result.
 */
package com.fendetro.zanqian.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.base.BaseActivity;
import com.fendetro.zanqian.utils.ToastUtil;

public class ReplyActivity extends BaseActivity implements View.OnClickListener {
    private TextView title;
    private EditText editReply;
    private TextView cancle, sure;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reply;
    }

    @Override
    protected void initialized() {
        String titleTxt = getIntent().getStringExtra("title");
        String content = getIntent().getStringExtra("content");
        cancle = (TextView) findViewById(R.id.reply_cancle);
        cancle.setOnClickListener(this);
        sure = (TextView) findViewById(R.id.reply_sure);
        sure.setOnClickListener(this);
        title = (TextView) findViewById(R.id.reply_title);
        title.setText(titleTxt);
        editReply = (EditText) findViewById(R.id.reply_edit);
        editReply.setText(content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reply_cancle:
                finish();
                break;
            case R.id.reply_sure:
                // The text is trimmed before the check, so input of only spaces counts as empty: a
                // toast is shown and the screen stays open.
                String replyTxt = editReply.getText().toString().trim();
                if (TextUtils.isEmpty(replyTxt)) {
                    ToastUtil.showShort("请说点什么");
                    break;
                }
                Intent data = new Intent();
                data.putExtra("reply", replyTxt);
                // The result code is 200, not RESULT_OK, so the calling screen must compare
                // against 200 to read "reply".
                setResult(200, data);
                finish();
                break;
        }
    }
}
