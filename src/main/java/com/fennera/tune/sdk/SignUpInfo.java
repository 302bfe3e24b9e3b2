/*
 * Builds the JSON body of a sign-up event from member fields set through chained setters. It
 * extends ProductInfo but declares its own returnJson and overrides build and getJsonData, so the
 * parent's order, payment and product fields never reach the output. build logs an error when the
 * user id is missing but still writes every field, and getJsonData returns the result. Several
 * setters normalise input: gender becomes M, W or N, marriage becomes Y or N, and birthday and
 * phone keep digits only.
 */
package com.fennera.tune.sdk;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

public class SignUpInfo extends ProductInfo {

    /**
     * Hides the parent's field of the same name; only this one is filled and returned.
     */
    private JSONObject returnJson = new JSONObject();

    private String userId;
    private String name;
    private String nick;
    private String gender;
    private String birthday;
    private String phoneNo;
    private String email;
    private String address;
    private String marry;

    /**
     * 회원 ID (반드시 고유한 값 입력)<br>
     * 필수!!!
     */
    public SignUpInfo setUserId(String str) {
        this.userId = str;
        return this;
    }

    public SignUpInfo setName(String str) {
        this.name = str;
        return this;
    }

    public SignUpInfo setNickName(String str) {
        this.nick = str;
        return this;
    }

    public SignUpInfo setGender(String str) {
        // The comparison ignores case: "m" or "M" gives M, "w" or "W" gives W, and anything else,
        // such as "F", gives N.
        if (str.equalsIgnoreCase("m"))
            this.gender = "M";
        else if (str.equalsIgnoreCase("w"))
            this.gender = "W";
        else
            this.gender = "N";

        return this;
    }

    /**
     * 회원 생년 월일을 설정합니다.
     * e.g 1990-05-31 >> 19900531
     */
    public SignUpInfo setBirthDay(String str) {
        try {
            // Digits keep the order they were given in, so "05/31/1990" becomes "05311990". A null
            // argument leaves birthday unchanged.
            this.birthday = str.replaceAll("[^\\d]", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public SignUpInfo setPhoneNumber(String str) {
        try {
            // Example: "(02) 555-0100" becomes "025550100". A null argument leaves phoneNo
            // unchanged.
            this.phoneNo = str.replaceAll("[^\\d]", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public SignUpInfo setEmail(String str) {
        this.email = str;
        return this;
    }

    public SignUpInfo setAddress(String str) {
        this.address = str;
        return this;
    }

    /**
     * 회원 결혼 유무 설정<br>
     * Y 또는 y 일시 "Y"<br>
     * 아닐시 "N"
     */
    public SignUpInfo setMarryYn(String str) {
        // Only an exact "Y" or "y" gives "Y". Values such as "yes" or null give "N".
        if(TextUtils.equals(str, "Y") || TextUtils.equals(str, "y")) {
            this.marry = "Y";
        } else {
            this.marry = "N";
        }
        return this;
    }

    @Override
    public SignUpInfo build() {
        if (TextUtils.isEmpty(userId)) {
            Log.e("Mobtune", "#################################################################");
            Log.e("Mobtune", "#                  필수 파라미터가 누락되었습니다.                #");
            Log.e("Mobtune", "#################################################################");
        }

        try {
            // A field that was never set is null and is left out of the JSON, because put with a
            // null value removes the key.
            returnJson.put(MobtuneParameter.USER_ID, userId);
            returnJson.put(MobtuneParameter.NAME, name);
            returnJson.put(MobtuneParameter.NICKNAME, nick);
            // Gender defaults to "N" when setGender was never called. Marriage has no such
            // default, so an unset marry is left out.
            returnJson.put(MobtuneParameter.GENDER, TextUtils.isEmpty(gender) ? "N" : gender);
            returnJson.put(MobtuneParameter.BIRTH_DAY, birthday);
            returnJson.put(MobtuneParameter.PHONE_NUMBER, phoneNo);
            returnJson.put(MobtuneParameter.EMAIL, email);
            returnJson.put(MobtuneParameter.ADDRSS, address);
            returnJson.put(MobtuneParameter.USER_MARRY, marry);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    protected JSONObject getJsonData() {
        return returnJson;
    }
}
