// Stand-in for the AppLovin SDK (its ad service can't be reached here): type only, no members are called.
package com.applovin.sdk;

public interface AppLovinAdClickListener {
}
