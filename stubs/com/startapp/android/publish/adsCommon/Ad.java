// Stand-in for the StartApp SDK's Ad: the type its callbacks pass.
package com.startapp.android.publish.adsCommon;

public interface Ad {
}
