/*
 * Drives the wish-creation flow end to end under Robolectric. A media-store provider and a helper
 * that writes one-colour PNGs supply the pictures, and the helpers chain the screens a user passes
 * through: the create tab, the chooser, the crop screen, its tag editor, and back again. After
 * each screen that starts another, the result is handed back with back and the main looper clock
 * is advanced, so the waiting screen has run before the next assertion.
 * LibraryImageUtils.clipImagList is static and carries the chosen cover between screens. The tests
 * check the first page's validation, cropping and tagging, the deposit plan and red packet on the
 * second page, and what finishing does on success and on refusal.
 */
package com.fendetro.zanqian;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.fendetro.zanqian.activities.LogAndSignActivity;
import com.fendetro.zanqian.activities.ReplyActivity;
import com.fendetro.zanqian.activities.SaveMoneyActivity;
import com.fendetro.zanqian.api.apimodel.ApiModel;
import com.fendetro.zanqian.constants.StaticConstant;
import com.fendetro.zanqian.cropimg.LibraryImageUtils;
import com.fendetro.zanqian.cropimg.PictureClipActivity;
import com.fendetro.zanqian.model.RedPackage;
import com.fendetro.zanqian.model.SquareModel;
import com.fendetro.zanqian.views.VerticalViewPager;
import com.fendetro.zanqian.views.tagviews.LabelSelector;
import com.fendetro.zanqian.views.tagviews.LabelView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreateWishTest extends AppTest {
    /**
     * Two distinct colours, so a decoded pixel shows which source picture a cropped file came
     * from.
     */
    private static final int SEA = 0xff1e88e5;
    private static final int BOAT = 0xffff9800;

    /** Stands in for the device's media store: the pictures registered with it, newest first. */
    public static class Media extends ContentProvider {
        /**
         * Paths are kept in registration order, and query reverses them, so the picture registered
         * last sits at grid position 0.
         */
        private final List<String> pictures = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row carries a single value, so the projection must name exactly one column or
            // MatrixCursor rejects the row.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Walking from the end gives newest first: with sea registered before boat, row 0 is
            // boat and row 1 is sea.
            for (int i = pictures.size() - 1; i >= 0; i--) {
                cursor.addRow(new Object[]{pictures.get(i)});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only the DATA path is kept; any other values passed in are dropped.
            pictures.add(values.getAsString(MediaStore.Images.Media.DATA));
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUpPictures() {
        // Registering under MediaStore.AUTHORITY routes the app's media queries and picture's
        // inserts to a fresh Media instance for each test, so pictures from one test never show in
        // another.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // The cover list is static and outlives a test; without clearing it, a cover chosen in one
        // test would already count in the next.
        LibraryImageUtils.clipImagList.clear();
    }

    /** A one-colour PNG saved in the device's camera folder and registered with the media store. */
    private static String picture(String name, int width, int height, int color) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
        // The folder may not exist yet in a fresh test filesystem; the result of mkdirs is ignored
        // because an existing folder also returns false.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless and ignores the quality value, so every pixel decodes back to exactly
        // the colour given.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        // The insert reaches Media, which makes the path visible to the chooser's query; the
        // returned path is the form the screens pass around in select_result and the clip list.
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getPath();
    }

    private static void idleFor(long millis) {
        // Moves the paused main looper's clock forward and runs each task that falls due in that
        // span, so delayed posts such as the success dialog's timer fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Hands the result of a finished screen back to the one that started it. */
    private static void back(Activity to, Activity from) {
        // Delivers from's result code and intent to to as the answer to from's starting intent, so
        // from must have been started by to.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        // A short idle lets work that the result handler posts to the looper run before the caller
        // asserts.
        idleFor(10);
    }

    /** A finger put down and lifted at x,y; then the double-tap time passes. */
    private static void tap(View view, int x, int y) {
        // Both events share one down time, so they form a single gesture; x and y go straight to
        // dispatchTouchEvent and so are in the view's own coordinates.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // 400 ms is longer than the platform's default 300 ms double-tap timeout, so two taps in a
        // row are never read as one double tap.
        idleFor(400);
    }

    /** The create tab of a new logged-in user, storage allowed. */
    private static MainActivity createTab() throws Exception {
        // login comes from AppTest; the create tab only opens for a logged-in user, as the first
        // test shows.
        login();
        // Granting storage before the tab opens lets a cover tap go straight to the chooser
        // instead of asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        click(main, R.id.main_biu);
        idleFor(10);
        return main;
    }

    /** Taps the cover, ticks the chooser's pictures at these grid positions and confirms: the crop screen. */
    private static Activity choose(MainActivity main, int... positions) throws Exception {
        click(main, R.id.cw_pic_line);
        Activity chooser = next(main);
        GridView grid = chooser.findViewById(R.id.mis_grid);
        // Positions are clicked in the order given, and that order is the choosing order; grid
        // positions count the newest picture first.
        for (int position : positions) {
            // The position is passed as the item id too, since the grid's listener receives both.
            grid.performItemClick(grid.getChildAt(position), position, position);
        }
        click(chooser, R.id.mis_commit);
        // Confirming starts the crop screen from the chooser, so it is taken from the chooser
        // rather than from main.
        return next(chooser);
    }

    /** Taps the picture at x,y and adds a tag through the selector's text (0) or place (1) button. */
    private static void tag(Activity crop, int x, int y, int button, String text) throws Exception {
        // Tapping the overlay places a LabelSelector in the crop area at x,y.
        tap(crop.findViewById(R.id.myOverlay), x, y);
        ((ViewGroup) views(crop.findViewById(R.id.rl_crop), LabelSelector.class).get(0)).getChildAt(button).performClick();
        Activity edit = next(crop);
        type(edit, R.id.edit_text_input, text);
        click(edit, R.id.edit_text_sure);
        // Handing the typed text back is what makes the crop screen add the label.
        back(crop, edit);
    }

    /** "Next" on the crop screen: the chosen pictures reach the create tab. */
    private static void done(Activity crop) throws Exception {
        click(crop, R.id.clip_next);
        // Waiting for isFinishing confirms the crop screen accepted the pictures; the 300 ms idle
        // then lets the create tab load its cover before callers assert.
        waitFor(crop::isFinishing);
        idleFor(300);
    }

    private static void clickForToast(Activity activity, int id, String text) throws Exception {
        // Clearing earlier toasts stops a toast from a previous step from satisfying the wait.
        ShadowToast.reset();
        click(activity, id);
        waitForToast(text);
    }

    /** The second page of a new user's wish with two pictures, this budget and the name 看海. */
    private static MainActivity secondPage(String budget) throws Exception {
        picture("sea.png", 640, 480, SEA);
        picture("boat.png", 120, 90, BOAT);
        MainActivity main = createTab();
        // Grid order is newest first, so positions 0 and 1 choose boat and then sea.
        done(choose(main, 0, 1));
        type(main, R.id.cw_name, "看海");
        type(main, R.id.cw_money, budget);
        // Passing the first page's checks moves the pager to its second page.
        click(main, R.id.cw_next);
        idleFor(10);
        return main;
    }

    /** Opens the day picker, turns its wheel to this index and confirms; the wheel's last index. */
    private static int pickDay(MainActivity main, int index) {
        click(main, R.id.cw_savetimename);
        // The picker is the dialog shown last, so ShadowDialog.getLatestDialog returns it.
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker wheel = picker.findViewById(R.id.options_picker_wheel);
        // Setting the value directly skips scrolling; in these tests the wheel runs 0..6 for
        // weekly deposits and 0..30 for monthly ones.
        wheel.setValue(index);
        picker.findViewById(R.id.options_picker_submit).performClick();
        return wheel.getMaxValue();
    }

    /**
     * Only direct children are checked, and hidden ones are skipped, so a label that is hidden
     * rather than removed does not count.
     */
    private static <T extends View> List<T> views(ViewGroup parent, Class<T> type) {
        List<T> list = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (type.isInstance(child) && child.getVisibility() == View.VISIBLE) {
                list.add(type.cast(child));
            }
        }
        return list;
    }

    private static List<String> tagNames(ViewGroup parent) {
        List<String> names = new ArrayList<>();
        for (LabelView label : views(parent, LabelView.class)) {
            // Labels with an empty name are skipped, so the list holds only tags the user gave
            // text.
            if (!label.getTagInfo().getName().isEmpty()) {
                names.add(label.getTagInfo().getName());
            }
        }
        return names;
    }

    @Test
    public void createTabOpensForALoggedInUserAndLoginComesFirst() throws Exception {
        // With nobody logged in, tapping the create tab starts the login screen and the create
        // page is never inflated, so its title view is absent.
        MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        click(main, R.id.main_biu);
        assertEquals(LogAndSignActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(main.findViewById(R.id.cw_title));

        login();
        // After login the same tab selects itself and shows the create page.
        click(main, R.id.main_biu);
        idleFor(10);
        assertTrue(main.findViewById(R.id.main_biu).isSelected());
        assertTrue(shows(main.findViewById(R.id.main_content), "许个心愿"));

        // Extra type 101 opens the create page directly, with the bottom bar hidden.
        MainActivity fromSquare = start(MainActivity.class, new Intent().putExtra("type", 101));
        idleFor(10);
        assertEquals(View.GONE, fromSquare.findViewById(R.id.bot_navigation).getVisibility());
        assertTrue(shows(fromSquare.findViewById(R.id.main_content), "许个心愿"));
    }

    @Test
    public void firstPageTakesTheDescriptionAndChecksNameBudgetAndCoverInOrder() throws Exception {
        MainActivity main = createTab();
        click(main, R.id.cw_say);
        ReplyActivity reply = (ReplyActivity) next(main);
        assertEquals("心愿描述", text(reply, R.id.reply_title));
        // An empty description is refused with a toast and the reply screen stays open.
        clickForToast(reply, R.id.reply_sure, "请说点什么");
        type(reply, R.id.reply_edit, "攒钱去看海");
        click(reply, R.id.reply_sure);
        back(main, reply);
        assertEquals("攒钱去看海", text(main, R.id.cw_say));
        click(main, R.id.cw_say);
        ReplyActivity cancelled = (ReplyActivity) next(main);
        // Reopening the reply screen prefills its editor with the current description.
        assertEquals("攒钱去看海", text(cancelled, R.id.reply_edit));
        // Cancelling keeps the description that was there before.
        click(cancelled, R.id.reply_cancle);
        back(main, cancelled);
        assertEquals("攒钱去看海", text(main, R.id.cw_say));

        // The checks run in a fixed order, name, budget present, budget above zero, cover; each
        // toast appears only once every field before it passes.
        clickForToast(main, R.id.cw_next, "请填写心愿名称");
        type(main, R.id.cw_name, "看海");
        clickForToast(main, R.id.cw_next, "请填写心愿预算");
        // "0.00" counts as zero, so the above-zero check fires rather than the empty-budget one.
        type(main, R.id.cw_money, "0.00");
        clickForToast(main, R.id.cw_next, "心愿预算需要大于0哦");
        type(main, R.id.cw_money, "1000");
        clickForToast(main, R.id.cw_next, "请上传心愿封面");
        // None of these failures moves the pager off its first page.
        assertEquals(0, ((VerticalViewPager) main.findViewById(R.id.cw_verVp)).getCurrentItem());
    }

    @Test
    public void coverPicturesAreChosenCroppedAndTagged() throws Exception {
        // Sea is registered first, so the grid shows boat at position 0 and sea at position 1.
        String big = picture("sea.png", 640, 480, SEA);
        String small = picture("boat.png", 120, 90, BOAT);
        login();
        MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        click(main, R.id.main_biu);
        idleFor(10);
        click(main, R.id.cw_pic_line);
        // Without the permission, the cover tap asks for storage and nothing else.
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        // Takes whatever intent that tap started off the queue, so it cannot be mistaken for the
        // chooser later.
        shadowOf(main).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        // Positions 1 and 0 choose sea and then boat, and the crop screen receives them in that
        // choosing order.
        Activity crop = choose(main, 1, 0);
        assertEquals(Arrays.asList(big, small), crop.getIntent().getStringArrayListExtra("select_result"));
        // One thumbnail is built for each chosen picture.
        assertEquals(2, ((ViewGroup) crop.findViewById(R.id.smallpic_line)).getChildCount());
        click(crop, R.id.pic_clip);
        PictureClipActivity clip = (PictureClipActivity) next(crop);
        // The clip screen opens on the picture being shown, which is the first one chosen.
        assertEquals(big, clip.getIntent().getStringExtra("picture"));
        click(clip, R.id.clip_finish);
        waitFor(clip::isFinishing);
        back(crop, clip);
        // Handing back the clip result hides the clip border.
        assertEquals(View.GONE, crop.findViewById(R.id.clip_border).getVisibility());

        ViewGroup area = crop.findViewById(R.id.rl_crop);
        // The first tag goes through the text button and the second through the place button.
        tag(crop, 100, 80, 0, "生日快乐");
        tag(crop, 200, 150, 1, "三亚");
        assertEquals(Arrays.asList("生日快乐", "三亚"), tagNames(area));
        LabelView place = views(area, LabelView.class).get(1);
        // Tapping 5 px inside an existing label opens a delete dialog rather than a new selector.
        tap(crop.findViewById(R.id.myOverlay), place.getLeft() + 5, place.getTop() + 5);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_changecard_sure).performClick();
        // Confirming removes only the place tag and closes the dialog.
        assertEquals(Arrays.asList("生日快乐"), tagNames(area));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        done(crop);
        // Both pictures reach the create tab.
        assertEquals("2", text(main, R.id.cw_pic_count));
        Bitmap first = BitmapFactory.decodeFile(LibraryImageUtils.clipImagList.get(0));
        // The clipped sea picture is saved as a new file sized to the 320x250 crop area.
        assertEquals(SEA, first.getPixel(5, 5));
        assertEquals(320, first.getWidth());
        assertEquals(250, first.getHeight());
        // The boat was never clipped, so its original path passes through unchanged.
        assertEquals(small, LibraryImageUtils.clipImagList.get(1));
        ImageView coverPic = main.findViewById(R.id.cw_pic);
        // The cover image loads asynchronously, so the test waits for its drawable.
        waitFor(() -> coverPic.getDrawable() != null);
        ViewGroup cover = main.findViewById(R.id.cw_pic_line);
        LabelView label = views(cover, LabelView.class).get(0);
        assertTrue(shows(label, "生日快乐"));
        // 100,80 on the 320x250 crop area is 87,57 on the 280x180 cover
        assertEquals(87, label.getLeft());
        assertEquals(57, label.getTop());

        // Choosing again replaces the cover, and only the new picture's tag shows on it.
        Activity again = choose(main, 1);
        tag(again, 50, 50, 0, "看海");
        done(again);
        assertEquals(Arrays.asList("看海"), tagNames(cover));
    }

    @Test
    public void secondPagePlansTheDepositsAndFindsARedPacketForTheBudget() throws Exception {
        MainActivity main = secondPage("1000");
        // Passing the first page moves the pager to item 1.
        assertEquals(1, ((VerticalViewPager) main.findViewById(R.id.cw_verVp)).getCurrentItem());
        assertEquals("每天转入", text(main, R.id.cw_savetimename));
        // The deposit amount is checked first.
        clickForToast(main, R.id.bot_finish, "请填写存入金额");
        type(main, R.id.cw_savemoneyname, "30");
        // 1000 / 30 = 33.3, rounded up to 34 deposits; the count stays 34 as the unit changes to
        // weeks and then months.
        assertEquals("(预计34日可达成)", text(main, R.id.bot_futime));
        main.findViewById(R.id.checkweek).performClick();
        assertEquals("(预计34周可达成)", text(main, R.id.bot_futime));
        // Weekly and monthly plans need a day before they can finish.
        clickForToast(main, R.id.bot_finish, "请选择存入时间");
        assertEquals(6, pickDay(main, 2));
        assertEquals("每周三", text(main, R.id.cw_savetimename));
        main.findViewById(R.id.checkmonth).performClick();
        assertEquals("(预计34月可达成)", text(main, R.id.bot_futime));
        clickForToast(main, R.id.bot_finish, "请选择存入时间");
        // Index 30 reads 每月31号, so the month day shown is the index plus one; the same offset
        // gives exact_date 16 for index 15 in the next test.
        assertEquals(30, pickDay(main, 30));
        assertEquals("每月31号", text(main, R.id.cw_savetimename));

        click(main, R.id.cw_redpakname);
        // The packet is fetched for the current budget of 1000.
        waitFor(() -> text(main, R.id.cw_redpakname).equals("20元随机红包"));
        type(main, R.id.cw_money, "50");
        // Changing the budget and passing the first page again resets the packet choice and
        // recomputes the plan.
        click(main, R.id.cw_next);
        assertEquals("选择红包", text(main, R.id.cw_redpakname));
        // 50 / 30 = 1.7, rounded up to 2 months.
        assertEquals("(预计2月可达成)", text(main, R.id.bot_futime));
        click(main, R.id.cw_redpakname);
        // For a budget of 50 the server offers no packet.
        waitFor(() -> text(main, R.id.cw_redpakname).equals("无可用红包"));
    }

    @Test
    public void finishUploadsThePicturesAndSavesTheWishWithItsRedPacket() throws Exception {
        MainActivity main = secondPage("1000");
        main.findViewById(R.id.checkmonth).performClick();
        pickDay(main, 15);
        type(main, R.id.cw_savemoneyname, "100");
        click(main, R.id.cw_redpakname);
        waitFor(() -> text(main, R.id.cw_redpakname).equals("20元随机红包"));
        // The name is changed after the packet is chosen; the wish is saved under this later name.
        type(main, R.id.cw_name, "去三亚看海");
        click(main, R.id.cw_next);
        click(main, R.id.bot_finish);
        waitForToast("创建成功");
        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(success.isShowing() && success.findViewById(R.id.success_tick) != null);
        // The success dialog closes itself after 2 s, and only then does the saving screen start.
        idleFor(2000);
        assertFalse(success.isShowing());
        Activity saving = next(main);
        assertTrue(saving instanceof SaveMoneyActivity);
        // The main screen also switches to the square tab.
        assertTrue(main.findViewById(R.id.main_square).isSelected());

        // The wish is read back from the server by the id passed to the saving screen.
        SquareModel wish = call(ApiModel.getInstance().getWishById(params("token", StaticConstant.token,
                "wish_id", saving.getIntent().getIntExtra("wishId", 0) + "")));
        assertEquals("去三亚看海", wish.getName());
        assertEquals(2, wish.getWish_img_info().size());
        // A monthly plan is stored as deposit cycle 3.
        assertEquals(3, wish.getDeposit_cycle());
        assertEquals(16, wish.getExact_date());
        // compareTo ignores scale, so 100 and 100.00 count as equal.
        assertEquals(0, new BigDecimal(100).compareTo(wish.getPer_money()));
        assertEquals(0, new BigDecimal(20).compareTo(wish.getRed_money()));
        // A pull-to-refresh on the square shows the new wish.
        pullDown(main.findViewById(R.id.square_refresh));
        waitFor(() -> shows(main.findViewById(R.id.rv_square), "去三亚看海"));
    }

    @Test
    public void chooserTakesAtMostNinePictures() throws Exception {
        // Ten pictures, one more than the chooser's limit.
        for (int i = 0; i < 10; i++) {
            picture("p" + i + ".png", 20, 20, BOAT);
        }
        MainActivity main = createTab();
        click(main, R.id.cw_pic_line);
        Activity chooser = next(main);
        // Commit stays disabled until a picture is ticked.
        assertFalse(chooser.findViewById(R.id.mis_commit).isEnabled());
        GridView grid = chooser.findViewById(R.id.mis_grid);
        for (int i = 0; i < 10; i++) {
            grid.performItemClick(grid.getChildAt(i), i, i);
        }
        // The tenth pick is refused with a toast, and the count stays at nine.
        waitForToast("最多只能选择9张图片");
        assertEquals("完成(9/9)", text(chooser, R.id.mis_commit));
    }

    @Test
    public void coverAndUploadKeepTheChoosingOrder() throws Exception {
        // Paths that differ in their last character only: no hash order of them is 1, 0, 2, 3.
        List<String> pictures = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            pictures.add(picture("wish" + i, 120, 90, BOAT));
        }
        MainActivity main = createTab();
        // Grid order is newest first, so positions 2, 3, 1, 0 are wish1, wish0, wish2, wish3, and
        // the cover list must follow that order.
        done(choose(main, 2, 3, 1, 0));
        assertEquals(Arrays.asList(pictures.get(1), pictures.get(0), pictures.get(2), pictures.get(3)),
                LibraryImageUtils.clipImagList);
    }

    @Test
    public void aPictureKeepsItsFiveTagsAfterSwitchingThumbnails() throws Exception {
        picture("one.png", 120, 90, BOAT);
        picture("two.png", 120, 90, BOAT);
        MainActivity main = createTab();
        Activity crop = choose(main, 0, 1);
        ViewGroup area = crop.findViewById(R.id.rl_crop);
        List<String> five = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            // The five taps land at x = 10, 70, 130, 190, 250 on the same row.
            tag(crop, 60 * i - 50, 40, 0, "标签" + i);
            five.add("标签" + i);
        }
        ShadowToast.reset();
        // A sixth tag is refused with a toast and the list stays at five.
        tag(crop, 200, 200, 0, "标签6");
        waitForToast("温馨提示,您只能添加5个标签！");
        assertEquals(five, tagNames(area));

        ViewGroup thumbnails = crop.findViewById(R.id.smallpic_line);
        // The second thumbnail shows its own tags, and it has none.
        thumbnails.getChildAt(1).performClick();
        assertEquals(0, tagNames(area).size());
        tap(crop.findViewById(R.id.myOverlay), 100, 100);
        ((ViewGroup) views(area, LabelSelector.class).get(0)).getChildAt(0).performClick();
        Activity edit = next(crop);
        // Cancelling the tag editor adds nothing.
        click(edit, R.id.edit_text_cancel);
        back(crop, edit);
        assertEquals(0, tagNames(area).size());
        // Returning to the first thumbnail brings back all five tags in their order.
        thumbnails.getChildAt(0).performClick();
        assertEquals(five, tagNames(area));
    }

    @Test
    public void finishStaysWhenTheServerRefusesTheWish() throws Exception {
        MainActivity main = secondPage("1000");
        type(main, R.id.cw_savemoneyname, "100");
        click(main, R.id.cw_redpakname);
        waitFor(() -> text(main, R.id.cw_redpakname).equals("20元随机红包"));
        // Spending the same red packet on another wish straight through the API leaves the screen
        // holding a packet the server will now refuse.
        RedPackage red = call(ApiModel.getInstance().getCanUseRed(params("token", StaticConstant.token, "budget", "1000")));
        call(ApiModel.getInstance().createWish(params("token", StaticConstant.token, "name", "别处用了红包",
                "budget", "1000", "deposit_cycle", "1", "per_money", "10", "state", "0",
                "user_red_id", red.getUser_red_id() + "")));
        ShadowToast.reset();
        click(main, R.id.bot_finish);
        Dialog loading = ShadowDialog.getLatestDialog();
        // Finishing shows a loading dialog; the wait ends when the refusal closes it.
        waitFor(() -> !loading.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // After the refusal there is no toast and no new screen, and the pager stays on its second
        // page.
        assertEquals(1, ((VerticalViewPager) main.findViewById(R.id.cw_verVp)).getCurrentItem());
    }

    @Test
    public void finishWithoutAnUploadedCoverSaysWhyAndFreesTheScreen() throws Exception {
        MainActivity main = secondPage("1000");
        type(main, R.id.cw_savemoneyname, "100");
        // server.refuse maps an API path to an error message, so the picture upload fails with
        // this text.
        server.refuse.put("common/uploadFiles", "上传失败");
        clickForToast(main, R.id.bot_finish, "上传失败");
        // The loading dialog is closed again after the failed upload.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, ((VerticalViewPager) main.findViewById(R.id.cw_verVp)).getCurrentItem());

        // 我也要许愿 opens another create screen; the cover chosen on the first one passes its first page.
        MainActivity fromSquare = start(MainActivity.class, new Intent().putExtra("type", 101));
        idleFor(10);
        type(fromSquare, R.id.cw_name, "看海");
        type(fromSquare, R.id.cw_money, "1000");
        click(fromSquare, R.id.cw_next);
        type(fromSquare, R.id.cw_savemoneyname, "100");
        // The first page passes, but finishing still asks for a cover because none was uploaded.
        clickForToast(fromSquare, R.id.bot_finish, "请上传心愿封面");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leavingRightAfterTheWishIsCreatedOpensNothing() throws Exception {
        MainActivity main = secondPage("1000");
        type(main, R.id.cw_savemoneyname, "100");
        click(main, R.id.bot_finish);
        waitForToast("创建成功");
        // The user leaves while the success dialog still shows (it closes after 2 s).
        Instrumentation host = ShadowInstrumentation.getInstrumentation();
        // The screen is destroyed before the 2 s success timer fires.
        host.callActivityOnPause(main);
        host.callActivityOnStop(main);
        host.callActivityOnDestroy(main);
        idleFor(2000);
        // The timer then runs on a destroyed screen and starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** With the host's native graphics a file that isn't a picture decodes to null, as on a device. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureThatCannotBeReadShowsNoneOnTheCropScreen() throws Exception {
        // The broken file is written beside sea.png in the same camera folder.
        File broken = new File(new File(picture("sea.png", 120, 90, SEA)).getParentFile(), "broken.png");
        FileOutputStream out = new FileOutputStream(broken);
        out.write("not a picture".getBytes());
        out.close();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, broken.getPath());
        // It is registered after sea, so the grid shows it at position 0 and sea at position 1;
        // positions 1 and 0 then put it second.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Activity crop = choose(createTab(), 1, 0);
        ((ViewGroup) crop.findViewById(R.id.smallpic_line)).getChildAt(1).performClick();
        ImageView shown = crop.findViewById(R.id.ivsss);
        // Drawing onto a 320x250 canvas must finish without throwing even though the decoded
        // bitmap is null.
        shown.draw(new Canvas(Bitmap.createBitmap(320, 250, Bitmap.Config.ARGB_8888)));
        assertNull(((BitmapDrawable) shown.getDrawable()).getBitmap());
    }
}
