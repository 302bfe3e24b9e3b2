/*
 * Collects one product's fields as strings in a map and turns them into a JSON object for
 * ProductInfo.setProductItems. Each setter overwrites its own key and returns this for chaining.
 */
package com.fennera.tune.sdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 상품정보 JsonObject 생성
 */
public class ProductItem {

    private Map<String,String> mParams = new HashMap<>();

    /**
     * 상품 금액<br>
     * 숫자 이외의 문자는 제거됩니다.<br>
     * e.g 1,500원 --> 1500
     */
    public ProductItem setPrice(String str) {
        // If str is null, replaceAll throws, price is still null, and the finally block stores
        // null as the price.
        String price = str;
        try {
            price = str.replaceAll("[^\\d]", "");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mParams.put(MobtuneParameter.PRICE, price);
        }
        return this;
    }

    public ProductItem setProductId(String str) {
        mParams.put(MobtuneParameter.PRODUCT_ID, str);
        return this;
    }

    public ProductItem setProductName(String str) {
        mParams.put(MobtuneParameter.PRODUCT_NAME, str);
        return this;
    }

    public ProductItem setQuantity(String str) {
        mParams.put(MobtuneParameter.QUANTITY, str);
        return this;
    }

    public ProductItem setOption(String str) {
        mParams.put(MobtuneParameter.PRODUCT_OPTION, str);
        return this;
    }

    public ProductItem setUserId(String str) {
        mParams.put(MobtuneParameter.USER_ID, str);
        return this;
    }

    protected JSONObject getJsonData() {
        // An item with no fields returns null, which setProductItems skips. A key whose value is
        // null is absent from the result, because JSONObject.put with a null value removes the
        // key.
        if(mParams == null || mParams.size() <= 0) {
            return null;
        }

        JSONObject obj = null;
        try{
            obj = new JSONObject();
            for (Map.Entry<String, String> item : mParams.entrySet()) {
                obj.put(item.getKey(), item.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return obj;
    }

}
