package fensalix.sleep.network;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Response;
import rx.Observable;
import rx.schedulers.Schedulers;

import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SUDataManager;

/**
 * After a sign-in or sign-up, ties the device's receipts and the premium receipt to the user
 * (ReceiptNao.uploadReceipt, POST receipts): one call per distinct non-empty receipt, in order.
 */
public class ReceiptSync {

    public static Observable<Response<Void>> sync(List<String> receipts, String premiumReceipt) {
        Set<String> all = new LinkedHashSet<>(receipts);
        all.add(premiumReceipt);
        all.remove(null);
        all.remove("");
        final SUDataManager suDataManager = CoreDataManager.getSuDataManager();
        return Observable.from(all)
                .concatMap(receipt -> Observable.fromCallable(() -> ReceiptNao.uploadReceipt(
                        suDataManager.getUserId(), suDataManager.getRememberToken(), receipt).blockingGet()))
                .subscribeOn(Schedulers.io());
    }
}
