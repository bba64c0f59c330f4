/*
 * Shows the device's saved accounts in a RecyclerView as plain TextView rows, with each row's text
 * supplied by AbroadLoginManager. Taps go to an optional listener together with the row's current
 * position. The adapter keeps the caller's list by reference, so the caller must notify the
 * adapter after changing that list.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 本机账号列表：每行显示账号的显示名，点击交给 {@link OnItemClickListener}
 */
public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView view) {
            super(view);
        }
    }

    private final Context context;
    private final List<AccountInfo> accounts;
    private final boolean deletable;
    private OnItemClickListener listener;

    /**
     * @param deletable 点击一行是为了删除该账号
     */
    public AccountAdapter(Context context, List<AccountInfo> accounts, boolean deletable) {
        this.context = context;
        this.accounts = accounts;
        this.deletable = deletable;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are bare TextViews created in code, so Holder needs no layout or view lookups.
        return new Holder(new TextView(context));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // The account id is parsed as a long inside getAccountDisplayName, so each bound account
        // needs a numeric id.
        AccountInfo info = accounts.get(position);
        ((TextView) holder.itemView).setText(
                AbroadLoginManager.INSTANCE.getAccountDisplayName(context, info.getAccountId(), info.getAccountType()));
        // The position is read when the row is tapped, not when it is bound, so it follows later
        // moves. RecyclerView gives NO_POSITION (-1) while a row is being removed.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from the same list the rows are bound from, so it reflects any change
        // the caller has notified.
        return accounts.size();
    }
}
