/*
 * Handles the Boolean from the crash report dialog without reading it, and decides whether to show
 * the updated-terms dialog. For a default-locale country found in the stored EU region list, it
 * compares the last shown terms version with the current revision. In silent mode it only records
 * the revision; otherwise it records the revision and shows TermsUpdatedDialog when the stored
 * version is older. Finally it clears presenter.dialogShowing.
 */
package fensalix.sleep.activities.main;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.Locale;

import fensalix.sleep.constants.CCKeys;
import fensalix.sleep.constants.UDKeys;
import fensalix.sleep.dialogs.TermsUpdatedDialog;
import fensalix.utils.stuserdefaults.UserDefault;

class TermsCheckConsumer implements Consumer<Boolean> {

    TermsCheckConsumer(CrashReportDialogFactory o) {
        factory = o;
    }

    final CrashReportDialogFactory factory;

    @Override
    public void accept(Boolean aBoolean) throws Exception {
        // An empty country is skipped first, because contains("") would match any list. The check
        // is a plain substring search on the comma list, e.g. "DE" is found in ",DE,".
        if (!Locale.getDefault().getCountry().isEmpty() && UserDefault.Companion.getString(factory.presenter.mainActivity, CCKeys.eu_region_codes.name(), "AT,BE,BG,HR,CY,CZ,DK,EE,FI,FR,DE,GR,HU,IE,IT,LV,LT,LU,MT,NL,PL,PT,RO,SK,SI,ES,SE,GB").contains(Locale.getDefault().getCountry())) {
            // Both this read and the shown-version read fall back to 20180504. With neither key
            // stored, the check 20180504 < 20180504 is false, so no dialog is shown.
            int termsRevision = UserDefault.Companion.getInt(factory.presenter.mainActivity, CCKeys.terms_revision.name(), 20180504);
            // In silent mode the revision is marked as shown, so a later non-silent check will not
            // pop the dialog for it.
            if (factory.silent) {
                UserDefault.Companion.setInt(factory.presenter.mainActivity, UDKeys.shown_terms_version.name(), termsRevision);
            } else if (UserDefault.Companion.getInt(factory.presenter.mainActivity, UDKeys.shown_terms_version.name(), 20180504) < termsRevision) {
                UserDefault.Companion.setInt(factory.presenter.mainActivity, UDKeys.shown_terms_version.name(), termsRevision);
                new TermsUpdatedDialog(factory.presenter.mainActivity).show();
            }
        }
        // Runs for every country, in or out of the region list.
        factory.presenter.dialogShowing = false;
    }
}
