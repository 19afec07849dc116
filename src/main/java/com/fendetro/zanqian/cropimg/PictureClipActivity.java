/*
 * Shows one picture for cropping and returns a result path to its caller. onCreate reads the path
 * from the "picture" extra and hands it to ClipImageLayout, whose return value decides whether a
 * crop is needed. Tapping finish crops on the UI thread, then saves in an AsyncTask through
 * LibraryImageUtils.saveImg. It then sets RESULT_OK with an "imagePath" extra and closes. The back
 * button closes without setting a result.
 */
package com.fendetro.zanqian.cropimg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.views.LoadingDialog;

public class PictureClipActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView clipBack;
    private TextView clipFinish;
    private ClipImageLayout clipImageLayout;
    private LoadingDialog loadingDialog;
    private String imagePath;
    private String picture;

    /**
     * Overwritten in onCreate by ClipImageLayout.setImageResource; when false, the original path
     * is returned instead of a saved crop.
     */
    private Boolean isNeedClip = true; // 是否需要剪裁(默认需要)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mis_activity_picture_clip);
        picture = getIntent().getStringExtra("picture");
        loadingDialog = new LoadingDialog(this);
        clipBack = (TextView) findViewById(R.id.clip_back);
        clipFinish = (TextView) findViewById(R.id.clip_finish);
        clipBack.setOnClickListener(this);
        clipFinish.setOnClickListener(this);
        clipImageLayout = (ClipImageLayout) findViewById(R.id.clip_image);
        isNeedClip = clipImageLayout.setImageResource(picture);//设置图片，会返回一个isNeedClip的boolean值
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clip_back) {
            finish();
        } else if (v.getId() == R.id.clip_finish) {
            goCLip();
        }
    }

    /**
     * 剪切图片
     */
    private void goCLip() {
        loadingDialog.show();
        // Cropping runs here on the UI thread before the task starts, and the bitmap is captured
        // as final for the background step.
        final Bitmap bitmap = clipImageLayout.clip();  // 返回剪切图片

        AsyncTask<String, String, String> asyncTask = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                // Only the file write runs off the UI thread; imagePath is a field so that
                // onPostExecute can read what doInBackground set.
                if (isNeedClip) {
                    imagePath = LibraryImageUtils.saveImg(PictureClipActivity.this, bitmap);
                } else {
                    imagePath = picture;  // 不需要剪裁，仍然返回原来的图片地址
                }
                return "";
            }

            @Override
            protected void onPostExecute(String s) {
                // Runs on the UI thread once saving is done and closes the loading dialog that was
                // shown before cropping.
                loadingDialog.dismiss();
                Intent data = new Intent();
                data.putExtra("imagePath", imagePath);
                setResult(RESULT_OK, data);
                PictureClipActivity.this.finish();
            }
        };

        asyncTask.execute("");
    }
}
