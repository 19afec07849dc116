/*
 * Lists every picture path that MediaStore returns, newest first, in a grid of square cells and
 * lets the user tick up to maxCount of them, then hands the ticked paths to PictureCropActivity.
 * The images and selected lists are shared state: onCreate fills both, the grid's click listener
 * changes selected, and ImageAdapter reads both when it draws each cell. The order of selected is
 * the order of the taps, and that is the order passed on.
 */
package com.fendetro.zanqian.cropimg;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendetro.zanqian.R;

import java.util.ArrayList;

/**
 * The pictures of the device, newest first, in a grid. Up to EXTRA_SELECT_COUNT of them can be
 * ticked; "完成" opens PictureCropActivity with them in "select_result". PictureCropActivity
 * finishes this screen together with itself (LibraryImageUtils.picActivitys).
 */
public class MultiImageSelectorActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";

    private ArrayList<String> images = new ArrayList<>();
    private ArrayList<String> selected = new ArrayList<>();
    private int maxCount;
    private int itemSize;
    private TextView commit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LibraryImageUtils.picActivitys.add(this);
        setContentView(R.layout.mis_activity_selector);
        // Falls back to 9 when the extra is missing, the same default MultiImageSelector sends.
        maxCount = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
        // Only the DATA column is asked for, so getString(0) is the file path; a null cursor
        // leaves images empty, which gives an empty grid and a commit button that stays disabled.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                images.add(cursor.getString(0));
            }
            cursor.close();
        }
        // Preselected paths are kept in their given order, but only those still among the device's
        // pictures and only up to maxCount: with maxCount 2 and origin [a, b, c], all present,
        // selected becomes [a, b].
        ArrayList<String> origin = getIntent().getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        if (origin != null) {
            for (String path : origin) {
                if (images.contains(path) && selected.size() < maxCount) {
                    selected.add(path);
                }
            }
        }
        // Cells are a third of the screen width, in px, on both sides; the same size is used when
        // loading each picture.
        itemSize = getResources().getDisplayMetrics().widthPixels / 3;
        commit = (TextView) findViewById(R.id.mis_commit);
        commit.setOnClickListener(this);
        findViewById(R.id.mis_back).setOnClickListener(this);
        GridView grid = (GridView) findViewById(R.id.mis_grid);
        final ImageAdapter adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap toggles the path: a ticked one is removed, an unticked one is added while
                // there is room, and at the limit only the toast appears and nothing changes.
                String path = images.get(position);
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() < maxCount) {
                    selected.add(path);
                } else {
                    Toast.makeText(MultiImageSelectorActivity.this, "最多只能选择" + maxCount + "张图片",
                            Toast.LENGTH_SHORT).show();
                }
                // Redraws every visible cell so the tick marks match selected, then updates the
                // counter.
                adapter.notifyDataSetChanged();
                showCount();
            }
        });
        showCount();
    }

    /**
     * Shows for example "完成(2/9)"; with nothing ticked the button is disabled, so this screen
     * never starts PictureCropActivity with an empty list.
     */
    private void showCount() {
        commit.setText("完成(" + selected.size() + "/" + maxCount + ")");
        commit.setEnabled(selected.size() > 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mis_back) {
            finish();
        } else if (v.getId() == R.id.mis_commit) {
            // This screen stays open under PictureCropActivity, so going back returns to the grid
            // with the same ticks.
            startActivity(new Intent(this, PictureCropActivity.class)
                    .putStringArrayListExtra("select_result", selected));
        }
    }

    /**
     * Positions map one to one onto indexes of images, which is also why getItemId returns the
     * position.
     */
    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell keeps its size, so the size is set only when a cell is inflated; the
            // picture and the tick are set on every call because a recycled cell still shows
            // another path.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.mis_item_image, parent, false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
            }
            String path = images.get(position);
            LibraryImageUtils.loadLocalImg(MultiImageSelectorActivity.this, path, itemSize, itemSize,
                    (ImageView) convertView.findViewById(R.id.mis_image));
            convertView.findViewById(R.id.mis_check).setSelected(selected.contains(path));
            return convertView;
        }
    }
}
