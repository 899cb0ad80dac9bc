// Stand-in for the AdMob mediation adapter: only its class is used, as the key of the extras
// bundle that asks for non-personalised ads.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
