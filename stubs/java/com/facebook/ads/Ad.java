// Stand-in for Facebook Audience Network's Ad (com.facebook.ads): the common type of all ads.
package com.facebook.ads;

public interface Ad {
    void destroy();
}
