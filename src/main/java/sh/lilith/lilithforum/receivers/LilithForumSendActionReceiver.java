package sh.lilith.lilithforum.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Declared in the manifest: the share chooser calls it with the app the player picked, and it
 * passes the package on to the open forum screen.
 */
public class LilithForumSendActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName chosen = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        Intent forward = new Intent(SendActionReceiverBroadcast.ACTION);
        forward.putExtra(SendActionReceiverBroadcast.EXTRA_TARGET, chosen == null ? "" : chosen.getPackageName());
        forward.setPackage(context.getPackageName());
        context.sendBroadcast(forward);
    }
}
