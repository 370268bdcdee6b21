/*
 * Asks listeners to refresh a preview by broadcasting an action built from the caller's package
 * name.
 */
package dd.watchmaster.common.wear.service;

import android.content.Context;
import android.content.Intent;

import dd.watchmaster.common.wear.Cons;

public class SendBroadCast {
    public static void updatePreview(Context c){
        Cons.log("SendBroadCast updatePreview");
        Intent intent = new Intent(c.getPackageName()+".ACTION.update_preview");
        c.sendBroadcast(intent);
    }
}
