/*
 * Shows the locally stored accounts in a vertical list inside a fullscreen, title-hidden frame,
 * choosing a portrait or landscape layout and the notch side that goes with it. An item click
 * opens a confirmation dialog. Confirming removes that entry from the shown list, updates the
 * adapter and asks AbroadLoginManager to remove the stored account. Back and the title's left
 * button both just finish the screen.
 */
package com.galnotra.sdk.base.activity;

import android.app.AlertDialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnotra.sdk.AbroadLoginManager;
import com.galnotra.sdk.AccountAdapter;
import com.galnotra.sdk.AccountInfo;
import com.galnotra.sdk.DisplayUtils;
import com.galnotra.sdk.R;
import com.galnotra.sdk.TipDialogBuilder;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.common.callback.CommonDialogCallback;
import com.galnotra.sdk.common.widget.CommonTitleView;

import java.util.List;

/**
 * 本地账号管理页面
 */
@NotifyLifeCycle
public class LocalAccountsActivity extends BaseDialogActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait gets a top notch margin (side 1) and landscape a left one (side 2).
        if (!isLandscape()) {
            setContentView(R.layout.lilith_sdk_local_accounts_portrait);
            queryNotchHeight(1);
        } else {
            setContentView(R.layout.lilith_sdk_local_accounts_landscape);
            queryNotchHeight(2);
        }

        CommonTitleView titleView = findViewById(R.id.ctv_more_title);
        titleView.setOnLeftClickListener(this::onCloseClicked);

        RecyclerView recyclerView = findViewById(R.id.rv_local_accounts);
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The same list object goes to the adapter and to each delete dialog, which removes
        // entries from it.
        final List<AccountInfo> data = AbroadLoginManager.INSTANCE.getLocalAccounts();
        final AccountAdapter adapter = new AccountAdapter(this, data, true);
        // The cast picks AccountAdapter's listener interface as the target type for the lambda.
        adapter.setOnItemClickListener((AccountAdapter.OnItemClickListener) (v, pos) -> confirmDeleteAccount(data, adapter, v, pos));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds 10 dp below every item, converted to pixels for the screen density.
                outRect.bottom = (int) DisplayUtils.dpToPx(10.0F);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean isFullscreen() {
        // True makes CommonTitleActivity inflate the fullscreen layout and ignore
        // BaseDialogActivity's fixed size.
        return true;
    }

    @Override
    public boolean isTitleHidden() {
        return true;
    }

    @Override
    public void handleBack() {
        // Back closes the screen directly instead of going through onDialogCancel.
        finish();
    }

    private void onCloseClicked(View v) {
        finish();
    }

    private void confirmDeleteAccount(final List<AccountInfo> accounts, final AccountAdapter adapter, View v, final int pos) {
        // pos indexes the list as it is at the moment of the click.
        final AccountInfo info = accounts.get(pos);
        String accountId = info.getAccountId();
        String displayName = AbroadLoginManager.INSTANCE.getAccountDisplayName(this, accountId, info.getAccountType());
        // The delete-confirm string has the account's display name filled into its placeholder.
        // The dialog is cancelable, so back dismisses it without deleting.
        new TipDialogBuilder(this).setMessage(String.format(getString(R.string.lilith_sdk_local_account_delete_confirm),
                displayName)).setCancelable(true).setNegativeButton(getString(R.string.lilith_sdk_hint_cancel), new CommonDialogCallback() {
            @Override
            public void onResult(AlertDialog dialg) {
                if (dialg != null) {
                    dialg.dismiss();
                }
            }
        }).setPositiveButton(getString(R.string.lilith_sdk_local_account_delete), new CommonDialogCallback() {
            @Override
            public void onResult(AlertDialog dialg) {
                if (dialg != null) {
                    dialg.dismiss();
                }
                try {
                    // The entry is removed from the list before the adapter is notified, so the
                    // notifications see the new size. If any step throws, the exception is printed
                    // and the steps after it, including removal of the stored account, are
                    // skipped.
                    accounts.remove(pos);
                    adapter.notifyItemRemoved(pos);
                    // After the single-item removal, this rebinds every row.
                    adapter.notifyDataSetChanged();
                    AbroadLoginManager.INSTANCE.removeLocalAccount(info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).show();
    }
}
