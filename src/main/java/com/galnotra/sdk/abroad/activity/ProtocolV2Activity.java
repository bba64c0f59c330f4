/*
 * Shows the terms-and-privacy consent screen and records the user's choice. onCreate inflates a
 * portrait or landscape layout, then initData reads feature flags, the orientation, the EULA
 * version and the protocol URLs before running the base initViews. initContentViews then builds
 * the consent text with tappable links and wires up the buttons. Agreeing saves the EULA version,
 * notifies EulaManager and finishes; declining saves -2 and notifies without finishing. Back is
 * swallowed unless the embedded web view is open. If the screen came from init and closes with no
 * choice made, onDestroy reports this to SDKRuntime.
 */
package com.galnotra.sdk.abroad.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnotra.sdk.EulaManager;
import com.galnotra.sdk.FeatureFlag;
import com.galnotra.sdk.LinkClickSpan;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.common.util.LLog;

public class ProtocolV2Activity extends ProtocolBaseActivity implements View.OnClickListener{
    public LinearLayout contentShowLayout;
    public LinearLayout confirmContentLayout;
    public Button btnGroup1Confirm;
    public LinearLayout btnGroup1Layout;
    public LinearLayout btnGroup2Layout;
    public Button btnGroup2Cancel;
    public Button btnGroup2Confirm;
    public Button btnNoAgree;
    public Button btnBack;
    public TextView contentTextView;

    public String termsUrl;
    public String privacyUrl;
    public String userRuleUrl;

    public boolean hideLogo = false;
    /**
     * When enabled, it swaps the tips text and appends the rule link to the consent text.
     */
    public boolean showOriginalProtocol = false;
    public boolean farLightLogo = false;
    /**
     * Resolved in initData and passed to initViews.
     */
    public int orientation;
    /**
     * Stays at -1 if the launching intent is null; otherwise it is taken from the eula_version
     * extra.
     */
    public long eulaVersion = -1L;
    public boolean fromInit = false;
    /**
     * Set by agree(), which both the agree and the decline paths call. It therefore means a choice
     * was made, not that the terms were accepted.
     */
    public boolean agreed = false;
    public RelativeLayout privacyView2;

    public static final String PROTOCOL_USE_CALLBACK_KEY = "protocol_use_callback";
    public static final String TAG = "ProtocolV2Activity";
    public static final String DEFAULT_TERMS_URL = "https://www.gamestudio.example/termofservice";
    public static final String DEFAULT_PRIVACY_URL = "https://www.gamestudio.example/privacy";

    public ProtocolV2Activity() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout is picked from isLandScape() before initData, since initData calls initViews,
        // which needs the inflated views.
        setContentView(!isLandScape()?R.layout.lilith_sdk_abroad_activity_protocol_v2 : R.layout.lilith_sdk_abroad_activity_protocol_v2_land);
        initData();
        initContentViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Since agreed is set on either choice, this report only fires when the screen is
        // destroyed without the user pressing agree or decline.
        if (!this.agreed && this.fromInit) {
            SDKRuntime.getInstance().sentInitParkWayState(null, false, String.valueOf(30990002));
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back is consumed while the consent text is showing. It is passed to the base class only
        // when the web container is visible, so that back closes the page instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.webContainer != null && this.webContainer.getVisibility() == View.VISIBLE) {
               return super.onKeyDown(keyCode, event);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initData() {
        hideLogo = LoginStrategyFactory.getInstance().isEnabled(FeatureFlag.TYPE_INFO_SDK_HIDE_LOGO);
        showOriginalProtocol = LoginStrategyFactory.getInstance().isEnabled(FeatureFlag.TYPE_INFO_SDK_SHOW_ORI_PROTOCOL);
        farLightLogo = LoginStrategyFactory.getInstance().isEnabled(FeatureFlag.TYPE_INFO_SDK_FAR_LIGHT_LOGO);

        Configuration configuration =getResources().getConfiguration();
        int ori = configuration.orientation;
        try {
            this.orientation = BaseActivity.getScreenOrientation();
            // -1 from getScreenOrientation falls back to the current configuration. For example, a
            // landscape configuration gives SCREEN_ORIENTATION_LANDSCAPE; anything that is neither
            // portrait nor landscape gives UNSPECIFIED.
            if (this.orientation == -1) {
                if (ori == Configuration.ORIENTATION_PORTRAIT) {
                    this.orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else if (ori ==Configuration.ORIENTATION_LANDSCAPE) {
                    this.orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    this.orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while resolving the orientation also ends in UNSPECIFIED.
            this.orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }

        final Intent intent = getIntent();
        if (intent != null) {
            this.fromInit = intent.getBooleanExtra("from_init", false);
            // The stored version is the default when the intent has no eula_version extra.
            long lastEula = EulaManager.getEulaVersion();
            this.eulaVersion = getIntent().getLongExtra("eula_version", lastEula);
            // The -3 value is replaced only when a positive version is stored. An extra of -3 with
            // stored 7 gives 7; with stored 0 it stays -3.
            if (this.eulaVersion == -3L && lastEula > 0L) {
                this.eulaVersion = lastEula;
            }
        }
        // userRuleUrl gets no fallback below and is used as configured.
        termsUrl = SDKRuntime.getInstance().getConfigParmsInfo().getTermUrl();
        privacyUrl = SDKRuntime.getInstance().getConfigParmsInfo().getPrivacyUrl();
        userRuleUrl = SDKRuntime.getInstance().getConfigParmsInfo().getUserRuleUrl();
        // Only emptiness is checked here, so both null and "" fall back to the default address.
        if (TextUtils.isEmpty(termsUrl)) {
            LLog.w("ProtocolV2"," config custom url ,protocolTermUrl -->"+termsUrl+" cant matches REGEXSTR ,can use dealutUrl "+",defalutTermsUrl-->"+DEFAULT_TERMS_URL);
            termsUrl = DEFAULT_TERMS_URL;
        }
        if (TextUtils.isEmpty(privacyUrl)) {
            LLog.w("ProtocolV2"," config custom url ,protocolPolicyUrl -->"+privacyUrl+" cant matches REGEXSTR ,can use dealutUrl "+",defalutPrivateUrl-->"+DEFAULT_PRIVACY_URL);
            privacyUrl = DEFAULT_PRIVACY_URL;
        }

        // Runs last so the base window setup uses the orientation resolved above.
        initViews(this,orientation);
    }

    private void initContentViews() {
        contentShowLayout = (LinearLayout) findViewById(R.id.ll_abroad_protocol_content_show);
        confirmContentLayout = (LinearLayout) findViewById(R.id.ll_abroad_protocol_content_confirm);
        btnGroup1Layout = (LinearLayout) findViewById(R.id.ll_abroad_protocol_btn_group1);
        btnGroup2Layout = (LinearLayout) findViewById(R.id.ll_abroad_protocol_btn_group2);
        btnGroup1Confirm = (Button) findViewById(R.id.btn_abroad_protocol_g1_confirm);
        btnGroup2Cancel = (Button) findViewById(R.id.btn_abroad_protocol_g2_cancel);
        btnGroup2Confirm = (Button) findViewById(R.id.btn_abroad_protocol_g2_confirm);
        contentTextView = (TextView) findViewById(R.id.tv_abroad_protocol_content);
        btnNoAgree = (Button) findViewById(R.id.btn_protocol_confirm_noagree);
        btnBack = (Button) findViewById(R.id.btn_protocol_confrim_back);
        privacyView2 = (RelativeLayout) findViewById(R.id.rl_privacy_view);
        
        // The screen opens on the content page; the confirm page stays hidden until the cancel
        // button is pressed.
        contentShowLayout.setVisibility(View.VISIBLE);
        confirmContentLayout.setVisibility(View.GONE);

        String contentTipsStr = getResources().getString(R.string.lilith_sdk_abroad_protocol_tips);
        if (showOriginalProtocol) {
            contentTipsStr = getResources().getString(R.string.lilith_sdk_abroad_protocol_ori_tips);
        }

        String termsStr = getResources().getString(R.string.lilith_sdk_abroad_protocol_terms);
        String privacyStr = getResources().getString(R.string.lilith_sdk_abroad_protocol_policy);
        String mgrStr = getResources().getString(R.string.lilith_sdk_abroad_protocol_manage_rule);
        contentTextView.setText(contentTipsStr);

        // Each of the three link strings gets its own colour span and click span, both covering
        // the whole string.
        ForegroundColorSpan termSpan = new ForegroundColorSpan(Color.parseColor("#007AFF"));
        ForegroundColorSpan privacySpan = new ForegroundColorSpan(Color.parseColor("#007AFF"));
        ForegroundColorSpan mgrSpan = new ForegroundColorSpan(Color.parseColor("#007AFF"));
        SpannableString spanGstr = new SpannableString(termsStr);
        spanGstr.setSpan(new LinkClickSpan() {
            @Override
            public void onClick(final View view) {
                // The static getters read the fields at click time, so the links use whatever
                // initData assigned.
                LLog.d(TAG, "protocolTermUrl==" + getTermsUrl(ProtocolV2Activity.this));
                openUrl(getTermsUrl(ProtocolV2Activity.this),"");
            }
        }, 0, spanGstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanGstr.setSpan(termSpan, 0, spanGstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString tempStr = new SpannableString(privacyStr);
        tempStr.setSpan(new LinkClickSpan() {
            @Override
            public void onClick(final View view) {
                LLog.d(TAG, "protocolPolicyUrl==" + getPrivacyUrl2(ProtocolV2Activity.this));
                openUrl(getPrivacyUrl2(ProtocolV2Activity.this),"");
            }
        }, 0, tempStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tempStr.setSpan(privacySpan, 0, tempStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString spanMstr = new SpannableString(mgrStr);
        spanMstr.setSpan(new LinkClickSpan() {
            @Override
            public void onClick(final View view) {
                LLog.d(TAG, "protocolManagerRules==" + getUserRuleUrl2(ProtocolV2Activity.this));
                openUrl(getUserRuleUrl2(ProtocolV2Activity.this),"");
            }
        }, 0, spanMstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanMstr.setSpan(mgrSpan, 0, spanMstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The final text is: tips, terms link, a space, privacy link, optionally a space and the
        // rule link, then the data-rights block.
        contentTextView.append(spanGstr);
        contentTextView.append(" ");
        contentTextView.append(tempStr);
        if (showOriginalProtocol) {
            contentTextView.append(" ");
            contentTextView.append(spanMstr);
        }
        // Each piece is preceded by a newline, so the block starts on a new line and every entry
        // sits on its own line.
        StringBuilder builder = new StringBuilder();
        builder.append("\n")
                .append(getResources().getString(R.string.lilith_sdk_abroad_protocol_data_rights_title))
                .append("\n")
                .append(getResources().getString(R.string.lilith_sdk_abroad_protocol_data_rights_content))
                .append("\n")
                .append(getResources().getString(R.string.lilith_sdk_abroad_protocol_data_rights_content1))
                .append("\n")
                .append(getResources().getString(R.string.lilith_sdk_abroad_protocol_data_rights_content2))
                .append("\n")
                .append(getResources().getString(R.string.lilith_sdk_abroad_protocol_data_rights_content3))
                .append("\n")
                .append(getResources().getString(R.string.lilith_sdk_abroad_protocol_data_rights_content4))
                .append("\n")
                .append(getResources().getString(R.string.lilith_sdk_abroad_protocol_data_rights_content5))
                .append("\n")
                .append(getResources().getString(R.string.lilith_sdk_abroad_protocol_data_rights_content6));
        contentTextView.append(builder);
        // Without LinkMovementMethod, taps on the text are not routed to the click spans, and the
        // links would do nothing.
        contentTextView.setMovementMethod(LinkMovementMethod.getInstance());

        btnGroup1Confirm.setOnClickListener(this);
        btnGroup2Cancel.setOnClickListener(this);
        btnGroup2Confirm.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnNoAgree.setOnClickListener(this);

        // Only group 2 is shown here, so btnGroup1Confirm stays hidden in this state.
        btnGroup1Layout.setVisibility(View.GONE);
        btnGroup2Layout.setVisibility(View.VISIBLE);

        // The same background is put on both the privacy view and the root content view;
        // showConfirmLayout reapplies it when switching pages.
        privacyView2.setBackground(new ColorDrawable(Color.parseColor("#80696969")));
        findViewById(android.R.id.content).setBackground(new ColorDrawable(Color.parseColor("#80696969")));
    }

    /**
     * Second page, shown after cancel. It offers btnBack, which counts as agreeing, and
     * btnNoAgree.
     */
    private void showConfirmLayout() {
        confirmContentLayout.setVisibility(View.VISIBLE);
        contentShowLayout.setVisibility(View.GONE);

        privacyView2.setBackground(new ColorDrawable(Color.parseColor("#80696969")));
        findViewById(android.R.id.content).setBackground(new ColorDrawable(Color.parseColor("#80696969")));
    }

    @Override
    public void onClick(final View v) {
        if (v == btnGroup1Confirm) {
            // Closes the screen without recording a choice, so onDestroy may still report it when
            // fromInit is set.
            finish();
        } else if (v == btnGroup2Cancel) {
            showConfirmLayout();
        } else if (v == btnGroup2Confirm || v == btnBack) {
            // agree() runs before the notify call, so the saved version and the agree state are
            // already in place when EulaManager is told.
            this.agree(this.eulaVersion, true);
            EulaManager.notifyAgree(this, fromInit);
            finish();
        } else if (v == btnNoAgree) {
            this.agree(-2L, false);  // -2 表示不同意
            // The screen stays open after declining. Because agreed is now true, onDestroy will
            // not send its report.
            EulaManager.notifyDisagree(this);
        }
    }


    /**
     * Empty override keeps the system back action from finishing this screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Marks that a choice was made, saves the given version and stores the agree state. init is
     * true when agreeing and false when declining.
     */
    private void agree(final long eulaVersion, final boolean init) {
        this.agreed = true;
        EulaManager.saveEulaVersion(eulaVersion);
        EulaManager.setAgreeState(this, init);
    }

    /**
     * Static accessors used by the anonymous click spans to read this activity's URL fields.
     */
    public static String getTermsUrl(final ProtocolV2Activity v) {
        return v.termsUrl;
    }

    public static String getPrivacyUrl2(final ProtocolV2Activity v) {
        return v.privacyUrl;
    }

    public static String getUserRuleUrl2(final ProtocolV2Activity v) {
        return v.userRuleUrl;
    }

}
