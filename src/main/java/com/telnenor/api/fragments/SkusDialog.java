/*
 * newDialog stores the type and currency in the fragment arguments and shows the dialog.
 * onCreateDialog reads them back, so they survive recreation, takes the matching list from the
 * hosting PurchaseActivity and turns it into rows. A tap maps the row index back to that same
 * list, starts the matching purchase on the activity and closes the dialog.
 */
package com.telnenor.api.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.telnenor.api.android.PurchaseActivity;
import com.telnenor.api.classes.SkuItem;

import java.util.List;

/**
 * Lists the products of one type as "skuId  price" and buys the one picked. typeOfSubs 1 lists
 * in-app products, 2 subscriptions. The currency, when given, is shown beside each price.
 */
public class SkusDialog extends DialogFragment {
    private static final String TAG = "SkusDialog";
    private static final String ARG_TYPE = "typeOfSubs";
    private static final String ARG_CURRENCY = "currency";

    /**
     * Shows the dialog for the activity that owns the fragment manager.
     */
    public static SkusDialog newDialog(FragmentManager fm, PurchaseActivity activity, int typeOfSubs, String currency) {
        SkusDialog dialog = new SkusDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, typeOfSubs);
        args.putString(ARG_CURRENCY, currency);
        dialog.setArguments(args);
        dialog.show(fm, TAG);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host must be a PurchaseActivity; any other activity fails this cast.
        final PurchaseActivity activity = (PurchaseActivity) getActivity();
        final int typeOfSubs = getArguments().getInt(ARG_TYPE);
        String currency = getArguments().getString(ARG_CURRENCY);
        // Any type value other than 2 falls back to the in-app list.
        final List<SkuItem> skus = typeOfSubs == 2 ? activity.getSubs() : activity.getInApps();
        String[] rows = new String[skus.size()];
        for (int i = 0; i < skus.size(); i++) {
            // Example: SKU gold priced 1.99 with currency USD gives the row gold  1.99 USD; a null
            // currency leaves the price on its own.
            rows[i] = skus.get(i).getSkuId() + "  " + skus.get(i).getPrice() + (currency != null ? " " + currency : "");
        }
        return new AlertDialog.Builder(activity)
                .setItems(rows, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // which is a row index, and the rows were built in list order, so it picks
                        // the SKU the user saw.
                        String sku = skus.get(which).getSkuId();
                        if (typeOfSubs == 2)
                            activity.buySubscription(sku);
                        else
                            activity.buy(sku);
                        dismiss();
                    }
                })
                .create();
    }
}
