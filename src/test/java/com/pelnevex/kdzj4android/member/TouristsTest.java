/*
 * Reaches the travellers list through row 7 of the My tab, then runs the edit form as its own
 * activity built from the intent the list started. The form's result code and intent are handed
 * back to the list by hand. The list, form and request fields carry that state, so openList,
 * openForm, fill and submit must run in that order. The tests check the list text and the
 * LocalApiServer's stored travellers after adding, editing, deleting and refused input.
 */
package com.pelnevex.kdzj4android.member;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.pelnevex.kdzj4android.AppTestRunner;
import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.Screens;
import com.pelnevex.kdzj4android.TestKit;
import com.pelnevex.kdzj4android.act.EditTouristsAct;
import com.pelnevex.kdzj4android.act.MainTabActivity;
import com.pelnevex.kdzj4android.act.TouristsAct;
import com.pelnevex.kdzj4android.model.KMember;
import com.pelnevex.kdzj4android.server.LocalApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Travellers: the list, adding, editing and deleting one. */
@RunWith(AppTestRunner.class)
public class TouristsTest {

    private TouristsAct list;
    private EditTouristsAct form;
    /**
     * The intent the list started for the form, kept so submit can return the result against the
     * same request.
     */
    private Intent request;

    private void openList() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.tabitem_five).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((ListView) main.findViewById(R.id.my_listview)).performItemClick(7);
        // The list is built from the started intent and given window focus; the 800 ms settle then
        // lets its first load arrive.
        list = Robolectric.buildActivity(TouristsAct.class, shadowOf(main).getNextStartedActivity())
                .setup().windowFocusChanged(true).get();
        TestKit.settle(800);
    }

    private String shown() {
        return Screens.texts(list.findViewById(R.id.mListView));
    }

    /** Opens the form the way the list does it (the add row, or a row's edit icon). */
    private void openForm(int row) {
        ListView rows = list.findViewById(R.id.mListView);
        // A negative row means add; otherwise child row + 1 is used because the list's first child
        // is not a traveller row, so row 0 is child 1.
        if (row < 0) {
            list.findViewById(R.id.add_tourists_view).performClick();
        } else {
            rows.getChildAt(row + 1).findViewById(R.id.edit_imageview).performClick();
        }
        request = shadowOf(list).getNextStartedActivityForResult().intent;
        form = Robolectric.buildActivity(EditTouristsAct.class, request).setup().get();
        TestKit.settle(300);
    }

    /**
     * Card types are 1-based here and the spinner 0-based: type 4 selects position 3, listed as
     * 护照, and type 6 is listed as 其他. Idling lets the selection callback run.
     */
    private void fill(String name, String tel, int cardType, String card) {
        ((EditText) form.findViewById(R.id.name_edit)).setText(name);
        ((EditText) form.findViewById(R.id.tel_edit)).setText(tel);
        ((Spinner) form.findViewById(R.id.card_type_spinner)).setSelection(cardType - 1);
        ((EditText) form.findViewById(R.id.card_num_edit)).setText(card);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks (0: already clicked), waits for the form to close and hands its result to the list. */
    private void submit(int button) {
        if (button != 0) {
            form.findViewById(button).performClick();
        }
        TestKit.waitFor(form::isFinishing);
        // receiveResult matches the stored request, so the list gets the form's own result code
        // and data as if the form had returned normally.
        shadowOf(list).receiveResult(request, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addTwoEditOneDeleteOne() {
        LocalApiServer server = TestKit.server();
        KMember member = TestKit.loggedIn("13800000021", "secret21");
        openList();
        openForm(-1);
        fill("张三", "13900000001", 1, "110101199003071234");
        submit(R.id.edit_btn);
        openForm(-1);
        fill("李四", "13900000002", 4, "E12345678");
        submit(R.id.edit_btn);
        // The newest traveller is listed first, each with its card type label and number.
        assertTrue(shown(), shown().matches(".*李四.*护照:E12345678.*张三.*身份证:110101199003071234.*"));

        // Index 0 on the server is the first one added, 张三; the list shows it second, hence
        // openForm(1) below.
        server.tourists(member.getID()).get(0).Name = "张三 ";   // stored with a trailing space
        openList(); // loaded again from the server
        assertTrue(shown(), shown().matches(".*李四.*13900000002.*张三.*13900000001.*"));
        openForm(1);
        // The form must show the name without the trailing space stored on the server.
        assertEquals("张三", ((EditText) form.findViewById(R.id.name_edit)).getText().toString());
        fill("张三丰", "13900000003", 6, "X-1");
        submit(R.id.action_bar_right_imgbtn);
        assertTrue(shown(), shown().contains("张三丰 | 13900000003 | 其他:X-1"));
        assertEquals("张三丰", server.tourists(member.getID()).get(0).Name);

        // Row 0 is 李四; in the edit form, edit_btn asks for confirmation and the dialog's confirm
        // button deletes, so submit(0) only waits for the form to close.
        openForm(0);
        form.findViewById(R.id.edit_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        submit(0);
        assertFalse(shown(), shown().contains("李四"));
        assertEquals(1, server.tourists(member.getID()).size());
    }

    @Test
    public void formRefusesWhatItChecks() {
        LocalApiServer server = TestKit.server();
        KMember member = TestKit.loggedIn("13800000022", "secret22");
        openList();
        openForm(-1);
        // Each case gives name, phone, card number and the expected toast; the last card number
        // differs from the accepted one only where that one has 03, here 13.
        String[][] cases = {{"", "13900000001", "110101199003071234", "请填写姓名"},
                {"王五", "", "110101199003071234", "请填写手机号"},
                {"王五", "1390000", "110101199003071234", "手机号长度错误"},
                {"王五", "13900000001", "", "请填写证件号"},
                {"王五", "13900000001", "110101199013071234", "身份证号码格式错误"}};
        for (String[] c : cases) {
            fill(c[0], c[1], 1, c[2]);
            form.findViewById(R.id.edit_btn).performClick();
            TestKit.settle(200);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            // A refused form must stay open, and after all five cases the server must hold no
            // traveller.
            assertFalse(form.isFinishing());
        }
        assertTrue(server.tourists(member.getID()).isEmpty());
    }
}
