/*
 * Opens member info through row 0 of the My tab, switches it to editing with the right action-bar
 * button, fills the form and saves, judging each save by its toast. The passing test checks the
 * values on the LocalApiServer member, in the locally stored user info and on screen. The refusal
 * test checks that nothing reached the server.
 */
package com.pelnevex.kdzj4android.member;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnevex.kdzj4android.App;
import com.pelnevex.kdzj4android.AppTestRunner;
import com.pelnevex.kdzj4android.KdzjConfig;
import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.Screens;
import com.pelnevex.kdzj4android.TestKit;
import com.pelnevex.kdzj4android.act.MainTabActivity;
import com.pelnevex.kdzj4android.act.UserInfoAct;
import com.pelnevex.kdzj4android.model.KMember;
import com.pelnevex.kdzj4android.server.LocalApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Member info: shown from the My tab header, edited and saved. */
@RunWith(AppTestRunner.class)
public class UserInfoTest {

    private UserInfoAct act;

    /**
     * The right action-bar button is clicked after the 800 ms load so the fields are editable;
     * after a successful save, the same button is expected to read 编辑 again.
     */
    private void openFromMyTab() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.tabitem_five).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((ListView) main.findViewById(R.id.my_listview)).performItemClick(0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        act = Robolectric.buildActivity(UserInfoAct.class, intent).setup().get();
        TestKit.settle(800);
        act.findViewById(R.id.action_bar_right_imgbtn).performClick();
    }

    private void type(int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    /**
     * Waits until the latest toast is the expected one, so a save that shows another message never
     * satisfies it.
     */
    private void save(String toast) {
        act.findViewById(R.id.save_btn).performClick();
        TestKit.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void editsEveryFieldAndSaves() {
        LocalApiServer server = TestKit.server();
        TestKit.loggedIn("13800000011", "secret11");
        openFromMyTab();
        String shown = Screens.texts(act.findViewById(R.id.formView));
        assertTrue(shown, shown.contains("13800000011") && shown.contains("用户0011"));

        type(R.id.nickname_edit, "小周");
        type(R.id.name_edit, "周一");
        type(R.id.email_edit, "zhou@mail.example.info");
        // Age is typed as "031" and must come back as 31 both on the server and locally.
        type(R.id.age_edit, "031");
        type(R.id.personalitysignature_edit, "说走就走");
        act.findViewById(R.id.sex_textview).performClick();
        // Sex item 1 must be stored as 0 on the server and as 女 locally.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        act.findViewById(R.id.area_textview).performClick();
        Dialog cities = ShadowDialog.getLatestDialog();
        shadowOf((ListView) cities.findViewById(R.id.dialog_choose_cities_prov)).performItemClick(2);
        // Idling after the province click lets the city list fill before its first city is picked;
        // province 2 and city 0 must give area 320100 and the text 江苏省 - 南京市.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((ListView) cities.findViewById(R.id.dialog_choose_cities_city)).performItemClick(0);
        save("保存成功");

        LocalApiServer.Member remote = server.member("13800000011");
        assertEquals("小周|周一|zhou@mail.example.info|0|31|320100|说走就走", remote.NickName + "|" + remote.RealName + "|"
                + remote.Email + "|" + remote.Sex + "|" + remote.Age + "|" + remote.AreaID + "|" + remote.PersonalitySignature);
        KMember local = KdzjConfig.getInstance().readUserInfo(App.getInstance());
        assertEquals("小周|女|31|320100", local.getNickName() + "|" + local.getSex() + "|" + local.getAge() + "|" + local.getAreaID());
        assertEquals("江苏省 - 南京市", ((TextView) act.findViewById(R.id.area_textview)).getText().toString());
        assertEquals("编辑", ((TextView) act.findViewById(R.id.action_bar_right_imgbtn)).getText().toString());
    }

    @Test
    public void refusesWhatTheFormChecks() {
        LocalApiServer server = TestKit.server();
        TestKit.loggedIn("13800000012", "secret12");
        openFromMyTab();
        type(R.id.name_edit, "周二");
        // Each save fixes the previous error and adds a new one; the last save still has age 151,
        // so the nickname check must come before the age check for that toast to appear.
        type(R.id.email_edit, "zhou@mail");
        save("邮箱格式错误");
        type(R.id.email_edit, "zhou@mail.cn");
        type(R.id.age_edit, "151");
        save("年龄信息不符");
        type(R.id.nickname_edit, "");
        save("昵称不能为空");
        // None of the saves went through: the server keeps the original nickname and has no email.
        assertEquals("用户0012", server.member("13800000012").NickName);
        assertNull(server.member("13800000012").Email);
    }
}
