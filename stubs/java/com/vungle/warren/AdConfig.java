// Stand-in for the Vungle SDK (its ad service can't be reached here): play settings type, no members are used.
package com.vungle.warren;

public class AdConfig {
}
