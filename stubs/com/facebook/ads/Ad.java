// Stand-in for the Facebook Audience Network SDK's Ad: the type its callbacks pass.
package com.facebook.ads;

public interface Ad {
}
