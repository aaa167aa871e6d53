// Stand-in for the Facebook SDK (its service can't be reached here): the shared content type.
package com.facebook.share.model;

public abstract class ShareContent {
}
