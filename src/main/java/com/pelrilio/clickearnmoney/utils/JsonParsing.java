/*
 * Converts the server's earnings array into DataBean objects, keeping the array order. On every
 * element it looks up the JSON key names from string resources.
 */
package com.pelrilio.clickearnmoney.utils;

import android.content.Context;

import com.pelrilio.clickearnmoney.R;
import com.pelrilio.clickearnmoney.beans.Earnings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Turns the server's JSON arrays into beans.
 */
public class JsonParsing {

    public ArrayList<Earnings.DataBean> getEarnings(Context context, JSONArray jsonArray) throws JSONException {
        ArrayList<Earnings.DataBean> earnings = new ArrayList<>();
        // An empty array gives an empty list. getString throws JSONException on a missing key, so
        // a single incomplete element fails the whole call rather than returning a partial list.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            Earnings.DataBean dataBean = new Earnings.DataBean();
            dataBean.setAdvt_name(object.getString(context.getString(R.string.str_api_ads_advt_name)));
            dataBean.setAdvt_price(object.getString(context.getString(R.string.str_api_ads_advt_price)));
            dataBean.setCreated_at(object.getString(context.getString(R.string.str_api_earning_date)));
            earnings.add(dataBean);
        }
        return earnings;
    }
}
