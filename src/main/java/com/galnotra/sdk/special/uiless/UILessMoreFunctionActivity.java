/*
 * Settings screen of the UI-less flow that offers password reset, account cancellation, change or
 * set password, and switching to a local account. onCreate picks a layout by orientation, reads
 * the current user once and hides the items that user cannot use; onClick then starts the matching
 * activity or sends a broadcast. Both methods share currentUser, so with no user at creation time
 * every tap except back is dropped.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnotra.sdk.AbroadLoginManager;
import com.galnotra.sdk.FeatureFlag;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.activity.LocalAccountsActivity;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.Constants;

@NotifyLifeCycle
public class UILessMoreFunctionActivity extends BaseDialogActivity implements View.OnClickListener {

    public User currentUser;
    /**
     * Set to this activity in onCreate and used as the sender in sendCancelAccountBroadcast.
     */
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 1 for portrait, 2 for landscape, matching the layout just set, for queryNotchHeight.
        int direction = 1;
        if (isLandscape()) {
            setContentView(R.layout.lilith_park_sdk_uiless_more_landscape);
            direction = 2;
        } else {
            setContentView(R.layout.lilith_park_sdk_uiless_more_portrait);
        }

        // 刘海屏适配
        queryNotchHeight(direction);

        context = this;
        TextView title = (TextView) findViewById(R.id.tv_common_title_context);
        ImageView back = (ImageView) findViewById(R.id.iv_common_title_left_btn);

        title.setText(getString(R.string.lilith_sdk_new_more));
        back.setVisibility(View.VISIBLE);
        // The back button is the only view registered without a SingleClickListener wrapper.
        back.setOnClickListener(this);

        TextView resetTv = (TextView) findViewById(R.id.tv_lilith_park_more_reset);
        TextView cancelTv = (TextView) findViewById(R.id.tv_lilith_park_more_unregister);
        TextView changePwdTv = (TextView) findViewById(R.id.tv_lilith_park_more_change_pwd);

        TextView localAccount = (TextView) findViewById(R.id.tv_lilith_park_local_accounts);

        resetTv.setOnClickListener(new SingleClickListener(this));
        cancelTv.setOnClickListener(new SingleClickListener(this));
        changePwdTv.setOnClickListener(new SingleClickListener(this));

        // The local-accounts row is shown and made clickable only when at least one local account
        // is stored.
        if (AbroadLoginManager.INSTANCE.getLocalAccounts().size() == 0) {
            localAccount.setVisibility(View.GONE);
        } else {
            localAccount.setVisibility(View.VISIBLE);
            localAccount.setOnClickListener(new SingleClickListener(this));
        }


        currentUser = ((UserManager) SDKRuntime.getInstance().getManager(0)).getCurrentUser();
        // Without a current user, the email-dependent items keep their layout defaults. onClick
        // then ignores every tap except the back button.
        if (currentUser == null) {
            return;
        }
        // With no bound email, reset and change-password are hidden. With one, the label reads
        // change or set according to isHasPass, the same test onClick uses to choose which screen
        // to open.
        if (TextUtils.isEmpty(currentUser.userInfo.getBindEmail())) {
            resetTv.setVisibility(View.GONE);
            changePwdTv.setVisibility(View.GONE);
        } else {
            changePwdTv.setVisibility(View.VISIBLE);
            changePwdTv.setText(currentUser.userInfo.isHasPass() ?
                    getString(R.string.lilith_sdk_new_change_pass) : getString(R.string.lilith_sdk_new_set_pass));
        }

        // The cancel-account row is hidden when the factory reports this feature flag enabled.
        if (LoginStrategyFactory.getInstance().isFeatureEnabled(FeatureFlag.TYPE_HIDE_CANCEL_ACCOUNT)) {
            cancelTv.setVisibility(View.GONE);
        }

        localAccount.setOnClickListener(new SingleClickListener(this));

    }

    private void resetToastLock() {
        // Opens the reset screen without finishing, so back returns to this menu.
        Intent resetTv = new Intent(this, UILessResetLoginActivity.class);
        startActivity(resetTv);
    }


    /**
     * 发送取消账号的广播
     */
    private void sendCancelAccountBroadcast() {
            // Action comes from Constants for this context; the fixed "type" extra is what
            // receivers read. This screen stays open after sending.
            Intent intentTitle = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
            intentTitle.putExtra("type", 10000002);
            context.sendBroadcast(intentTitle);

    }

    @Override
    public void onClick(View view) {
        // Every action here except closing the screen needs a current user. The user is read
        // once in onCreate.
        int id = view.getId();
        if (currentUser == null && id != R.id.iv_common_title_left_btn) {
            return;
        }
        if (id == R.id.tv_lilith_park_more_reset) {
            resetToastLock();
        } else if (id == R.id.tv_lilith_park_more_unregister) {
            sendCancelAccountBroadcast();
        } else if (id == R.id.tv_lilith_park_more_change_pwd) {
            Intent changePwd;
            // Same isHasPass test as the label in onCreate; the bound email goes in as the
            // "account" extra for change and as the "phone" extra for set.
            if (currentUser.userInfo.isHasPass()) {
                changePwd = new Intent(this, UILessChangePassActivity.class);
                changePwd.putExtra("account", currentUser.userInfo.getBindEmail());
            } else {
                changePwd = new Intent(this, UILessSetPasswordsActivity.class);
                changePwd.putExtra("phone", currentUser.userInfo.getBindEmail());
            }
            startActivity(changePwd);
        } else if (id == R.id.iv_common_title_left_btn) {
            finish();
        } else if (id == R.id.tv_lilith_park_local_accounts) {
            Intent switchLoginName = new Intent(this, LocalAccountsActivity.class);
            startActivity(switchLoginName);
        }
    }

    @Override
    public void handleBack() {
        finish();
    }

    public void onBackAction(View view) {
        finish();
    }



    @Override
    public boolean isFullscreen() {
        return true;
    }

    @Override
    public boolean isTitleHidden() {
        return true;
    }
}
