/*
 * Base screen for a login flow without the SDK's standard UI. It picks a portrait or landscape
 * layout, binds the account and password fields, buttons and a third-party login list, and sends
 * every click through one onClick switch to hook methods that are empty here so a subclass can
 * override them. Six login strategies are created up front with this activity as their callback,
 * and onSuccess stores the reporting strategy and its data in lastStrategy and loginParams for
 * subclasses to read. Each edit of the account field, or a tap on its clear icon, runs
 * updateNextButton and then onAccountChanged, which resets the button and collapses the password
 * area.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.ThirdPartyAdapter;
import com.galnotra.sdk.ThirdPartyRegistry;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.listener.SingleItemClickListener;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements the item-click, login-callback, click and text-watch interfaces, so this one object
 * is the listener given to every view and strategy created in onCreate.
 */
@NotifyLifeCycle
public class UILessLoginBaseActivity extends BaseDialogActivity implements AdapterView.OnItemClickListener, BaseLoginStrategy.LoginCallback2, View.OnClickListener, TextWatcher{
    public static final String TAG = "UILessLoginBaseActivity";
    /**
     * Read from the launching intent's "session_id" extra: -1 when the extra is absent, 0 if there
     * is no intent. It is passed on unchanged to the user-info screen.
     */
    public int sessionId;

    public TextView titleText;
    public TextView contextText;
    public ImageView leftTitleButton;
    public ImageView rightTitleButton;
    public EditText accountInput;
    public LinearLayout passwordLayout;
    public EditText passwordInput;
    public RelativeLayout passwordSeeLayout;
    public TextView passwordSeeIcon;
    public Button nextButton;
    public Button switchButton;
    public ImageView accountClearIcon;
    public RelativeLayout codeForgetLayout;
    public TextView codeText;
    public TextView forgetText;
    public LinearLayout divideLayout;
    public ThirdPartyAdapter thirdPartyAdapter;
    /**
     * Set by onSuccess to the strategy that reported the latest success; null until then.
     */
    public BaseLoginStrategy lastStrategy;

    /**
     * Current mask state of the password field, written only by togglePasswordVisible; the
     * see-button passes its negation.
     */
    public boolean passwordVisible = false;

    /**
     * These six fields are filled by initLoginStrategies during onCreate; each suffix is the
     * number passed to LoginType.parseValue for that strategy.
     */
    public BaseLoginStrategy loginStrategyType2;
    public BaseLoginStrategy loginStrategyType9;
    public BaseLoginStrategy loginStrategyType11;
    public BaseLoginStrategy loginStrategyType15;
    public BaseLoginStrategy loginStrategyType10;
    public BaseLoginStrategy loginStrategyType16;

    /**
     * Replaced, not merged, by each onSuccess with the map the strategy returned; empty until the
     * first success.
     */
    public Map<String, String> loginParams = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            sessionId = intent.getIntExtra("session_id", -1);
        }

        // 1 for portrait, 2 for landscape; queryNotchHeight receives the value matching the layout
        // just set.
        int direction = 1;
        if (isLandscape()) {
            setContentView(R.layout.lilith_park_sdk_uiless_login_landscape);
            direction = 2;
        } else {
            setContentView(R.layout.lilith_park_sdk_uiless_login_portrait);
        }

        // 刘海屏适配
        queryNotchHeight(direction);

        titleText = (TextView) findViewById(R.id.tv_common_title_context);
        contextText = (TextView) findViewById(R.id.tv_lilith_park_abroad_login_context);
        leftTitleButton = (ImageView) findViewById(R.id.iv_common_title_left_btn);
        rightTitleButton = (ImageView) findViewById(R.id.iv_common_title_right_btn);
        accountInput = (EditText) findViewById(R.id.et_lilith_park_abroad_common_login_email);
        passwordLayout = (LinearLayout) findViewById(R.id.ll_lilith_park_abroad_common_login_pwd);
        passwordInput = (EditText) findViewById(R.id.et_lilith_park_abroad_common_login_pwd);
        passwordSeeLayout = (RelativeLayout) findViewById(R.id.rl_lilith_park_abroad_common_login_see);
        passwordSeeIcon = (TextView) findViewById(R.id.icon_see);
        nextButton = (Button) findViewById(R.id.btn_lilith_park_abroad_login_next);
        switchButton = (Button) findViewById(R.id.btn_lilith_park_abroad_login_switch);

        codeForgetLayout = (RelativeLayout) findViewById(R.id.ll_lilith_park_abroad_login_code_forget);
        codeText = (TextView) findViewById(R.id.tv_lilith_park_abroad_login_code);
        forgetText = (TextView) findViewById(R.id.tv_lilith_park_abroad_login_forget);

        accountClearIcon = (ImageView) findViewById(R.id.iv_lilith_park_abroad_account_clear);

        divideLayout = ((LinearLayout) findViewById(R.id.ll_lilith_park_abroad_login_divide));
        // The divider is hidden when no third-party logins are registered; the null check allows
        // layouts that omit it.
        if (ThirdPartyRegistry.getThirdPartyList().size() == 0 && divideLayout != null) {
            divideLayout.setVisibility(View.GONE);
        }

        ListView thirdPartyList = (ListView) findViewById(R.id.list_lilith_park_abroad_login_third);
        thirdPartyAdapter = new ThirdPartyAdapter(this, ThirdPartyRegistry.getThirdPartyList());

        thirdPartyList.setAdapter(thirdPartyAdapter);
        // Must follow setAdapter, because fitListViewHeight reads the adapter back from the list
        // and leaves the height alone if none is set.
        fitListViewHeight(thirdPartyList);
        // onItemClick is empty in this class, so taps on third-party entries do nothing unless a
        // subclass overrides it.
        thirdPartyList.setOnItemClickListener(new SingleItemClickListener(this));

        // Strategies are built before any click listener is attached, so no click hook can run
        // while they are still null.
        initLoginStrategies();

        leftTitleButton.setOnClickListener(new SingleClickListener(this));
        rightTitleButton.setOnClickListener(new SingleClickListener(this));
        nextButton.setOnClickListener(new SingleClickListener(this));
        switchButton.setOnClickListener(new SingleClickListener(this));
        passwordSeeLayout.setOnClickListener(new SingleClickListener(this));

        codeText.setOnClickListener(new SingleClickListener(this));
        forgetText.setOnClickListener(new SingleClickListener(this));
        accountClearIcon.setOnClickListener(new SingleClickListener(this));
        accountInput.addTextChangedListener(this);
    }

    /**
     * 拉起用户中心主页
     */
    private void openUserInfo() {
        // Forwards the session id and finishes this screen, so going back from the user center
        // does not return to the login form.
        Intent intent;
        intent = new Intent(this, UILessUserInfoActivity.class);
        intent.putExtra("session_id", sessionId);
        startActivity(intent);
        finish();
    }

    /**
     * Sets the list height to the sum of every item's measured height plus one divider between
     * each pair, so all entries fit in the list's own height. Example: three items of 48px with
     * 1px dividers give 144 + 1 * 2 = 146.
     */
    private void fitListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // A spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so each item reports its natural
            // height; a fresh view is inflated per item because convertView is null.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Math.max keeps the divider count at zero for an empty adapter, giving height 0 instead
        // of subtracting one divider.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1) ;
        listView.setLayoutParams(params);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any loading indicator each time the screen comes back to the foreground.
        hideLoading();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }




    @Override
    public boolean isTitleHidden() {
        return true;
    }

    @Override
    public boolean isFullscreen() {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Each id maps to one hook; clicks on any other view are ignored. Every view except the
     * account field reaches this through a SingleClickListener wrapper set in onCreate.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_lilith_park_abroad_login_next) {
            onNextClick();
        } else if (id == R.id.iv_common_title_right_btn) {

            onRightTitleClick();
        } else if (id == R.id.iv_common_title_left_btn) {

            onBackClick();
        } else if (id == R.id.btn_lilith_park_abroad_login_switch) {

            switchLoginType();
        } else if (id == R.id.rl_lilith_park_abroad_common_login_see) {

            togglePasswordVisible(!passwordVisible);
        } else if (id == R.id.tv_lilith_park_abroad_login_code) {

            resetToastLock();
        } else if (id == R.id.tv_lilith_park_abroad_login_forget) {

            onForgetClick();
        } else if (id == R.id.iv_lilith_park_abroad_account_clear) {

            // Setting empty text also fires afterTextChanged, so updateNextButton and
            // onAccountChanged run once from the watcher and again from the two calls below.
            accountInput.setText("");
            updateNextButton();
            onAccountChanged();
        }
    }

    /**
     * Returns the button to its "next" state: tag "next", the next label, enabled only while the
     * account text is non-empty. It also clears and hides the password field and the code/forget
     * row, so any account edit collapses the password step; a subclass that shows them again must
     * do so after this call.
     */
    public void updateNextButton() {

        nextButton.setTag("next");
        nextButton.setText(getString(R.string.lilith_sdk_new_next));

        nextButton.setEnabled(!TextUtils.isEmpty(accountInput.getText().toString()));

        boolean accountEmpty = TextUtils.isEmpty(accountInput.getText().toString());

        accountClearIcon.setVisibility(accountEmpty ? View.GONE : View.VISIBLE);

        // Only when both layouts exist; if either is missing, the password text and visibility
        // stay as they are.
        if (passwordLayout != null && codeForgetLayout != null) {
            passwordInput.setText("");
            passwordLayout.setVisibility(View.GONE);
            codeForgetLayout.setVisibility(View.GONE);
        }
    }

    private void togglePasswordVisible(boolean visible) {
        // The text is read before the input type changes, then set back with the cursor at its
        // end; with an empty field that restore step is skipped.
        String password = passwordInput.getText().toString();
        passwordSeeIcon.setBackground(visible ?
                getResources().getDrawable(R.drawable.lilith_sdk_sp_uiless_new_visible_passwords) :
                getResources().getDrawable(R.drawable.lilith_sdk_sp_uiless_new_invisible_passwords));
        // text + visible password variation, or text + password variation
        passwordInput.setInputType(visible ? 0x00000091 : 0x00000081);
        passwordVisible = visible;
        if (!password.isEmpty()) {
            passwordInput.setText(password);
            passwordInput.setSelection(password.length());
        }
    }

    /**
     * Each strategy gets this activity both as context and as LoginCallback2, so every result
     * comes back to onSuccess or onFail here.
     */
    public void initLoginStrategies() {
        loginStrategyType2 = LoginStrategyFactory.getInstance().createStrategy(this, LoginType.parseValue(2, -1), this);
        loginStrategyType9 = LoginStrategyFactory.getInstance().createStrategy(this, LoginType.parseValue(9, -1), this);
        loginStrategyType11 = LoginStrategyFactory.getInstance().createStrategy(this, LoginType.parseValue(11, -1), this);

        loginStrategyType15 = LoginStrategyFactory.getInstance().createStrategy(this, LoginType.parseValue(15, -1), this);
        loginStrategyType10 = LoginStrategyFactory.getInstance().createStrategy(this, LoginType.parseValue(10, -1), this);
        loginStrategyType16 = LoginStrategyFactory.getInstance().createStrategy(this, LoginType.parseValue(16, -1), this);
    }


    /**
     * This and the following hooks are empty here and are reached only from onClick or
     * afterTextChanged; onAccountChanged always runs after updateNextButton has reset the form.
     */
    public void onRightTitleClick(){

    }

    public void onBackClick(){

    }

    public void onAccountChanged(){

    }

    public void onNextClick(){

    }

    public void resetToastLock(){

    }

    public void onForgetClick(){

    }

    public void switchLoginType(){

    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    // 根据传入的actionType，判断是否进入Uiless IS页面，如果进入则不走登录操作而直接进入Uiless用户中心页
    public void checkBoundUser(int actionType) {
        Log.d(TAG, "initView: mActionType = " + actionType);
        // Types 3, 10 and 1 never redirect. For any other type, a current user whose
        // userInfo.aboradHasBindAnyOne() is true is sent to the user-info screen, which also
        // closes this one; with no current user nothing happens.
        if (actionType != 3 &&
                actionType != 10 &&
                actionType != 1) {
            User user = ((UserManager) SDKRuntime.getInstance().
                    getManager(0)).getCurrentUser();
            if (user != null && user.userInfo.aboradHasBindAnyOne()) {
                openUserInfo();
            }
        }
    }

    @Override
    public void onFail(int errCode, Map<String, String> errMsg, BaseLoginStrategy strategy) {
        // Only logs the code and the strategy type, printing an empty type when strategy is null;
        // no UI state changes.
        LLog.w("UILessLoginBaseActivity", "errCode==" + errCode + "=="
                + (strategy != null ? strategy.getType() : ""));
    }

    @Override
    public void onSuccess(int requestCode, Map<String, String> data, BaseLoginStrategy strategy) {
        // requestCode is not used; only the strategy and its data are kept.
        lastStrategy = strategy;
        loginParams = data;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs for every change, including the programmatic setText("") from the clear icon.
        updateNextButton();
        onAccountChanged();
    }
}
