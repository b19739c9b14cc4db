// Stand-in for the Facebook Audience Network SDK: an ad error (never produced here).
package com.facebook.ads;

public class AdError {
}
