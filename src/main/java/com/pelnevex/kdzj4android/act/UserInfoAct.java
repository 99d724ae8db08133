/*
 * Shows the logged-in member's profile in a form that starts read-only and can be edited and saved
 * to the server. The Edit button switches between view and edit mode, and cancelling reloads the
 * fields from app.loginMember through initData. Save checks the form, posts it to
 * UPDATE_USER_INFO_URL, and on success writes the values back into app.loginMember and persists
 * them through config. It then leaves edit mode and posts a "login" event. The form and action bar
 * stay hidden until the reveal background reports it has finished, and then they slide into view.
 */
package com.pelnevex.kdzj4android.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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
import com.pelnevex.kdzj4android.model.ChooseCities;
import com.pelnevex.kdzj4android.util.ChooseCitiesUtil;
import com.pelnevex.kdzj4android.util.ToastUtil;
import com.pelnevex.kdzj4android.util.UMengStatisticsUtil;
import com.pelnevex.kdzj4android.util.Utils;
import com.pelnevex.kdzj4android.view.ChooseCitiesDialog;
import com.pelnevex.kdzj4android.view.RevealBackgroundView;

import org.simple.eventbus.EventBus;

/**
 * Description: 个人信息修改
 */
public class UserInfoAct extends BaseAct {
    /**
     * The action bar and form are hidden or animated as a pair in onStateChange.
     */
    private View actionBar;
    private View formView;
    private ImageButton backBtn;
    private Button editBtn;
    private TextView titleText;

    private TextView telTextView;
    private EditText nameEdit;
    private EditText nickNameEdit;
    private EditText emailEdit;
    private TextView sexTextView;
    private EditText ageEdit;
    private TextView areaTextView;
    private EditText personalitySignatureEdit;
    private Button saveBtn;
    /**
     * Tracks the mode the Edit button toggles: true while the fields are enabled and the save
     * button is shown.
     */
    private boolean isEditing = false;

    /**
     * Area ID sent as "areaid"; it is loaded from loginMember in initData and replaced when a city
     * is picked, while the area text view shows only its display name.
     */
    private int areaid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_userinfo);
        setupRevealBackground(savedInstanceState);
        initStatusView();
        // initView must run before initData, because initData writes into the views that initView
        // looks up.
        initView();
        initData();
    }

    private void initView() {
        actionBar = findViewById(R.id.layout_actionbar_base);
        formView = findViewById(R.id.formView);

        backBtn = (ImageButton) findViewById(R.id.action_bar_left_imgbtn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        editBtn = (Button) findViewById(R.id.action_bar_right_imgbtn);
        editBtn.setVisibility(View.VISIBLE);
        editBtn.setText("编辑");
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel disables every field, hides save, and calls initData to overwrite any
                // unsaved edits with the stored member values.
                if (isEditing) {
                    nameEdit.setEnabled(false);
                    nickNameEdit.setEnabled(false);
                    emailEdit.setEnabled(false);
                    sexTextView.setEnabled(false);
                    ageEdit.setEnabled(false);
                    areaTextView.setEnabled(false);
                    personalitySignatureEdit.setEnabled(false);
                    saveBtn.setVisibility(View.GONE);
                    isEditing = false;
                    editBtn.setText("编辑");

                    initData();
                } else {
                    nameEdit.setEnabled(true);
                    nickNameEdit.setEnabled(true);
                    // Puts the cursor at the end of the nickname and focuses it, so typing
                    // continues the existing text.
                    nickNameEdit.setSelection(nickNameEdit.getText().length());
                    nickNameEdit.requestFocus();
                    emailEdit.setEnabled(true);
                    sexTextView.setEnabled(true);
                    ageEdit.setEnabled(true);
                    areaTextView.setEnabled(true);
                    personalitySignatureEdit.setEnabled(true);
                    saveBtn.setVisibility(View.VISIBLE);
                    isEditing = true;
                    editBtn.setText("取消");
                }
            }
        });

        titleText = (TextView) findViewById(R.id.action_bar_title);
        titleText.setText("个人信息");

        telTextView = (TextView) findViewById(R.id.tel_textview);
        nameEdit = (EditText) findViewById(R.id.name_edit);
        nameEdit.setEnabled(false);
        nickNameEdit = (EditText) findViewById(R.id.nickname_edit);
        nickNameEdit.setEnabled(false);
        emailEdit = (EditText) findViewById(R.id.email_edit);
        emailEdit.setEnabled(false);
        sexTextView = (TextView) findViewById(R.id.sex_textview);
        // Disabled views do not fire click listeners, so the sex and area pickers below open only
        // in edit mode.
        sexTextView.setEnabled(false);
        sexTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder sexDialog = new AlertDialog.Builder(UserInfoAct.this);
                sexDialog.setTitle("请选择性别");
                sexDialog.setItems(new String[]{"男", "女"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Item 0 is "男" and any other index is "女", matching the order of the
                        // array above.
                        if (which == 0) {
                            sexTextView.setText("男");
                        } else {
                            sexTextView.setText("女");
                        }
                    }
                });
                sexDialog.create().show();
            }
        });
        ageEdit = (EditText) findViewById(R.id.age_edit);
        ageEdit.setEnabled(false);
        ageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 去掉年龄开头的0
                String age = s.toString().trim();
                // setText re-enters this watcher, so leading zeros are removed one per pass: "007"
                // becomes "07" and then "7". A lone "0" becomes empty, and the length check then
                // stops the loop.
                if (age.length() >= 1) {
                    if(age.startsWith("0")){
                        String edit = age.replaceFirst("^0","");
                        ageEdit.setText(edit);
                        ageEdit.setSelection(edit.length());
                    }
                }

            }
        });
        areaTextView = (TextView) findViewById(R.id.area_textview);
        areaTextView.setEnabled(false);
        areaTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseCitiesDialog chooseCitiesDialog = new ChooseCitiesDialog(UserInfoAct.this);
                chooseCitiesDialog.setOnSelectedCities(new ChooseCitiesDialog.OnSelectedCities() {
                    @Override
                    public void onChoose(String text, ChooseCities chooseCities) {
                        areaTextView.setText(text);
                        // Keeps the picked city's ID in areaid for the save request, apart from
                        // the text shown.
                        areaid = chooseCities.getID();
                    }
                });
                chooseCitiesDialog.show();
            }
        });
        personalitySignatureEdit = (EditText) findViewById(R.id.personalitysignature_edit);
        personalitySignatureEdit.setEnabled(false);
        saveBtn = (Button) findViewById(R.id.save_btn);
        saveBtn.setVisibility(View.GONE);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestUpdateUserInfoTask();
            }
        });
    }

    private void initData() {
        // With no logged-in member, the fields keep their layout defaults.
        if (app.loginMember != null) {
            telTextView.setText(app.loginMember.getMobileNumber());
            nameEdit.setText(app.loginMember.getRealName());
            nickNameEdit.setText(app.loginMember.getNickName());
            emailEdit.setText(app.loginMember.getEmail());
            String sex = app.loginMember.getSex();
            // The stored code "1" maps to "男" and "0" to "女"; any other non-empty value is shown
            // as it is, and an empty value leaves the view unchanged.
            if (!TextUtils.isEmpty(sex)) {
                if (sex.equals("1")) {
                    sexTextView.setText("男");
                } else if (sex.equals("0")) {
                    sexTextView.setText("女");
                } else {
                    sexTextView.setText(app.loginMember.getSex());
                }
            }
            ageEdit.setText(app.loginMember.getAge() + "");
            areaid = app.loginMember.getAreaID();
            // Turns the numeric area ID into province and city text for display.
            areaTextView.setText(ChooseCitiesUtil.getProvCity(UserInfoAct.this, areaid));
            personalitySignatureEdit.setText(app.loginMember.getPersonalitySignature());
        }

        EventBus.getDefault().register(this);
    }

    /**
     * 网络请求
     */
    private void requestUpdateUserInfoTask() {
        // Checks run in order, and the first failure shows a toast and stops the request. Only an
        // exactly empty string is rejected, since the text is not trimmed here.
        if ("".equals(nickNameEdit.getText().toString())) {
            ToastUtil.showLongMessage("昵称不能为空");
            return;
        }
        if ("".equals(nameEdit.getText().toString())) {
            ToastUtil.showLongMessage("姓名不能为空");
            return;
        }
        if ("".equals(emailEdit.getText().toString())) {
            ToastUtil.showLongMessage("邮箱不能为空");
            return;
        } else if (!emailEdit.getText().toString().matches("^[\\w\\.-]+?@([\\w\\-]+\\.)+[a-zA-Z]{2,}$")) {
            ToastUtil.showLongMessage("邮箱格式错误");
            return;
        }

        // An empty age skips the range check and is sent as an empty string; a filled age must be
        // in the range 1 to 150.
        if(!TextUtils.isEmpty(ageEdit.getText().toString().trim())){
            int ageT = Integer.valueOf(ageEdit.getText().toString().trim());
            if(ageT <=0 || ageT > 150){
                ToastUtil.showLongMessage("年龄信息不符");
                return;
            }
        }

        KRequestParams params = new KRequestParams();
        params.addParameter("nickname", nickNameEdit.getText().toString());
        params.addParameter("realname", nameEdit.getText().toString());
        params.addParameter("email", emailEdit.getText().toString());
        // The displayed text of the sex view is sent, not a code.
        params.addParameter("sex", sexTextView.getText().toString());
        params.addParameter("age", ageEdit.getText().toString().trim());
        params.addParameter("areaid", String.valueOf(areaid));
        params.addParameter("personalitysignature", personalitySignatureEdit.getText().toString());

        KHttpUtils.sendPost(config.UPDATE_USER_INFO_URL, params, new KRequestCallBack<MainResult>() {
            @Override
            public void onStart() {
                super.onStart();
                // The progress dialog opened here is closed in both onSuccess and onFailure.
                showDialog();
            }

            @Override
            public void onSuccess(MainResult result) {
                dismissDialog();
                if (result.isSuccess()) {
                    ToastUtil.showLongMessage("保存成功");
                    // The member is updated from the form only after the server accepts the
                    // change, so a rejected save leaves the stored profile as it was.
                    app.loginMember.setEmail(emailEdit.getText().toString());
                    app.loginMember.setNickName(nickNameEdit.getText().toString());
                    app.loginMember.setRealName(nameEdit.getText().toString());
                    app.loginMember.setSex(sexTextView.getText().toString());
                    // An empty age field is stored as 0.
                    app.loginMember.setAge(TextUtils.isEmpty(ageEdit.getText().toString())?0:Integer.valueOf(ageEdit.getText().toString()));
                    app.loginMember.setAreaID(areaid);
                    app.loginMember.setPersonalitySignature(personalitySignatureEdit.getText().toString());

                    config.updateUserInfo(UserInfoAct.this, app.loginMember);

                    // isEditing is still true here, so the click takes the cancel branch: it
                    // disables the fields, hides save and reloads them from the member that was
                    // just updated.
                    editBtn.performClick();

                    // Posts true under the "login" tag so other subscribers refresh their member
                    // data.
                    EventBus.getDefault().post(true, "login");

                } else {
                    ToastUtil.showLongMessage(result.getMsg());
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                dismissDialog();
                ToastUtil.showLongMessage(errorMsg);
            }
        });
    }

    /**
     * 生命周期处理
     */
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
     * 动画处理
     */
    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so the left-in and right-out pair replaces the default exit
        // transition.
        this.overridePendingTransition(R.anim.window_left_in, R.anim.window_right_out);
    }

    /**
     * 动画处理
     *
     * @param state
     */
    @Override
    public void onStateChange(int state) {
        if (RevealBackgroundView.STATE_FINISHED == state) {
            // Starts the action bar one bar-height above its place and the form one screen-height
            // below and transparent. Both animate back to zero over 500 ms, with the form 200 ms
            // behind.
            actionBar.setTranslationY(-actionBar.getHeight());
            actionBar.setVisibility(View.VISIBLE);

            formView.setTranslationY(Utils.getScreenHeight(this));
            formView.setAlpha(0);
            formView.setVisibility(View.VISIBLE);

            actionBar.animate()
                    .translationY(0)
                    .setDuration(500)
                    .setInterpolator(new DecelerateInterpolator());

            formView.animate()
                    .translationY(0)
                    .alpha(1)
                    .setDuration(500)
                    .setStartDelay(200)
                    .setInterpolator(new DecelerateInterpolator());

        } else {
            // Before the reveal finishes, both stay invisible so they do not show over the
            // expanding background.
            actionBar.setVisibility(View.INVISIBLE);
            formView.setVisibility(View.INVISIBLE);
        }
    }


}
