/*
 * Shows the about page: onCreate binds the views and sets up the reveal background, then
 * onStateChange hides or animates them depending on the reveal's state. When the reveal reports
 * STATE_FINISHED, the action bar slides down into place and the logo, name and version text fade
 * in one after another. The back button closes the page through finish, which plays a slide-out
 * transition.
 */
package com.pelnevex.kdzj4android.act;

import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.util.UMengStatisticsUtil;
import com.pelnevex.kdzj4android.util.Utils;
import com.pelnevex.kdzj4android.view.RevealBackgroundView;

/**
 * Description:关于我们
 */
public class AboutUsAct extends BaseAct {

    private View actionBar;
    private ImageButton backBtn;
    private TextView titleText;
    private ImageView logImgView;
    private TextView nameText, versionText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_aboutus);
        // The reveal is set up before initView binds the fields, but onStateChange uses actionBar
        // and the three fade targets, so those fields must be bound before any state callback
        // reaches it.
        setupRevealBackground(savedInstanceState);

        initStatusView();
        initView();

    }

    private void initView() {
        actionBar = findViewById(R.id.layout_actionbar_base);
        backBtn = (ImageButton) findViewById(R.id.action_bar_left_imgbtn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText = (TextView) findViewById(R.id.action_bar_title);
        titleText.setText("关于我们");
        logImgView = (ImageView) findViewById(R.id.logo_imageview);
        nameText = (TextView) findViewById(R.id.name_textview);
        versionText = (TextView) findViewById(R.id.version_textview);
        // The version text is filled at runtime from Utils.getAppVersionName, while the name text
        // is left as it is.
        versionText.setText(Utils.getAppVersionName(this));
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
        super.finish();
        // overridePendingTransition is called right after super.finish so that closing uses the
        // left-in/right-out slide instead of the default transition.
        overridePendingTransition(R.anim.window_left_in, R.anim.window_right_out);
    }

    @Override
    public void onStateChange(int state) {
        super.onStateChange(state);
        if (RevealBackgroundView.STATE_FINISHED == state) {
            //顶部标题栏
            actionBar.setTranslationY(-actionBar.getHeight());
            actionBar.setVisibility(View.VISIBLE);

            //动画，控件集
            DecelerateInterpolator interpolator = new DecelerateInterpolator();
            actionBar.animate().translationY(0).setDuration(500).setInterpolator(interpolator);
            // The delays are staggered at 200, 400 and 600 ms with 500 ms each, so the logo, name
            // and version appear in order and the last fade ends at 1100 ms.
            logImgView.animate().alpha(1).setDuration(500).setStartDelay(200).setInterpolator(interpolator);
            nameText.animate().alpha(1).setDuration(500).setStartDelay(400).setInterpolator(interpolator);
            versionText.animate().alpha(1).setDuration(500).setStartDelay(600).setInterpolator(interpolator).start();
        } else {
            // Any state other than finished hides the bar and makes the three views fully
            // transparent, ready for the fade-in.
            actionBar.setVisibility(View.INVISIBLE);
            logImgView.setAlpha(0);
            nameText.setAlpha(0);
            versionText.setAlpha(0);
        }
    }
}
