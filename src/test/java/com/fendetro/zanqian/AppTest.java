package com.fendetro.zanqian;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendetro.zanqian.api.RetrofitWrapper;
import com.fendetro.zanqian.api.SdkHttpResult;
import com.fendetro.zanqian.api.apimodel.ApiModel;
import com.fendetro.zanqian.constants.StaticConstant;
import com.fendetro.zanqian.model.SquareModel;
import com.fendetro.zanqian.model.UserModel;
import com.fendetro.zanqian.utils.CacheUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Retrofit;
import stubserver.StubServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stand-in server runs in-process on a free port and the app is pointed
 * at it (before ApiModel's first call); each test starts logged out, with no endpoint broken.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;
    private static int phones;

    @Before
    public void setUpApp() throws Exception {
        if (server == null) {
            server = new StubServer(0);
            server.start();
            System.setProperty("zanqian.api.url", server.baseUrl());
        }
        server.broken.clear();
        // The host calls Application.onTerminate after each test, which drops the activity list.
        ReflectionHelpers.setStaticField(ZQApplication.class, "listActivity", new ArrayList<Activity>());
        // Each test's application gets its own in-app broadcasts: the pay screens of earlier tests stay registered otherwise.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        StaticConstant.token = "";
        StaticConstant.staticSquareModel = null;
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Waits until the app's requests are answered and their callbacks have run. */
    protected static void answered() throws Exception {
        Retrofit retrofit = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(RetrofitWrapper.class, "instance"), "retrofit");
        Dispatcher dispatcher = ((OkHttpClient) retrofit.callFactory()).dispatcher();
        waitFor(() -> dispatcher.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view while the endpoint answers HTTP 500, waits for that answer, then lets the endpoint work again. */
    protected static void clickWhileBroken(View view, String path) throws Exception {
        server.broken.put(path, 500);
        assertTrue(view.performClick());
        answered();
        server.broken.remove(path);
    }

    /** Follow, then unfollow, each answered with HTTP 500, leave the button as it was; a working follow goes between. */
    protected static void followAndUnfollowWhileBroken(Callable<View> follow) throws Exception {
        clickWhileBroken(follow.call(), "follow/add");
        assertFalse(follow.call().isSelected());
        assertTrue(follow.call().performClick());
        waitFor(() -> follow.call().isSelected());
        clickWhileBroken(follow.call(), "follow/cancel");
        assertTrue(follow.call().isSelected());
    }

    /** Opens the screen while its list's endpoint answers HTTP 500: the no-network view shows, and its button loads the list once the endpoint works. */
    protected static void listRetriesAfterAnHttpError(Class<? extends Activity> screen, String path, int listId, String shown) throws Exception {
        server.broken.put(path, 500);
        RecyclerView list = start(screen, new Intent()).findViewById(listId);
        View page = (View) list.getParent();
        waitFor(() -> shows(page, "网络不给力"));
        server.broken.remove(path);
        assertTrue(page.findViewById(R.id.t_empty_button).performClick());
        waitFor(() -> shows(list, shown));
    }

    protected static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity that the given one started last, opened as the host would open it. */
    protected static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    protected static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The visible TextView under the view that shows exactly this text, or null. */
    protected static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static boolean shows(View view, String text) {
        return find(view, text) != null;
    }

    /** A pull down on a PullToRefreshView, as a finger makes it. */
    protected static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 50; y <= 1000; y += 50) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 1000, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The host runs the spinner's animation but never calls View.onAnimationEnd, where the spinner tells of the refresh.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(view, "mCircleView"), "onAnimationEnd");
    }

    /** A view of a list's row. */
    protected static View row(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** A wish as the server gives it to the user of this token. */
    protected static SquareModel wish(int id, String token) throws Exception {
        return call(ApiModel.getInstance().getWishById(params("wish_id", "" + id, "token", token)));
    }

    protected static String newPhone() {
        return String.format("1380000%04d", ++phones);
    }

    @SuppressWarnings("unchecked")
    protected static <T> T call(Call call) throws Exception {
        SdkHttpResult<T> result = (SdkHttpResult<T>) call.execute().body();
        if (result.getCode() != 0) {
            throw new AssertionError(result.getMsg());
        }
        return result.getData();
    }

    protected static SortedMap<String, String> params(String... keysAndValues) {
        SortedMap<String, String> map = new TreeMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** A user signed up by phone on the server (password 123456), not logged in on the device. */
    protected static UserModel register(String tel) throws Exception {
        call(ApiModel.getInstance().getCode(params("tel", tel)));
        return call(ApiModel.getInstance().doRegiste(params("user_from", "0", "tel", tel,
                "code", server.lastCode(tel), "pwd", "123456", "registrationId", "test")));
    }

    /** A new user, logged in on the device as the app logs in: token set and user cached. */
    protected static UserModel login() throws Exception {
        UserModel user = register(newPhone());
        CacheUtil.saveObject(RuntimeEnvironment.getApplication(), "appUser", user);
        StaticConstant.token = user.getToken();
        return user;
    }

    /** A wish of the logged-in user, saved on the server; its id. */
    protected static int createWish(String name, String budget) throws Exception {
        Object id = call(ApiModel.getInstance().createWish(params("token", StaticConstant.token, "name", name,
                "desc", "desc of " + name, "budget", budget, "deposit_cycle", "1", "per_money", "10.0",
                "state", "0", "exact_date", "1")));
        return Integer.parseInt(String.valueOf(id));
    }
}
