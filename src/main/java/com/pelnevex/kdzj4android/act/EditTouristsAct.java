/*
 * Runs one form for adding, editing or deleting a tourist record; the mode comes from the
 * START_TYPE_KEY intent extra. The form is checked by checkFormData before an add or edit request
 * is sent; a delete is first confirmed in a dialog. On success, each request puts the affected
 * Tourists object in the result intent and closes the screen with RESULT_OK. Edit and delete
 * results also carry the caller's list position so the list can update. The card type chosen in
 * the spinner is kept in cardType, offset by one from the spinner position, with 0 meaning nothing
 * selected.
 */
package com.pelnevex.kdzj4android.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.http.KHttpUtils;
import com.pelnevex.kdzj4android.http.KRequestCallBack;
import com.pelnevex.kdzj4android.http.KRequestParams;
import com.pelnevex.kdzj4android.http.model.MainResult;
import com.pelnevex.kdzj4android.http.model.SimpleTouristsResult;
import com.pelnevex.kdzj4android.model.Tourists;
import com.pelnevex.kdzj4android.util.ToastUtil;
import com.pelnevex.kdzj4android.util.UMengStatisticsUtil;
import com.pelnevex.kdzj4android.util.Utils;
import com.pelnevex.kdzj4android.view.RevealBackgroundView;

public class EditTouristsAct extends BaseAct {

    /**
     * Intent extra that picks the mode; onCreate falls back to START_TYPE_ADD when it is absent.
     */
    public static final String START_TYPE_KEY = "START_TYPE_KEY";
    public static final int START_TYPE_ADD = 0;
    public static final int START_TYPE_EDIT = 1;

    private int startType;
    private Tourists editTourists;
    private View actionBar;
    private View formView;
    private ImageButton backBtn;
    private Button saveBtn;
    private TextView titleText;

    private EditText nameEdit;
    private EditText telEdit;
    private EditText cardNumEdit;
    private Spinner cardTypeSpinner;
    private Button editBtn;

    private String[] cardTypeItems;
    /**
     * 0 means no card type; otherwise it is the spinner position plus 1, so position 0 maps to
     * type 1.
     */
    private int cardType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_tourists);
        setupRevealBackground(savedInstanceState);
        startType = getIntent().getIntExtra(START_TYPE_KEY, START_TYPE_ADD);
        // In edit mode this is the record being changed, and edit and delete both return this same
        // object. In add mode it may be absent, which leaves the field null.
        editTourists = (Tourists) getIntent().getSerializableExtra("Tourists");

        initStatusView();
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

        saveBtn = (Button) findViewById(R.id.action_bar_right_imgbtn);
        saveBtn.setText("保存");
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards the edit request, which reads editTourists' ID; the save button is shown
                // only in edit mode anyway.
                if (editTourists == null) {
                    return;
                }

                if (checkFormData()) {
                    requestEditTouristsTask();
                }
            }
        });

        titleText = (TextView) findViewById(R.id.action_bar_title);
        // In edit mode the title-bar save button sends the update. In add mode it is hidden, and
        // the bottom button performs the add.
        if (startType == START_TYPE_EDIT) {
            titleText.setText("编辑游客");
            saveBtn.setVisibility(View.VISIBLE);
        } else {
            titleText.setText("添加游客");
            saveBtn.setVisibility(View.GONE);
        }

        nameEdit = (EditText) findViewById(R.id.name_edit);
        nameEdit.addTextChangedListener(new TextWatcher() {
            int selectionEnd = 0;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            // Removes a trailing space as in the password screen, wherever the cursor is.
            @Override
            public void afterTextChanged(Editable editable) {
                int len = editable.toString().length();

                if (editable.toString().endsWith(" ")) {
                    selectionEnd = nameEdit.getSelectionEnd();
                    // delete(len - 1, len) removes exactly the last character. Because the edit
                    // calls this watcher again, a run of trailing spaces is removed one per call.
                    editable.delete(len - 1, len);
                }
            }
        });
        // The phone field has no watcher; its only rule is the exact-length check in
        // checkFormData.
        telEdit = (EditText) findViewById(R.id.tel_edit);
        cardNumEdit = (EditText) findViewById(R.id.card_num_edit);
        cardNumEdit.addTextChangedListener(new TextWatcher() {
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

                if (editable.toString().endsWith(" ")) {
                    selectionEnd = cardNumEdit.getSelectionEnd();
                    // Same trailing-space removal as the name field.
                    editable.delete(len - 1, len);
                }
            }
        });
        cardTypeSpinner = (Spinner) findViewById(R.id.card_type_spinner);
        cardTypeSpinner.setOnItemSelectedListener(spinnerOnItemSelectedListener);

        editBtn = (Button) findViewById(R.id.edit_btn);
        // In edit mode the bottom button becomes a red delete button; in add mode it keeps its
        // layout text and submits the add.
        if (startType == START_TYPE_EDIT) {
            editBtn.setText("删除");
            editBtn.setBackgroundResource(R.drawable.red_corners_btn);
        }
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode asks for confirmation before deleting, while add mode validates the
                // form and then sends the add request.
                if (startType == START_TYPE_EDIT) {
                    if (editTourists == null) {
                        return;
                    }

                    SweetAlertDialog alertDialog = new SweetAlertDialog(EditTouristsAct.this, SweetAlertDialog.NORMAL_TYPE);
                    alertDialog.setTitleText("确定要删除吗？");
                    alertDialog.setCancelText("取消");
                    alertDialog.setConfirmText("删除");
                    alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // The confirm dialog is dismissed before the request starts, so the
                            // progress dialog from onStart is not stacked on top of it.
                            sweetAlertDialog.dismiss();

                            requestDelTouristsTask();
                        }
                    });
                    alertDialog.show();
                } else {
                    if (checkFormData()) {
                        requestAddTouristsTask();
                    }
                }
            }
        });
    }

    private void initData() {
        // The spinner's items come from the card_type_name array, and their order fixes which
        // cardType each position means.
        cardTypeItems = getResources().getStringArray(R.array.card_type_name);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_cardtype, cardTypeItems);
        cardTypeSpinner.setAdapter(adapter);

        if (startType == START_TYPE_EDIT && editTourists != null) {
            nameEdit.setText(editTourists.getName());
            telEdit.setText(editTourists.getMobileNumber());
            cardNumEdit.setText(editTourists.getCardNumber());
            // Stored type 2 selects position 1. When the spinner reports that selection,
            // onItemSelected sets cardType back to 1 + 1 = 2, matching the direct assignment
            // below.
            cardTypeSpinner.setSelection(editTourists.getCardType() - 1);
            cardType = editTourists.getCardType();
        }

    }

    private AdapterView.OnItemSelectedListener spinnerOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            cardType = position + 1;
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            // Resetting to 0 makes checkFormData reject the form until a type is picked again.
            cardType = 0;
        }
    };

    /**
     * The checks run in order and stop at the first failure, which is shown as a toast. The method
     * returns true only when all of them pass.
     */
    private boolean checkFormData() {
        boolean check = false;
        if ("".equals(nameEdit.getText().toString())) {
            ToastUtil.showLongMessage("请填写姓名");
        } else if ("".equals(telEdit.getText().toString())) {
            ToastUtil.showLongMessage("请填写手机号");
        } else if (telEdit.getText().toString().length() != 11) {
            ToastUtil.showLongMessage("手机号长度错误");
        } else if ("".equals(cardNumEdit.getText().toString())) {
            ToastUtil.showLongMessage("请填写证件号");
        } else if (cardType == 0) {
            ToastUtil.showLongMessage("请选择证件类型");
        } else if (cardType == 1 && !cardNumEdit.getText().toString().matches(
                "^(^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$)|(^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])((\\d{4})|\\d{3}[Xx])$)$")) {
            ToastUtil.showLongMessage("身份证号码格式错误");
        } else {
            check = true;
        }
        return check;
    }

    private void requestAddTouristsTask() {
        KRequestParams params = new KRequestParams();
        params.addParameter("name", nameEdit.getText().toString());
        params.addParameter("mobileNumber", telEdit.getText().toString());
        params.addParameter("cardNumber", cardNumEdit.getText().toString());
        // cardType is sent as its decimal string, for example "2".
        params.addParameter("cardType", "" + cardType);

        KHttpUtils.sendPost(config.ADD_TOURISTS_URL, params, new KRequestCallBack<SimpleTouristsResult>() {
            @Override
            public void onStart() {
                super.onStart();
                showDialog();
            }

            @Override
            public void onSuccess(SimpleTouristsResult result) {
                dismissDialog();
                // The add counts as successful only if the response has data with a non-empty ID;
                // otherwise the server's message is shown.
                if (result.isSuccess() && result.getData() != null && !"".equals(result.getData().getID())) {
                    ToastUtil.showLongMessage("添加成功");

                    // Builds the returned record from the form fields plus the server-assigned ID,
                    // so the caller can add it without reloading.
                    Tourists newTourists = new Tourists();
                    newTourists.setID(result.getData().getID());
                    newTourists.setCardNumber(cardNumEdit.getText().toString());
                    newTourists.setName(nameEdit.getText().toString());
                    newTourists.setCardType(cardType);
                    newTourists.setMobileNumber(telEdit.getText().toString());

                    Intent intent = new Intent();
                    intent.putExtra("Tourists", newTourists);
                    setResult(RESULT_OK, intent);
                    finish();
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


    private void requestEditTouristsTask() {
        KRequestParams params = new KRequestParams();
        // editTourists is non-null here, because the save button's click handler returns early
        // when it is null.
        params.addParameter("id", editTourists.getID());
        params.addParameter("name", nameEdit.getText().toString());
        params.addParameter("mobileNumber", telEdit.getText().toString());
        params.addParameter("cardNumber", cardNumEdit.getText().toString());
        params.addParameter("cardType", "" + cardType);

        KHttpUtils.sendPost(config.MODIFY_TOURISTS_URL, params, new KRequestCallBack<MainResult>() {
            @Override
            public void onStart() {
                super.onStart();
                showDialog();
            }

            @Override
            public void onSuccess(MainResult result) {
                dismissDialog();
                if (result.isSuccess()) {
                    ToastUtil.showLongMessage("保存成功");

                    // Updates the passed-in object in place and returns it with the caller's
                    // POSITION extra, which is -1 if the caller gave none.
                    editTourists.setCardNumber(cardNumEdit.getText().toString());
                    editTourists.setName(nameEdit.getText().toString());
                    editTourists.setCardType(cardType);
                    editTourists.setMobileNumber(telEdit.getText().toString());

                    Intent intent = new Intent();
                    intent.putExtra("Tourists", editTourists);
                    intent.putExtra("POSITION", getIntent().getIntExtra("POSITION", -1));
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtil.showLongMessage(result.getMsg());
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                dismissDialog();
                // Failures here show a fixed message rather than the error text from the callback.
                ToastUtil.showLongMessage("修改失败");
            }
        });
    }

    private void requestDelTouristsTask() {
        // The record ID is appended directly to the delete URL, and the request is a GET passed
        // through appendApiUrlToken.
        String url = config.DEL_TOURISTS_URL + editTourists.getID();
        KHttpUtils.sendGet(appendApiUrlToken(url), new KRequestCallBack<MainResult>() {

            @Override
            public void onStart() {
                super.onStart();
                showDialog();
            }

            @Override
            public void onSuccess(MainResult result) {
                dismissDialog();
                if (result.isSuccess()) {
                    ToastUtil.showLongMessage("删除成功");

                    Intent intent = new Intent();
                    intent.putExtra("Tourists", editTourists);
                    // DEL=true lets the caller tell a deletion from an edit, since both return the
                    // same extras otherwise.
                    intent.putExtra("DEL", true);
                    intent.putExtra("POSITION", getIntent().getIntExtra("POSITION", -1));
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtil.showLongMessage(result.getMsg());
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                dismissDialog();
                // As with edit, a transport failure shows a fixed message.
                ToastUtil.showLongMessage("删除失败");
            }
        });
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

    @Override
    public void finish() {
        // Applies the slide-out transition on every close, including after add, edit or delete
        // succeeds.
        super.finish();
        overridePendingTransition(R.anim.window_left_in, R.anim.window_right_out);
    }

    @Override
    public void onStateChange(int state) {
        super.onStateChange(state);
        if (RevealBackgroundView.STATE_FINISHED == state) {
            actionBar.setTranslationY(-actionBar.getHeight());
            actionBar.setVisibility(View.VISIBLE);
            // The form starts half a screen below and fully transparent; the animations below
            // bring it into place.
            formView.setTranslationY(Utils.getScreenHeight(this) / 2);
            formView.setAlpha(0.0f);
            formView.setVisibility(View.VISIBLE);
            editBtn.setAlpha(0.0f);
            editBtn.setVisibility(View.VISIBLE);

            DecelerateInterpolator interpolator = new DecelerateInterpolator();
            actionBar.animate().translationY(0).setDuration(500).setInterpolator(interpolator);
            formView.animate().translationY(0).alpha(1.0f).setDuration(500).setStartDelay(200).setInterpolator(interpolator);
            // The bottom button fades in last, over 700–1400 ms, after the action bar (0–500 ms)
            // and the form (200–700 ms).
            editBtn.animate().alpha(1.0f).setDuration(700).setStartDelay(700).setInterpolator(interpolator).start();
        } else {
            // Until the reveal finishes, the action bar, form and bottom button stay invisible.
            actionBar.setVisibility(View.INVISIBLE);
            formView.setVisibility(View.INVISIBLE);
            editBtn.setVisibility(View.INVISIBLE);
        }
    }
}
