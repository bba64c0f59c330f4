/*
 * Shows the current user's account bindings in a dialog and routes taps to follow-up screens.
 * onCreate picks a landscape or portrait layout and reads the launch source and session id. It
 * then fills the rows from the current user. A bound email is displayed and its row gets no
 * listener. With no bound email, the email row becomes clickable and the password row is hidden.
 * The real-name row appears only when TYPE_IS_VIETNAM is enabled. onClick starts the matching
 * screen with the session id. The real-name screen is started for a result so its row can refresh
 * on return.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.FeatureManager;
import com.galnotra.sdk.FeatureType;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.UserManager;

/**
 * 绑定邮箱界面
 */
public class UILessBindInfoActivity extends BaseDialogActivity implements View.OnClickListener {
    /**
     * Request code for the real-name screen, matched in onActivityResult.
     */
    public static final int REQUEST_REAL_NAME = 100012;
    public LinearLayout emailLayout;
    public RelativeLayout changePassLayout;
    public RelativeLayout realNameLayout;
    public ImageView realNameArrow;
    public ImageView backButton;
    public int sessionId;
    public String bindEmail;
    public String account;
    public boolean hasPass;
    public int accountType;
    //activity来源
    public int fromType = 0;
    public User user;
    public TextView realNameStatusView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.lilith_sdk_sp_uiless_new_bind_info_landscape);
            applyOrientation(Configuration.ORIENTATION_LANDSCAPE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.lilith_sdk_sp_uiless_new_bind_info_portrait);
            applyOrientation(Configuration.ORIENTATION_PORTRAIT);
        }
        Intent intent = getIntent();
        if (intent != null) {
            fromType = intent.getIntExtra("FROM_TYPE", 0);
            // -1 when the extra is missing. It is passed unchanged to every screen started from
            // here.
            sessionId = intent.getIntExtra("session_id", -1);
        }
        realNameLayout = findViewById(R.id.rl_abroad_account_realname);
        realNameStatusView = findViewById(R.id.tv_abroad_account_realname);
        realNameArrow = findViewById(R.id.iv_abroad_account_realname);
        TextView realNameDivider = findViewById(R.id.tv_abroad_realname_divide);
        emailLayout = findViewById(R.id.rl_abroad_account_email);
        changePassLayout = findViewById(R.id.rl_abroad_account_change_pass);
        TextView bindEmailView = findViewById(R.id.tv_abroad_account_email);
        TextView changePassTView = findViewById(R.id.tv_abroad_account_pass);
        TextView changePassLineView = findViewById(R.id.tv_abroad_account_pass_line);
        ImageView emailArrow = findViewById(R.id.iv_abroad_account_email);
        backButton = findViewById(R.id.iv_abroad_account_back);

        // These two listeners are set before the user check, so back and change-password respond
        // even with no current user. The email and real-name rows get their listeners only after
        // the check.
        changePassLayout.setOnClickListener(new SingleClickListener(this));
        backButton.setOnClickListener(new SingleClickListener(this));

        UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(0);
        user = userManager.getCurrentUser();
        // With no user, the screen stays up with the layout's default content, and hideBranding is
        // not run.
        if (user == null) {
            LLog.d("user is null");
            return;
        }

        this.bindEmail = user.userInfo.getBindEmail();
        this.hasPass = user.userInfo.isHasPass();
        boolean identified = user.userInfo.isIdentified();
        if (FeatureManager.getInstance().isEnabled(FeatureType.TYPE_IS_VIETNAM)) {
            realNameLayout.setVisibility(View.VISIBLE);
            realNameDivider.setVisibility(View.VISIBLE);

            // An identified user sees the status text and no arrow, and the row gets no listener.
            // Otherwise the arrow shows, and tapping opens the real-name screen.
            if (identified) {
                realNameStatusView.setVisibility(View.VISIBLE);
                realNameArrow.setVisibility(View.GONE);
                realNameStatusView.setText(R.string.lilith_sdk_new_real_name_status);
            } else {
                realNameArrow.setVisibility(View.VISIBLE);
                realNameStatusView.setVisibility(View.GONE);
                realNameLayout.setOnClickListener(new SingleClickListener(this));
            }

        }

        // The row reads as change or set password depending on hasPass, matching the two branches
        // in onClick.
        changePassTView.setText(hasPass ? R.string.lilith_sdk_new_change_pass : R.string.lilith_sdk_new_set_pass);
        // A bound email becomes the account for the change-password screen, with accountType 0.
        // The email row loses its arrow and gets no listener, so it cannot be tapped.
        if (!TextUtils.isEmpty(bindEmail)) {
            account = bindEmail;
            accountType = 0;
            bindEmailView.setText(String.format("  %s", bindEmail));
            emailArrow.setVisibility(View.GONE);
        } else {
            emailLayout.setOnClickListener(new SingleClickListener(this));
        }

        // Without a bound email, the password row and its divider are hidden, so the password
        // screens can only be reached once an email is bound.
        if (TextUtils.isEmpty(bindEmail)) {
            LLog.d("LLHBindInfoActivity", "email is null");
            changePassLayout.setVisibility(View.GONE);
            changePassLineView.setVisibility(View.GONE);
        }

        hideBranding(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        if (v == emailLayout) {
            intent = new Intent(this, UILessBindEmailActivity.class);
            // These are the ACTION_TYPE 2 and type 0 values that SendEmailCodeActivity treats as
            // an email bind.
            intent.putExtra("ACTION_TYPE", 2);
            intent.putExtra("type", 0);
            intent.putExtra("has_pass", hasPass);
            intent.putExtra("session_id", sessionId);
        } else if (v == changePassLayout) {
            // hasPass chooses between changing the existing password for the bound account and
            // setting one through UILessRegisterActivity with ACTION_TYPE 4. Both screens also get
            // the session id, the email under the key phone, and hasPass.
            if (hasPass) {
                intent = new Intent(this, UILessChangePassActivity.class);
                intent.putExtra("account", account);
                intent.putExtra("type", accountType);
            } else {
                intent = new Intent(this, UILessRegisterActivity.class);
                intent.putExtra("ACTION_TYPE", 4);
                intent.putExtra("type", 0);
            }
            intent.putExtra("session_id", sessionId);
            intent.putExtra("phone", bindEmail);
            intent.putExtra("has_pass", hasPass);
        } else if (v == backButton) {
            // From source 5, back reopens UILessUserInfoActivity before closing. From anywhere
            // else it just closes.
            if (fromType == 5) {
                Intent backIntent = new Intent(this, UILessUserInfoActivity.class);
                startActivity(backIntent);
            }
            finish();
            return;
        } else if (v == realNameLayout) {
            // Re-checks the current user object, so a tap after identification does nothing.
            if (user != null && user.userInfo.isIdentified()) {
                LLog.e("examplecorp", "has real name");
                return;
            }
            Intent i = new Intent(this, UILessRealNameActivity.class);
            i.putExtra("session_id", sessionId);
            startActivityForResult(i, REQUEST_REAL_NAME);
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    public boolean isBackKeyEnabled() {
        return true;
    }

    public boolean isTouchOutsideEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Matches the back button: source 5 reopens the user-info screen, and any other source
        // gets the default back handling.
        if (fromType == 5) {
            Intent backIntent = new Intent(this, UILessUserInfoActivity.class);
            startActivity(backIntent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code is accepted. The row refreshes only if the held user object now reports
        // identified; otherwise it stays as it was.
        if (requestCode == REQUEST_REAL_NAME) {
            if (FeatureManager.getInstance().isEnabled(FeatureType.TYPE_IS_VIETNAM)) {
                if (null != user && user.userInfo.isIdentified()) {
                    realNameStatusView.setVisibility(View.VISIBLE);
                    realNameArrow.setVisibility(View.GONE);
                    realNameStatusView.setText(R.string.lilith_sdk_new_real_name_status);
                    // Disabling the row stops further taps, since its click listener from onCreate
                    // is still attached.
                    realNameLayout.setEnabled(false);
                }
            }

        }
    }
}
