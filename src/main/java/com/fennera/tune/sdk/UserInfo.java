/*
 * Collects a user id and a list of product items into one JSON object for the Mobtune SDK,
 * extending ProductInfo. Callers chain the setters, then call build, which writes both values into
 * returnJson. getJsonData returns that same object, which stays empty until build runs.
 */
package com.fennera.tune.sdk;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfo extends ProductInfo {
  
  private String userId;
  private JSONObject returnJson;
  private JSONArray productArray;
  
  public UserInfo() {
    returnJson = new JSONObject();
  }
  
  public UserInfo setUserId(String userId) {
    this.userId = userId;
    
    return this;
  }
  
  @Override
  public UserInfo setProductItems(ProductItem... productItems) {
    // Each call starts a fresh array, so items from an earlier call are dropped. Items whose
    // getJsonData is null are skipped.
    this.productArray = new JSONArray();
    
    try {
      for (int i = 0; i < productItems.length; i++) {
        JSONObject jsonData = productItems[i].getJsonData();
        if (jsonData != null) productArray.put(jsonData);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    
    return this;
  }
  
  @Override
  public UserInfo build() {
    // A missing id is only logged as an error; the object is still built.
    if (TextUtils.isEmpty(userId)) {
      Log.e("Mobtune", "#################################################################");
      Log.e("Mobtune", "#                  \ud544\uc218 \ud30c\ub77c\ubbf8\ud130\uac00 \ub204\ub77d\ub418\uc5c8\uc2b5\ub2c8\ub2e4.                #");
      Log.e("Mobtune", "#################################################################");
    }
    
    try {
      returnJson.put(MobtuneParameter.USER_ID, userId);
      // putOpt adds nothing when setProductItems was never called and productArray is still null.
      returnJson.putOpt(MobtuneParameter.PRODUCT_LIST, productArray);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    
    return this;
  }
  
  @Override
  protected JSONObject getJsonData() {
    return returnJson;
  }
}
