/*
 * Robolectric tests of the account flows: login, register, forgotten password, password change and
 * logout. Each test resets the local API server, seeds members, and builds each screen with start
 * from the intent Robolectric recorded rather than a real launch. Results are passed back by hand
 * through receiveResult. Local input checks toast at once; checks that need the server are awaited
 * with waitToast or waitFor. The tests then assert the server's records, the saved preferences,
 * App's in-memory member and token, and what the My tab shows.
 */
package com.pelnevex.kdzj4android.act;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.pelnevex.kdzj4android.App;
import com.pelnevex.kdzj4android.AppTestRunner;
import com.pelnevex.kdzj4android.KdzjConfig;
import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.Screens;
import com.pelnevex.kdzj4android.TestKit;
import com.pelnevex.kdzj4android.model.KMember;
import com.pelnevex.kdzj4android.model.ListItem;
import com.pelnevex.kdzj4android.server.LocalApiServer;
import com.pelnevex.kdzj4android.util.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 账户：登录、注册、找回密码、修改密码、退出 */
@RunWith(AppTestRunner.class)
public class AccountTest {
    /**
     * An 11-digit number; the tests drop its last digit ("1380000000") to reach the phone-length
     * error.
     */
    private static final String TEL = "13800000001";

    /**
     * Both are singletons, so the login state a test reads here is the same state the screens
     * write.
     */
    private final App app = App.getInstance();
    private final KdzjConfig config = KdzjConfig.getInstance();

    @Test
    public void logsInFromMyTab() {
        LocalApiServer server = TestKit.server();
        server.addMember(TEL, "secret1");
        MainTabActivity main = myTab();
        // null taps row 0, the list header that leads to login.
        tapRow(main, null);
        LoginAct login = start(LoginAct.class, shadowOf(main).getNextStartedActivity());
        type(login, R.id.tel_edit, TEL);
        type(login, R.id.pwd_edit, "secret1");
        click(login, R.id.login_btn);
        // LoginAct finishing marks the end of the login; waitFor keeps the main looper running
        // while the server answers.
        TestKit.waitFor(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(server.member(TEL).Token, prefs("token"));
        // A login saves the token and sets the push alias to the phone number.
        assertEquals(TEL, prefs("PUSH_ALIAS"));
        String header = Screens.texts(main.findViewById(R.id.my_listview));
        assertTrue(header, header.contains("用户0001") && header.contains(TEL) && !header.contains("登录 / 注册"));
        // Clearing the in-memory member and token shows that readUserInfo alone restores them from
        // what was saved, token included.
        app.loginMember = null;
        app.token = null;
        KMember saved = config.readUserInfo(app);   // 下次启动时 App 读回
        assertEquals(server.member(TEL).ID, saved.getID());
        assertEquals(server.member(TEL).Token, app.token);
    }

    @Test
    public void loginLinkReturnsToTheCallingPage() {
        LocalApiServer server = TestKit.server();
        server.addMember(TEL, "secret1");
        Intent page = new Intent(app, OtherWebAct.class).putExtra("URL", config.M_BASE_URL + "/topic/play");
        OtherWebAct web = start(OtherWebAct.class, page);
        TestKit.settle(1100);
        WebView view = (WebView) web.findViewById(R.id.webView);
        // true means the web client takes the login link itself instead of loading it, starting
        // LoginAct for a result with request code 10010.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, config.M_MY_LOGIN_URL));
        ShadowActivity.IntentForResult forResult = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(10010, forResult.requestCode);
        LoginAct login = start(LoginAct.class, forResult.intent);
        type(login, R.id.tel_edit, TEL);
        type(login, R.id.pwd_edit, "secret1");
        click(login, R.id.login_btn);
        TestKit.waitFor(login::isFinishing);
        // Robolectric does not carry the result between separately built activities, so LoginAct's
        // result code is handed to the web screen here.
        shadowOf(web).receiveResult(forResult.intent, shadowOf(login).getResultCode(), null);

        String loaded = shadowOf(view).getLastLoadedUrl();
        assertTrue(loaded, loaded.contains("uid=" + server.member(TEL).ID));
        String cookie = CookieManager.getInstance().getCookie(loaded);
        // After login, the page reloads with the member's uid, and its cookie holds only an
        // ASP.NET session id of 32 hex digits.
        assertTrue(cookie, cookie.matches("ASP.NET_SessionId=[0-9a-f]{32}"));
    }

    @Test
    public void loginChecksAndRefusal() {
        TestKit.server().addMember(TEL, "secret1");
        LoginAct login = start(LoginAct.class, null);
        // Local checks come in this order: empty fields, then a 10-digit phone, then a 5-character
        // password. Each toasts at once, and only a well-formed pair reaches the server.
        click(login, R.id.login_btn);
        assertEquals("手机号和密码不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.tel_edit, "1380000000");
        type(login, R.id.pwd_edit, "secret1");
        click(login, R.id.login_btn);
        assertEquals("手机号长度错误", ShadowToast.getTextOfLatestToast());
        type(login, R.id.tel_edit, TEL);
        type(login, R.id.pwd_edit, "secre");
        click(login, R.id.login_btn);
        assertEquals("密码长度需不小于6位", ShadowToast.getTextOfLatestToast());
        type(login, R.id.pwd_edit, "secret2");
        click(login, R.id.login_btn);
        // The wrong password is refused by the server; no member is kept and the screen stays
        // open.
        waitToast("登陆失败:手机号或密码错误");
        assertNull(app.loginMember);
        assertFalse(login.isFinishing());
    }

    @Test
    public void registersFromLogin() {
        LocalApiServer server = TestKit.server();
        LoginAct login = start(LoginAct.class, null);
        click(login, R.id.reg_btn);
        // The register button starts RegistAct for a result, so the login screen learns when
        // registration is done.
        ShadowActivity.IntentForResult forResult = shadowOf(login).getNextStartedActivityForResult();
        RegistAct reg = start(RegistAct.class, forResult.intent);
        type(reg, R.id.tel_edit, TEL);
        click(reg, R.id.getcode_btn);
        waitToast("验证码已发送");
        Button codeBtn = (Button) reg.findViewById(R.id.getcode_btn);
        // Once the code is sent, the button is disabled and counts down, showing (60) first.
        TestKit.waitFor(() -> "(60)".equals(codeBtn.getText().toString()));
        assertFalse(codeBtn.isEnabled());
        // lastCode reads the code the server issued for this number.
        type(reg, R.id.code_edit, server.lastCode(TEL));
        type(reg, R.id.pwd_edit, "secret1");
        click(reg, R.id.reg_btn);
        TestKit.waitFor(reg::isFinishing);
        // Handing the register result to the login screen makes it finish too, as the last
        // assertion checks.
        shadowOf(login).receiveResult(forResult.intent, shadowOf(reg).getResultCode(), null);

        assertEquals("secret1", server.member(TEL).password);
        assertEquals(server.member(TEL).ID, app.loginMember.getID());
        assertEquals(server.member(TEL).Token, prefs("token"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerChecksAndRefusals() {
        LocalApiServer server = TestKit.server();
        server.addMember("13800000002", "secret1");
        RegistAct reg = start(RegistAct.class, null);
        // Getting a code with an empty phone is stopped locally, while an already registered
        // number is refused by the server.
        click(reg, R.id.getcode_btn);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.tel_edit, "13800000002");
        click(reg, R.id.getcode_btn);
        waitToast("该手机号已注册");
        type(reg, R.id.tel_edit, "1380000000");
        // The register button checks phone length, then a missing password, a short password and a
        // missing code, each with an immediate toast.
        click(reg, R.id.reg_btn);
        assertEquals("手机号长度错误", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.tel_edit, TEL);
        click(reg, R.id.reg_btn);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.pwd_edit, "secre");
        click(reg, R.id.reg_btn);
        assertEquals("密码长度需不小于6位", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.pwd_edit, "secret1");
        click(reg, R.id.reg_btn);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // "12345" is not the code the server issued, so the server refuses the registration and
        // creates no member.
        type(reg, R.id.code_edit, "12345");
        click(reg, R.id.reg_btn);
        waitToast("注册失败验证码错误");
        assertNull(server.member(TEL));
        assertNull(app.loginMember);
    }

    @Test
    public void resetsForgottenPassword() {
        LocalApiServer server = TestKit.server();
        server.addMember(TEL, "secret1");
        LoginAct login = start(LoginAct.class, null);
        click(login, R.id.action_bar_right_imgbtn);
        ForgetPwdAct forget = start(ForgetPwdAct.class, shadowOf(login).getNextStartedActivity());
        type(forget, R.id.tel_edit, TEL);
        click(forget, R.id.getcode_btn);
        waitToast("验证码已发送");
        type(forget, R.id.code_edit, server.lastCode(TEL));
        // A well-formed code lets Next start GetBackPwdAct for a result;
        // forgottenPasswordChecksAndRefusals builds the same screen by hand with TEL and CODE
        // extras.
        click(forget, R.id.next_btn);
        ShadowActivity.IntentForResult forResult = shadowOf(forget).getNextStartedActivityForResult();
        GetBackPwdAct reset = start(GetBackPwdAct.class, forResult.intent);
        type(reset, R.id.new_pwd_edit, "secret2");
        type(reset, R.id.sure_pwd_edit, "secret2");
        click(reset, R.id.save_btn);
        TestKit.waitFor(reset::isFinishing);
        assertEquals("找回密码成功，请登录", ShadowToast.getTextOfLatestToast());
        // Passing the reset screen's result back makes the forgotten-password screen finish.
        shadowOf(forget).receiveResult(forResult.intent, shadowOf(reset).getResultCode(), null);
        assertTrue(forget.isFinishing());

        type(login, R.id.tel_edit, TEL);
        type(login, R.id.pwd_edit, "secret1");
        click(login, R.id.login_btn);
        // The old password is now refused and the new one accepted, which proves the server's
        // record changed.
        waitToast("登陆失败:手机号或密码错误");
        type(login, R.id.pwd_edit, "secret2");
        click(login, R.id.login_btn);
        TestKit.waitFor(login::isFinishing);
        assertEquals(TEL, app.loginMember.getMobileNumber());
    }

    @Test
    public void forgottenPasswordChecksAndRefusals() {
        LocalApiServer server = TestKit.server();
        server.addMember(TEL, "secret1");
        ForgetPwdAct forget = start(ForgetPwdAct.class, null);
        click(forget, R.id.getcode_btn);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.tel_edit, "13800000002");
        click(forget, R.id.getcode_btn);
        // An unregistered number is refused by the server when a code is asked for.
        waitToast("该手机号未注册");
        type(forget, R.id.tel_edit, TEL);
        type(forget, R.id.code_edit, "123");
        click(forget, R.id.next_btn);
        // A three-digit code keeps Next from starting any screen.
        assertNull(shadowOf(forget).getNextStartedActivity());

        // "0000" is not a code the server issued, so once the local checks pass the save is
        // refused and the old password stays.
        Intent wrongCode = new Intent(app, GetBackPwdAct.class).putExtra("TEL", TEL).putExtra("CODE", "0000");
        GetBackPwdAct reset = start(GetBackPwdAct.class, wrongCode);
        click(reset, R.id.save_btn);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.new_pwd_edit, "secret2");
        type(reset, R.id.sure_pwd_edit, "secret3");
        click(reset, R.id.save_btn);
        assertEquals("输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.sure_pwd_edit, "secret2");
        click(reset, R.id.save_btn);
        waitToast("验证码错误");
        assertEquals("secret1", server.member(TEL).password);
    }

    @Test
    public void changesPasswordFromMyTab() {
        LocalApiServer server = TestKit.server();
        // The member is saved as logged in before the tab is built, so the My list offers the
        // password row.
        TestKit.loggedIn(TEL, "secret1");
        MainTabActivity main = myTab();
        tapRow(main, "修改密码");
        EditPwdAct edit = start(EditPwdAct.class, shadowOf(main).getNextStartedActivity());
        type(edit, R.id.old_pwd_edit, "secret1");
        type(edit, R.id.new_pwd_edit, "secret2");
        click(edit, R.id.save_btn);
        // A successful change also logs out: the member and the saved info are cleared, LoginAct
        // is started, the header goes back to the login prompt, and the screen finishes within
        // about 1100 ms.
        waitToast("修改成功");

        assertEquals("secret2", server.member(TEL).password);
        assertNull(app.loginMember);
        assertNull(config.readUserInfo(app));
        assertEquals(LoginAct.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Screens.texts(main.findViewById(R.id.my_listview)).contains("登录 / 注册"));
        TestKit.settle(1100);
        assertTrue(edit.isFinishing());
    }

    @Test
    public void changePasswordChecksAndRefusal() {
        LocalApiServer server = TestKit.server();
        TestKit.loggedIn(TEL, "secret1");
        EditPwdAct edit = start(EditPwdAct.class, null);
        // Each row holds old password, new password and expected toast. The toasts come without
        // waiting, so all five are local checks, met in this order.
        String[][] cases = {{"", "", "请输入原始密码"}, {"secre", "", "原始密码长度需不小于6位"},
                {"secret1", "", "请输入新密码"}, {"secret1", "secre", "新密码长度需不小于6位"},
                {"secret1", "secret1", "新密码不能与旧密码一致"}};
        for (String[] c : cases) {
            // Both fields are retyped on every pass, so no earlier row's input is carried over.
            type(edit, R.id.old_pwd_edit, c[0]);
            type(edit, R.id.new_pwd_edit, c[1]);
            click(edit, R.id.save_btn);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // A well-formed but wrong old password is refused only by the server; the stored password
        // and the login stay as they were.
        type(edit, R.id.old_pwd_edit, "secret9");
        type(edit, R.id.new_pwd_edit, "secret2");
        click(edit, R.id.save_btn);
        waitToast("原始密码错误");
        assertEquals("secret1", server.member(TEL).password);
        assertNotNull(app.loginMember);
    }

    @Test
    public void logsOutFromSettings() {
        LocalApiServer server = TestKit.server();
        String id = TestKit.loggedIn(TEL, "secret1").getID();
        // The push alias is set by hand, as a login would set it, so that clearing it can be seen.
        SharedPreferenceUtils.saveStringValue(app, "PUSH_ALIAS", TEL);
        MainTabActivity main = myTab();
        // The search starts inside fl_content, so the action-bar button found is the one in the My
        // tab's content.
        main.findViewById(R.id.fl_content).findViewById(R.id.action_bar_right_imgbtn).performClick();
        SettingsAct settings = start(SettingsAct.class, shadowOf(main).getNextStartedActivity());
        settings.writeWebSeesion(id, null);   // as a login does
        // The session exists on the server and the cookie is saved before logout, so both can be
        // seen to go.
        TestKit.waitFor(() -> server.hasSession(id) && !prefs("cookie").isEmpty());
        click(settings, R.id.logout_btn);
        // Logout first asks for confirmation in a SweetAlert dialog; clicking its confirm button
        // carries it out.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(dialog.getWindow().getDecorView()).contains("确定要退出吗？"));
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        TestKit.settle(300);

        assertNull(app.loginMember);
        assertNull(app.token);
        // The push alias is cleared to an empty string, not removed, and the cookie preference is
        // likewise empty.
        assertEquals("", prefs("PUSH_ALIAS"));
        assertNull(config.readUserInfo(app));   // 下次启动时也读不回
        assertNull(app.token);
        assertEquals("", prefs("cookie"));   // nothing left for synCookies to write into a page
        // Ending the site's session happens in the background, so it is awaited.
        TestKit.waitFor(() -> !server.hasSession(id));   // and the site's session is ended
        assertTrue(Screens.texts(main.findViewById(R.id.my_listview)).contains("登录 / 注册"));
        // After logout the settings screen starts MainTabActivity.
        assertEquals(MainTabActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    private MainTabActivity myTab() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.tabitem_five).performClick();
        // 300 ms of settling lets the My fragment and its list appear.
        TestKit.settle(300);
        return main;
    }

    /** 点“我的”列表的一行；null 为头部（登录 / 会员信息） */
    private static void tapRow(MainTabActivity main, String title) {
        ListView list = (ListView) main.findViewById(R.id.my_listview);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // With a title, the first row whose item is a ListItem with that exact title is
            // tapped; a missing row fails the test.
            if (title == null ? i == 0 : item instanceof ListItem && title.equals(((ListItem) item).getTitle())) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        fail("no row " + title);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // A null intent becomes a plain explicit intent for the class; setup runs the activity up
        // to resumed, and 100 ms of settling follows.
        T act = Robolectric.buildActivity(type, intent == null ? new Intent(app, type) : intent).setup().get();
        TestKit.settle(100);
        return act;
    }

    private static void type(Activity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    private static void click(Activity act, int id) {
        act.findViewById(id).performClick();
    }

    private static void waitToast(String text) {
        // For toasts that come after a server reply: the latest toast must equal the text exactly,
        // within waitFor's 10 s limit.
        TestKit.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private String prefs(String key) {
        // Keys that were cleared read back as an empty string in these tests, and the assertions
        // compare against that.
        return SharedPreferenceUtils.getStringValue(app, key);
    }
}
