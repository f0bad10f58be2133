/*
 * List adapter that renders phone numbers as rows, each with a dial button and, for numbers whose
 * type is "mobile", an SMS button. getView inflates or recycles a row, binds the number text and
 * wires click listeners that start external activities through the stored context. Any launch
 * failure is shown as a toast with the exception text.
 */
package com.lanmetia.utilities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmetia.christmasradio.R;

import java.util.ArrayList;
import java.util.List;

public class CallTextAdapter extends ArrayAdapter<CallTextAdapterNumbers> {

    private PopupWindow mPopupWindow;

    public CallTextAdapter(Context context, ArrayList<CallTextAdapterNumbers> numbers, String value) {
        // Resource id 0 is passed because getView inflates its own row layout.
        super(context, 0, numbers);
        // context is used below to start activities and create the popup.
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final CallTextAdapterNumbers numbers = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_calltext_list, parent, false);
        }
        // Lookup view for data population

        TextView phone  = convertView.findViewById(R.id.dialog_calltext_action_phoneNumber);
        ImageView callView = convertView.findViewById(R.id.dialog_calltext_actionCall);
        ImageView sms  = convertView.findViewById(R.id.dialog_calltext_actionSMS);

        mPopupWindow = new PopupWindow(context);

        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mPopupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        // Hidden unless the number is a mobile one, also in a recycled row.
        sms.setVisibility(View.GONE);
        if("mobile".equals(numbers.type)) {
            sms.setVisibility(View.VISIBLE);
            sms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                        // The number is URI-encoded for the smsto: data and also passed raw as the
                        // "address" extra, with an empty "sms_body" so the composer opens blank.
                        smsIntent.setData(Uri.parse("smsto:"+ Uri.encode(numbers.phone)));
                        smsIntent.putExtra("address", numbers.phone);
                        smsIntent.putExtra("sms_body", "");
                        final PackageManager packageManager = context.getPackageManager();
                        List<ResolveInfo> resolvedActivities = packageManager.queryIntentActivities(smsIntent, 0);
                        // prefer an SMS app among the handlers
                        for (int i=0; i < resolvedActivities.size(); i++) {
                            ResolveInfo info = resolvedActivities.get(i);
                            String packageName = info.activityInfo.packageName;
                            // Every handler whose package name contains "sms" overwrites the
                            // component, so the last such match in the resolver's order wins. With
                            // no match the intent stays implicit and the system chooses.
                            if(packageName.contains("sms")){
                                smsIntent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                            }
                        }
                        context.startActivity(smsIntent);
                    } catch(Exception e) {
                        // As for a call, a failed launch shows the exception text in a toast.
                        Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                    }

                }
            });

        }

        // CALL
        callView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ACTION_DIAL only opens the dialer with the number filled in and places no
                    // call itself.
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + numbers.phone));
                    context.startActivity(dialIntent);
                    Log.d("CALL", numbers.phone);
                } catch (Exception e) {
                    Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The number is set on every bind, so a recycled row always shows its current number.
        phone.setText(numbers.phone);

        return convertView;
    }

    /**
     * Assigned in the constructor and read by the click listeners and the popup; it is the same
     * context handed to ArrayAdapter.
     */
    public Context context;
}
