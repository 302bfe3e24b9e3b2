/*
 * Builds the JSON body of a purchase conversion. Callers chain setters for the order id, payment
 * method, total price and product items, then call build, which copies them into returnJson for
 * getJsonData. When a required value is missing, build logs an error but still writes whatever it
 * has. getJsonData returns an empty object until build has run.
 */
package com.fennera.tune.sdk;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductInfo {

    /**
     * Filled only by build, and each repeated build call overwrites the same keys.
     */
    private JSONObject returnJson = new JSONObject();
    private String orderId;
    private String payment;
    private String totalPrice;

    private JSONArray productArray;

    /**
     * 전환 주문번호<br>
     * 반드시 값이 있어야 합니다.
     */
    public ProductInfo setOrderId(String str) {
        this.orderId = str;

        return this;
    }

    /**
     * 전환 결제수단<br>
     * 반드시 값이 있어야 합니다.<br>
     * {@link MobtuneParameter.PaymentType} 이 Constants 제공 - 상수화 되지 않은 값도 입력 가능
     */
    public ProductInfo setPaymentMethod(String str) {
        this.payment = str;

        return this;
    }

    /**
     * 전환총매출<br>
     * 반드시 값이 있어야 합니다.<br>
     * 숫자 이외의 문자는 제거됩니다.<br>
     * e.g 15,000원 --> 15000
     */
    public ProductInfo setTotalPrice(String str) {
        try {
            // Every non-digit is removed, so "$ 9,900" becomes "9900". A null argument throws
            // inside the try and leaves totalPrice unchanged.
            this.totalPrice = str.replaceAll("[^\\d]", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    /**
     * 상품 정보<br>
     * 반드시 값이 있어야 합니다.
     */
    public ProductInfo setProductItems(ProductItem...args) {
        // Each call replaces the items from earlier calls. Items with no fields return null from
        // getJsonData and are skipped. A null element throws, and the catch keeps the items added
        // before it.
        productArray = new JSONArray();

        try {
            for(int i=0;i<args.length;i++) {
                JSONObject j = args[i].getJsonData();
                if(j != null) productArray.put(j);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    public ProductInfo build() {

        if(TextUtils.isEmpty(orderId) || TextUtils.isEmpty(payment) || TextUtils.isEmpty(totalPrice) || productArray == null || productArray.length() == 0) {
            Log.e("Mobtune", "#################################################################");
            Log.e("Mobtune", "#                  필수 파라미터가 누락되었습니다.                #");
            Log.e("Mobtune", "#################################################################");
        }

        try {
            returnJson.put(MobtuneParameter.ORDER_ID, orderId);
            returnJson.put(MobtuneParameter.PAYMENT_METHOD, payment);
            // putOpt leaves the key out when productArray is null. The other put calls remove
            // their key when the value is null.
            returnJson.putOpt(MobtuneParameter.PRODUCT_LIST, productArray);
            returnJson.put(MobtuneParameter.TOTAL_PRICE, totalPrice);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    protected JSONObject getJsonData() {
        return returnJson;
    }
}
