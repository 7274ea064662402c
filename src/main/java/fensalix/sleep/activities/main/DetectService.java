/*
 * Polls once a second for the app in the foreground and, while mainState reports
 * MainState.Sleeping, brings YFActivity up in a new task whenever that app's package is not
 * fensalix.sleep. onStartCommand picks the system service that suits the API level and starts or
 * restarts the poll, getForegroundPackage reads from that service on each tick, and onDestroy
 * stops the poll. The service refuses binding by returning null from onBind.
 */
package fensalix.sleep.activities.main;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

import fensalix.sleep.activities.common.YFActivity;

public class DetectService extends Service implements SleepStateProvider {
	private Subscription detectionSubscription;
	private UsageStatsManager usageStatsManager;
	private ActivityManager activityManager;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// Only the service for the current API level is fetched, and getForegroundPackage branches
		// on the same check, so the other field is never read.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
		} else {
			activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		}
		// Check the foreground app once a second
		if (detectionSubscription != null) {
			// A repeated start command would otherwise leave the earlier interval running beside
			// the new one.
			detectionSubscription.unsubscribe();
		}
		// The first tick comes at time zero. Ticks that arrive under backpressure are dropped, not
		// queued, so a slow check skips ticks rather than piling them up.
		detectionSubscription = Observable.interval(0L, 1L, TimeUnit.SECONDS)
			.onBackpressureDrop()
			.subscribe(new Subscriber<Object>() {
				@Override
				public void onError(Throwable e) {

				}

				@Override
				public void onNext(Object o) {
					try {
						// Catching here keeps one failed check from reaching RxJava, which would
						// end the subscription and stop all later ticks.
						handleTick((Long) o);
					} catch (RuntimeException e) {
						Log.w("DetectService", "Foreground check failed", e);
					}
				}

				@Override
				public void onCompleted() {

				}

				public void handleTick(Long tick) {
					String foreground = getForegroundPackage();
					if (mainState.get() == MainState.Sleeping && !foreground.equalsIgnoreCase("fensalix.sleep")) {
						Intent launchYF = new Intent(DetectService.this, YFActivity.class);
						launchYF.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(launchYF);
					}
				}
			});
		// If the process is killed, the system restarts the service and redelivers the last
		// intent, which starts the poll again.
		return Service.START_REDELIVER_INTENT;
	}

	private String getForegroundPackage() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			long currentTime = System.currentTimeMillis();
			// Only events from the last 1500 ms are read, and the last MOVE_TO_FOREGROUND event
			// wins. With no such event in that window, the service's own package name is returned.
			UsageEvents events = usageStatsManager.queryEvents(currentTime - 1500, currentTime);
			UsageEvents.Event eventToCheck = new UsageEvents.Event();
			String packageName = getPackageName();
			while (events.hasNextEvent()) {
				events.getNextEvent(eventToCheck);
				if (eventToCheck.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
					packageName = eventToCheck.getPackageName();
				}
			}
			return packageName;
		} else {
			// Below Lollipop the answer is the top activity of the single most recent running
			// task.
			List<ActivityManager.RunningTaskInfo> rti = activityManager.getRunningTasks(1);
			return rti.get(0).topActivity.getPackageName();
		}
	}

	@Override
	public void onDestroy() {
		if (detectionSubscription != null) {
			detectionSubscription.unsubscribe();
			detectionSubscription = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
