/*
 * Runs a queue of sync steps, one at a time, that exchange the app's data with the server: cloud
 * settings, the building, road, block and decoration type lists with their seen flags, the user's
 * buildings, user info, the device token and towns. syncAllData fills the shared tasks list and
 * startTask runs its head. Each step raises syncCount before its requests and lowers it once per
 * reply, and the subscriber set up in the static block removes the head and starts the next step
 * whenever the count reaches zero. Most steps store replies on a new thread and finish on the
 * Android main thread, and every type-list step and the cloud config step retry once on an
 * uncompressed endpoint. A final error goes to handleError, which empties the queue and ends the
 * run, while syncingSubject and doneAction report the start and end to callers.
 */
package fensalix.sleep.network;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

import fensalix.sleep.applications.SleepApp;
import fensalix.sleep.constants.BuildingTypes;
import fensalix.sleep.constants.DecorationTypes;
import fensalix.sleep.models.BlockType;
import fensalix.sleep.models.Building;
import fensalix.sleep.models.BuildingType;
import fensalix.sleep.models.BuildingWrapper;
import fensalix.sleep.models.BuildingsModel;
import fensalix.sleep.models.ConstantModel;
import fensalix.sleep.models.DecorationType;
import fensalix.sleep.models.PushModel;
import fensalix.sleep.models.RoadType;
import fensalix.sleep.models.Town;
import fensalix.sleep.models.TownsModel;
import fensalix.sleep.models.UserModel;
import fensalix.sleep.tools.Variable;
import fensalix.sleep.tools.YFTime;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SFDataManager;
import fensalix.sleep.tools.coredata.SUDataManager;

public class SyncManager {
    private static final String TAG = "SyncManager";
    /**
     * Guards only the body of syncAllData, so two callers cannot both see an empty queue and fill
     * it twice; the callbacks that later change the queue or the count do not take this lock.
     */
    private static final Object lock = new Object();
    /**
     * Copied from each syncAllData call, even one made while a sync is already running, and read
     * by handleError to decide whether the failure is passed on to RetrofitConfig.
     */
    private static boolean showError = false;
    /**
     * Set to true when a sync uploads dirty buildings or downloads at least one building; nothing
     * in this class sets it back to false except setNeedRefreshBigCity, so it stays true until a
     * caller resets it.
     */
    private static boolean needRefreshBigCity = false;

    /**
     * Number of replies the current task still waits for. Every change goes through addSyncCount,
     * minusSyncCount or handleError under this object's monitor, and the subscriber registered in
     * the static block is what moves the queue on when the value is zero or less.
     */
    private static final Variable<Integer> syncCount = Variable.create(0, false);
    /**
     * Called with null when the queue finishes or a sync fails. It outlives a single sync, since
     * syncAllData replaces it only with a non-null argument.
     */
    private static Action1<Void> doneAction;
    /**
     * Fetched once when the class loads and then used for the user id, the last update times,
     * tickets and the push token.
     */
    private static SUDataManager sudm = CoreDataManager.getSuDataManager();

    /**
     * Pending steps in run order. The head is the step now running: startTask reads it without
     * removing it, and syncSubscriber removes it only when the count reaches zero. An empty list
     * means no sync is running, which is what lets syncAllData start a new one.
     */
    private static List<SyncTask> tasks = new ArrayList<>();

    /**
     * Emits true when a sync starts and false when the queue empties or the sync fails. As a
     * BehaviorSubject it hands its latest value to each new subscriber, so subscribeSyncing
     * reports the current state at once, and false before any sync.
     */
    private static BehaviorSubject<Boolean> syncingSubject = BehaviorSubject.create(false);

    /**
     * Cancelled and emptied by syncSubscriber when the queue finishes.
     */
    private static Set<Subscription> subscriptions = new HashSet<>();
    /**
     * Hands the action the current syncing state at once and then every change; the caller keeps
     * the returned Subscription and must unsubscribe it to stop receiving updates.
     */
    public static Subscription subscribeSyncing(Action1<Boolean> action) {
        return syncingSubject.subscribe(action);
    }

    static {
        // Registered once at class load, before any sync can run; if the Variable replays its
        // starting zero here, the empty queue makes the subscriber do nothing.
        syncCount.subscribe(syncSubscriber());
    }

    /**
     * Names of sync steps. startTask maps each constant to one method, and the order in which
     * syncAllData adds them decides the run order, not the order declared here.
     */
    private enum SyncTask {
        cloud_config,
        upload_buildings,
        download_buildings,
        sync_user_info,
        sync_building_type,
        sync_building_seen,
        sync_decoration_type,
        sync_decoration_seen,
        sync_road_type,
        sync_block_type,
        download_towns,
        update_device_token
    }

    /**
     * Stays -1 until the first syncAllData, which copies the stored user id here; a value above
     * zero selects the logged-in task list.
     */
    public static int userId = -1;
    /**
     * Starts a sync unless one is already running. Either way the error flag and, when given, the
     * done callback are replaced, so a second call during a running sync changes how that sync
     * reports its end. The lock covers only this setup, and the steps themselves run later through
     * callbacks.
     */
    public static void syncAllData(boolean needShowError, Action1<Void> doneAction) {
        synchronized (lock) {
            SyncManager.showError = needShowError;
            // The stored user id is read on every call, so a login or logout since the last sync
            // changes which task list is used.
            SyncManager.userId = sudm.getUserId();
            if(SyncManager.userId > 0) { // user login
                // A non-empty queue means a sync is still running, so the call adds no tasks and
                // starts nothing.
                if(tasks.size() <= 0) {
                    // Twelve steps in all. Type lists come before their seen steps, because
                    // syncBuildingSeen and syncDecorationSeen mark the types already held by
                    // BuildingTypes and DecorationTypes. Dirty buildings are uploaded before the
                    // download asks for changes since the stored last update time.
                    tasks.add(SyncTask.cloud_config);
                    tasks.add(SyncTask.sync_building_type);
                    tasks.add(SyncTask.sync_building_seen);
                    tasks.add(SyncTask.upload_buildings);
                    tasks.add(SyncTask.download_buildings);
                    tasks.add(SyncTask.sync_user_info);
                    tasks.add(SyncTask.update_device_token);
                    tasks.add(SyncTask.sync_road_type);
                    tasks.add(SyncTask.sync_block_type);
                    tasks.add(SyncTask.sync_decoration_type);
                    tasks.add(SyncTask.sync_decoration_seen);
                    tasks.add(SyncTask.download_towns);

                    // Only the head runs now; each later step starts from the count subscriber, so
                    // steps never overlap.
                    startTask();
                    syncingSubject.onNext(true);
                }
            } else { // user not login
                // Without a login only the cloud settings and the four type lists are fetched,
                // five steps; the seven steps queued only for a logged-in user are left out.
                if(tasks.size() <= 0) {
                    tasks.add(SyncTask.cloud_config);
                    tasks.add(SyncTask.sync_building_type);
                    tasks.add(SyncTask.sync_road_type);
                    tasks.add(SyncTask.sync_block_type);
                    tasks.add(SyncTask.sync_decoration_type);

                    startTask();
                    syncingSubject.onNext(true);
                }
            }
            // A null argument keeps the earlier callback, so a callback passed to an earlier call
            // can still fire for this sync.
            if(doneAction != null) {
                SyncManager.doneAction = doneAction;
            }
        }
    }

    /**
     * Uploads every dirty building in turn; concatMap waits for each request to finish before
     * sending the next. The count is raised by the number of dirty buildings and lowered once per
     * reply or skipped building. For example, 3 dirty buildings give a count of 3 that reaches zero after the third
     * reply. With no dirty buildings, the only count change is addSyncCount(0), so moving to the
     * next task relies on that setValue reaching the subscriber.
     */
    private static void uploadDirtyBuildings() {
        List<Building> dirtyBuildings = Building.loadAllDirtyBuildings();

        addSyncCount(dirtyBuildings.size());
        // The flag is set before any upload succeeds, so it stays true even if the uploads later
        // fail.
        if(dirtyBuildings.size() > 0) {
            needRefreshBigCity = true;
        }

        // An error from any upload ends the stream, so the buildings after it are not sent in this
        // run and handleError ends the whole sync.
        Observable.from(dirtyBuildings)
                .concatMap(new Func1<Building, Observable<Response<Building>>>() {
                    @Override
                    public Observable<Response<Building>> call(final Building b) {
                        Observable<Response<Building>> observable = null;
                        if (b.getWakeTime() == null) { // 剛新建時 wakeTime 會為 null，這時不該上傳；避免多次 get/ put 也沒意義
                            // The building is reset to id 0 and no longer dirty, and the count is
                            // lowered here because the empty observable emits no response, so
                            // onNext will never lower it for this building.
                            b.updateBuildingIdAndDirty(0, false);
                            minusSyncCount();
                            observable = Observable.empty();
                        } else if (b.getBuildingId() > 0) { // was uploaded before
                            observable = BuildingNao.putBuilding(new BuildingWrapper(b))
                                    .map(new Func1<Response<Building>, Response<Building>>() {
                                        @Override
                                        public Response<Building> call(Response<Building> response) {
                                            if (response.isSuccessful()) {
                                                Building retBuilding = response.body();
                                                if (retBuilding != null) {
                                                    b.updateBuildingIdAndDirty(retBuilding.getBuildingId(), false);
                                                }
                                            }
                                            return response;
                                        }
                                    });
                        } else { // not yet uploaded
                            // A building without a server id is created on the server.
                            observable = BuildingNao.postBuilding(new BuildingWrapper(b))
                                    .map(new Func1<Response<Building>, Response<Building>>() {
                                        @Override
                                        public Response<Building> call(Response<Building> response) {
                                            int code = response.code();
                                            // 287 lies in the 2xx range, so isSuccessful would
                                            // also be true for it. Testing it first gives that
                                            // code its own path, where the whole local building is
                                            // replaced with the server's copy instead of only
                                            // taking its id.
                                            if (code == 287) {
                                                Building retBuilding = response.body();
                                                if (retBuilding != null) {
                                                    b.updateEntireBuilding(retBuilding);
                                                }
                                            } else if (response.isSuccessful()) {
                                                Building retBuilding = response.body();
                                                if (retBuilding != null) {
                                                    b.updateBuildingIdAndDirty(retBuilding.getBuildingId(), false);
                                                }
                                            }
                                            return response;
                                        }
                                    });
                        }
                        return observable;
                    }
                })
                .subscribe(new Subscriber<Response<Building>>() {
                    @Override
                    public void onNext(Response<Building> response) {
                        if (response.isSuccessful()) {
                        }
                        // Lowered once per reply, successful or not, so a failed reply leaves its
                        // building as it was without ending the sync. With two dirty buildings the
                        // count goes 2, 1, 0, and the zero moves the queue to the next task.
                        minusSyncCount();
                    }

                    @Override
                    public void onCompleted() {
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleError(e);
                    }
                });
    }

    /**
     * Fetches the buildings changed on the server since the stored last update time, stores them
     * on a new thread, then saves the reply's time on the main thread.
     */
    private static void downloadBuildings() {
        // One reply is expected, so the count goes to 1 and the single onNext brings it back to 0.
        addSyncCount(1);

        BuildingNao.getBuildings(YFTime.dateToServerFormat(sudm.getLastUpdatedAt()))
                .observeOn(Schedulers.newThread())
                .map(new Func1<Response<BuildingsModel>, Response<BuildingsModel>>() {
                    @Override
                    public Response<BuildingsModel> call(Response<BuildingsModel> response) {
                        if (response.isSuccessful()) {
                            BuildingsModel bm = response.body();
                            if (bm != null) {
                                List<Building> buildings = bm.getBuildings();
                                if (buildings != null) {
                                    // The OR keeps a true value set by the upload step; any
                                    // downloaded building also asks for a refresh, while an empty
                                    // list leaves the flag as it was.
                                    needRefreshBigCity = needRefreshBigCity || buildings.size() > 0;
                                    // Runs on the new thread, so the database write stays off the
                                    // main thread. If it throws, the error goes to onError and the
                                    // stored time below is not advanced, so the next sync asks
                                    // from the same time again.
                                    Building.insertBulkBuildings(buildings);
                                }
                            }
                        }
                        return response;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<BuildingsModel>>() {
                    @Override
                    public void onNext(Response<BuildingsModel> response) {
                        if (response.isSuccessful()) {
                            BuildingsModel bm = response.body();
                            if (bm != null) {
                                // Saved only after the map step has stored the buildings, so the
                                // next request starts from this reply's time; a failed reply keeps
                                // the old time.
                                sudm.setLastUpdatedAt(bm.getUpdatedAt());
                            }
                        }

                        // Lowered for every reply, successful or not; only a thrown error ends the
                        // sync.
                        minusSyncCount();
                        // Unsubscribed right after the single reply, which is why onCompleted has
                        // nothing to do.
                        unsubscribe();
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        handleError(e);
                    }
                });
    }

    /**
     * Fetches the user record from the server and stores it, together with how many tickets were
     * added compared with the stored value.
     */
    private static void syncUserInfo() {
        addSyncCount(1);

        // No observeOn is applied, so onNext runs on whatever thread the UserNao observable emits
        // on.
        UserNao.authenticateUser(sudm.getUserId())
                .subscribe(new Subscriber<Response<UserModel>>() {
                    @Override
                    public void onNext(Response<UserModel> response) {
                        if (response.isSuccessful()) {
                            UserModel userModel = response.body();
                            if (userModel != null) {
                                // Worked out before setUser is called. With 12 tickets available
                                // on the server and 10 stored, 2 is saved as added; fewer on the
                                // server gives a negative number.
                                sudm.setAddedTicket(userModel.getTicketsAvailable() - sudm.getTicket());
                                sudm.setUser(response.body());
                            }
                        }

                        minusSyncCount();
                        unsubscribe();
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        handleError(e);
                    }
                });
    }

    /**
     * Fetches the building type list from the gzip endpoint, writes each type to the database,
     * reloads BuildingTypes and starts the image downloads. On an error it repeats the same work
     * once against the plain endpoint.
     */
    private static void syncBuildingType() {
        addSyncCount(1);

        BuildingTypeNao.getGzipBuildingTypes()
                .observeOn(Schedulers.newThread())
                .map(new Func1<Response<List<BuildingType>>, Response<List<BuildingType>>>() {
                    @Override
                    public Response<List<BuildingType>> call(Response<List<BuildingType>> response) {
                        if (response.isSuccessful()) {
                            List<BuildingType> buildingTypes = response.body();
                            if (buildingTypes != null) {
                                for (BuildingType bt : buildingTypes) {
                                    // The update is tried first, and a result below one falls back
                                    // to an insert.
                                    if (bt.updateBuildingType(false, false) < 1) {
                                        bt.insertToDB(false);
                                    }
                                }
                                // Called after every type is written; the seen step that follows
                                // in the queue walks BuildingTypes.getBuildingTypes().
                                BuildingTypes.loadBuildingTypes();
                                BuildingTypes.downloadBuildingImage(buildingTypes, false);
                            }
                        }
                        return response;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<List<BuildingType>>>() {
                    @Override
                    public void onNext(Response<List<BuildingType>> response) {
                        if (response.isSuccessful()) {
                        }

                        // Lowered on any reply, so a non-2xx reply writes nothing and still lets
                        // the queue move on.
                        minusSyncCount();
                        unsubscribe();
                    }

                    @Override
                    public void onCompleted() {

                    }

                    // Also reached when the database work in the map step throws, since RxJava
                    // sends that to onError as well. The count stays at 1 because the failed
                    // request never lowered it, and the plain request's reply lowers it once; only
                    // a second failure reaches handleError.
                    @Override
                    public void onError(Throwable e) {
                        // fall back to the uncompressed endpoint
                        BuildingTypeNao.getBuildingTypes()
                                .observeOn(Schedulers.newThread())
                                .map(new Func1<Response<List<BuildingType>>, Response<List<BuildingType>>>() {
                                    @Override
                                    public Response<List<BuildingType>> call(Response<List<BuildingType>> response) {
                                        if (response.isSuccessful()) {
                                            List<BuildingType> buildingTypes = response.body();
                                            if (buildingTypes != null) {
                                                for (BuildingType bt : buildingTypes) {
                                                    if (bt.updateBuildingType(false, false) < 1) {
                                                        bt.insertToDB(false);
                                                    }
                                                }
                                                BuildingTypes.loadBuildingTypes();
                                                BuildingTypes.downloadBuildingImage(buildingTypes, false);
                                            }
                                        }
                                        return response;
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<Response<List<BuildingType>>>() {
                                    @Override
                                    public void onNext(Response<List<BuildingType>> response) {
                                        if (response.isSuccessful()) {
                                        }

                                        minusSyncCount();
                                        unsubscribe();
                                    }

                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        handleError(e);
                                    }
                                });
                    }
                });
    }

    /**
     * Asks the server which building type ids it reports as seen, and sets the seen flag on every
     * locally held building type: true when its id is in the list, false otherwise.
     */
    private static void syncBuildingSeen() {
        addSyncCount(1);

        BuildingTypeNao.getBuildingSeens()
                .observeOn(Schedulers.newThread())
                .map(new Func1<Response<List<Integer>>, Response<List<Integer>>>() {
                    @Override
                    public Response<List<Integer>> call(Response<List<Integer>> response) {
                        if (response.isSuccessful()) {
                            List<Integer> seenIds = response.body();
                            if (seenIds != null) {
                                // Walks the types held in memory, so it depends on
                                // syncBuildingType having run earlier in the queue; an id the
                                // server lists with no matching local type is ignored.
                                for (BuildingType bt : BuildingTypes.getBuildingTypes()) {
                                    boolean isSeen = false;
                                    // Each type is checked against the whole id list. For example,
                                    // with ids [3, 7], type 7 is marked seen and type 5 unseen; a
                                    // null body leaves every flag unchanged.
                                    for (Integer gid : seenIds) {
                                        if (bt.getTypeId() == gid) {
                                            isSeen = true;
                                        }
                                    }
                                    bt.updateSeen(isSeen);
                                }
                                BuildingTypes.loadBuildingTypes();
                            }
                        }
                        return response;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<List<Integer>>>() {
                    @Override
                    public void onNext(Response<List<Integer>> response) {
                        if (response.isSuccessful()) {
                        }

                        minusSyncCount();
                        unsubscribe();
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        handleError(e);
                    }
                });
    }

    /**
     * Same flow as syncBuildingType, for decoration types: a gzip request, update-or-insert of
     * each type, a reload of DecorationTypes and the image download, with one plain-endpoint retry
     * on error.
     */
    private static void syncDecorationType() {
        addSyncCount(1);

        DecorationTypeNao.getGzipDecorationTypes()
                .observeOn(Schedulers.newThread())
                .map(new Func1<Response<List<DecorationType>>, Response<List<DecorationType>>>() {
                    @Override
                    public Response<List<DecorationType>> call(Response<List<DecorationType>> response) {
                        if (response.isSuccessful()) {
                            List<DecorationType> decorationTypes = response.body();
                            if (decorationTypes != null) {
                                for (DecorationType dt : decorationTypes) {
                                    // Update first; a result below one falls back to an insert.
                                    if (dt.updateDecorationType() < 1) {
                                        dt.insertToDB();
                                    }
                                }
                                DecorationTypes.loadDecorationTypes();
                                DecorationTypes.downloadDecorationImage(decorationTypes);
                            }
                        }
                        return response;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<List<DecorationType>>>() {
                    @Override
                    public void onNext(Response<List<DecorationType>> response) {
                        if (response.isSuccessful()) {
                        }

                        minusSyncCount();
                        unsubscribe();
                    }

                    @Override
                    public void onCompleted() {

                    }

                    // Any error here, including one thrown by the database work in the map step,
                    // triggers the plain request. The count is not raised again, so one reply
                    // still brings it to zero.
                    @Override
                    public void onError(Throwable e) {
                        // fall back to the uncompressed endpoint
                        DecorationTypeNao.getDecorationTypes()
                                .observeOn(Schedulers.newThread())
                                .map(new Func1<Response<List<DecorationType>>, Response<List<DecorationType>>>() {
                                    @Override
                                    public Response<List<DecorationType>> call(Response<List<DecorationType>> response) {
                                        if (response.isSuccessful()) {
                                            List<DecorationType> decorationTypes = response.body();
                                            if (decorationTypes != null) {
                                                for (DecorationType dt : decorationTypes) {
                                                    if (dt.updateDecorationType() < 1) {
                                                        dt.insertToDB();
                                                    }
                                                }
                                                DecorationTypes.loadDecorationTypes();
                                                DecorationTypes.downloadDecorationImage(decorationTypes);
                                            }
                                        }
                                        return response;
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<Response<List<DecorationType>>>() {
                                    @Override
                                    public void onNext(Response<List<DecorationType>> response) {
                                        if (response.isSuccessful()) {
                                        }

                                        minusSyncCount();
                                        unsubscribe();
                                    }

                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        handleError(e);
                                    }
                                });
                    }
                });
    }

    /**
     * Same seen-flag pass as syncBuildingSeen, over DecorationTypes.getDecorationTypes(), which
     * syncDecorationType, queued before it, has just reloaded.
     */
    private static void syncDecorationSeen() {
        addSyncCount(1);

        DecorationTypeNao.getDecorationSeens()
                .observeOn(Schedulers.newThread())
                .map(new Func1<Response<List<Integer>>, Response<List<Integer>>>() {
                    @Override
                    public Response<List<Integer>> call(Response<List<Integer>> response) {
                        if (response.isSuccessful()) {
                            List<Integer> seenIds = response.body();
                            if (seenIds != null) {
                                for (DecorationType dt : DecorationTypes.getDecorationTypes()) {
                                    boolean isSeen = false;
                                    for (Integer gid : seenIds) {
                                        // For example, ids [2] mark type 2 seen and every other
                                        // held decoration type unseen.
                                        if (dt.getTypeId() == gid) {
                                            isSeen = true;
                                        }
                                    }
                                    dt.updateSeen(isSeen);
                                }
                                DecorationTypes.loadDecorationTypes();
                            }
                        }
                        return response;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<List<Integer>>>() {
                    @Override
                    public void onNext(Response<List<Integer>> response) {
                        if (response.isSuccessful()) {
                        }

                        minusSyncCount();
                        unsubscribe();
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        handleError(e);
                    }
                });
    }

    /**
     * Fetches road types and writes them to the database only; unlike the building and decoration
     * steps, nothing is reloaded into memory and no images are fetched here.
     */
    private static void syncRoadType() {
        addSyncCount(1);

        RoadTypeNao.getGzipRoadTypes()
                .observeOn(Schedulers.newThread())
                .map(new Func1<Response<List<RoadType>>, Response<List<RoadType>>>() {
                    @Override
                    public Response<List<RoadType>> call(Response<List<RoadType>> response) {
                        if (response.isSuccessful()) {
                            List<RoadType> rts = response.body();
                            if (rts != null) {
                                for (RoadType rt : rts) {
                                    // Here the insert happens when the update returns zero or
                                    // less.
                                    if (rt.updateRoadType() <= 0) {
                                        rt.insertToDB();
                                    }
                                }
                            }
                        }
                        return response;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<List<RoadType>>>() {
                    @Override
                    public void onNext(Response<List<RoadType>> response) {
                        // The count drops whatever the response code, so a failed reply skips this
                        // step without ending the sync.
                        minusSyncCount();
                        unsubscribe();
                    }

                    @Override
                    public void onCompleted() {

                    }

                    // The retry keeps the count of 1 set above, and the plain reply lowers it.
                    @Override
                    public void onError(Throwable e) {
                        // fall back to the uncompressed endpoint
                        RoadTypeNao.getRoadTypes()
                                .observeOn(Schedulers.newThread())
                                .map(new Func1<Response<List<RoadType>>, Response<List<RoadType>>>() {
                                    @Override
                                    public Response<List<RoadType>> call(Response<List<RoadType>> response) {
                                        if (response.isSuccessful()) {
                                            List<RoadType> rts = response.body();
                                            if (rts != null) {
                                                for (RoadType rt : rts) {
                                                    if (rt.updateRoadType() <= 0) {
                                                        rt.insertToDB();
                                                    }
                                                }
                                            }
                                        }
                                        return response;
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<Response<List<RoadType>>>() {
                                    @Override
                                    public void onNext(Response<List<RoadType>> response) {
                                        minusSyncCount();
                                        unsubscribe();
                                    }

                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        handleError(e);
                                    }
                                });
                    }
                });
    }

    /**
     * Same as syncRoadType, for block types: a gzip request, database writes only, and one plain
     * retry on error.
     */
    private static void syncBlockType() {
        addSyncCount(1);

        BlockTypeNao.getGzipBlockTypes()
                .observeOn(Schedulers.newThread())
                .map(new Func1<Response<List<BlockType>>, Response<List<BlockType>>>() {
                    @Override
                    public Response<List<BlockType>> call(Response<List<BlockType>> response) {
                        if (response.isSuccessful()) {
                            List<BlockType> bts = response.body();
                            if (bts != null) {
                                for (BlockType bt : bts) {
                                    // Zero or less from the update leads to an insert.
                                    if (bt.updateBlockType() <= 0) {
                                        bt.insertToDB();
                                    }
                                }
                            }
                        }
                        return response;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<List<BlockType>>>() {
                    @Override
                    public void onNext(Response<List<BlockType>> response) {
                        minusSyncCount();
                        unsubscribe();
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // fall back to the uncompressed endpoint
                        BlockTypeNao.getBlockTypes()
                                .observeOn(Schedulers.newThread())
                                .map(new Func1<Response<List<BlockType>>, Response<List<BlockType>>>() {
                                    @Override
                                    public Response<List<BlockType>> call(Response<List<BlockType>> response) {
                                        if (response.isSuccessful()) {
                                            List<BlockType> bts = response.body();
                                            if (bts != null) {
                                                for (BlockType bt : bts) {
                                                    if (bt.updateBlockType() <= 0) {
                                                        bt.insertToDB();
                                                    }
                                                }
                                            }
                                        }
                                        return response;
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<Response<List<BlockType>>>() {
                                    @Override
                                    public void onNext(Response<List<BlockType>> response) {
                                        minusSyncCount();
                                        unsubscribe();
                                    }

                                    @Override
                                    public void onCompleted() {

                                    }

                                    // Only a failure of the plain request as well ends the sync.
                                    @Override
                                    public void onError(Throwable e) {
                                        handleError(e);
                                    }
                                });
                    }
                });
    }

    /**
     * Fetches the towns changed since the stored town time, deletes, updates or inserts each one
     * locally, flags thumbnails for download and saves the reply's time. Unlike the other steps it
     * does not raise the count first; minusSyncCount clamps at zero, so the reply sets the count
     * to zero again, and moving on relies on that setValue reaching the subscriber.
     */
    private static void downloadTowns() {
        TownNao.getTowns(YFTime.dateToServerFormat(sudm.getTownLastUpdatedAt()))
                .observeOn(Schedulers.newThread())
                .map(new Func1<Response<TownsModel>, Response<TownsModel>>() {
                    @Override
                    public Response<TownsModel> call(Response<TownsModel> response) {
                        if (response.isSuccessful()) {
                            TownsModel townsModel = response.body();
                            if (townsModel != null) {
                                List<Town> towns = townsModel.getTowns();
                                if (towns != null) {
                                    for (Town t : towns) {
                                        // A town the server marks as deleted is removed by its
                                        // town id and gets no thumbnail check.
                                        if (t.isDeleted()) {
                                            t.removeFromDBByTownId();
                                        } else {
                                            // Update first; zero or less means the town is
                                            // inserted.
                                            if (t.updateFromServer() <= 0) {
                                                t.insertToDB();
                                            }
                                            // updatedAt > lastEditStartedAt 時，縮圖過期需重新下載
                                            Date lastEditStartedAt = t.getLastEditStartedAt();
                                            // A missing edit start counts as time 0, so such a
                                            // town always has its thumbnail flagged. For example,
                                            // updatedAt at 5000 ms with an edit start at 4000 ms
                                            // flags it, while an edit start at 6000 ms does not.
                                            if (t.getUpdatedAt().getTime() > ((lastEditStartedAt == null) ? 0L : lastEditStartedAt.getTime())) {
                                                t.updateThumbnailExpired(true);
                                            }
                                        }
                                    }
                                }
                                // Saved on the new thread inside map whenever the body is
                                // non-null, even with a null town list; an exception thrown in the
                                // loop above stops it from being saved.
                                sudm.setTownLastUpdatedAt(townsModel.getUpdatedAt());
                            }
                        }
                        return response;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<TownsModel>>() {
                    @Override
                    public void onNext(Response<TownsModel> townsModelResponse) {
                        // Lowers a count that is already zero; the clamp keeps it at zero.
                        minusSyncCount();
                        unsubscribe();
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleError(e);
                    }
                });
    }

    /**
     * Downloads server key/value settings and writes each pair into sfdm; like the type steps, it
     * retries once on the plain endpoint.
     */
    private static void syncCloudConfig() {
        addSyncCount(1);
        // Taken once and final, so the gzip subscriber and the fallback subscriber write to the
        // same manager.
        final SFDataManager sfdm = CoreDataManager.getSfDataManager();

        // No observeOn is applied, so the writes and the count change run on whatever thread the
        // request observable emits on.
        CloudConfigNao.updateGzipCloudConfig()
                .subscribe(new Subscriber<Response<List<ConstantModel>>>() {
                    @Override
                    public void onNext(Response<List<ConstantModel>> response) {
                        if (response.isSuccessful()) {
                            List<ConstantModel> constantModels = response.body();
                            if (constantModels != null) {
                                for (ConstantModel cm : constantModels) {
                                    // Pairs are written in list order; an empty or null list
                                    // writes nothing but still lets the step finish.
                                    sfdm.put(cm.getKey(), cm.getValue());
                                }
                            }
                        }

                        minusSyncCount();
                        unsubscribe();
                    }

                    @Override
                    public void onCompleted() {
                    }

                    // Reached only when the gzip request fails; the count stays at 1 until the
                    // plain reply arrives.
                    @Override
                    public void onError(Throwable e) {
                        // fall back to the uncompressed endpoint
                        CloudConfigNao.updateCloudConfig()
                                .subscribe(new Subscriber<Response<List<ConstantModel>>>() {
                                    @Override
                                    public void onNext(Response<List<ConstantModel>> response) {
                                        if (response.isSuccessful()) {
                                            List<ConstantModel> constantModels = response.body();
                                            if (constantModels != null) {
                                                for (ConstantModel cm : constantModels) {
                                                    sfdm.put(cm.getKey(), cm.getValue());
                                                }
                                            }
                                        }

                                        minusSyncCount();
                                        unsubscribe();
                                    }

                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        handleError(e);
                                    }
                                });
                    }
                });
    }

    /**
     * Sends the stored push token to the server for the logged-in user. The reply body is not
     * read, and any reply code lets the queue move on.
     */
    private static void updateDeviceToken() {
        addSyncCount(1);

        String token = sudm.getFcmToken();
        PushModel pushModel = new PushModel(0, token);
        UserNao.updateDeviceToken(sudm.getUserId(), pushModel)
                .subscribe(new Subscriber<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> response) {
                        if (response.isSuccessful()) {

                        }

                        minusSyncCount();
                        unsubscribe();
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        handleError(e);
                    }
                });
    }

    /**
     * Starts the head task without removing it and does nothing when the queue is empty. Each task
     * method sends its requests and returns at once; the queue moves on from the count subscriber.
     */
    private static void startTask() {
        if (tasks.size() > 0) {
            // Each SyncTask constant has a case here, and each case calls exactly one task method.
            switch (tasks.get(0)) {
                case cloud_config:
                    syncCloudConfig();
                    break;
                case upload_buildings:
                    uploadDirtyBuildings();
                    break;
                case download_buildings:
                    downloadBuildings();
                    break;
                case sync_user_info:
                    syncUserInfo();
                    break;
                case sync_building_type:
                    syncBuildingType();
                    break;
                case sync_building_seen:
                    syncBuildingSeen();
                    break;
                case update_device_token:
                    updateDeviceToken();
                    break;
                case sync_road_type:
                    syncRoadType();
                    break;
                case sync_block_type:
                    syncBlockType();
                    break;
                case sync_decoration_type:
                    syncDecorationType();
                    break;
                case sync_decoration_seen:
                    syncDecorationSeen();
                    break;
                case download_towns:
                    downloadTowns();
                    break;
            }
        }
    }

    // advances to the next task once all pending requests of the current one are done
    private static Action1<Integer> syncSubscriber() {
        return new Action1<Integer>() {
            @Override
            public void call(Integer syncCount) {
                // Zero or less means the head task has no replies outstanding. For example, with
                // tasks [cloud_config, sync_building_type], a count going from 1 to 0 removes
                // cloud_config and starts syncBuildingType, which raises the count to 1.
                if (syncCount <= 0) {
                    // An empty queue with a zero count, as after handleError, does nothing here,
                    // which keeps the error path from reporting the end twice.
                    if (tasks.size() > 0) {
                        tasks.remove(0);
                        if (tasks.size() <= 0) {
                            // At the end, listeners get false first, then doneAction runs, then
                            // the stored subscriptions are cancelled.
                            syncingSubject.onNext(false);
                            if (doneAction != null) {
                                doneAction.call(null);
                            }
                            for(Subscription s: subscriptions) {
                                s.unsubscribe();
                            }
                            subscriptions.clear();
                        } else {
                            startTask();
                        }
                    }
                }
            }
        };
    }

    /**
     * The read and the write happen under the Variable's own monitor, so replies arriving on
     * different threads cannot lose an update. An argument of 0 still writes the value.
     */
    private static void addSyncCount(int count) {
        synchronized (syncCount) {
            syncCount.setValue(syncCount.getValue() + count);
        }
    }

    private static void minusSyncCount() {
        synchronized (syncCount) {
            // Clamped at zero, so an extra decrement, such as the one from downloadTowns, writes 0
            // rather than -1 and the subscriber still sees a count it treats as finished.
            int count = syncCount.getValue() - 1;
            if (count < 0) {
                count = 0;
            }
            syncCount.setValue(count);
        }
    }

    /**
     * Ends the whole sync on any error. The queue is cleared before the count is reset; with the
     * queue already empty, the zero count does not start another task. The subscriber then skips
     * its completion branch, so syncingSubject gets false and doneAction is called here
     * instead. A later syncAllData can start afresh because the queue is empty.
     */
    private static void handleError(Throwable error) {
        tasks.clear();
        synchronized (syncCount) {
            syncCount.setValue(0);
        }
        // Logged every time, whether or not the error is shown.
        Log.e(TAG, "sync error : " + error.toString());
        syncingSubject.onNext(false);
        if (doneAction != null) {
            doneAction.call(null);
        }
        // Decided by the needShowError value of the latest syncAllData call.
        if (showError) {
            RetrofitConfig.handleError(SleepApp.getContext(), error);
        }
    }

    /**
     * Callers read this after a sync to learn whether buildings changed; reading it does not clear
     * it.
     */
    public static boolean isNeedRefreshBigCity() {
        return needRefreshBigCity;
    }

    /**
     * The only way, in this class, to clear the flag once a sync has set it.
     */
    public static void setNeedRefreshBigCity(boolean needRefreshBigCity) {
        SyncManager.needRefreshBigCity = needRefreshBigCity;
    }
}
