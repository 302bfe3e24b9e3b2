package com.fennera.tune.sdk;

/**
 * Key names and fixed values written into event JSON. The fields are public static and not final,
 * so reassigning one changes the key or value that every later event uses.
 */
public class MobtuneParameter {
    /**
     * ISO 4217 currency codes, sent as plain strings.
     */
    public static class Currency {
        public static String KRW = "KRW"; // KOREAN WON
        public static String USD = "USD"; // US DOLLAR
        public static String JPY = "JPY"; // JAPANESE YEN
        public static String EUR = "EUR"; // EURO
        public static String GBP = "GBP"; // POUND
        public static String CNY = "CNY"; // RMB
        public static String TWD = "TWD"; // TWD
        public static String HKD = "HKD"; // HKD
        public static String IDR = "IDR"; // IDR, 루피아
        public static String INR = "INR"; // INR
        public static String RUB = "RUB"; // RUB
        public static String THB = "THB"; // THB
        public static String VND = "VND"; // VND
        public static String MYR = "MYR"; //MYR, 링깃 말레이시아
    }

    /**
     * Order states are sent as numeric strings "1" to "12", not as integers.
     */
    public static class OrderStatus {
        public static String ORDER_COMPLETE = "1"; // 주문완료
        public static String DEPOSIT_WAIT = "2"; // 입금대기
        public static String DEPOSIT_CHECK = "3"; // 입금확인
        public static String PAYMENT_COMPLETE = "4"; // 결제완료
        public static String PRODUCT_PREPARE = "5"; // 상품준비
        public static String RELEASE_WAIT = "6"; // 출고대기
        public static String WAREHOUSING = "7"; // 출고완료
        public static String DELIVERY_BEGIN = "8"; // 배송시작
        public static String DELIVERY_COMPLETE = "9"; // 배송완료 이력
        public static String PURCHASE_CONFIRM = "10"; // 구매확정 이력
        public static String ORDER_CANCEL = "11"; // 주문취소 이력
        public static String ORDER_ERROR = "12"; // 주문오류 이력
    }

    /**
     * Values for the PAYMENT_METHOD key. ProductInfo.setPaymentMethod also accepts strings outside
     * this set.
     */
    public static class PaymentType {
        public static String CREDITCARD = "CreditCard"; // 신용카드
        public static String BANK = "Bank"; // 무통장입금
        public static String MOBILE = "Mobile"; // 휴대폰결제
        public static String ETC = "Etc"; // 기타
    }

    public static String CART_ID = "cartId";//장바구니ID
    public static String ORDER_ID = "orderId";//주문ID (필수)
    /**
     * These keys are protected and are written only through package classes such as ProductInfo
     * and ProductItem. Callers set the values through the builders.
     */
    protected static String PRODUCT_LIST = "products";//상품 리스트 (필수)
    public static String PRODUCTS = "item";//상품 리스트 Key
    protected static String PRODUCT_ID = "productId";//상품 ID
    protected static String PRODUCT_NAME = "productName";//상품명
    protected static String PRICE = "price";//상품가격
    protected static String QUANTITY = "quantity";//상품 개수
    protected static String PRODUCT_OPTION = "productOption";//상품 옵션
    public static String DISCOUNT = "discount";
    public static String CURRENCY = "currencyString";
    public static String CATEGORY = "category";
    public static String EXTRA_PRODUCT = "extraAttributes";
    public static String TOTAL_PRICE = "totPrice";//주문 총 매출 (필수)
    public static String DELIVERY_CHARGE = "deliveryCharge";//배송 비용
    public static String PAYMENT_METHOD = "paymentMethod";//결제 방법 (필수)

    /**
     * Keys written by SignUpInfo.build. ProductItem.setUserId reuses USER_ID inside each item.
     */
    public static String USER_ID = "idInfo";//사용자 ID (필수)
    public static String NAME = "nameInfo";//사용자 이름
    public static String NICKNAME = "nicknameInfo";//사용자 닉네임
    public static String GENDER = "genderInfo";//사용자 성별
    public static String BIRTH_DAY = "birthdayInfo";//사용자 생년월일
    public static String PHONE_NUMBER = "phoneNo";//사용자 휴대폰번호
    public static String EMAIL = "emailAddr";//사용자 이메일
    public static String ADDRSS = "addressInfo";//사용자 주소
    public static String USER_MARRY = "marryYn";//사용자 기혼여부


    public static String PRODUCT_CODE = "productCode";
    public static String PRODUCT_URL = "productUrl";//상품 페이지 URL
    public static String PRODUCT_IMAGEURL = "imageUrl";//상품 이미지 URL
    public static String PRODUCT_DCPRICE = "dcPrice";//상품 할인가
    public static String PRODUCT_SOLDOUT = "soldOut";//품절여부

    public static String REFERRER = "referrer";
}
