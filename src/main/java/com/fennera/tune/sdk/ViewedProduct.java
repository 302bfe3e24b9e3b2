/*
 * Describes a product the user viewed as a JSON object for the Mobtune SDK. Setters store string
 * values and return this for chaining. build copies them into returnJson under MobtuneParameter
 * keys, and getJsonData exposes that same object, which is empty until build runs. All values,
 * prices included, are kept as strings.
 */
package com.fennera.tune.sdk;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

public class ViewedProduct {
  
  private String productCode;
  private String productName;
  private String price;
  private String productUrl;
  private String imageUrl;
  private String dcPrice;
  private String soldOut;
  private String referrer;
  private JSONObject returnJson;
  
  public ViewedProduct() {
    returnJson = new JSONObject();
  }
  
  public ViewedProduct setProductCode(String productCode) {
    this.productCode = productCode;
    
    return this;
  }
  
  public ViewedProduct setProductName(String productName) {
    this.productName = productName;
    
    return this;
  }
  
  public ViewedProduct setPrice(String price) {
    this.price = price;
    
    return this;
  }
  
  public ViewedProduct setProductUrl(String productUrl) {
    this.productUrl = productUrl;
    
    return this;
  }
  
  public ViewedProduct setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
    
    return this;
  }
  
  public ViewedProduct setDcPrice(String dcPrice) {
    this.dcPrice = dcPrice;
    
    return this;
  }
  
  public ViewedProduct setSoldOut(String soldOut) {
    this.soldOut = soldOut;
    
    return this;
  }
  
  public ViewedProduct setReferrer(String referrer) {
    this.referrer = referrer;
    
    return this;
  }
  
  public ViewedProduct build() {
    // Product code and name are the required pair: if either is empty or null, an error banner is
    // logged, but the JSON is still filled in.
    if (TextUtils.isEmpty(productCode) || TextUtils.isEmpty(productName)) {
      Log.e("Mobtune", "#################################################################");
      Log.e("Mobtune", "#                  \ud544\uc218 \ud30c\ub77c\ubbf8\ud130\uac00 \ub204\ub77d\ub418\uc5c8\uc2b5\ub2c8\ub2e4.                #");
      Log.e("Mobtune", "#################################################################");
    }
    
    try {
      // put is used for the two required keys. With a null value, Android's org.json removes the
      // key rather than storing null, so a missing code or name simply leaves that key out.
      returnJson.put(MobtuneParameter.PRODUCT_CODE, productCode);
      returnJson.put(MobtuneParameter.PRODUCT_NAME, productName);
      // putOpt skips any optional field that was never set, so only fields given a value appear.
      returnJson.putOpt(MobtuneParameter.PRICE, price);
      returnJson.putOpt(MobtuneParameter.PRODUCT_URL, productUrl);
      returnJson.putOpt(MobtuneParameter.PRODUCT_IMAGEURL, imageUrl);
      returnJson.putOpt(MobtuneParameter.PRODUCT_DCPRICE, dcPrice);
      returnJson.putOpt(MobtuneParameter.PRODUCT_SOLDOUT, soldOut);
      returnJson.putOpt(MobtuneParameter.REFERRER, referrer);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    
    return this;
  }
  
  protected JSONObject getJsonData() {
    return returnJson;
  }
}
