/*
 * Shared constants for in-app purchases: product id strings for subscriptions, lifetime purchases
 * and their promotional variants, integer subscription status codes, a micro-unit divisor and
 * premium period bounds, with no behaviour of its own.
 */
package com.obbemex.library.inapp;

public class IAPConstants {
    
    public static final String FREE_TRIALS = "freetrial";
  
  // Subscription IAP
  public static final String SKU_MONTHLY_SUB = "monthlysub";
  public static final String SKU_YEARLY_SUB = "yearlysub";
  public static final String SKU_LIFETIME_SUB = "lifetimepurchase";

  /**
   * Status codes are distinct ints from 1 to 5, declared out of numeric order.
   */
  public static final int SUBSCRIBE_MONTHLY = 1;
  public static final int SUBSCRIBE_PREMIUM = 3;
  public static final int SUBSCRIBE_YEARLY = 2;
  public static final int SUBSCRIBE_NONE = 4;
  public static final int SUBSCRIBE_LIFETIME = 5;
  
  /**
   * One unit holds 1E6 micro-units, e.g. 2990000 / MICRO_UNITS = 2.99.
   */
  public static final double MICRO_UNITS = 1E6;
  
  /*
   * PROMOTIONAL ITEMS
   */
  public static final String SKU_LIFETIME_PURCHASE_25 = "lifetimepurchase25";
  public static final String SKU_LIFETIME_PURCHASE_50 = "lifetimepurchase50";
  public static final String SKU_YEARLY_SUB_25 = "yearlysub25";
  public static final String SKU_YEARLY_SUB_50 = "yearlysub50";
  
  /**
   * Premium period bounds in epoch milliseconds.
   */
  public static final long PREMIUM_START_DATE = 1461859200000L;
  public static final long PREMIUM_END_DATE = 1493395200000L;
  
}
