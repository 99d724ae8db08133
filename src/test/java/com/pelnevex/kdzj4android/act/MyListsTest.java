/*
 * Tests the My favourites list, the star on the plan-detail page, writing and listing reviews, and
 * coupons, each against `LocalApiServer`. Data is put in place in one of two ways. `api` calls the
 * server's HTTP endpoints with the current token. `bigSeed` writes an enlarged seed file and
 * points `kdzj.server.seed` at it before starting the server. `open` builds each screen the way
 * the app enters it, and `drag` sends touch swipes that pull to refresh, load the next page or
 * switch a pager page. The lists tested here show ten rows per page, and the eleventh row comes
 * only after paging.
 */
package com.pelnevex.kdzj4android.act;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelnevex.kdzj4android.App;
import com.pelnevex.kdzj4android.AppTestRunner;
import com.pelnevex.kdzj4android.KdzjConfig;
import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.Screens;
import com.pelnevex.kdzj4android.TestKit;
import com.pelnevex.kdzj4android.model.KMember;
import com.pelnevex.kdzj4android.server.LocalApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 我的收藏、线路页收藏按钮、我的点评与写点评、优惠券：从各自的入口打开，对本地服务器操作 */
@RunWith(AppTestRunner.class)
public class MyListsTest {

    /**
     * The seed property is cleared before `TestKit.server()`, so the next server starts from the
     * default seed and a big seed does not leak into later tests.
     */
    @After
    public void defaultSeed() {
        System.clearProperty("kdzj.server.seed");
        TestKit.server();
    }

    @Test
    public void favouritesPageOpenAndDelete() throws Exception {
        LocalApiServer server = bigSeed();
        KMember member = TestKit.loggedIn("13800000001", "secret1");
        for (int i = 1; i <= 11; i++) {
            api("/member/addfavor/" + (3200 + i));
        }
        CollectionAct act = open(CollectionAct.class, new Intent());
        ListView list = (ListView) act.findViewById(R.id.mListView);
        TestKit.waitFor(() -> list.getCount() == 10);
        assertTrue(Screens.texts(act.getWindow().getDecorView()).startsWith("我的收藏 | 带上孩子去果园 | 线路11 | ￥ | 298 | ￥388 | 月销量:12"));

        list.setSelection(9);
        TestKit.settle(100);
        drag(act.findViewById(R.id.swipeRefreshLayout), 600, 100);
        TestKit.waitFor(() -> list.getCount() == 11);
        assertTrue(Screens.texts(list).contains("线路1 |"));

        list.setSelection(0);
        TestKit.settle(100);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent line = shadowOf(act).getNextStartedActivity();
        assertEquals(PlanDetailWebAct.class.getName(), line.getComponent().getClassName());
        assertEquals(KdzjConfig.getInstance().M_PLAN_DETAIL_URL + "3211", line.getStringExtra("URL"));

        // Long-pressing a row and choosing the first dialog item deletes it; the server keeps
        // insertion order, so its last favourite is now 3210.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestKit.waitFor(() -> list.getCount() == 10);
        assertEquals(10, server.favorites(member.getID()).size());
        assertEquals("3210", server.favorites(member.getID()).get(9).LineDescriptionId);

        // Swiping down from the top reloads the first page: the new favourite 3212 comes first,
        // and the count drops back to ten.
        api("/member/addfavor/3212");
        drag(act.findViewById(R.id.swipeRefreshLayout), 100, 600);
        TestKit.waitFor(() -> Screens.texts(list).startsWith("竹海山居，周末说走就走 | 线路12 |"));
        assertEquals(10, list.getCount());
    }

    @Test
    public void lineStarAddsAndRemovesFavourite() throws Exception {
        LocalApiServer server = TestKit.server();
        KMember member = TestKit.loggedIn("13800000002", "secret2");
        CollectionAct list = open(CollectionAct.class, new Intent());
        // Waits until loading ends; with no favourites, the empty layout shows.
        TestKit.waitFor(() -> !list.isRefreshing());
        assertEquals(View.VISIBLE, list.findViewById(R.id.load_empty_layout).getVisibility());

        Intent page = new Intent().putExtra("URL", KdzjConfig.getInstance().M_PLAN_DETAIL_URL + "3102");
        PlanDetailWebAct act = open(PlanDetailWebAct.class, page);
        ImageView star = (ImageView) act.findViewById(R.id.action_bar_favorite_img);
        // The star is disabled until the page is ready and again while a request runs, so each
        // check waits for it to be enabled.
        TestKit.waitFor(star::isEnabled);
        assertEquals(R.drawable.icon_star_favorite_n, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        TestKit.waitFor(() -> server.favorites(member.getID()).size() == 1 && star.isEnabled());
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.icon_coll_star_orange, shadowOf(star.getDrawable()).getCreatedFromResId());

        // A new screen for the same line reads the favourite state again, so its star shows the
        // favourite icon before it is tapped.
        PlanDetailWebAct again = open(PlanDetailWebAct.class, page);
        ImageView star2 = (ImageView) again.findViewById(R.id.action_bar_favorite_img);
        TestKit.waitFor(() -> shadowOf(star2.getDrawable()).getCreatedFromResId() == R.drawable.icon_star_favorite_s);
        star2.performClick();
        TestKit.waitFor(() -> server.favorites(member.getID()).isEmpty() && star2.isEnabled());
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.icon_star_favorite_n, shadowOf(star2.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void loggedOutStarAsksToLogIn() {
        TestKit.server();
        PlanDetailWebAct act = open(PlanDetailWebAct.class, new Intent().putExtra("URL", KdzjConfig.getInstance().M_PLAN_DETAIL_URL + "3101"));
        act.findViewById(R.id.action_bar_favorite_img).performClick();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您尚未登录，是否前往登录？", dialog.getTitleText());
        // Confirming the dialog starts `LoginAct` for a result with code 0x110.
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        ShadowActivity.IntentForResult login = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(LoginAct.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(0x110, login.requestCode);
    }

    @Test
    public void reviewWrittenFromAnOrder() {
        LocalApiServer server = TestKit.server();
        KMember member = TestKit.loggedIn("13800000004", "secret4");
        // An order created with these arguments shows the review button on its row.
        String orderId = server.addOrder(member.getID(), "3102", 6, 2, 396);
        OrderAct orders = open(OrderAct.class, new Intent());
        ListView list = (ListView) orders.findViewById(R.id.fg_order_listview);
        TestKit.waitFor(() -> list.getCount() == 1);
        TextView button = (TextView) list.getChildAt(0).findViewById(R.id.pay_button);
        assertEquals("出游点评", button.getText().toString());
        button.performClick();
        ShadowActivity.IntentForResult next = shadowOf(orders).getNextStartedActivityForResult();
        assertEquals(orderId, next.intent.getStringExtra("orderID"));

        // The review screen is built from the exact intent the order list started it with.
        AddCommentAct act = Robolectric.buildActivity(AddCommentAct.class, next.intent).setup().get();
        ((RatingBar) act.findViewById(R.id.ratingBar1)).setRating(5);
        ((RatingBar) act.findViewById(R.id.ratingBar2)).setRating(4);
        ((RatingBar) act.findViewById(R.id.ratingBar3)).setRating(3);
        ((EditText) act.findViewById(R.id.comment_edit)).setText("湖光山色，值得再去");
        act.findViewById(R.id.save_btn).performClick();
        TestKit.waitFor(act::isFinishing);
        assertEquals("点评成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        LocalApiServer.Comment comment = server.comments(member.getID()).get(0);
        assertEquals("湖光山色，值得再去", comment.Content);
        assertEquals(5, comment.starService);
        assertEquals(4, comment.starPlan);
        assertEquals(3, comment.starInte);
        TestKit.waitFor(() -> "已点评".equals(((TextView) list.getChildAt(0).findViewById(R.id.pay_button)).getText().toString()));
    }

    @Test
    public void reviewMistakesAreRefused() {
        LocalApiServer server = TestKit.server();
        KMember member = TestKit.loggedIn("13800000005", "secret5");
        // Without an `orderID` extra the screen shows an error toast and finishes.
        AddCommentAct noOrder = open(AddCommentAct.class, new Intent());
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        assertTrue(noOrder.isFinishing());

        String unpaid = server.addOrder(member.getID(), "3101", 2, 1, 499);
        AddCommentAct act = open(AddCommentAct.class, new Intent().putExtra("orderID", unpaid));
        // Empty content is refused with a toast before any request.
        act.findViewById(R.id.save_btn).performClick();
        assertEquals("点评内容不能为空哦！", ShadowToast.getTextOfLatestToast());
        ((EditText) act.findViewById(R.id.comment_edit)).setText("还没出游");
        // The server refuses a review for this order; nothing is stored and the screen stays open.
        act.findViewById(R.id.save_btn).performClick();
        TestKit.waitFor(() -> "该订单暂不能点评".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.comments(member.getID()).isEmpty());
        assertTrue(!act.isFinishing());
    }

    @Test
    public void myReviewsPagedWithPictures() throws Exception {
        LocalApiServer server = TestKit.server();
        KMember member = TestKit.loggedIn("13800000006", "secret6");
        for (int i = 1; i <= 11; i++) {
            // Each of the eleven orders gets one review, created through the API with the order's
            // id.
            api("/member/comments/create?content=review" + i + "&id=" + server.addOrder(member.getID(), "3101", 6, 1, 499));
        }
        // The eleventh review, which heads the list, gets six pictures, yet its row shows at most
        // five thumbnails.
        server.comments(member.getID()).get(10).Images = "/u/1.jpg,/u/2.jpg,/u/3.jpg,/u/4.jpg,/u/5.jpg,/u/6.jpg";
        CommentsAct act = open(CommentsAct.class, new Intent());
        ListView list = (ListView) act.findViewById(R.id.mListView);
        TestKit.waitFor(() -> list.getCount() == 10);
        View row = list.getChildAt(0);
        assertTrue(Screens.texts(row).startsWith("莫干山民宿两日自驾游 | 购买套餐:双人标准套餐 | review11 | 出游时间:20"));
        int shown = 0;
        for (int id : new int[]{R.id.item_imgview1, R.id.item_imgview2, R.id.item_imgview3, R.id.item_imgview4, R.id.item_imgview5}) {
            shown += row.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(5, shown);
        // The third thumbnail opens the large view at "3/5", which is pager index 2, so the viewer
        // counts only the five shown pictures.
        row.findViewById(R.id.item_imgview3).performClick();
        ShowLargerImageAct large = Robolectric.buildActivity(ShowLargerImageAct.class, shadowOf(act).getNextStartedActivity()).setup().get();
        assertEquals("3/5", ((TextView) large.findViewById(R.id.action_bar_title)).getText().toString());
        assertEquals(2, ((ViewPager) large.findViewById(R.id.larger_viewpager)).getCurrentItem());

        // Tapping the review's body opens its line's detail page.
        row.findViewById(R.id.item_comment_layout).performClick();
        assertEquals(KdzjConfig.getInstance().M_PLAN_DETAIL_URL + "3101", shadowOf(act).getNextStartedActivity().getStringExtra("URL"));
        list.setSelection(9);
        TestKit.settle(100);
        drag(act.findViewById(R.id.swipeRefreshLayout), 600, 100);
        TestKit.waitFor(() -> list.getCount() == 11);
    }

    @Test
    public void couponTabsByStatus() throws Exception {
        LocalApiServer server = bigSeed();
        KMember member = TestKit.loggedIn("13800000007", "secret7");
        List<LocalApiServer.Coupon> coupons = server.coupons(member.getID());
        // One coupon gets status 2 and another an end date in the past; the first tab then lists
        // two coupons, and so does the second.
        coupons.get(0).Status = 2;
        coupons.get(1).EffectiveEndTime = "2015-01-01T00:00:00.000";
        CouponAct act = open(CouponAct.class, new Intent());
        // Relies on the pager's fragments being listed in tab order: unused first, used second.
        List<Fragment> pages = act.getSupportFragmentManager().getFragments();
        ListView unused = (ListView) pages.get(0).getView().findViewById(R.id.fg_order_listview);
        TestKit.waitFor(() -> unused.getCount() == 2);
        assertTrue(Screens.texts(unused.getChildAt(0)).startsWith("50元 | 新会员专享券 | 全场通用 | 有效期至 20"));

        // A horizontal swipe from x 300 to 20 moves the pager to the second page.
        drag(act.findViewById(R.id.coupon_viewpager), 300, 300, 20, 300);
        ListView used = (ListView) pages.get(1).getView().findViewById(R.id.fg_order_listview);
        TestKit.waitFor(() -> used.getCount() == 2);
        Button usedTab = (Button) act.findViewById(R.id.aluse_btn);
        // The selected tab's text is orange; after switching back it is white.
        assertEquals(act.getResources().getColor(R.color.holo_orange_dark), usedTab.getCurrentTextColor());
        assertEquals(View.VISIBLE, used.getChildAt(0).findViewById(R.id.hasbeen_used_imgview).getVisibility());
        assertEquals(View.GONE, unused.getChildAt(0).findViewById(R.id.hasbeen_used_imgview).getVisibility());

        // Tapping a coupon opens a dialog with its description.
        used.performItemClick(used.getChildAt(1), 1, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("优惠券说明 | 新会员注册赠送，指定周边自驾线路满100元可用。 | 确定 | ", Screens.texts(dialog.getWindow().getDecorView()));

        act.findViewById(R.id.unuse_btn).performClick();
        assertEquals(0, ((ViewPager) act.findViewById(R.id.coupon_viewpager)).getCurrentItem());
        assertEquals(act.getResources().getColor(R.color.white), usedTab.getCurrentTextColor());
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Sets the class with the application context and adds the reveal extra that every screen
        // here is opened with.
        intent.setClass(RuntimeEnvironment.getApplication(), type).putExtra(BaseAct.ARG_REVEAL_START_LOCATION, new int[]{10, 10});
        // Window focus is given after setup, after the lifecycle has run.
        return Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
    }

    private static void drag(View view, float fromY, float toY) {
        // A vertical drag at x = 100.
        drag(view, 100, fromY, 100, toY);
    }

    /** 手指从 (x1,y1) 拖到 (x2,y2) */
    private static void drag(View view, float x1, float y1, float x2, float y2) {
        // Down at the start point, ten moves in equal steps 10 ms apart, then up at 120 ms; for
        // example, 600 to 100 moves y by 50 per step. A 300 ms settle then lets the list or pager
        // react.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x2, y2, 0));
        TestKit.settle(300);
    }

    /** 种子加到 12 条线路、4 张新会员券 */
    private static LocalApiServer bigSeed() throws Exception {
        // The copies come from the first three original lines in turn (index i % 3: 1, 2, 0, ...).
        // New lines are appended at the end, so indexes 0 to 2 never change. The copies get ids
        // 3201 to 3212 and titles 线路1 to 线路12.
        JsonObject seed = new Gson().fromJson(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8), JsonObject.class);
        JsonArray lines = seed.getAsJsonArray("lines");
        for (int i = 1; i <= 12; i++) {
            JsonObject line = lines.get(i % 3).getAsJsonObject().deepCopy();
            line.addProperty("LineDescriptionId", String.valueOf(3200 + i));
            line.addProperty("LineTitle", "线路" + i);
            lines.add(line);
        }
        // Appends a deep copy of the coupon array to itself, doubling it.
        seed.getAsJsonArray("coupons").addAll(seed.getAsJsonArray("coupons").deepCopy());
        File file = File.createTempFile("seed", ".json");
        // The temp file is removed when the JVM exits; the property tells the server started next
        // to read it.
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("kdzj.server.seed", file.getPath());
        return TestKit.server();
    }

    /** 会员经接口（如网站上）做的操作 */
    private static void api(String pathAndQuery) throws Exception {
        // The token is appended with '&' when the path already has a query and with '?' otherwise;
        // for example, /member/addfavor/3201 becomes ...?token=..., while
        // comments/create?content=... gets &token=....
        String url = System.getProperty("kdzj.base_request_url") + pathAndQuery + (pathAndQuery.contains("?") ? "&" : "?") + "token=" + App.getInstance().token;
        try (InputStream in = new URL(url).openStream()) {
            // The whole response is read so the request completes; its body is ignored.
            in.readAllBytes();
        }
    }
}
