/*
 * Plain holder for the earnings reply. JsonParsing fills one DataBean per array element through
 * the setters, and EarningsAdapter reads the values back through the getters.
 */
package com.pelrilio.clickearnmoney.beans;

/**
 * The earnings reply; each DataBean is one credited ad.
 */
public class Earnings {

    /**
     * The price and the date are kept as strings, so they reach the screen exactly as the server
     * sent them.
     */
    public static class DataBean {
        private String advt_name;
        private String advt_price;
        private String created_at;

        public String getAdvt_name() {
            return advt_name;
        }

        public void setAdvt_name(String advt_name) {
            this.advt_name = advt_name;
        }

        public String getAdvt_price() {
            return advt_price;
        }

        public void setAdvt_price(String advt_price) {
            this.advt_price = advt_price;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }
    }
}
