/*
 * Sends one event from each payload builder (order, sign-up, sign-in, user modify and viewed
 * product) in a single batch and checks the JSON the service receives. It pins how the builders
 * normalise their input: prices lose separators and currency text, gender is upper-cased, phone
 * numbers lose their dashes, and marriage flags become Y or N.
 */
package com.fennera.tune.sdk;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class PayloadTest extends SdkTestBase {

    @Test
    public void builtPayloadsReachTheServiceAsNestedJson() throws Exception {
        start("M400");
        // "1,500원" is expected as "1500" in the payload; the cap gets no quantity at all.
        ProductItem shirt = new ProductItem().setProductId("P1").setProductName("Shirt").setPrice("1,500원").setQuantity("2");
        ProductItem cap = new ProductItem().setProductId("P2").setProductName("Cap").setPrice("900");
        // PaymentType.CREDITCARD is sent as "CreditCard", and "3,900원" as "3900".
        MobtuneSDK.setEvent(MobtuneEvent.ORDER, new EventParam().setAttribute(MobtuneParameter.PRODUCTS,
                new ProductInfo().setOrderId("O1").setPaymentMethod(MobtuneParameter.PaymentType.CREDITCARD)
                        .setTotalPrice("3,900원").setProductItems(shirt, cap).build()));
        // userId goes out as idInfo, "w" as "W" and "010-1234-5678" as "01012345678";
        // setMarryYn("yes") is expected to give "N".
        MobtuneSDK.setEvent(MobtuneEvent.SIGN_UP, new EventParam().setAttribute(MobtuneParameter.PRODUCTS,
                new SignUpInfo().setUserId("U1").setGender("w").setPhoneNumber("010-1234-5678").setMarryYn("yes").build()));
        MobtuneSDK.setEvent(MobtuneEvent.SIGN_IN, new EventParam().setAttribute(MobtuneParameter.PRODUCTS,
                new UserInfo().setUserId("U1").setProductItems(cap).build()));
        // Passes the builder's params as the event's own attributes rather than under PRODUCTS, so
        // its fields sit at the event's top level, where nameInfo and marryYn are read below;
        // setMarry(true) gives "Y".
        MobtuneSDK.setEvent(MobtuneEvent.USER_MODIFY, new UserModifyInfo().setUserId("U1").setName("Kim").setNickName("k")
                .setGender("M").setBirthDay("19900531").setPhoneNumber("01012345678").setEmail("k@example.com")
                .setAddress("Seoul").setMarry(true).build().getParams());
        MobtuneSDK.setEvent(MobtuneEvent.VIEWEDPRODUCT, new EventParam().setAttribute(MobtuneParameter.PRODUCTS,
                new ViewedProduct().setProductCode("C1").setProductName("Shirt").setPrice("1500").build()));
        // Waits for all five to be queued and then for the viewed-product event, the last one set.
        sendQueued(5, MobtuneEvent.VIEWEDPRODUCT);

        // The builders used with PRODUCTS have their result read from the event's "item" object.
        JSONObject order = received(MobtuneEvent.ORDER).getJSONObject("item");
        assertEquals("O1", order.getString("orderId"));
        assertEquals("CreditCard", order.getString("paymentMethod"));
        assertEquals("3900", order.getString("totPrice"));
        // Products keep the order they were given to setProductItems.
        JSONArray products = order.getJSONArray("products");
        assertEquals(2, products.length());
        assertEquals("1500", products.getJSONObject(0).getString("price"));
        assertEquals("Cap", products.getJSONObject(1).getString("productName"));

        JSONObject signUp = received(MobtuneEvent.SIGN_UP).getJSONObject("item");
        assertEquals("U1", signUp.getString("idInfo"));
        assertEquals("W", signUp.getString("genderInfo"));
        assertEquals("01012345678", signUp.getString("phoneNo"));
        assertEquals("N", signUp.getString("marryYn"));

        JSONObject user = received(MobtuneEvent.SIGN_IN).getJSONObject("item");
        // UserInfo carries its products as an array too, here only the cap.
        assertEquals("P2", user.getJSONArray("products").getJSONObject(0).getString("productId"));

        JSONObject modify = received(MobtuneEvent.USER_MODIFY);
        assertEquals("Kim", modify.getString("nameInfo"));
        assertEquals("Y", modify.getString("marryYn"));

        JSONObject viewed = received(MobtuneEvent.VIEWEDPRODUCT).getJSONObject("item");
        assertEquals("C1", viewed.getString("productCode"));
        // A price without separators passes through unchanged.
        assertEquals("1500", viewed.getString("price"));
    }
}
