package com.fennera.tune.sdk;

/**
 * The string values are the event names, and the constants only label them. The fields are public
 * and not final, so any caller can reassign them.
 */
public class MobtuneEvent {

    // 홈화면
    public static String MOVE_HOME = "homeStart";

    // 회원로그인
    public static String SIGN_IN = "signIn";

    // 회원가입
    public static String SIGN_UP = "signUp";

    // 회원탈퇴
    public static String SIGN_OUT = "accountDeleted";

    // 회원정보 수정
    public static String USER_MODIFY = "accountModified";

    // 카테고리
    public static String MOVE_CATEGORY = "categoriesStart";

    // 상품 상세 페이지 이동
    public static String MOVE_DETAIL = "viewProductDetails";

    // 장바구니 담기
    public static String ADD_CART = "shoppingCart";

    // 찜리스트 담기
    public static String ADD_ITEM = "addProductInterest";

    // 결제발생시
    public static String ORDER = "order";

    // 결제 완료 시
    public static String ORDER_CONFIRM = "orderConfirmation";

    // 주문 취소
    public static String ORDER_CANCLE = "orderCancel";

    // 주문 취소 부분
    public static String ORDER_CANCLE_AMOUNT = "orderCancelAmount";

    // 환불
    public static String REFUND = "refund";

    // 검색
    public static String SEARCH_PRODUCT = "productSearch";

    // 상품 공유
    public static String SHARE_PRODUCT = "shareProduct";

    // 상품 상태 체크
    public static String CHECK_PRODUCT = "productCheck";

    // 장바구니 상태 체크
    public static String CHECK_CART = "shoppingCartCheck";

    // 결제 정보
    public static String PAYMENT = "paymentInformation";

    // 다수의 상품 상세뷰
    public static String VIEWEDPRODUCT = "productView";
}
