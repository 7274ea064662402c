/*
 * Dialog whose content depends on the referral type it is given. For a member, the button sends a
 * network request to claim a building. For other types, the building image is tinted and the
 * button sends a broadcast or opens a fixed link. Completion is signalled through a subject whose
 * subscriber, supplied in the constructor, runs on the main thread after a successful claim. Click
 * and request subscriptions are collected so dismiss can cancel them before it completes the
 * subject.
 */
package fensalix.sleep.activities.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding.view.RxView;

import java.util.HashSet;
import java.util.Set;

import retrofit2.Response;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

import fensalix.sleep.R;
import fensalix.sleep.activities.common.YFAlertDialog;
import fensalix.sleep.constants.BuildingTypes;
import fensalix.sleep.models.BuildingType;
import fensalix.sleep.network.BuildingTypeNao;
import fensalix.sleep.tools.BitmapLoader;
import fensalix.sleep.tools.SoundPlayer;
import fensalix.sleep.tools.TextStyle;
import fensalix.sleep.tools.YFMath;

public class ForestRdeemDialog extends Dialog {
	private final static String TAG = "ForestRedeemDialog";
	private TextView content, button;
	private SimpleDraweeView building;
	private ProfileSettingView.ForestReferralType forestReferralType;
	/**
	 * Emits once for each successful claim. Dismiss completes it, and any onNext after that
	 * reaches no subscriber.
	 */
	private PublishSubject<Void> doneSubject = PublishSubject.create();
	/**
	 * Holds the button click subscription and every claim request subscription so dismiss can
	 * cancel the ones still running.
	 */
	private Set<Subscription> subscriptions = new HashSet<>();

	public ForestRdeemDialog(Context context, ProfileSettingView.ForestReferralType forestReferralType, Action1<Void> doneAction) {
		super(context, R.style.MyDialog);
		this.forestReferralType = forestReferralType;
		// Subscribing in the constructor attaches the caller's action before any claim can emit.
		// observeOn delivers the call on the main thread whatever thread the response arrives on.
		doneSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(doneAction);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_forestredeem);
		Window window = getWindow();
		if (window != null) {
			window.setWindowAnimations(R.style.dialog_amin_style);
			// A ColorDrawable of 0 is fully transparent, so only the layout's own background shows
			// around the content.
			window.setBackgroundDrawable(new ColorDrawable(0));
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
		LinearLayout rootFrame = (LinearLayout)findViewById(R.id.forestredeem_rootframe);
		TextView title = (TextView)findViewById(R.id.forestredeem_title);
		content = (TextView)findViewById(R.id.forestredeem_description);
		button = (TextView)findViewById(R.id.forestredeem_confirm_button);
		building = (SimpleDraweeView)findViewById(R.id.forestredeem_building);
		BuildingType bt = BuildingTypes.buildingTypeWithId(47);
		BitmapLoader.setupFrescoImageFixHeight(building, Uri.parse(bt.getImageUrl()));
		if(forestReferralType == ProfileSettingView.ForestReferralType.member) {
			title.setText(R.string.redeem_forest_building_success_title);
			content.setText(R.string.redeem_forest_building_success_content);
			button.setText(R.string.redeem_forest_building_success_button);
			// Each tap starts a new claim request whose subscription joins the set, so dismiss can
			// cancel any request still in flight.
			subscriptions.add(RxView.clicks(button).subscribe(new Action1<Void>() {
				@Override
				public void call(Void aVoid) {
					subscriptions.add(BuildingTypeNao.claimForestBuildingType().subscribe(new Subscriber<Response<Void>>() {
						@Override
						public void onCompleted() {

						}

						@Override
						public void onError(Throwable e) {
							new YFAlertDialog(getContext(), -1, R.string.fail_message_unknown).show();
						}

						@Override
						public void onNext(Response<Void> response) {
							// The done event is emitted before dismiss because dismiss completes
							// the subject; in the other order the done action would never run.
							if (response.isSuccessful()) {
								new YFAlertDialog(getContext(), -1, R.string.redeem_forest_building_success_message).show();
								doneSubject.onNext(null);
								dismiss();
							} else if (response.code() == 403) {
								new YFAlertDialog(getContext(), -1, R.string.fail_message_authenticate).show();
							} else {
								new YFAlertDialog(getContext(), -1, R.string.fail_message_redeemed_forest_house).show();
							}
						}
					}));
				}
			}));
		} else {
			title.setText(R.string.redeem_forest_building_failed_title_android);
			content.setText(R.string.redeem_forest_building_failed_content_android);
			button.setText(R.string.redeem_forest_building_failed_button);
			building.setColorFilter(0xFFCCCCCC);
			subscriptions.add(RxView.clicks(button).subscribe(new Action1<Void>() {
				@Override
				public void call(Void aVoid) {
					// The user type sends a broadcast and the unsupported and not_installed types
					// open the link. Any other type only dismisses.
					if(forestReferralType == ProfileSettingView.ForestReferralType.user) {
						Intent intent = new Intent();
						intent.setAction("JumpToForestMoreFeature");
						// FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast also reach receivers of
						// applications in the stopped state.
						intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
						getContext().sendBroadcast(intent);
					} else if(forestReferralType == ProfileSettingView.ForestReferralType.unsupported
							|| forestReferralType == ProfileSettingView.ForestReferralType.not_installed) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse("https://play.google.com/store/apps/details?id=cc.forestapp"));
						getContext().startActivity(i);
					}
					dismiss();
				}
			}));
		}
		// The cast requires the root layout's parent to be a FrameLayout; any other parent type
		// throws ClassCastException here.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rootFrame.getLayoutParams();
		// Sizes are scaled from a 375 by 667 design grid. For example, a 750 by 1334 screen gives
		// a width of 270*750/375 = 540 and a height of 400*1334/667 = 800.
		lp.width= (int)(270f * YFMath.screenSize().x / 375f);
		lp.height= (int)(400f * YFMath.screenSize().y / 667f);
		rootFrame.setLayoutParams(lp);
		TextStyle.setFont(getContext(), title, null, 0, 20);
		TextStyle.setFont(getContext(), content, null, 0, 16);
		TextStyle.setFont(getContext(), button, null, 0, 16);
	}

	@Override
	public void show() {
		super.show();
		// The same slide sound plays on show and on dismiss.
		SoundPlayer.playSound(SoundPlayer.Sound.dialogSlide);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Cancelling the subscriptions stops pending claim callbacks from running against a
		// dismissed dialog. Clearing the set lets a second dismiss find nothing left to cancel.
		for (Subscription subscription : subscriptions) {
			subscription.unsubscribe();
		}
		subscriptions.clear();
		// After completion the done action receives no further events, even if the dialog is shown
		// again.
		doneSubject.onCompleted();
		SoundPlayer.playSound(SoundPlayer.Sound.dialogSlide);
	}
}
