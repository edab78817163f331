// Stand-in for Facebook Audience Network's CacheFlag (com.facebook.ads).
package com.facebook.ads;

public enum CacheFlag {
    ALL
}
