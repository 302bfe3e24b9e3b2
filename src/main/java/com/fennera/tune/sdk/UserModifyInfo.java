/*
 * Gathers profile fields for a user update and copies them into an EventParam for the Mobtune SDK.
 * Setters only store values and return this for chaining. build creates a new EventParam and sets
 * one attribute per field under MobtuneParameter keys. getParams hands out that EventParam, so it
 * returns null until build has run.
 */
package com.fennera.tune.sdk;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

public class UserModifyInfo {

  private String userId;
  private String name;
  private String nick;
  private String gender;
  private String birthday;
  private String phoneNo;
  private String email;
  private String address;
  /**
   * Holds "Y" or "N" as set by setMarry, or null if setMarry was never called.
   */
  private String marry;
  private JSONObject returnJson;
  private EventParam retrunParams;

  public UserModifyInfo() {
    returnJson = new JSONObject();
  }

  public UserModifyInfo setUserId(String userId) {
    this.userId = userId;

    return this;
  }

  public UserModifyInfo setName(String name) {
    this.name = name;

    return this;
  }

  public UserModifyInfo setNickName(String nick) {
    this.nick = nick;

    return this;
  }

  public UserModifyInfo setGender(String gender) {
    this.gender = gender;

    return this;
  }

  public UserModifyInfo setBirthDay(String birthday) {
    this.birthday = birthday;

    return this;
  }

  public UserModifyInfo setPhoneNumber(String phoneNo) {
    this.phoneNo = phoneNo;

    return this;
  }

  public UserModifyInfo setEmail(String email) {
    this.email = email;
    return this;
  }

  public UserModifyInfo setAddress(String address) {
    this.address = address;
    return this;
  }

  public UserModifyInfo setMarry(boolean marry) {
    if (marry) {
      this.marry = "Y";
    }
    else {
      this.marry = "N";
    }
    
    return this;
  }

  public UserModifyInfo build() {
    // An empty or null user id is only logged under the tag Mobtune; build still goes on and
    // returns this.
    if (TextUtils.isEmpty(userId)) {
      Log.e("Mobtune", "#################################################################");
      Log.e("Mobtune", "#                  \ud544\uc218 \ud30c\ub77c\ubbf8\ud130\uac00 \ub204\ub77d\ub418\uc5c8\uc2b5\ub2c8\ub2e4.                #");
      Log.e("Mobtune", "#################################################################");
    }

    try {
      // A new EventParam is made on every build. Values changed after one build reach the caller
      // only after build runs again; the earlier EventParam is not touched again by this class.
      retrunParams = new EventParam();

      retrunParams.setAttribute(MobtuneParameter.USER_ID, userId);
      retrunParams.setAttribute(MobtuneParameter.NAME, name);
      retrunParams.setAttribute(MobtuneParameter.NICKNAME, nick);
      retrunParams.setAttribute(MobtuneParameter.GENDER, gender);
      retrunParams.setAttribute(MobtuneParameter.BIRTH_DAY, birthday);
      retrunParams.setAttribute(MobtuneParameter.PHONE_NUMBER, phoneNo);
      retrunParams.setAttribute(MobtuneParameter.EMAIL, email);
      retrunParams.setAttribute(MobtuneParameter.ADDRSS, address);
      retrunParams.setAttribute(MobtuneParameter.USER_MARRY, marry);
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    return this;
  }

  public EventParam getParams() {
    return retrunParams;
  }
}
