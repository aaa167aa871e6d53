// Stand-in for the Chartboost SDK (its ad service can't be reached here): the logging level type.
package com.chartboost.sdk.Libraries;

public class CBLogging {
    public enum Level { ALL }
}
