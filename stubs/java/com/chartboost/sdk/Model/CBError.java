// Stand-in for the Chartboost SDK (its ad service can't be reached here): the impression error type (the
// stand-in never fails to load).
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError { NO_AD_FOUND }
}
