package com.fendetro.zanqian.cropimg;

import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * Opens MultiImageSelectorActivity, which goes on to PictureCropActivity with the chosen pictures.
 */
public class MultiImageSelector {

    private int maxCount = 9;
    private ArrayList<String> originData;

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    /**
     * This selector has no camera tile, so the flag changes nothing.
     */
    public MultiImageSelector showCamera(boolean show) {
        return this;
    }

    public MultiImageSelector count(int count) {
        maxCount = count;
        return this;
    }

    /**
     * Choosing several pictures is the only mode there is.
     */
    public MultiImageSelector multi() {
        return this;
    }

    public MultiImageSelector origin(ArrayList<String> images) {
        originData = images;
        return this;
    }

    public void start(Fragment fragment) {
        fragment.startActivity(new Intent(fragment.getActivity(), MultiImageSelectorActivity.class)
                .putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, maxCount)
                .putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, originData));
    }
}
