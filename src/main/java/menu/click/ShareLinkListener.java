/*
 * Click handler that opens one of five remotely configured link addresses, chosen by a mode number
 * fixed at construction. It fires an intent whose action comes from the string lookup and whose
 * data is the parsed address. Addresses are read from the shared AppConfig when the click happens,
 * so values stored there by the configuration fetch after construction still apply.
 */
package menu.click;

import config.AppConfig;
import strings.StringLookup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class ShareLinkListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        // Modes map to addresses out of order. 0 opens the first, 1 the second, 2 the fifth and 3
        // the third. Every other value, negative ones included, opens the fourth.
        switch (mode) {
            case 0:
                Intent intent = new Intent();
                intent.setAction(StringLookup.lookup("", ""));
                intent.setData(Uri.parse(AppConfig.getInstance().firstLinkUrl));
                this.context.startActivity(intent);
                break;
            case 1:
                Intent intent3 = new Intent();
                intent3.setAction(StringLookup.lookup("", ""));
                intent3.setData(Uri.parse(AppConfig.getInstance().secondLinkUrl));
                this.context.startActivity(intent3);
                break;
            case 2:
                Intent intent4 = new Intent();
                intent4.setAction(StringLookup.lookup("", ""));
                intent4.setData(Uri.parse(AppConfig.getInstance().fifthLinkUrl));
                this.context.startActivity(intent4);
                break;
            case 3:
                Intent intent5 = new Intent();
                intent5.setAction(StringLookup.lookup("", ""));
                intent5.setData(Uri.parse(AppConfig.getInstance().thirdLinkUrl));
                this.context.startActivity(intent5);
                break;
            default:
                Intent intent2 = new Intent();
                intent2.setAction(StringLookup.lookup("", ""));
                intent2.setData(Uri.parse(AppConfig.getInstance().fourthLinkUrl));
                this.context.startActivity(intent2);
                break;
        }
    }

    public final int mode;
    public final Context context;

    /**
     * The mode is stored without a range check, so any out-of-range value falls to the default
     * branch and opens the fourth address.
     */
    public ShareLinkListener(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }
}
