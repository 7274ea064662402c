/*
 * Shows the player's city, with counts for buildings, revenue and coins, and lets them collect
 * revenue from the server and share a picture of the city. onCreate wires the views and several Rx
 * subscriptions that drive a loading state machine: a 3-second poll moves disconnected or failed
 * to connected once a network appears, the state listener turns connected into loading, and
 * loading calls loadRevenue, which ends in done, failed or anonymous. The revenue fetched there
 * sets revenueAvailable and boost, which the collect button reads. Every subscription kept in the
 * set is cancelled in onDestroy.
 */
package fensalix.sleep.activities.city;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding.view.RxView;
import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import fensalix.sleep.R;
import fensalix.sleep.activities.common.YFAlertDialog;
import fensalix.sleep.activities.common.YFProgressDialog;
import fensalix.sleep.activities.common.YFShadowImageView;
import fensalix.sleep.activities.common.YFTooltip;
import fensalix.sleep.activities.setting.SignInUpDialog;
import fensalix.sleep.models.BalanceModel;
import fensalix.sleep.models.Building;
import fensalix.sleep.models.RevenueModel;
import fensalix.sleep.network.config.RetrofitConfig;
import fensalix.sleep.network.RevenueNao;
import fensalix.sleep.tools.BitmapLoader;
import fensalix.sleep.tools.CityArrangement;
import fensalix.sleep.tools.BitmapUtils;
import fensalix.sleep.tools.SoundPlayer;
import fensalix.sleep.tools.TextStyle;
import fensalix.sleep.tools.BehaviorValue;
import fensalix.sleep.tools.YFColors;
import fensalix.sleep.tools.YFMath;
import fensalix.sleep.tools.YFTouchListener;
import fensalix.sleep.tools.analysis.CustomAction;
import fensalix.sleep.tools.analysis.CustomNavigation;
import fensalix.sleep.tools.analysis.FIRAnalytics;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SUDataManager;
import fensalix.sleep.tools.notification.SleepANManager;
import fensalix.sleep.tools.theme.Theme;
import fensalix.sleep.tools.theme.ThemeManager;
import fensalix.sleep.tools.theme.Themed;

/**
 * Implements Themed so ThemeManager, registered in onCreate and unregistered in onDestroy, can
 * push theme changes through loadTheme.
 */
public class BigCityActivity extends Activity implements Themed {
    private static final String TAG = "BigCityActivity";

    /**
     * Used for both the revenue fetch and the claim request; sharing uses its own dialog so the
     * two can be dismissed independently.
     */
    private YFProgressDialog pd;
    private YFProgressDialog sharePD;
    private CityInfoView bCount, taxAmount, coinAmount;
    private YFShadowImageView collectButton;
    private TextView collectCoins;

    private View loadingStatus;
    private TextView loadingStatusText;
    private SimpleDraweeView loadingStatusIcon;
    private FrameLayout background;

    private Animation syncAnim;

    /**
     * Read when the activity is constructed; holds the user id, coin balance and revenue
     * statistics that both the badges and loadRevenue use.
     */
    private SUDataManager sudm = CoreDataManager.getSuDataManager();
    /**
     * Coins waiting to be claimed, as last reported by the server. The collect filter lets taps
     * through only while this is above zero, and a successful claim resets it to 0.
     */
    private int revenueAvailable = 0;
    /**
     * Revenue multiplier from the server; 1 means no bonus until loadRevenue replaces it.
     */
    private double boost = 1;

    private BigCityView bigCityView;
    /**
     * A second, non-clickable copy of the city that is only rendered to a bitmap for sharing.
     */
    private BigCityView cityviewForShare;

    private ConnectivityManager connectivityManager;

    /**
     * Owns every long-lived subscription so onDestroy can cancel them; loadRevenue and clickShare
     * add to it as well.
     */
    private Set<Subscription> subscriptions = new HashSet<>();
    /**
     * Current loading phase, starting at disconnected so the first poll tick checks the network.
     */
    private BehaviorValue<LoadingState> loadingStateVariable = BehaviorValue.create(LoadingState.disconnected, true);

    /**
     * One arrangement helper serves both city views, so the visible and shared cities are laid out
     * from the same building list.
     */
    private CityArrangement ca = new CityArrangement();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_city);
        FIRAnalytics.log(CustomNavigation.bigCity);

        pd = new YFProgressDialog(this);
        sharePD = new YFProgressDialog(this);

        bigCityView = (BigCityView) findViewById(R.id.cityviewgroup);
        cityviewForShare = (BigCityView) findViewById(R.id.cityview_cityviewforshare);
        background = (FrameLayout) findViewById(R.id.cityview_background);

        YFShadowImageView backButton = (YFShadowImageView) findViewById(R.id.cityview_backbutton);
        YFShadowImageView shareButton = (YFShadowImageView) findViewById(R.id.cityview_sharebutton);

        collectCoins = (TextView)findViewById(R.id.cityview_collectcoins);
        collectButton = (YFShadowImageView) findViewById(R.id.cityview_collectbutton);

        bCount = (CityInfoView) findViewById(R.id.cityview_buildingcount);
        taxAmount = (CityInfoView) findViewById(R.id.cityview_taxamount);
        coinAmount = (CityInfoView) findViewById(R.id.cityview_coinamount);

        loadingStatusText = (TextView)findViewById(R.id.cityview_loading_status_text);
        loadingStatusText.setTextColor(YFColors.textBlack);
        TextStyle.setFont(this, loadingStatusText, null, Typeface.NORMAL, 16);

        loadingStatusIcon = (SimpleDraweeView) findViewById(R.id.cityview_loading_status_icon);
        syncAnim = AnimationUtils.loadAnimation(this, R.anim.sync_rotation_anim);

        loadingStatus = findViewById(R.id.cityview_loading_status);

        connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        collectButton.setBgColorHex("#CCCCCC");
        // The shadow is black at 70% opacity: 255 * 0.7 rounds to 179 for the alpha channel.
        collectCoins.setShadowLayer(10, 0, 0, Color.argb(Math.round(255 * 0.7f), 0, 0, 0));

        TextStyle.setFont(this, collectCoins, null, Typeface.NORMAL, 20);

        //設置圖片內容
        backButton.setupBitmap(BitmapLoader.getImage(this, R.drawable.city_back_btn, 1), null);
        shareButton.setupBitmap(BitmapLoader.getImage(this, R.drawable.city_share_btn_android, 1), null);
        collectButton.setupBitmap(BitmapLoader.getImage(this, R.drawable.collect_tax_icon, 1), "#FFCE00");

        bCount.setBadge(BitmapLoader.getImage(this, R.drawable.building_count_icon, 1))
                .setMainValue(Building.allBuildingCount(), YFColors.bCountColor)
                .setClickAction(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        YFTooltip.create(getWindow(), getString(R.string.bigcity_tooltip_building_amount))
                                .setTarget(bCount)
                                .shadowEnabled(false)
                                .autoDismiss(3)
                                .setDirection(YFTooltip.Direction.LEFT)
                                .setBackgroundColor(Color.argb(Math.round(255 * 0.7f), 0, 0, 0))
                                .setMaxWidth(YFMath.screenSize().x / 3)
                                .setSpacing(5, 5)
                                .setTextInfos(null, Color.WHITE, 16, Gravity.START)
                                .build().show();
                    }
                });
        // The initial badge shows the longest streak of days built, capped at 100; loadRevenue
        // later replaces it with the server's boost percentage.
        int boostRatio = sudm.getMaxContinuousBuiltDays();
        if (boostRatio > 100)
            boostRatio = 100;
        taxAmount.setBadge(BitmapLoader.getImage(this, R.drawable.tax_icon, 1))
                .setMainValue(sudm.getMaxRevenueAmount(), Color.parseColor("#C49456"))
                .setSubValue(boostRatio, Color.parseColor("#BF504D") )
                .setClickAction(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        YFTooltip.create(getWindow(), getString(R.string.bigcity_tooltip_city_revenue, sudm.getMaxRevenueAmount(), sudm.getMaxContinuousBuiltDays(), sudm.getMaxContinuousBuiltDays()))
                                .setTarget(taxAmount)
                                .shadowEnabled(false)
                                .autoDismiss(3)
                                .setDirection(YFTooltip.Direction.LEFT)
                                .setBackgroundColor(Color.argb(Math.round(255 * 0.7f), 0, 0, 0))
                                .setMaxWidth(YFMath.screenSize().x / 3)
                                .setSpacing(5, 5)
                                .setTextInfos(null, Color.WHITE, 16, Gravity.START)
                                .build().show();
                    }
                });
        coinAmount.setBadge(BitmapLoader.getImage(this, R.drawable.coin, 1))
                .setMainValue(sudm.getCoin(), Color.BLACK)
                .setClickAction(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        YFTooltip.create(getWindow(), getString(R.string.bigcity_tooltip_coin_amount))
                                .setTarget(coinAmount)
                                .shadowEnabled(false)
                                .autoDismiss(3)
                                .setDirection(YFTooltip.Direction.LEFT)
                                .setBackgroundColor(Color.argb(Math.round(255 * 0.7f), 0, 0, 0))
                                .setMaxWidth(YFMath.screenSize().x / 3)
                                .setSpacing(5, 5)
                                .setTextInfos(null, Color.WHITE, 16, Gravity.START)
                                .build().show();

                    }
                });

        // Both views get their own arrangement of the same buildings; the share copy is made
        // non-clickable so taps only reach the visible city.
        bigCityView.setupBlocks(ca.arrangeBuildings(Building.loadAllBuildings()));
        cityviewForShare.setupBlocks(ca.arrangeBuildings(Building.loadAllBuildings()));
        cityviewForShare.setupClickable(false);

        // throttleFirst keeps only the first tap within 200 ms, so quick double taps do not start
        // two permission requests and shares.
        subscriptions.add(RxView.clicks(shareButton)
                .throttleFirst(200, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        clickShare();
                    }
                }));

        subscriptions.add(RxView.clicks(backButton)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        finish();
                    }
                }));

        // The filter runs before the throttle, so taps while nothing is collectable are dropped
        // without using up the 650 ms window.
        subscriptions.add(RxView.clicks(collectButton)
                .filter(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void aVoid) {
                        return revenueAvailable > 0;
                    }
                })
                .throttleFirst(650, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        pd.show();
                        // This claim subscription is not kept in the set, so a reply that arrives
                        // late still updates the views of this activity.
                        RevenueNao.claimRevenue().subscribe(new Subscriber<Response<BalanceModel>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // On a network error only the dialog closes; revenueAvailable
                                // stays as it was, so the user can tap again.
                                pd.dismiss();
                            }

                            @Override
                            public void onNext(Response<BalanceModel> response) {
                                pd.dismiss();
                                if (response.isSuccessful()) {
                                    SoundPlayer.playSound(SoundPlayer.Sound.collectTax);

                                    //通知
                                    SleepANManager.cancelSchedule(5);

                                    // The server's balance replaces the local coin count instead
                                    // of adding to it, so both stay in step.
                                    sudm.setCoin(response.body().getBalance());
                                    coinAmount.setMainValue(sudm.getCoin(), Color.BLACK);
                                    collectButton.setBgColorHex("#CCCCCC");
                                    collectCoins.setVisibility(View.VISIBLE);
                                    collectCoins.setTranslationY(0);
                                    // The floating label shows the boosted amount, truncated: for
                                    // example 40 available at boost 1.25 shows +50.
                                    collectCoins.setText(String.format(Locale.getDefault(), "+%d", (int)(revenueAvailable * boost)));
                                    // The label rises by twice its height over 400 ms and then
                                    // fades over 250 ms; the last step resets visibility, offset
                                    // and alpha so the next collect starts from the same place.
                                    collectCoins.animate()
                                            .setDuration(400)
                                            .setInterpolator(new DecelerateInterpolator())
                                            .translationY(collectCoins.getMeasuredHeight() * -2)
                                            .withEndAction(new Runnable() {
                                                @Override
                                                public void run() {
                                                    collectCoins.animate()
                                                            .setDuration(250)
                                                            .alpha(0)
                                                            .withEndAction(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    collectCoins.setVisibility(View.INVISIBLE);
                                                                    collectCoins.setTranslationY(0);
                                                                    collectCoins.setAlpha(1);
                                                                }
                                                            }).start();
                                                }
                                            }).start();

                                    // Zeroing this makes the collect filter reject further taps
                                    // until loadRevenue reports new revenue.
                                    revenueAvailable = 0;
                                    FIRAnalytics.log(CustomAction.collectTax);
                                } else {
                                    // A failed response leaves revenueAvailable and the button
                                    // colour unchanged, so the user can try again.
                                    switch (response.code()) {
                                        case 403:

                                            break;
                                        case 422:

                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        });
                    }

                }));

        // When a building is removed, the coin and building counts are refreshed and both city
        // views are laid out again from the current building list.
        subscriptions.add(Building.subscribeBuildingRemove(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                coinAmount.setMainValue(sudm.getCoin(), YFColors.pureBlack);

                bCount.setMainValue(Building.allBuildingCount(), YFColors.bCountColor);

                bigCityView.setupBlocks(ca.arrangeBuildings(Building.loadAllBuildings()));
                cityviewForShare.setupBlocks(ca.arrangeBuildings(Building.loadAllBuildings()));
            }
        }));

        // Ticks at once and then every 3 seconds on the main thread; onBackpressureDrop discards
        // ticks that arrive while the main thread is still busy.
        subscriptions.add(Observable.interval(0, 3, TimeUnit.SECONDS).onBackpressureDrop().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Long>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Long aLong) {
                // Only disconnected and failed trigger a network check; connected and loading fall
                // through, so no new fetch starts while one is running.
                switch (loadingStateVariable.getValue()) {
                    case disconnected:
                    case failed:
                        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                        // A network that is still connecting counts as connected, which moves the
                        // state on to loading at once.
                        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
                        loadingStateVariable.setValue(isConnected ? LoadingState.connected : LoadingState.disconnected);
                        break;
                    case done:
                    case anonymous:
                        // Once revenue has loaded or the user stayed signed out, polling stops for
                        // good; only the state listener stays subscribed.
                        unsubscribe();
                        break;
                }
            }
        }));
        // Each state change first makes the status bar visible and opaque again and stops the icon
        // spin, undoing any fade from done or rotation from loading before the new state is shown.
        subscriptions.add(loadingStateVariable.subscribe(new Action1<LoadingState>() {
            @Override
            public void call(LoadingState loadingState) {
                loadingStatus.setVisibility(View.VISIBLE);
                loadingStatus.setAlpha(1);
                loadingStatusIcon.clearAnimation();
                switch (loadingState) {
                    case anonymous:
                    case disconnected:
                    case failed:
                    case done:
                        if (loadingState == LoadingState.done) {
                            loadingStatusText.setText(loadingState.getMessageId());
                            loadingStatusIcon.setImageURI(UriUtil.getUriForResourceId(loadingState.getIconId()));
                            // After a successful load the status stays for 3 seconds and then
                            // fades over 500 ms.
                            loadingStatus.animate().setStartDelay(3000).setDuration(500).alpha(0).start();
                        }
                        loadingStatusText.setText(loadingState.getMessageId());
                        loadingStatusIcon.setImageURI(UriUtil.getUriForResourceId(loadingState.getIconId()));
                        break;
                    case connected:
                        // connected is only a step on the way: the bar is hidden and the state
                        // moves straight on to loading, which re-enters this listener.
                        loadingStatus.setVisibility(View.INVISIBLE);
                        loadingStateVariable.setValue(LoadingState.loading);
                        break;
                    case loading:
                        loadingStatusIcon.startAnimation(syncAnim);
                        loadingStatusText.setText(loadingState.getMessageId());
                        loadingStatusIcon.setImageURI(UriUtil.getUriForResourceId(loadingState.getIconId()));
                        // The fetch starts from the listener, so every path into loading, whether
                        // from the poll or from a retry after failed, reloads revenue.
                        loadRevenue();
                        break;
                    default:
                        loadingStatus.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        }));

        YFTouchListener touchListener = new YFTouchListener();
        backButton.setOnTouchListener(touchListener);
        shareButton.setOnTouchListener(touchListener);
        collectButton.setOnTouchListener(touchListener);

        ThemeManager.register(this);
    }

    /**
     * Loads revenue for a signed-in user, or asks the user to sign in first, and reports the
     * outcome through loadingStateVariable.
     */
    private void loadRevenue() {
        // A user id of zero or below counts as signed out; the dialog's sign-up and sign-in
        // callbacks both re-check the id and either retry or settle on anonymous, which also stops
        // polling.
        if(sudm.getUserId() <= 0) {
            SignInUpDialog dialog = new SignInUpDialog(this, true);
            dialog.signupSubscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    if(sudm.getUserId() > 0) {
                        loadRevenue();
                    } else {
                        loadingStateVariable.setValue(LoadingState.anonymous);
                    }
                }
            });
            dialog.signinSubscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    if(sudm.getUserId() > 0) {
                        loadRevenue();
                    } else {
                        loadingStateVariable.setValue(LoadingState.anonymous);
                    }
                }
            });
            dialog.show();
        } else {
            pd.show();
            // Stored in the set so a fetch still pending when the activity is destroyed is
            // cancelled.
            subscriptions.add(RevenueNao.getRevenues().subscribe(new Subscriber<Response<RevenueModel>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // failed lets the next poll tick check the network again and retry.
                    loadingStateVariable.setValue(LoadingState.failed);
                    RetrofitConfig.showError(BigCityActivity.this, e);
                    pd.dismiss();
                }

                @Override
                public void onNext(Response<RevenueModel> response) {
                    pd.dismiss();
                    if (response.isSuccessful()) {
                        revenueAvailable = response.body().getRevenueAvailable();

                        collectButton.setBgColorHex(revenueAvailable > 0? "#FFCE00" : "#CCCCCC");

                        taxAmount.setMainValue(response.body().getMaxRevenueAmount(), Color.parseColor("#328BAD"));
                        boost = response.body().getBoost();
                        // The badge shows the boost as a percentage above 1, rounded: a boost of
                        // 1.25 gives (0.25 * 100) = 25.
                        taxAmount.setSubValue((int)Math.round((boost - 1) * 100), Color.parseColor("#BF504D"));
                        loadingStateVariable.setValue(LoadingState.done);
                    } else {
                        loadingStateVariable.setValue(LoadingState.failed);

                    }
                }
            }));

        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the collect button colour from the last known revenue whenever the activity
        // comes back to the foreground.
        collectButton.setBgColorHex(revenueAvailable > 0? "#FFCE00" : "#CCCCCC");
    }

    /**
     * Asks for storage write permission and shares only once it is granted. A denial that can
     * still be explained shows a dialog whose confirm asks again; a permanent denial offers to
     * open this app's system settings page.
     */
    private void clickShare() {
        RxPermissions rxPermissions = new RxPermissions(this);

        subscriptions.add(rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Permission>() {
                    @Override
                    public void call(Permission permission) {
                        if (permission.granted) {
                            onShareResult();
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            new YFAlertDialog(BigCityActivity.this, View.NO_ID, R.string.runtime_permission_share, new Action1<Void>() {
                                @Override
                                public void call(Void aVoid) {
                                    clickShare();
                                }
                            }, null).show();
                        } else {
                            new YFAlertDialog(BigCityActivity.this, null, getString(R.string.runtime_permission_share) + getString(R.string.runtime_permission_for_never_ask), new Action1<Void>() {
                                @Override
                                public void call(Void aVoid) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // Builds a package: URI for this app, which the app-details
                                    // settings screen needs to open the right entry.
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            },new Action1<Void>() {
                                @Override
                                public void call(Void aVoid) {

                                }
                            }).show();
                        }
                    }
                }));
    }

    /**
     * Builds a square share card from the smaller screen side, with the background, title and a
     * bitmap of the non-clickable city, in the cityview_share container. The share itself waits
     * one second on the main thread.
     */
    private void onShareResult() {
        sharePD.show();
        final FrameLayout parent = (FrameLayout)findViewById(R.id.cityview_share);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = layoutInflater.inflate(R.layout.share_bigcity, null);

        SimpleDraweeView bg = (SimpleDraweeView) view.findViewById(R.id.sharecity_background);
        bg.setImageURI(UriUtil.getUriForResourceId(R.drawable.share_city_background));

        int size = Math.min(YFMath.screenSize().x, YFMath.screenSize().y);
        parent.addView(view, size, size);

        TextView tv = (TextView) view.findViewById(R.id.sharecity_text);
        ImageView iv = (ImageView) view.findViewById(R.id.sharecity_cityview);
        final String text = getString(R.string.share_city_title);
        tv.setText(text);
        tv.setTextColor(ThemeManager.getCurrentTheme().textColor());
        TextStyle.setFont(this, tv, null, Typeface.NORMAL, 20);

        // The bitmap comes from the hidden share copy, not the interactive view, so the card shows
        // the city without its click state.
        final Bitmap bmp = BitmapUtils.fromView(cityviewForShare);
        iv.setImageBitmap(bmp);

        // This timer is not in the subscription set; it unsubscribes itself after its single tick.
        Observable.timer(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Long>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Long aLong) {
                // Errors from sharing are swallowed, but the finally block still closes the dialog
                // and clears the card, so a failed share leaves nothing behind.
                try {
                    BitmapUtils.share(BigCityActivity.this, view, text);
                } catch (Exception ignored) {
                } finally {
                    sharePD.dismiss();
                    // Removing the card and recycling its bitmap are posted to run after this
                    // callback returns; the null and isRecycled checks make this cleanup safe to
                    // run more than once.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            parent.removeAllViews();
                            if (bmp != null && !bmp.isRecycled())
                                bmp.recycle();
                        }
                    });
                }
                unsubscribe();
            }
        });
    }

    /**
     * Touches no child view consumed are passed on to the city view. When it takes an ACTION_DOWN,
     * the activity reports the event as handled; for other actions the original result is
     * returned.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean retVal = super.dispatchTouchEvent(ev);

        if(!retVal && bigCityView.dispatchTouchEvent(ev)) {
            if(ev.getAction() == MotionEvent.ACTION_DOWN) {
                return true;
            }
        }
        return retVal;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every stored subscription, including pending revenue fetches and permission
        // requests, so none of them touches views after the activity is gone.
        for (Subscription s : subscriptions) {
            s.unsubscribe();
        }
        subscriptions.clear();

        ThemeManager.unregister(this);
    }

    /**
     * The two transition backgrounds assume the current background drawable is already a
     * TransitionDrawable and play it over 3000 ms; any other theme simply swaps in its background
     * image.
     */
    private Action1<Theme> loadThemeAction = new Action1<Theme>() {
        @Override
        public void call(Theme theme) {
            if(theme.backgroundImage() == R.drawable.day2night_background || theme.backgroundImage() == R.drawable.night2day_background) {
                ((TransitionDrawable) background.getBackground()).startTransition(3000);
            } else {
                background.setBackgroundResource(theme.backgroundImage());
            }
        }
    };

    @Override
    public Action1<Theme> loadTheme() {
        return loadThemeAction;
    }
}
