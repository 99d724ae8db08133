/*
 * Runs the change-password screen for the logged-in member. The layout appears through a
 * reveal-background animation, and onStateChange slides the action bar and form into view once
 * that animation ends. Both password fields strip a trailing space as it is typed. Tapping save
 * checks the inputs locally, then posts the old password, the new password and the member ID. On
 * success the stored user info is cleared, a logged-out event goes out on the EventBus, the login
 * screen opens, and this screen finishes one second later.
 */
package com.pelnevex.kdzj4android.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.http.KHttpUtils;
import com.pelnevex.kdzj4android.http.KRequestCallBack;
import com.pelnevex.kdzj4android.http.KRequestParams;
import com.pelnevex.kdzj4android.http.model.MainResult;
import com.pelnevex.kdzj4android.util.ToastUtil;
import com.pelnevex.kdzj4android.util.UMengStatisticsUtil;
import com.pelnevex.kdzj4android.util.Utils;
import com.pelnevex.kdzj4android.view.RevealBackgroundView;

import org.simple.eventbus.EventBus;

public class EditPwdAct extends BaseAct {

    /**
     * Hidden until the reveal animation reports STATE_FINISHED; onStateChange then slides it down
     * into place.
     */
    private View actionBar;
    /**
     * Holds both password fields; it fades in and rises from half a screen below once the reveal
     * ends.
     */
    private View formView;
    private ImageButton backBtn;
    private TextView titleText;
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private Button saveBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_editpwd);
        setupRevealBackground(savedInstanceState);

        initStatusView();
        initView();
    }

    private void initView() {
        actionBar = findViewById(R.id.layout_actionbar_base);
        formView = findViewById(R.id.formView);
        backBtn = (ImageButton) findViewById(R.id.action_bar_left_imgbtn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleText = (TextView) findViewById(R.id.action_bar_title);
        titleText.setText("修改密码");
        oldPwdEdit = (EditText) findViewById(R.id.old_pwd_edit);
        // Turning off long-click and text selection means the field offers no long-press selection
        // handles or text menu.
        oldPwdEdit.setLongClickable(false);
        oldPwdEdit.setTextIsSelectable(false);
        oldPwdEdit.addTextChangedListener(new TextWatcher() {
            int selectionEnd = 0;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int len = editable.toString().length();

                // With the cursor at the end, typing "abc " gives len 4 and delete(3, 4), which
                // leaves "abc". Editing the Editable here calls this watcher again, so a run of
                // trailing spaces is removed one per call.
                if (editable.toString().endsWith(" ")) {
                    selectionEnd = oldPwdEdit.getSelectionEnd();
                    editable.delete(len - 1, selectionEnd);
                }
            }
        });
        newPwdEdit = (EditText) findViewById(R.id.new_pwd_edit);
        newPwdEdit.setLongClickable(false);
        newPwdEdit.setTextIsSelectable(false);
        newPwdEdit.addTextChangedListener(new TextWatcher() {
            int selectionEnd = 0;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int len = editable.toString().length();

                // Same trailing-space removal as the old-password field, with this field's own
                // cursor position.
                if (editable.toString().endsWith(" ")) {
                    selectionEnd = newPwdEdit.getSelectionEnd();
                    editable.delete(len - 1, selectionEnd);
                }
            }
        });
        saveBtn = (Button) findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                requestModifyPwdTask();
            }
        });

        // Registers this activity with the default EventBus; the same bus later carries the
        // "login" event from the success path.
        EventBus.getDefault().register(this);
    }

    /**
     * The checks run in a fixed order and only the first failure is shown as a toast. No request
     * is sent unless the old password is non-empty and at least 6 characters, the new one is too,
     * and the two differ.
     */
    private void requestModifyPwdTask() {

        if ("".equals(oldPwdEdit.getText().toString())) {
            ToastUtil.showLongMessage("请输入原始密码");
        } else if (oldPwdEdit.getText().toString().length() < 6) {
            ToastUtil.showLongMessage("原始密码长度需不小于6位");
        } else if ("".equals(newPwdEdit.getText().toString())) {
            ToastUtil.showLongMessage("请输入新密码");
        } else if (newPwdEdit.getText().toString().length() < 6) {
            ToastUtil.showLongMessage("新密码长度需不小于6位");
        } else if (oldPwdEdit.getText().toString().equals(newPwdEdit.getText().toString())) {
            ToastUtil.showLongMessage("新密码不能与旧密码一致");
        } else {
            KRequestParams params = new KRequestParams();
            params.addParameter("password", oldPwdEdit.getText().toString());
            params.addParameter("newpassword", newPwdEdit.getText().toString());
            // The member ID comes from the app's current login session, so this screen assumes
            // loginMember is set.
            params.addParameter("memberId", app.loginMember.getID());

            KHttpUtils.sendPost(config.UPDATE_PASSWORD_URL, params, new KRequestCallBack<MainResult>() {
                @Override
                public void onStart() {
                    super.onStart();
                    // The progress dialog opened here is dismissed in both onSuccess and
                    // onFailure.
                    showDialog();
                }

                @Override
                public void onSuccess(MainResult result) {
                    dismissDialog();
                    // A transport success can still carry a server-side rejection; in that case
                    // only the server's message is shown.
                    if (result.isSuccess()) {
                        ToastUtil.showLongMessage("修改成功");

                        // Clears the saved user info before announcing the change, so any "login"
                        // subscriber already sees the cleared state.
                        config.cleanUserInfo(EditPwdAct.this);

                        // Posts false under the "login" tag, telling subscribers the member is now
                        // logged out.
                        EventBus.getDefault().post(false, "login");

                        startActivity(new Intent(EditPwdAct.this, LoginAct.class));
                        overridePendingTransition(R.anim.in_uptodown, android.R.anim.fade_out);

                        // LoginAct is started first, and this screen closes one second later
                        // through the overridden finish().
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1000);
                    } else {
                        ToastUtil.showLongMessage(result.getMsg());
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    dismissDialog();
                    // Transport failures show the error text passed to the callback.
                    ToastUtil.showLongMessage(errorMsg);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        UMengStatisticsUtil.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UMengStatisticsUtil.onPause(this);
    }

    /**
     * Every close path, including the back button and the delayed close after success, gets the
     * same slide-out transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.window_left_in, R.anim.window_right_out);
    }

    @Override
    public void onStateChange(int state) {
        super.onStateChange(state);
        if (RevealBackgroundView.STATE_FINISHED == state) {
            actionBar.setTranslationY(-actionBar.getHeight());
            actionBar.setVisibility(View.VISIBLE);
            // Starts the form half a screen below its final spot. For example, on a
            // 1920-pixel-tall screen it begins 960 pixels lower.
            formView.setTranslationY(Utils.getScreenHeight(this) / 2);
            formView.setAlpha(0.0f);
            formView.setVisibility(View.VISIBLE);
            saveBtn.setAlpha(0.0f);
            saveBtn.setVisibility(View.VISIBLE);

            DecelerateInterpolator interpolator = new DecelerateInterpolator();
            actionBar.animate().translationY(0).setDuration(500).setInterpolator(interpolator);
            formView.animate().translationY(0).alpha(1.0f).setDuration(500).setStartDelay(200).setInterpolator(interpolator);
            // The action bar slides in over 0–500 ms and the form moves and fades over 200–700 ms.
            // The save button fades in last, over 700–1400 ms.
            saveBtn.animate().alpha(1.0f).setDuration(700).setStartDelay(700).setInterpolator(interpolator).start();
        } else {
            // Any state other than finished keeps the views invisible, so they never show before
            // the reveal completes.
            actionBar.setVisibility(View.INVISIBLE);
            formView.setVisibility(View.INVISIBLE);
            saveBtn.setVisibility(View.INVISIBLE);
        }
    }
}
