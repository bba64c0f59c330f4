/*
 * Lets the user pick a country calling code from a list loaded from a raw resource, and returns
 * the choice to the caller. The list is read once in onCreate into phoneCodes. Both the adapter
 * and the click handler index it by row position, so row n shows and returns entry n. Tapping a
 * row sets RESULT_OK with the code and country extras and finishes; the back area finishes without
 * a result.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.PhoneCodeList;

import java.util.Locale;

public class SelectPhoneCodeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public static final String TAG = "SelectPhoneCodeActivity";

    public static final String EXTRA_RESULT_PHONE_CODE = "ATTR_RESULT_PHONE_CODE";
    public static final String EXTRA_RESULT_PHONE_COUNTRY = "ATTR_RESULT_PHONE_COUNTRY";

    public PhoneCodeList phoneCodes;
    public ListView listView;
    public RelativeLayout backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phoneCodes = PhoneCodeList.load(this, R.raw.lilith_sdk_phone_code_list);
        setContentView(R.layout.lilith_sdk_region_select_layout);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(new PhoneCodeAdapter());
        listView.setOnItemClickListener(this);
        backButton = (RelativeLayout)findViewById(R.id.rl_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // An out-of-range position or a null entry still finishes the activity, but with no result
        // set. The caller then receives the default RESULT_CANCELED.
        if (phoneCodes != null && position < phoneCodes.size()) {
            PhoneCodeList.PhoneCodeEntry entry = phoneCodes.get(position);
            if (entry != null) {
                Intent result = new Intent();
                result.putExtra(EXTRA_RESULT_PHONE_CODE, entry.code);
                result.putExtra(EXTRA_RESULT_PHONE_COUNTRY, entry.country);
                setResult(RESULT_OK, result);
            }
        }
        finish();

    }

    /**
     * Renders phoneCodes as rows and reports zero rows while the list is null.
     */
    public class PhoneCodeAdapter extends BaseAdapter {
        public PhoneCodeAdapter() {
        }

        @Override
        public int getCount() {
            return phoneCodes == null ? 0 : phoneCodes.size();
        }

        @Override
        public Object getItem(int position) {
            return phoneCodes == null ? null : phoneCodes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when no recycled view is offered, and caches its two TextViews
            // in a ViewHolder tag. Recycled rows then skip the findViewById lookups.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.lilith_sdk_region_select_item, null);
                holder = new ViewHolder();
                holder.regionName = (TextView)convertView.findViewById(R.id.region_name);
                holder.phoneCodeView = (TextView)convertView.findViewById(R.id.phone_code);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            PhoneCodeList.PhoneCodeEntry entry = (PhoneCodeList.PhoneCodeEntry) getItem(position);
            // A null entry leaves a recycled row showing its previous texts.
            if (entry != null) {
                holder.regionName.setText(entry.name);
                // Locale.US keeps the digits ASCII whatever the device locale; code 86 shows as
                // +86.
                holder.phoneCodeView.setText(String.format(Locale.US, "+%d", entry.code));
            }
            return convertView;
        }
    }

    /**
     * Keeps a row's two text views between getView calls.
     */
    public static class ViewHolder{
        public TextView regionName;
        public TextView phoneCodeView;
    }
}
