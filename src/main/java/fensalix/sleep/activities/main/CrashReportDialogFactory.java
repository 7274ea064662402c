/*
 * Builds a crash report dialog when invoked with a fragment manager and tag, using neither of
 * them. It hands the dialog a TermsCheckConsumer over this factory, so that consumer can later
 * read the presenter and silent flag held here.
 */
package fensalix.sleep.activities.main;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import kotlin.jvm.functions.Function2;

import fensalix.sleep.dialogs.CrashReportDialog;

class CrashReportDialogFactory implements Function2<FragmentManager, String, DialogFragment> {
    CrashReportDialogFactory(MainPresenter presenter, boolean silent) {
        this.presenter = presenter;
        this.silent = silent;
    }

    final MainPresenter presenter;
    final boolean silent;
    @Override
    public DialogFragment invoke(FragmentManager manager, String tag) {
        return new CrashReportDialog(new TermsCheckConsumer(this));
    }
}
