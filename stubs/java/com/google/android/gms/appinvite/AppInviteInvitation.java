// Stand-in for Google App Invites (the service can't be reached here): the sent invitations' ids are the
// String[] extra "com.google.android.gms.appinvite.RESULT_INVITATION_IDS" of the result intent, or none.
package com.google.android.gms.appinvite;

import android.content.Intent;

public class AppInviteInvitation {
    public static String[] getInvitationIds(int resultCode, Intent result) {
        String[] ids = result == null ? null : result.getStringArrayExtra("com.google.android.gms.appinvite.RESULT_INVITATION_IDS");
        return ids == null ? new String[0] : ids;
    }
}
