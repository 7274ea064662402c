package fensalix.sleep.tools;

import java.util.Collections;
import java.util.List;

import fensalix.sleep.applications.SleepApp;
import fensalix.sleep.constants.UDKeys;
import fensalix.utils.stuserdefaults.UserDefault;

/**
 * The store receipts kept on this device that the server may not have yet: the purchase whose
 * claim did not finish (UDKeys.UNDONE_RECEIPT).
 */
public class ReceiptUtils {

    public static List<String> get() {
        String undone = UserDefault.Companion.getString(SleepApp.getContext(), UDKeys.UNDONE_RECEIPT.name(), "");
        return undone.isEmpty() ? Collections.<String>emptyList() : Collections.singletonList(undone);
    }
}
