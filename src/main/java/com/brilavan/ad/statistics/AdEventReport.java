/*
 * Declares an onDataLoaded hook with an empty body, so calling it has no effect.
 */
package com.brilavan.ad.statistics;

public class AdEventReport {

    public void onDataLoaded(){


    }

}
