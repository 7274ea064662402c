/*
 * Dialog that loads the user's available revenue when it is created and lets the user collect it
 * with one button. If there is no positive user id it goes straight to an error state. Otherwise
 * loadTax fetches the amount and switches the view through showTaxAmount or showError, and these
 * set isTaxable, which decides whether the button claims or just closes. A successful claim stores
 * the new coin balance and claim time, then dismisses. Dismiss runs the caller's done action,
 * cancels the stored subscriptions and recycles the loaded bitmaps.
 */
package fensalix.sleep.activities.result;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;

import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import retrofit2.Response;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;

import fensalix.sleep.R;
import fensalix.sleep.activities.common.YFAlertDialog;
import fensalix.sleep.activities.common.YFShadowImageView;
import fensalix.sleep.models.BalanceModel;
import fensalix.sleep.models.RevenueModel;
import fensalix.sleep.network.RevenueNao;
import fensalix.sleep.tools.BitmapLoader;
import fensalix.sleep.tools.SoundPlayer;
import fensalix.sleep.tools.TextStyle;
import fensalix.sleep.tools.YFMath;
import fensalix.sleep.tools.YFTouchListener;
import fensalix.sleep.tools.acplibrary.ACProgressFlower;
import fensalix.sleep.tools.analysis.CustomAction;
import fensalix.sleep.tools.analysis.FIRAnalytics;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SUDataManager;
import fensalix.sleep.tools.notification.SleepANManager;

public class TaxDialog extends Dialog {
	/**
	 * Shared store that supplies the user id and the continuous built days, and receives the
	 * maximum revenue, the coin balance and the last claim time.
	 */
	private SUDataManager sudm = CoreDataManager.getSuDataManager();
	private TextView description, confirmButton, coinOrErrorText;
	private ImageView coinImage, errorImage;
	private YFShadowImageView taxImage;
	/**
	 * boostRatio holds the boost as a whole percentage above a multiplier of 1.
	 */
	private int availableTax = 0, boostRatio;
	/**
	 * Starts true. showError clears it and showTaxAmount sets it, and the confirm button reads it
	 * to choose between claiming and closing.
	 */
	private boolean isTaxable = true;
	private ACProgressFlower pd;
	/**
	 * The decoded bitmaps are kept here so dismiss can recycle them.
	 */
	private Set<Bitmap> bitmaps = new HashSet<>();
	private Set<Subscription> subscriptions = new HashSet<>();
	private Action1<Void> doneAction;

	public TaxDialog(Context context, Action1<Void> doneAction) {
		super(context, R.style.MyDialog);
		// One progress indicator, built here, is reused by both requests: it is shown when a
		// request starts and dismissed in each of its error and response paths.
		pd = (new ACProgressFlower.Builder(context))
				.direction(100)
				.themeColor(Color.WHITE)
				.build();
		this.doneAction = doneAction;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_tax);
		// Neither the back key nor an outside touch closes the dialog, so dismiss only runs from
		// the button or after a successful claim.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		Window window = getWindow();
		if (window != null) {
			window.setWindowAnimations(R.style.dialog_amin_style);
			window.setBackgroundDrawable(new ColorDrawable(0));
		}
		View root = findViewById(R.id.taxdialog_root);
		taxImage = (YFShadowImageView)findViewById(R.id.taxdialog_taximage);
		TextView title = (TextView)findViewById(R.id.taxdialog_title);
		errorImage = (ImageView)findViewById(R.id.taxdialog_errorimage);
		coinOrErrorText = (TextView)findViewById(R.id.taxdialog_cointext);
		coinImage = (ImageView)findViewById(R.id.taxdialog_coinimage);
		description = (TextView)findViewById(R.id.taxdialog_description);
		confirmButton = (TextView)findViewById(R.id.taxdialog_confirmbutton);

		int ori = getContext().getResources().getConfiguration().orientation;

		// Divisors swap with orientation so the box stays close to square. For example, a portrait
		// 1080 by 1920 screen gives 300*1080/375 = 864 by 300*1920/667 = 863. A landscape 1920 by
		// 1080 screen gives 863 by 864.
		root.getLayoutParams().width = (int) (300f * YFMath.screenSize().x / (ori == Configuration.ORIENTATION_PORTRAIT ? 375f : 667f));
		root.getLayoutParams().height = (int) (300f * YFMath.screenSize().y / (ori == Configuration.ORIENTATION_PORTRAIT ? 667f : 375f));

		Bitmap taxBitmap = BitmapLoader.getImage(getContext(), R.drawable.collect_tax_icon, 1);
		taxImage.setupBitmap(taxBitmap, "#FFCE00");
		bitmaps.add(taxBitmap);
		Bitmap errorBitmap = BitmapLoader.getImage(getContext(), R.drawable.error_icon, 1);
		errorImage.setImageBitmap(errorBitmap);
		bitmaps.add(errorBitmap);
		// The text reads "+0" here because availableTax is still 0 until the load returns.
		coinOrErrorText.setText(String.format(Locale.getDefault(), "+%d", availableTax));
		Bitmap coinBitmap = BitmapLoader.getImage(getContext(), R.drawable.coin, 1);
		coinImage.setImageBitmap(coinBitmap);
		bitmaps.add(coinBitmap);
		TextStyle.setFont(getContext(), title, null, 0, 24);
		TextStyle.setFont(getContext(), coinOrErrorText, null, 0, 24);
		TextStyle.setFont(getContext(), description, null, 0, 16, new PointF(220f * YFMath.screenSize().x / 375f, 60f * YFMath.screenSize().y / 667f));
		TextStyle.setFont(getContext(), confirmButton, null, 0, 18);
		// A user id of zero or less skips the request and shows the authentication error directly,
		// which makes the button a plain close.
		if(sudm.getUserId() <= 0) {
			showError(R.string.fail_message_authenticate, R.string.revenue_collect_fail_description);
		} else {
			loadTax();
		}
		confirmButton.setOnTouchListener(new YFTouchListener());
		subscriptions.add(RxView.clicks(confirmButton).subscribe(new Action1<Void>() {
			@Override
			public void call(Void aVoid) {
				if (isTaxable) {
					claimTax();
				} else {
					dismiss();
				}
			}
		}));
	}//onCreate

	private void loadTax() {
		pd.show();
		// onNext handles both successful and unsuccessful HTTP responses. onError only sees thrown
		// failures.
		RevenueNao.getRevenues().subscribe(new Subscriber<Response<RevenueModel>>() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
				// An IOException is reported as no network; any other failure is reported as
				// unknown.
				if (e instanceof IOException) {
					showError(R.string.fail_message_no_network, R.string.revenue_collect_fail_description);
				} else {
					showError(R.string.fail_message_unknown, R.string.revenue_collect_fail_description);
				}
				pd.dismiss();
			}

			@Override
			public void onNext(Response<RevenueModel> response) {
				if (response.isSuccessful()) {
					availableTax = response.body().getRevenueAvailable();
					// The boost is a multiplier, so 1.25 becomes round(25.0) = 25 and 1.0 becomes
					// 0.
					boostRatio = (int)Math.round((response.body().getBoost() - 1) * 100);
					sudm.setMaxRevenueAmount(response.body().getMaxRevenueAmount());
					// Revenue of zero or less shows the unavailable error instead of an amount, so
					// the button only closes.
					if (availableTax > 0) {
						showTaxAmount();
					} else {
						showError(R.string.revenue_unavailable_error_title, R.string.revenue_unavailable_error_message);
					}
				} else {
					if (response.code() == 403) {
						showError(R.string.fail_message_authenticate, R.string.revenue_collect_fail_description);
					} else {
						showError(R.string.fail_message_unknown, R.string.revenue_collect_fail_description);
					}
				}
				pd.dismiss();
				// The subscriber unsubscribes itself after its single response because onCompleted
				// does nothing.
				unsubscribe();
			}
		});
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// The done action runs on every dismiss, including after an error or an OK press, not only
		// after a successful claim.
		if(doneAction != null) {
			doneAction.call(null);
		}
		for(Subscription s: subscriptions) {
			if(!s.isUnsubscribed()) {
				s.unsubscribe();
			}
		}
		for(Bitmap b : bitmaps) {
			// The isRecycled check skips bitmaps that were already recycled, for example on a
			// second dismiss.
			if(!b.isRecycled()) {
				b.recycle();
			}
		}
	}

	private void claimTax() {
		pd.show();
		RevenueNao.claimRevenue().subscribe(new Subscriber<Response<BalanceModel>>() {

			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
				pd.dismiss();
				new YFAlertDialog(getContext(), -1, R.string.fail_message_unknown).show();
			}

			@Override
			public void onNext(Response<BalanceModel> balanceModelResponse) {
				// On success it plays the collect sound, cancels the schedule with id 5, stores
				// the returned balance and the current time as the last claim, logs the event, and
				// then closes.
				if(balanceModelResponse.isSuccessful()) {
					SoundPlayer.playSound(SoundPlayer.Sound.collectTax);
					SleepANManager.cancelSchedule(5);
					sudm.setCoin(balanceModelResponse.body().getBalance());
					sudm.setLastClaimTime(new Date());
					FIRAnalytics.log(CustomAction.collectTax);
					dismiss();
				} else {
					// On failure the dialog stays open with isTaxable still true, so pressing the
					// button sends the claim again.
					if(balanceModelResponse.code() == 403) {
						new YFAlertDialog(getContext(), -1, R.string.fail_message_authenticate).show();
					} else {
						new YFAlertDialog(getContext(), -1, R.string.fail_message_unknown).show();
					}
				}
				pd.dismiss();
				unsubscribe();
			}
		});
	}

	private void showTaxAmount() {
		isTaxable = true;
		errorImage.setVisibility(View.GONE);
		coinImage.setVisibility(View.VISIBLE);
		coinOrErrorText.setText(String.format(Locale.getDefault(), "+%d", availableTax));
		// The description is filled with the continuous built days and the boost percentage
		// computed in loadTax.
		description.setText(getContext().getString(R.string.today_revenue_details, sudm.getMaxContinuousBuiltDays(), boostRatio));
		confirmButton.setText(R.string.collect_revenue_btn);
		// The amount uses a 26-point font, while showError sets the same text view to 16 points
		// for its longer message.
		TextStyle.setFont(getContext(), coinOrErrorText, null, 0, 26);
	}

	private void showError(int titleResId, int contentResId) {
		// With isTaxable false, the confirm button, now labelled OK, dismisses instead of
		// claiming.
		isTaxable = false;
		errorImage.setVisibility(View.VISIBLE);
		coinImage.setVisibility(View.GONE);
		coinOrErrorText.setText(titleResId);
		description.setText(contentResId);
		confirmButton.setText(R.string.OK);
		TextStyle.setFont(getContext(), coinOrErrorText, null, 0, 16);
	}
}
