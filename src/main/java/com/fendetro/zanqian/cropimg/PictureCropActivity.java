/*
 * Lets the user crop each picked picture and pin up to five labels on it before handing the
 * results to the rest of the app. onCreate shows the first picture and builds a row of thumbnails.
 * A thumbnail tap swaps the preview through setBitmap, and when the picture changed, initLables
 * swaps which label views sit on the overlay. The crop and label-text screens return through
 * onActivityResult, which records a cropped path in resultPlist or adds a label to the list for
 * the current thumbnail index. clipResult then publishes image paths and label data to shared
 * static lists, broadcasts, and finishes every registered picture activity.
 */
package com.fendetro.zanqian.cropimg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.base.BaseDialog;
import com.fendetro.zanqian.constants.StaticConstant;
import com.fendetro.zanqian.utils.ToastUtil;
import com.fendetro.zanqian.views.LoadingDialog;
import com.fendetro.zanqian.views.tagviews.EditTextActivity;
import com.fendetro.zanqian.views.tagviews.EffectUtil;
import com.fendetro.zanqian.views.tagviews.ImageViewTouch;
import com.fendetro.zanqian.views.tagviews.LabelSelector;
import com.fendetro.zanqian.views.tagviews.LabelView;
import com.fendetro.zanqian.views.tagviews.MyImageViewDrawableOverlay;
import com.fendetro.zanqian.views.tagviews.TagItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * (图片切割 + 本地标签)
 */
public class PictureCropActivity extends AppCompatActivity implements View.OnClickListener, BaseDialog.OnCenterItemClickListener {

    /**
     * Container that holds the overlay, the full-screen label selector and every label view;
     * EffectUtil adds and removes labels against it together with mImageView.
     */
    private RelativeLayout drawArea;
    private MyImageViewDrawableOverlay mImageView;
    private LabelSelector labelSelector;
    /**
     * Placeholder label marking where a new label will go; addLabels reads its left and top, and
     * the overlay click handler ignores it so it can never be offered for deletion.
     */
    private LabelView emptyLabelView;
    private TextView tvAddTag;
    /**
     * Crop frame drawn over the preview; it is shown while the current picture has no cropped
     * result and hidden once it has one.
     */
    private ClipImageBorderView border;
    private LinearLayout picLine;
    private ImageView clip_next;
    private TextView clip;
    private LoadingDialog dialog;
    private ImageView ivPreview;
    /**
     * Decoded preview of the current picture; setBitmap recycles it before decoding the next one.
     */
    Bitmap bitmap;
    private ImageView currSmallIv;//默认选中的小图
    private String currImageUrl;//默认选中的原地址
    private ArrayList<String> picList;//图片集合的地址
    /**
     * Keyed by original path, in the order the thumbnails were built. An empty value means the
     * picture is not cropped yet; otherwise the value is the path returned by the crop screen.
     * clipResult walks the map in this order.
     */
    private HashMap<String, String> resultPlist = new LinkedHashMap<>();//裁剪后图片集合的地址
    private BaseDialog baseDialog;
    /**
     * Label views per thumbnail: labelsN belongs to the thumbnail whose view tag is N, and each
     * list is created lazily on first use, so only the first nine thumbnails can carry labels.
     */
    private List<LabelView> labels0;
    private List<LabelView> labels1;
    private List<LabelView> labels2;
    private List<LabelView> labels3;
    private List<LabelView> labels4;
    private List<LabelView> labels5;
    private List<LabelView> labels6;
    private List<LabelView> labels7;
    private List<LabelView> labels8;
    private int tag = 0;//点击的小图标签
    private int lastTag = 0;//上一次点击的小图标签
    private boolean isSame = true;//是否点击了同一张小图
    private boolean isClip = true;//为false时表示刚从裁剪页返回

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so that clipResult can finish this screen and the other picture screens
        // together once the results are published.
        LibraryImageUtils.picActivitys.add(this);
        setContentView(R.layout.mis_activity_picture_crop);
        dialog = new LoadingDialog(this);
        picList = getIntent().getStringArrayListExtra("select_result");
        // Everything below, including the thumbnail row, is built only when paths were passed in;
        // with none, the screen stays empty and the view fields stay null.
        if (picList != null && picList.size() != 0) {
            //绑定裁剪控制器
            border = (ClipImageBorderView) findViewById(R.id.clip_border);
            //下一步
            clip_next = (ImageView) findViewById(R.id.clip_next);
            clip_next.setOnClickListener(this);
            // 裁剪按钮
            clip = (TextView) findViewById(R.id.pic_clip);
            clip.setOnClickListener(this);
            //中心图片
            ivPreview = (ImageView) findViewById(R.id.ivsss);

            drawArea = (RelativeLayout) findViewById(R.id.rl_crop);
            mImageView = (MyImageViewDrawableOverlay) findViewById(R.id.myOverlay);
            tvAddTag = (TextView) findViewById(R.id.tv_addTag);
            // The selector is sized to the screen dimensions held in StaticConstant, centred in
            // drawArea, and kept hidden until the picture is tapped.
            RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(
                    StaticConstant.mScreenWidth, StaticConstant.mScreenHeight);
            rparams.addRule(RelativeLayout.CENTER_IN_PARENT);
            labelSelector = new LabelSelector(PictureCropActivity.this);
            labelSelector.setLayoutParams(rparams);
            drawArea.addView(labelSelector);
            labelSelector.hide();

            emptyLabelView = new LabelView(this);
            emptyLabelView.setEmpty();
            // The placeholder is added to the overlay right away, at half the overlay's current
            // width and height; later taps and selector clicks move it.
            EffectUtil.addLabelEditable(mImageView, drawArea, emptyLabelView,
                    mImageView.getWidth() / 2, mImageView.getHeight() / 2);
            emptyLabelView.setVisibility(View.VISIBLE);
            // Drag updates and label taps from the overlay are routed to wpEditListener.
            mImageView.setOnDrawableEventListener(wpEditListener);
            mImageView.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {

                @Override
                public void onSingleTapConfirmed() {
                    // A tap moves the placeholder to the last touch point and raises the selector
                    // so the user can pick a label kind.
                    emptyLabelView.updateLocation(
                            (int) mImageView.getmLastMotionScrollX(),
                            (int) mImageView.getmLastMotionScrollY());
                    emptyLabelView.setVisibility(View.VISIBLE);
                    tvAddTag.setVisibility(View.GONE);
                    labelSelector.showToTop();
                    drawArea.postInvalidate();
                }
            });

            labelSelector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selector backdrop closes it and toggles the placeholder: it is
                    // hidden if it was showing, otherwise shown at the touch point on the
                    // selector.
                    labelSelector.hide();
                    if (emptyLabelView.getVisibility() == View.VISIBLE) {
                        emptyLabelView.setVisibility(View.GONE);
                    } else {
                        emptyLabelView.updateLocation(
                                (int) labelSelector.getmLastTouchX(),
                                (int) labelSelector.getmLastTouchY());
                        emptyLabelView.setVisibility(View.VISIBLE);
                    }
                }
            });

            labelSelector.setTxtClicked(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Text typed here comes back to onActivityResult under ACTION_EDIT_LABEL and
                    // becomes a plain tag label.
                    EditTextActivity.openTextEdit(PictureCropActivity.this, "", 8,
                            StaticConstant.ACTION_EDIT_LABEL);
                }
            });

            labelSelector.setAddrClicked(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Text returned under ACTION_EDIT_LABEL_POI becomes a place label instead.
                    EditTextActivity.openTextEdit(PictureCropActivity.this, "", 8,
                            StaticConstant.ACTION_EDIT_LABEL_POI);
                }
            });
            // At this point resultPlist is still empty and isSame is true, so setBitmap shows the
            // first picture with its crop frame and hides the selector and placeholder without
            // touching any label list.
            setBitmap(picList.get(0));
            initSmallPic();
        }
    }

    private void initSmallPic() {
        //小图片
        picLine = (LinearLayout) findViewById(R.id.smallpic_line);
        // Each thumbnail's view tag is its index in picList, and tag, lastTag and the labelsN
        // lists are all keyed on that index.
        for (int i = 0; i < picList.size(); i++) {
            final String url = picList.get(i);
            // Seeds every path as uncropped; a path that appears twice keeps a single entry, in
            // its first position.
            resultPlist.put(url, "");
            final ImageView imageView = new ImageView(this);
            imageView.setPadding(3, 3, 3, 3);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LibraryImageUtils.loadLocalImg(this, url, 100, 100, imageView);
            imageView.setTag(i);
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(100, 100);
            ll.leftMargin = 30;
            picLine.addView(imageView, ll);
            // Only the first thumbnail is highlighted and made current, matching the picture
            // onCreate already shows.
            if (currSmallIv == null) {
                currImageUrl = url;
                currSmallIv = imageView;
                currSmallIv.setBackgroundColor(0xff40DAE2);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currSmallIv != null) {
                        currSmallIv.setBackgroundColor(Color.WHITE);
                    }
                    imageView.setBackgroundColor(0xff40DAE2);
                    currSmallIv = imageView;
                    currImageUrl = url;
                    // isSame compares this index with the one tapped before. Tapping thumbnail 2
                    // after thumbnail 0 gives false, so setBitmap rebuilds the overlay labels for
                    // 2; tapping 2 again gives true and leaves them as they are.
                    tag = (Integer) imageView.getTag();
                    isSame = tag == lastTag;
                    Log.i("111tag===>>", tag + "");
                    Log.i("cccc===>>", lastTag + "");
                    Log.i("isSame===>>", (tag == lastTag) + "");
                    lastTag = tag;
                    // isClip goes back to true because this is a user tap, not a return from the
                    // crop screen.
                    isClip = true;
                    setBitmap(url);
                }
            });
        }
    }

    private void setBitmap(String url) {
        // The previous bitmap is recycled before the next decode, so only one full-screen bitmap
        // is held at a time. The view lets go of it first, so a failed decode leaves it empty.
        if (bitmap != null) {
            ivPreview.setImageBitmap(null);
            bitmap.recycle();
            bitmap = null;
        }
        // A cropped result replaces the original path for decoding, and the crop frame is hidden
        // because that picture is already cropped. resultPlist.get on a path not yet seeded
        // returns null, which TextUtils.isEmpty treats as empty.
        if (!TextUtils.isEmpty(resultPlist.get(url))) {
            url = resultPlist.get(url);
            border.setVisibility(View.GONE);
        } else {
            border.setVisibility(View.VISIBLE);
        }
        // Decoded scaled to the screen size. If this returns null, the preview stays empty and the
        // label state is left as it was.
        bitmap = LibraryImageUtils.compressImage(url, StaticConstant.mScreenWidth, StaticConstant.mScreenHeight);
        if (bitmap != null) {
            ivPreview.setImageBitmap(bitmap);
            // Labels are swapped only after switching to another thumbnail. After a repeat tap or
            // a return from cropping, only the selector and placeholder are hidden, and the labels
            // already on the overlay stay.
            if (!isSame && isClip) {
                Log.i("222tag===>>", tag + "");
                initLables(tag);
            } else {
                labelSelector.hide();
                emptyLabelView.setVisibility(View.GONE);
            }
        }
    }

    //添加标签
    private void initLables(int item) {
        //先清除，再添加
        List<Integer> list = new ArrayList<>();
        // Builds indexes 0 to 8 and drops the current one. Each entry equals its position, so
        // remove(item) by position removes exactly the value item; for example, item 3 leaves
        // 0,1,2,4,5,6,7,8.
        for (int j = 0; j < 9; j++) {
            list.add(j);
        }
        list.remove(item);
        // Takes the other thumbnails' label views off the overlay. Their lists are kept, so those
        // labels come back when their thumbnail is picked again.
        for (int i = 0; i < list.size(); i++) {
            switch (list.get(i)) {
                case 0:
                    if (labels0 != null) {
                        for (int m = 0; m < labels0.size(); m++) {
                            EffectUtil.removeLabelEditable(mImageView, drawArea, labels0.get(m));
                        }
                    }
                    break;
                case 1:
                    if (labels1 != null) {
                        for (int n = 0; n < labels1.size(); n++) {
                            EffectUtil.removeLabelEditable(mImageView, drawArea, labels1.get(n));
                        }
                    }
                    break;
                case 2:
                    if (labels2 != null) {
                        for (int j = 0; j < labels2.size(); j++) {
                            EffectUtil.removeLabelEditable(mImageView, drawArea, labels2.get(j));
                        }
                    }
                    break;
                case 3:
                    if (labels3 != null) {
                        for (int k = 0; k < labels3.size(); k++) {
                            EffectUtil.removeLabelEditable(mImageView, drawArea, labels3.get(k));
                        }
                    }
                    break;
                case 4:
                    if (labels4 != null) {
                        for (int l = 0; l < labels4.size(); l++) {
                            EffectUtil.removeLabelEditable(mImageView, drawArea, labels4.get(l));
                        }
                    }
                case 5:
                    if (labels5 != null) {
                        for (int l = 0; l < labels5.size(); l++) {
                            EffectUtil.removeLabelEditable(mImageView, drawArea, labels5.get(l));
                        }
                    }
                case 6:
                    if (labels6 != null) {
                        for (int l = 0; l < labels6.size(); l++) {
                            EffectUtil.removeLabelEditable(mImageView, drawArea, labels6.get(l));
                        }
                    }
                case 7:
                    if (labels7 != null) {
                        for (int l = 0; l < labels7.size(); l++) {
                            EffectUtil.removeLabelEditable(mImageView, drawArea, labels7.get(l));
                        }
                    }
                case 8:
                    if (labels8 != null) {
                        for (int l = 0; l < labels8.size(); l++) {
                            EffectUtil.removeLabelEditable(mImageView, drawArea, labels8.get(l));
                        }
                    }
                    break;
            }
        }
        emptyLabelView.setVisibility(View.GONE);
        labelSelector.hide();
        // Re-adds the chosen thumbnail's labels at the coordinates stored in their TagItems, which
        // setXY updates whenever a label is dragged.
        switch (item) {
            case 0:
                if (labels0 != null) {
                    Log.i("labels0.size===>>", labels0.size() + "");
                    // The size is read once before the loop; addLabel1 replaces entries in place,
                    // so the count does not change while iterating.
                    for (int m = 0, j0 = labels0.size(); m < j0; m++) {
                        TagItem tagItem = labels0.get(m).getTagInfo();
                        Log.i("addTag0x====>>", tagItem.getRawX() + "");
                        Log.i("addTag0y====>>", tagItem.getRawY() + "");
                        Log.i("addTag0isLeft====>>", tagItem.isLeft() + "");
                        addLabel1(tagItem, m, tagItem.getRawX(), tagItem.getRawY());
                        Log.i("cishu===>>", "執行了");
                    }
                }
                break;
            case 1:
                if (labels1 != null) {
                    Log.i("labels1.size===>>", labels1.size() + "");
                    for (int n = 0, j1 = labels1.size(); n < j1; n++) {
                        TagItem tagItem = labels1.get(n).getTagInfo();
                        Log.i("addTag1isLeft====>>", tagItem.isLeft() + "");
                        addLabel1(tagItem, n, tagItem.getRawX(), tagItem.getRawY());
                    }
                }
                break;
            case 2:
                if (labels2 != null) {
                    for (int j = 0, j2 = labels2.size(); j < j2; j++) {
                        TagItem tagItem = labels2.get(j).getTagInfo();
                        addLabel1(tagItem, j, tagItem.getRawX(), tagItem.getRawY());
                    }
                }
                break;
            case 3:
                if (labels3 != null) {
                    for (int k = 0, j3 = labels3.size(); k < j3; k++) {
                        TagItem tagItem = labels3.get(k).getTagInfo();
                        addLabel1(tagItem, k, tagItem.getRawX(), tagItem.getRawY());
                    }
                }
                break;
            case 4:
                if (labels4 != null) {
                    for (int l = 0, j4 = labels4.size(); l < j4; l++) {
                        TagItem tagItem = labels4.get(l).getTagInfo();
                        addLabel1(tagItem, l, tagItem.getRawX(), tagItem.getRawY());
                    }
                }
                break;
            case 5:
                if (labels5 != null) {
                    for (int l5 = 0, j5 = labels5.size(); l5 < j5; l5++) {
                        TagItem tagItem = labels5.get(l5).getTagInfo();
                        addLabel1(tagItem, l5, tagItem.getRawX(), tagItem.getRawY());
                    }
                }
                break;
            case 6:
                if (labels6 != null) {
                    for (int l6 = 0, j6 = labels6.size(); l6 < j6; l6++) {
                        TagItem tagItem = labels6.get(l6).getTagInfo();
                        addLabel1(tagItem, l6, tagItem.getRawX(), tagItem.getRawY());
                    }
                }
                break;
            case 7:
                if (labels7 != null) {
                    for (int l7 = 0, j7 = labels7.size(); l7 < j7; l7++) {
                        TagItem tagItem = labels7.get(l7).getTagInfo();
                        addLabel1(tagItem, l7, tagItem.getRawX(), tagItem.getRawY());
                    }
                }
                break;
            case 8:
                if (labels8 != null) {
                    for (int l8 = 0, j4 = labels8.size(); l8 < j4; l8++) {
                        TagItem tagItem = labels8.get(l8).getTagInfo();
                        addLabel1(tagItem, l8, tagItem.getRawX(), tagItem.getRawY());
                    }
                }
                break;
        }
    }

    /**
     * Called when the edit screen returns text. The list is chosen by the current thumbnail index
     * in tag and is created on first use.
     */
    private void addLabel(TagItem tagItem) {
        labelSelector.hide();
        // The placeholder is hidden here, but addLabels still reads its left and top as the new
        // label's position.
        emptyLabelView.setVisibility(View.INVISIBLE);
        switch (tag) {
            case 0:
                if (labels0 == null) {
                    labels0 = new ArrayList<>();
                }
                addLabels(labels0, tagItem);
                break;
            case 1:
                if (labels1 == null) {
                    labels1 = new ArrayList<>();
                }
                addLabels(labels1, tagItem);
                break;
            case 2:
                if (labels2 == null) {
                    labels2 = new ArrayList<>();
                }
                addLabels(labels2, tagItem);
                break;
            case 3:
                if (labels3 == null) {
                    labels3 = new ArrayList<>();
                }
                addLabels(labels3, tagItem);
                break;
            case 4:
                if (labels4 == null) {
                    labels4 = new ArrayList<>();
                }
                addLabels(labels4, tagItem);
                break;
            case 5:
                if (labels5 == null) {
                    labels5 = new ArrayList<>();
                }
                addLabels(labels5, tagItem);
                break;
            case 6:
                if (labels6 == null) {
                    labels6 = new ArrayList<>();
                }
                addLabels(labels6, tagItem);
                break;
            case 7:
                if (labels7 == null) {
                    labels7 = new ArrayList<>();
                }
                addLabels(labels7, tagItem);
                break;
            case 8:
                if (labels8 == null) {
                    labels8 = new ArrayList<>();
                }
                addLabels(labels8, tagItem);
                break;
        }
    }

    private void addLabels(List<LabelView> labels, TagItem tagItem) {
        //限制5个标签
        if (labels.size() >= 5) {
            ToastUtil.showShort("温馨提示,您只能添加5个标签！");
        } else {
            int left = emptyLabelView.getLeft();
            Log.i("left====>>", left + "");
            int top = emptyLabelView.getTop();
            Log.i("top====>>", top + "");
            // When the first label would land at 0,0, it is moved to a default spot derived from
            // the overlay width alone: with a width of 1080, left is 530 and top is 540.
            if (labels.size() == 0 && left == 0 && top == 0) {
                Log.i("topleft====>>", left + "+" + top);
                left = mImageView.getWidth() / 2 - 10;
                top = mImageView.getWidth() / 2;
            }
            LabelView label = new LabelView(this);
            Log.i(tagItem.getName() + "==>>", tagItem.isSlide() + "");
            // The label view is built from the TagItem and placed at left,top, then added to the
            // overlay and appended to the list, whose order setList later copies.
            label.init(tagItem, left, top);
            EffectUtil.addLabelEditable(mImageView, drawArea, label, left, top);
            labels.add(label);
        }
    }

    private MyImageViewDrawableOverlay.OnDrawableEventListener wpEditListener = new MyImageViewDrawableOverlay.OnDrawableEventListener() {
        @Override
        public void setXY(LabelView labelView, int rawX, int rawY) {
            // Called with a label's new position after it is dragged. Storing the position in the
            // TagItem lets initLables put the label back in the same place; the slide flag is
            // cleared.
            TagItem tagItem = labelView.getTagInfo();
            tagItem.setRawX(rawX);
            tagItem.setRawY(rawY);
            tagItem.setSlide(false);
        }

        @Override
        public void onClick(LabelView label) {
            // Taps on a real label open the delete dialog; taps on the placeholder are skipped.
            if (!label.equals(emptyLabelView)) {
                setDialog(label);
            }
        }
    };

    /**
     * Chooses the list the same way addLabel does, keyed by the tag field rather than a parameter;
     * initLables passes tag as item, so both point at the same list.
     */
    private void addLabel1(TagItem tagItem, int index, int x, int y) {
        labelSelector.hide();
        emptyLabelView.setVisibility(View.INVISIBLE);
        switch (tag) {
            case 0:
                if (labels0 == null) {
                    labels0 = new ArrayList<>();
                }
                addLabels1(labels0, tagItem, index, x, y);
                break;
            case 1:
                if (labels1 == null) {
                    labels1 = new ArrayList<>();
                }
                addLabels1(labels1, tagItem, index, x, y);
                break;
            case 2:
                if (labels2 == null) {
                    labels2 = new ArrayList<>();
                }
                addLabels1(labels2, tagItem, index, x, y);
                break;
            case 3:
                if (labels3 == null) {
                    labels3 = new ArrayList<>();
                }
                addLabels1(labels3, tagItem, index, x, y);
                break;
            case 4:
                if (labels4 == null) {
                    labels4 = new ArrayList<>();
                }
                addLabels1(labels4, tagItem, index, x, y);
                break;
            case 5:
                if (labels5 == null) {
                    labels5 = new ArrayList<>();
                }
                addLabels1(labels5, tagItem, index, x, y);
                break;
            case 6:
                if (labels6 == null) {
                    labels6 = new ArrayList<>();
                }
                addLabels1(labels6, tagItem, index, x, y);
                break;
            case 7:
                if (labels7 == null) {
                    labels7 = new ArrayList<>();
                }
                addLabels1(labels7, tagItem, index, x, y);
                break;
            case 8:
                if (labels8 == null) {
                    labels8 = new ArrayList<>();
                }
                addLabels1(labels8, tagItem, index, x, y);
                break;
        }
    }

    private void addLabels1(List<LabelView> labels, TagItem tagItem, int index, int rawX, int rawY) {
        //限制5个标签
        if (index >= 5) {
            ToastUtil.showShort("温馨提示,您只能添加5个标签！");
        } else {
            int left = rawX;
            int top = rawY;
            if (labels.size() == 0 && left == 0 && top == 0) {
                //默认放在图片中间
                left = mImageView.getWidth() / 2 - 10;
                top = mImageView.getWidth() / 2;
            }
            LabelView label = new LabelView(this);
            Log.i(tagItem.getName() + "==>>", tagItem.isSlide() + "");
            label.init(tagItem, left, top);
            EffectUtil.addLabelEditable(mImageView, drawArea, label, left, top);
            // The stored view at index is swapped for the fresh one, so the list keeps the same
            // order and count it had before the switch.
            labels.remove(index);
            labels.add(index, label);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pic_clip:
                if (currSmallIv != null) {
                    // isClip false makes the setBitmap call after the crop result keep the current
                    // labels instead of rebuilding them. The crop screen always receives the
                    // original path under request code 11, even if the picture was cropped before.
                    isClip = false;
                    startActivityForResult(new Intent(PictureCropActivity.this, PictureClipActivity.class)
                            .putExtra("picture", currImageUrl), 11);
                }
                break;
            case R.id.clip_next:
                clipResult();
                break;
        }
    }

    //根据裁切的时候的判断进行裁切
    private void clipResult() {
        dialog.show();
        // Cleared first so the list holds only this run's paths, one per resultPlist entry, in the
        // same order.
        LibraryImageUtils.clipImagList.clear();
        AsyncTask<String, String, String> asyncTask = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                int i = 0;
                // Entries are visited in choosing order. i counts them and chooses which
                // label list is copied into StaticConstant for each step.
                Iterator iter = resultPlist.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String orgUrl = (String) entry.getKey();
                    String resUrl = (String) entry.getValue();
                    // A picture that was never cropped is still passed through
                    // LibraryImageUtils.clipBitmap, and the path it returns is used.
                    if (TextUtils.isEmpty(resUrl)) {
                        resUrl = LibraryImageUtils.clipBitmap(PictureCropActivity.this, orgUrl);
                    }
                    LibraryImageUtils.clipImagList.add(resUrl);
                    Log.i("clipImag==>>", resUrl);
                    // i equals the thumbnail tag of this entry as long as each path appears in
                    // picList only once; entries past the ninth publish no labels. A missing list
                    // is created first, so its static slot receives an empty list instead of
                    // keeping a list from an earlier run.
                    switch (i) {
                        case 0:
                            if (labels0 == null) {
                                labels0 = new ArrayList<>();
                            }
                            setList(labels0, 0);
                            break;
                        case 1:
                            if (labels1 == null) {
                                labels1 = new ArrayList<>();
                            }
                            setList(labels1, 1);
                            break;
                        case 2:
                            if (labels2 == null) {
                                labels2 = new ArrayList<>();
                            }
                            setList(labels2, 2);
                            break;
                        case 3:
                            if (labels3 == null) {
                                labels3 = new ArrayList<>();
                            }
                            setList(labels3, 3);
                            break;
                        case 4:
                            if (labels4 == null) {
                                labels4 = new ArrayList<>();
                            }
                            setList(labels4, 4);
                            break;
                        case 5:
                            if (labels5 == null) {
                                labels5 = new ArrayList<>();
                            }
                            setList(labels5, 5);
                            break;
                        case 6:
                            if (labels6 == null) {
                                labels6 = new ArrayList<>();
                            }
                            setList(labels6, 6);
                            break;
                        case 7:
                            if (labels7 == null) {
                                labels7 = new ArrayList<>();
                            }
                            setList(labels7, 7);
                            break;
                        case 8:
                            if (labels8 == null) {
                                labels8 = new ArrayList<>();
                            }
                            setList(labels8, 8);
                            break;
                    }
                    i++;
                }
                return "";
            }

            @Override
            protected void onPostExecute(String s) {
                // Runs on the main thread after every entry has been processed. It sends the
                // com.zanqian.main broadcast with code 1, then finishes every registered picture
                // activity, this one included.
                dialog.dismiss();
                Log.i("clipImagList.size==>>", LibraryImageUtils.clipImagList.size() + "");
                sendBroadcast(new Intent("com.zanqian.main").putExtra("code",1));
                //移除所有图片选择相关的Activity。
                for (Activity picActivity : LibraryImageUtils.picActivitys) {
                    if (picActivity != null) {
                        picActivity.finish();
                    }
                }
            }
        };
        asyncTask.execute("");
    }

    private void setList(List<LabelView> labels, int count) {
        // Builds a fresh list of each label's TagItem, in list order, and stores it in the
        // StaticConstant slot for count; a count outside 0 to 8 stores nothing.
        List<TagItem> tagInfoList = new ArrayList<>();
        for (LabelView label : labels) {
            tagInfoList.add(label.getTagInfo());
        }
        switch (count) {
            case 0:
                StaticConstant.list0 = tagInfoList;
                break;
            case 1:
                StaticConstant.list1 = tagInfoList;
                break;
            case 2:
                StaticConstant.list2 = tagInfoList;
                break;
            case 3:
                StaticConstant.list3 = tagInfoList;
                break;
            case 4:
                StaticConstant.list4 = tagInfoList;
                break;
            case 5:
                StaticConstant.list5 = tagInfoList;
                break;
            case 6:
                StaticConstant.list6 = tagInfoList;
                break;
            case 7:
                StaticConstant.list7 = tagInfoList;
                break;
            case 8:
                StaticConstant.list8 = tagInfoList;
                break;
        }
    }


    /**
     * dialog的设置
     */
    private void setDialog(LabelView label) {
        // The dialog carries the tapped label so the confirm handler can remove that exact view;
        // the cancel and confirm ids are its two clickable items.
        baseDialog = new BaseDialog(PictureCropActivity.this, R.layout.dialog_delettag,
                new int[]{R.id.tv_dialog_changecard_cancel, R.id.tv_dialog_changecard_sure}, label);
        baseDialog.setOnCenterItemClickListener(this);
        baseDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 11 is the crop screen. currImageUrl still names the thumbnail that was
        // current when cropping started, so the cropped path is stored under it, and setBitmap
        // then shows the cropped picture without the crop frame.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK && data != null) {
            String resultUrl = data.getStringExtra("imagePath");
            resultPlist.put(currImageUrl, resultUrl);
            setBitmap(currImageUrl);
        }
        // Label text results are handled for any result code as long as data came back; empty text
        // adds nothing.
        if (StaticConstant.ACTION_EDIT_LABEL == requestCode && data != null) {
            labelSelector.hide();
            String text = data.getStringExtra(StaticConstant.PARAM_EDIT_TEXT);
            if (!TextUtils.isEmpty(text)) {
                // The request code decides the TagItem type: a plain tag here, a place under
                // ACTION_EDIT_LABEL_POI below.
                TagItem tagItem = new TagItem(StaticConstant.POST_TYPE_TAG, text);
                addLabel(tagItem);
            }
        } else if (StaticConstant.ACTION_EDIT_LABEL_POI == requestCode && data != null) {
            labelSelector.hide();
            String text = data.getStringExtra(StaticConstant.PARAM_EDIT_TEXT);
            if (!TextUtils.isEmpty(text)) {
                TagItem tagItem = new TagItem(StaticConstant.POST_TYPE_POI, text);
                addLabel(tagItem);
            }
        }
    }

    @Override
    public void OnCenterItemClick(BaseDialog dialog, View view) {
        switch (view.getId()) {
            case R.id.tv_dialog_changecard_cancel:
                dialog.dismiss();
                break;
            case R.id.tv_dialog_changecard_sure:
                // The confirmed label leaves both the overlay and the list for the current
                // thumbnail, so later swaps and clipResult no longer include it.
                EffectUtil.removeLabelEditable(mImageView, drawArea, baseDialog.labelView);
                switch (tag) {
                    case 0:
                        labels0.remove(baseDialog.labelView);
                        break;
                    case 1:
                        labels1.remove(baseDialog.labelView);
                        break;
                    case 2:
                        labels2.remove(baseDialog.labelView);
                        break;
                    case 3:
                        labels3.remove(baseDialog.labelView);
                        break;
                    case 4:
                        labels4.remove(baseDialog.labelView);
                        break;
                    case 5:
                        labels5.remove(baseDialog.labelView);
                        break;
                    case 6:
                        labels6.remove(baseDialog.labelView);
                        break;
                    case 7:
                        labels7.remove(baseDialog.labelView);
                        break;
                    case 8:
                        labels8.remove(baseDialog.labelView);
                        break;
                }
                dialog.dismiss();
                break;
        }
    }
}
