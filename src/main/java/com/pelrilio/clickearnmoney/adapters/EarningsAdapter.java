/*
 * Binds a list of earnings beans to RecyclerView rows inflated from item_earning, showing each
 * ad's name, credit date and amount. The constructor keeps the caller's list by reference, so each
 * bind and getItemCount read that list as it stands at that moment. Each view holder finds its
 * three text views once, when the row is created, so binding a row only sets text.
 */
package com.pelrilio.clickearnmoney.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrilio.clickearnmoney.R;
import com.pelrilio.clickearnmoney.beans.Earnings;

import java.util.ArrayList;

/**
 * One row per earning: the ad's name, the date it was credited and the amount.
 */
public class EarningsAdapter extends RecyclerView.Adapter<EarningsAdapter.EarningViewHolder> {

    private final Context mContext;
    private final ArrayList<Earnings.DataBean> earningsList;

    public EarningsAdapter(Context mContext, ArrayList<Earnings.DataBean> earningsList) {
        this.mContext = mContext;
        this.earningsList = earningsList;
    }

    @NonNull
    @Override
    public EarningViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout params from item_earning apply.
        return new EarningViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_earning, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EarningViewHolder holder, int position) {
        Earnings.DataBean dataBean = earningsList.get(position);
        holder.earningName.setText(dataBean.getAdvt_name());
        holder.earningDate.setText(dataBean.getCreated_at());
        // The price string is shown exactly as sent, behind the rupee sign, with no number
        // formatting: "0.50" becomes ₹0.50.
        holder.earningAmount.setText("\u20B9" + dataBean.getAdvt_price());
    }

    @Override
    public int getItemCount() {
        return earningsList.size();
    }

    static class EarningViewHolder extends RecyclerView.ViewHolder {
        TextView earningName, earningDate, earningAmount;

        EarningViewHolder(View itemView) {
            super(itemView);
            earningName = itemView.findViewById(R.id.earningName);
            earningDate = itemView.findViewById(R.id.earningDate);
            earningAmount = itemView.findViewById(R.id.earningAmount);
        }
    }
}
