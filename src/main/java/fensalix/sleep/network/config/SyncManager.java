/*
 * Runs one round of client and server synchronisation. The round pulls shared catalogues and
 * configuration, uploads local buildings, pulls and pushes user data, and then reports a single
 * result to every caller waiting on it. A call to sync chooses the list of groups by whether the
 * stored user id is positive, puts the group count into an atomic counter, sets the busy state to
 * true and calls runNextTask on each group. Tasks take a done callback, store what they fetch
 * through the data managers, UserDefault or the model classes, and write failures into the shared
 * lastError. Every group is built with onGroupFinished, which counts down. At zero it clears the
 * round under the same lock sync uses, sets busy to false, publishes either lastError or success,
 * and disposes the round's callback subscriptions half a second later.
 */
package fensalix.sleep.network.config;

import android.util.Log;

import com.google.gson.Gson;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.processors.BehaviorProcessor;
import io.reactivex.rxjava3.processors.PublishProcessor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;

import fensalix.sleep.applications.SleepApp;
import fensalix.sleep.constants.BuildingTypes;
import fensalix.sleep.constants.DecorationTypes;
import fensalix.sleep.constants.UDKeys;
import fensalix.sleep.constants.WonderTypes;
import fensalix.sleep.models.Building;
import fensalix.sleep.models.BuildingType;
import fensalix.sleep.models.BuildingWrapper;
import fensalix.sleep.models.BuildingsModel;
import fensalix.sleep.models.ConstantModel;
import fensalix.sleep.models.DecorationType;
import fensalix.sleep.models.UserInfoModel;
import fensalix.sleep.models.UserModel;
import fensalix.sleep.models.UserModelWrapper;
import fensalix.sleep.models.circle.Circle;
import fensalix.sleep.models.town.Town;
import fensalix.sleep.models.town.TownsModel;
import fensalix.sleep.models.town.block.BlockType;
import fensalix.sleep.models.town.wonder.Wonder;
import fensalix.sleep.models.town.wonder.WonderModel;
import fensalix.sleep.models.town.wonder.WonderType;
import fensalix.sleep.network.BlockTypeNao;
import fensalix.sleep.network.BuildingNao;
import fensalix.sleep.network.BuildingTypeNao;
import fensalix.sleep.network.CircleNao;
import fensalix.sleep.network.CloudConfigNao;
import fensalix.sleep.network.DecorationTypeNao;
import fensalix.sleep.network.TownNao;
import fensalix.sleep.network.UserNao;
import fensalix.sleep.network.wonder.WonderNao;
import fensalix.sleep.network.wonder.WonderTypeNao;
import fensalix.sleep.tools.YFAutoDisposeSingleObserver;
import fensalix.sleep.tools.YFTime;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SFDataManager;
import fensalix.sleep.tools.coredata.SUDataManager;
import fensalix.utils.stl10n.L10nUtils;
import fensalix.utils.stuserdefaults.UserDefault;

/**
 * All state and members are static, so there is one round per process, and every task, group and
 * entry point is reached through the class itself.
 */
public class SyncManager {
    /**
     * Guards pendingGroups and disposables between sync, which starts a round, and
     * onGroupFinished, which ends it; the two can run on different threads.
     */
    private static final Object syncLock = new Object();
    /**
     * Counts the groups of the current round that have not yet reported to onGroupFinished;
     * enqueueGroups sets it to the group count and each report takes one off.
     */
    private static final AtomicInteger pendingCount = new AtomicInteger();
    /**
     * Raised by the building upload when it has buildings to send, set by the wonder and building
     * downloads from whether their batch was non-empty, and written by setSyncing.
     */
    private static boolean syncing;
    /**
     * Both data managers are fetched once, when the class loads, and are used by every task
     * afterwards.
     */
    private static SUDataManager suDataManager = CoreDataManager.getSuDataManager();
    private static SFDataManager sfDataManager = CoreDataManager.getSfDataManager();
    /**
     * Groups of the running round; an empty list means no round is running, which is the test sync
     * makes before starting one.
     */
    private static List<SyncGroup> pendingGroups = new ArrayList<>();
    /**
     * Busy flag for observers; as a BehaviorProcessor it starts at false and hands its latest
     * value to each new subscriber at once.
     */
    private static BehaviorProcessor<Boolean> busyState = BehaviorProcessor.createDefault(false);
    /**
     * Publishes success when a round ends without a recorded error; a PublishProcessor keeps
     * nothing, so only callbacks subscribed before the round ends receive it.
     */
    private static PublishProcessor<Unit> successSubject = PublishProcessor.create();
    /**
     * Publishes lastError when a round ends with one; for any round exactly one of this and the
     * success processor fires.
     */
    private static PublishProcessor<Throwable> errorSubject = PublishProcessor.create();

    /**
     * Latest failure of the round; each failure overwrites it, so the error callbacks receive only
     * the last one recorded, and sync clears it when a new round starts.
     */
    private static Throwable lastError = null;
    /**
     * Subscriptions of the callbacks handed to sync; onGroupFinished takes them out at the end of
     * a round and disposes them shortly after.
     */
    private static Set<Disposable> disposables = new HashSet<>();

    /**
     * Refreshed from suDataManager on every sync call; it is -1 until the first call, and any
     * value of 0 or less is treated as no signed-in user.
     */
    public static int userId = -1;

    /**
     * Fills pendingGroups for one round and sets the counter to match. With a user id it queues 12
     * groups, so pendingCount becomes 12; without one only the 5 catalogue and config groups are
     * queued and the count becomes 5. It expects pendingGroups to be empty, as sync ensures,
     * otherwise earlier groups would be counted a second time.
     */
    private static void enqueueGroups(boolean userIdFound) {
        if (userIdFound) {
            // The first five entries are the same as in the signed-out list; the seven after them
            // all act on data tied to the user.
            pendingGroups.add(cloudConfigGroup);
            pendingGroups.add(blockTypeGroup);
            pendingGroups.add(buildingGroup);
            pendingGroups.add(decorationGroup);
            pendingGroups.add(wonderTypeGroup);
            pendingGroups.add(buildingsGroup);
            pendingGroups.add(wondersGroup);
            pendingGroups.add(townsGroup);
            pendingGroups.add(circleGroup);
            pendingGroups.add(alarmGroup);
            pendingGroups.add(sleepingGroup);
            pendingGroups.add(userInfoGroup);
        } else {
            pendingGroups.add(cloudConfigGroup);
            pendingGroups.add(blockTypeGroup);
            pendingGroups.add(buildingGroup);
            pendingGroups.add(decorationGroup);
            pendingGroups.add(wonderTypeGroup);
        }

        // The count is taken after the list is filled, so it equals the number of groups that will
        // report back this round.
        pendingCount.set(pendingGroups.size());
    }

    /**
     * Handles a task that failed with an exception. It logs the error, stores it in
     * sfDataManager's debug info, keeps it as lastError so the round's result is an error, and
     * calls reset on the given group. The task's done callback is not called on this path.
     */
    private static void reportError(SyncGroup group, Throwable e) {
        Log.e("===", "sync error : " + e.toString());
        sfDataManager.addDebugInfo("sync error : " + e.toString());

        lastError = e;

        group.reset();
    }

    ///
    /// Main task.
    ///
    public static void sync(Consumer<Unit> successCallback, Consumer<Throwable> errorCallback) {
        // All of sync runs under syncLock, so a round cannot start here while onGroupFinished is
        // clearing the previous one.
        synchronized (syncLock) {
            // Callbacks are subscribed on every call, including while a round is already running;
            // such a caller then receives that round's result instead of starting another. Null
            // callbacks are skipped.
            if (successCallback != null) {
                disposables.add(successSubject.subscribe(successCallback));
            }

            if (errorCallback != null) {
                disposables.add(errorSubject.subscribe(errorCallback));
            }

            // The id is read again on each call, so signing in or out between rounds changes which
            // groups the next round queues.
            userId = suDataManager.getUserId();
            Log.e("===", "user id : " + userId + ", size : " + pendingGroups.size());

            // Only a positive id counts as signed in; both 0 and the initial -1 take the short
            // list.
            if (userId > 0) {
                // A non-empty list means a round is in progress, and this call has only attached
                // its callbacks to it.
                if (pendingGroups.size() <= 0) {
                    // Clears the previous round's error so this round counts as a success until a
                    // task records otherwise.
                    lastError = null;

                    enqueueGroups(true);

                    // change status.
                    busyState.onNext(true);

                    // start the groups from the head.
                    for (SyncGroup group : pendingGroups) {
                        // runNextTask is called once per group, in list order, while the lock is
                        // held; each group was built with onGroupFinished, which ends the round
                        // when the counter reaches zero.
                        group.runNextTask();
                    }
                }
            } else {
                // Same start-up as the signed-in branch, but with the five-group list.
                if (pendingGroups.size() <= 0) {
                    // As above, the old error is cleared before any task of the new round can
                    // record one.
                    lastError = null;

                    enqueueGroups(false);

                    // change status.
                    busyState.onNext(true);

                    // start the initialized groups from the head.
                    for (SyncGroup group : pendingGroups) {
                        // Each of the five groups is started in list order, the cloud config group
                        // first.
                        group.runNextTask();
                    }
                }
            }
        }
    }

    ///
    /// Sync Tasks
    ///
    private static Consumer<Consumer<Unit>> uploadBuildingsTask = new Consumer<Consumer<Unit>>() {
        // Sends every unsynced local building to the server and stores the id the server gives
        // back, then calls done. concatMapSingle waits for each request to finish before starting
        // the next, so buildings go out one at a time in list order. An empty list completes at
        // once and calls done without any request.
        @Override
        public void accept(final Consumer<Unit> done) {
            List<Building> buildings = Building.getUnsyncedBuildings();
            // The flag is raised only when there is something to upload and is not lowered by this
            // task.
            if (buildings.size() > 0) {
                syncing = true;
            }
            // Each building becomes one Single of a Retrofit response, and the observer below sees
            // those responses in order.
            Observable.fromIterable(buildings)
                    .concatMapSingle(new Function<Building, SingleSource<Response<Building>>>() {
                        @Override
                        public SingleSource<Response<Building>> apply(final Building building) throws Exception {
                            // Each building takes one of three paths: no parent, an existing
                            // server id above zero, or no server id yet.
                            if (building.getParent() == null) {
                                // do not sync orphaned building
                                building.updateBuildingId(0, false);
                                // A building without a parent has its id set to 0 and gets a
                                // made-up success response, so it causes no request and is not
                                // counted as a failure.
                                return Single.just(Response.success(building));
                            } else if (building.getBuildingId() > 0) {
                                // update
                                return BuildingNao.updateBuilding(new BuildingWrapper(building))
                                        .map(new Function<Response<Building>, Response<Building>>() {
                                            @Override
                                            public Response<Building> apply(Response<Building> response) throws Exception {
                                                // Only a successful response with a body changes the
                                                // local building; the response itself is passed on
                                                // unchanged so onNext can check its status.
                                                if (response.isSuccessful()) {
                                                    final Building updated = response.body();
                                                    if (updated != null) {
                                                        building.updateBuildingId(updated.getBuildingId(), false);
                                                    }
                                                }

                                                // Returning the response rather than throwing keeps
                                                // a failed update from ending the stream.
                                                return response;
                                            }
                                        });
                            } else {
                                // create
                                return BuildingNao.createBuilding(new BuildingWrapper(building))
                                        .map(new Function<Response<Building>, Response<Building>>() {
                                            @Override
                                            public Response<Building> apply(Response<Building> response) throws Exception {
                                                // code 287 comes with the server's copy of the building
                                                if (response.code() == 287) {
                                                    final Building created = response.body();

                                                    if (created != null) {
                                                        // Checks whether a local building already holds the
                                                        // server's id. If one does, this local row is a
                                                        // duplicate and is deleted; if none does, this row
                                                        // takes every field from the server's copy. For
                                                        // example, a returned copy with id 42, while
                                                        // building 42 is already stored, deletes this row.
                                                        Building existing = Building.findByBuildingId(created.getBuildingId());

                                                        if (existing != null) {
                                                            building.delete();
                                                        } else {
                                                            building.updateFrom(created);
                                                        }
                                                    }
                                                } else if (response.isSuccessful()) {
                                                    // Reached for any other 2xx status, such as 201; 287
                                                    // is also a success to isSuccessful, but the branch
                                                    // above has already taken it.
                                                    final Building created = response.body();

                                                    if (created != null) {
                                                        // The server's id is written back so the next round
                                                        // sends this building as an update instead of
                                                        // creating it again.
                                                        building.updateBuildingId(created.getBuildingId(), false);
                                                    }
                                                }

                                                return response;
                                            }
                                        });
                            }
                        }
                    })
                    .subscribe(new Observer<Response<Building>>() {
                        // Held so the stream can be disposed from onError or onComplete.
                        Disposable disposable;

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable = d;
                        }

                        @Override
                        public void onNext(Response<Building> response) {
                            // A failed status is recorded but does not stop the stream, so the
                            // rest of the buildings are still sent; the round ends with this error
                            // unless a later one overwrites it.
                            if (response != null && !response.isSuccessful()) {
                                lastError = buildError(SyncType.upload_buildings.name(), response.code());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // An exception such as a network failure ends the concatMap stream, so
                            // the buildings after it are not sent this round, and done is not
                            // called.
                            reportError(buildingsGroup, e);
                            disposable.dispose();
                        }

                        @Override
                        public void onComplete() {
                            // Exceptions thrown by done are swallowed here and in every other
                            // task, so a failing done cannot turn a finished task into an error.
                            try {
                                done.accept(Unit.INSTANCE);
                            } catch (Throwable throwable) {
                            }
                            // The subscription is released once the stream has ended, whether
                            // through completion or error.
                            disposable.dispose();
                        }
                    });
        }
    };

    private static Consumer<Consumer<Unit>> downloadWondersTask = new Consumer<Consumer<Unit>>() {
        // Downloads wonders changed since the time saved under last_wonder_updated_at and merges
        // them into local storage. When no time is saved, the default 0 gives the epoch, so the
        // first round asks for every wonder.
        @Override
        public void accept(final Consumer<Unit> done) throws Throwable {
            WonderNao.fetchWonders(YFTime.formatIsoUtc(new Date(UserDefault.Companion.getLong(SleepApp.Companion.getAppContext(), UDKeys.last_wonder_updated_at.name(), 0L))))
                    .map(new Function<Response<WonderModel>, Response<WonderModel>>() {
                        @Override
                        public Response<WonderModel> apply(Response<WonderModel> response) throws Exception {
                            if (response.isSuccessful()) {
                                // A successful reply without a body stores nothing and leaves the
                                // saved time unchanged.
                                WonderModel model = response.body();
                                if (model != null) {
                                    List<Wonder> wonders = model.getWonders();
                                    if (wonders != null) {
                                        // The flag reflects only whether this batch had any
                                        // wonders, so an empty batch lowers it.
                                        syncing = wonders.size() > 0;
                                        Wonder.upsertAll(wonders);
                                    }

                                    // The new time is saved only after upsertAll returns. If the
                                    // upsert throws, map fails, the old time stays, and the same
                                    // batch is requested again next round.
                                    UserDefault.Companion.putLong(SleepApp.Companion.getAppContext(), UDKeys.last_wonder_updated_at.name(), model.getUpdatedAt().getTime());
                                }
                            }
                            return response;
                        }
                    })
                    .subscribe(new YFAutoDisposeSingleObserver<Response<WonderModel>>() {

                        @Override
                        public void onSuccess(Response<WonderModel> response) {
                            // The data has already been stored in map; a failed status is only
                            // recorded here, and done is called in both cases.
                            if (!response.isSuccessful()) {
                                lastError = buildError(SyncType.download_wonders.name(), response.code());
                            }

                            try {
                                done.accept(Unit.INSTANCE);
                            } catch (Throwable throwable) {
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On an exception done is not called, and the failure is reported for
                            // wondersGroup.
                            reportError(wondersGroup, e);
                        }
                    });
        }
    };

    private static Consumer<Consumer<Unit>> downloadBuildingsTask = new Consumer<Consumer<Unit>>() {
        // Downloads buildings changed since suDataManager's last update time and saves them.
        // Unlike the wonder task, the new time is stored in onSuccess, after map has saved the
        // list, so a save that throws leaves the old time in place and the batch is fetched again.
        @Override
        public void accept(final Consumer<Unit> done) throws Throwable {
            BuildingNao.fetchBuildings(YFTime.formatIsoUtc(suDataManager.getLastUpdatedAt()))
                    .map(new Function<Response<BuildingsModel>, Response<BuildingsModel>>() {
                        @Override
                        public Response<BuildingsModel> apply(Response<BuildingsModel> response) throws Exception {
                            if (response.isSuccessful()) {
                                // A null body or null list saves nothing; the time can still
                                // advance in onSuccess if the body itself is present.
                                BuildingsModel model = response.body();
                                if (model != null) {
                                    List<Building> buildings = model.getBuildings();
                                    if (buildings != null) {
                                        // As in the wonder task, an empty batch lowers the flag
                                        // and a non-empty one raises it.
                                        syncing = buildings.size() > 0;
                                        Building.saveAll(buildings);
                                    }
                                }
                            }
                            return response;
                        }
                    })
                    .subscribe(new YFAutoDisposeSingleObserver<Response<BuildingsModel>>() {

                        @Override
                        public void onSuccess(Response<BuildingsModel> response) {
                            if (response.isSuccessful()) {
                                BuildingsModel model = response.body();
                                if (model != null) {
                                    // The server's time for this batch becomes the starting point
                                    // of the next request.
                                    suDataManager.setLastUpdatedAt(model.getUpdatedAt());
                                }
                            } else {
                                lastError = buildError(SyncType.download_buildings.name(), response.code());
                            }

                            try {
                                done.accept(Unit.INSTANCE);
                            } catch (Throwable throwable) {
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The failure is reported against buildingsGroup, the group this task
                            // belongs to.
                            reportError(buildingsGroup, e);
                        }
                    });
        }
    };

    private static Consumer<Consumer<Unit>> syncUserInfoTask = new Consumer<Consumer<Unit>>() {
        // Fetches the stored user's record from the server, stores it locally, and copies its
        // social sleeping status setting into UserDefault.
        @Override
        public void accept(final Consumer<Unit> done) throws Throwable {
            // The id is read from suDataManager at the time of the request, not from the userId
            // field.
            UserNao.getUser(suDataManager.getUserId())
                    .subscribe(new YFAutoDisposeSingleObserver<Response<UserModel>>() {
                        @Override
                        public void onSuccess(Response<UserModel> response) {
                            if (response.isSuccessful()) {
                                UserModel user = response.body();
                                if (user != null) {
                                    // The difference is taken before setUser stores the new
                                    // record. With 15 on the server and 10 reported by
                                    // suDataManager it records 5, and a lower server count gives a
                                    // negative number.
                                    suDataManager.setAddedTicket(user.getTicket() - suDataManager.getTicket());
                                    suDataManager.setUser(response.body());
                                    // The setting is kept in UserDefault as well as on the stored
                                    // user record.
                                    UserDefault.Companion.putBoolean(SleepApp.Companion.getAppContext(), UDKeys.show_social_sleeping_status.name(), user.getShowSocialSleepingStatus());
                                }
                            } else {
                                // On a failed status the local user, ticket gain and setting all
                                // keep their previous values.
                                lastError = buildError(SyncType.sync_user_info.name(), response.code());
                            }

                            try {
                                done.accept(Unit.INSTANCE);
                            } catch (Throwable throwable) {
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            reportError(buildingsGroup, e);
                        }
                    });

        }
    };

    private static Consumer<Consumer<Unit>> buildingTypesTask = new Consumer<Consumer<Unit>>() {
        // Loads the full building type catalogue and replaces the stored one. onErrorResumeWith
        // tries the gzip source first, then the plain one, then the full list, moving on only when
        // the previous source signals an error. A response with a failing status is an ordinary
        // item, so it does not lead to the next source.
        @Override
        public void accept(final Consumer<Unit> done) throws Throwable {
            BuildingTypeNao.fetchBuildingTypesGzip()
                    .onErrorResumeWith(BuildingTypeNao.fetchBuildingTypes())
                    .onErrorResumeWith(BuildingTypeNao.fetchAllBuildingTypes())
                    .map(new Function<Response<List<BuildingType>>, Response<List<BuildingType>>>() {
                        @Override
                        public Response<List<BuildingType>> apply(Response<List<BuildingType>> response) throws Exception {
                            // The body is read before the status check, but it is used only when
                            // both the status and the body are good.
                            List<BuildingType> buildingTypes = response.body();
                            // On a failure or an empty body the stored catalogue is kept as it
                            // was.
                            if (response.isSuccessful() && buildingTypes != null) {
                                BuildingTypes.Companion.setBuildingTypes(buildingTypes);
                                BuildingTypes.Companion.save();
                            }
                            return response;
                        }
                    })
                    .subscribe(new YFAutoDisposeSingleObserver<Response<List<BuildingType>>>() {
                        @Override
                        public void onSuccess(Response<List<BuildingType>> response) {
                            if (!response.isSuccessful()) {
                                lastError = buildError(SyncType.sync_building_type.name(), response.code());
                            }

                            try {
                                done.accept(Unit.INSTANCE);
                            } catch (Throwable throwable) {
                            }
                        }

                        @Override
                        public void onError(@NotNull Throwable e) {
                            // Reached only after all three sources have failed with an exception;
                            // done is not called.
                            reportError(buildingGroup, e);
                        }
                    });

        }
    };

    private static Consumer<Consumer<Unit>> buildingSeenTask = new Consumer<Consumer<Unit>>() {
        // Marks each stored building type as seen or not seen from the list of ids the server
        // returns, then saves the catalogue. It works on whatever catalogue is in memory, so it
        // depends on building types having been loaded; buildingTypesTask is listed before it in
        // buildingGroup.
        @Override
        public void accept(final Consumer<Unit> done) throws Throwable {
            BuildingTypeNao.fetchSeenBuildingTypes()
                    .map(new Function<Response<List<Integer>>, Response<List<Integer>>>() {
                        @Override
                        public Response<List<Integer>> apply(Response<List<Integer>> response) throws Exception {
                            if (response.isSuccessful()) {
                                // A null body leaves every seen flag and the saved catalogue
                                // untouched.
                                List<Integer> seenBuildingTypeIds = response.body();
                                if (seenBuildingTypeIds != null) {
                                    for (BuildingType buildingType : BuildingTypes.Companion.getBuildingTypes()) {
                                        boolean isSeen = false;
                                        // Every type is reset, so a type missing from the list
                                        // becomes unseen. For stored types 1, 2 and 3 and a
                                        // returned list of [2], only type 2 ends up seen.
                                        for (int id : seenBuildingTypeIds) {
                                            if (buildingType.getId() == id) {
                                                isSeen = true;
                                            }
                                        }
                                        buildingType.setSeen(isSeen);
                                    }
                                    BuildingTypes.Companion.save();
                                }
                            }
                            return response;
                        }
                    })
                    .subscribe(new YFAutoDisposeSingleObserver<Response<List<Integer>>>() {
                        @Override
                        public void onSuccess(Response<List<Integer>> response) {
                            if (!response.isSuccessful()) {
                                lastError = buildError(SyncType.sync_building_seen.name(), response.code());
                            }

                            try {
                                done.accept(Unit.INSTANCE);
                            } catch (Throwable throwable) {
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            reportError(buildingGroup, e);
                        }
                    });
        }
    };

    private static Consumer<Consumer<Unit>> wonderTypesTask = new Consumer<Consumer<Unit>>() {
        // Loads the wonder type catalogue from up to three sources. Each later source is tried
        // from the previous one's onError, so only exceptions move on; a failing status from any
        // source is recorded in lastError and ends the task there.
        @Override
        public void accept(final Consumer<Unit> done) throws Throwable {
            WonderTypeNao.fetchWonderTypes()
                    .map(new Function<Response<List<WonderType>>, Response<List<WonderType>>>() {
                        @Override
                        public Response<List<WonderType>> apply(Response<List<WonderType>> response) throws Exception {
                            // The status code is logged for every primary reply, successful or
                            // not.
                            Log.e("===", "sync wonder type, code : " + response.code());
                            // Successful data replaces and saves the stored catalogue; otherwise
                            // the old one stays.
                            if (response.isSuccessful()) {
                                List<WonderType> wonderTypes = response.body();
                                if (wonderTypes != null) {
                                    WonderTypes.Companion.setWonderTypes(wonderTypes);
                                    WonderTypes.Companion.save();
                                }
                            }

                            return response;
                        }
                    })
                    .subscribe(new YFAutoDisposeSingleObserver<Response<List<WonderType>>>() {
                        @Override
                        public void onSuccess(Response<List<WonderType>> response) {
                            if (!response.isSuccessful()) {
                                lastError = buildError(SyncType.sync_wonder_type.name(), response.code());
                            }

                            try {
                                done.accept(Unit.INSTANCE);
                            } catch (Throwable throwable) {
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The first fallback stores data and records a failed status in the
                            // same way as the primary source.
                            WonderTypeNao.fetchWonderTypesBackup()
                                    .map(new Function<Response<List<WonderType>>, Response<List<WonderType>>>() {
                                        @Override
                                        public Response<List<WonderType>> apply(Response<List<WonderType>> response) throws Exception {
                                            if (response.isSuccessful()) {
                                                List<WonderType> wonderTypes = response.body();
                                                if (wonderTypes != null) {
                                                    WonderTypes.Companion.setWonderTypes(wonderTypes);
                                                    WonderTypes.Companion.save();
                                                }
                                            }
                                            return response;
                                        }
                                    })
                                    .subscribe(new YFAutoDisposeSingleObserver<Response<List<WonderType>>>() {
                                        @Override
                                        public void onSuccess(Response<List<WonderType>> response) {
                                            if (!response.isSuccessful()) {
                                                lastError = buildError(SyncType.sync_wonder_type.name(), response.code());
                                            }
                                            try {
                                                done.accept(Unit.INSTANCE);
                                            } catch (Throwable throwable) {
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // The last fallback, reached only when the first
                                            // fallback also threw.
                                            WonderTypeNao.fetchWonderTypesLastBackup()
                                                    .map(new Function<Response<List<WonderType>>, Response<List<WonderType>>>() {
                                                        @Override
                                                        public Response<List<WonderType>> apply(Response<List<WonderType>> response) throws Exception {
                                                            if (response.isSuccessful()) {
                                                                List<WonderType> wonderTypes = response.body();
                                                                if (wonderTypes != null) {
                                                                    WonderTypes.Companion.setWonderTypes(wonderTypes);
                                                                    WonderTypes.Companion.save();
                                                                }
                                                            }
                                                            return response;
                                                        }
                                                    })
                                                    .subscribe(new YFAutoDisposeSingleObserver<Response<List<WonderType>>>() {
                                                        @Override
                                                        public void onSuccess(Response<List<WonderType>> response) {
                                                            if (!response.isSuccessful()) {
                                                                lastError = buildError(SyncType.sync_wonder_type.name(), response.code());
                                                            }
                                                            try {
                                                                done.accept(Unit.INSTANCE);
                                                            } catch (Throwable throwable) {
                                                            }
                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {
                                                            // When the last source also fails, done is called
                                                            // without reportError and without setting lastError,
                                                            // so this task alone does not make the round fail.
                                                            try {
                                                                done.accept(Unit.INSTANCE);
                                                            } catch (Throwable throwable) {
                                                            }
                                                        }
                                                    });

                                        }
                                    });
                        }
                    });

        }
    };

    private static Consumer<Consumer<Unit>> decorationTypesTask = new Consumer<Consumer<Unit>>() {
        // Loads the decoration type catalogue, trying one fallback source when the first throws;
        // data is stored and failures recorded in the same way as for wonder types.
        @Override
        public void accept(final Consumer<Unit> done) throws Throwable {
            DecorationTypeNao.fetchDecorationTypes()
                    .map(new Function<Response<List<DecorationType>>, Response<List<DecorationType>>>() {
                        @Override
                        public Response<List<DecorationType>> apply(Response<List<DecorationType>> response) throws Exception {
                            // The catalogue is replaced and saved only for a successful reply with
                            // a body.
                            if (response.isSuccessful()) {
                                List<DecorationType> decorationTypes = response.body();
                                if (decorationTypes != null) {
                                    DecorationTypes.Companion.setDecorationTypes(decorationTypes);
                                    DecorationTypes.Companion.save();
                                }
                            }
                            return response;
                        }
                    })
                    .subscribe(new YFAutoDisposeSingleObserver<Response<List<DecorationType>>>() {
                        @Override
                        public void onSuccess(Response<List<DecorationType>> response) {
                            if (!response.isSuccessful()) {
                                lastError = buildError(SyncType.sync_decoration_type.name(), response.code());
                            }
                            try {
                                done.accept(Unit.INSTANCE);
                            } catch (Throwable throwable) {
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The fallback source is tried only after an exception, not after a
                            // failed status.
                            DecorationTypeNao.fetchDecorationTypesBackup()
                                    .map(new Function<Response<List<DecorationType>>, Response<List<DecorationType>>>() {
                                        @Override
                                        public Response<List<DecorationType>> apply(Response<List<DecorationType>> response) throws Exception {
                                            if (response.isSuccessful()) {
                                                List<DecorationType> decorationTypes = response.body();
                                                if (decorationTypes != null) {
                                                    DecorationTypes.Companion.setDecorationTypes(decorationTypes);
                                                    DecorationTypes.Companion.save();
                                                }
                                            }
                                            return response;
                                        }
                                    })
                                    .subscribe(new YFAutoDisposeSingleObserver<Response<List<DecorationType>>>() {
                                        @Override
                                        public void onSuccess(Response<List<DecorationType>> response) {
                                            if (!response.isSuccessful()) {
                                                lastError = buildError(SyncType.sync_decoration_type.name(), response.code());
                                            }
                                            try {
                                                done.accept(Unit.INSTANCE);
                                            } catch (Throwable throwable) {
                                            }
                                        }

                                        @Override
                                        public void onError(@NotNull Throwable e) {
                                            // Both sources have thrown: the group is reported, and
                                            // done is not called.
                                            reportError(decorationGroup, e);
                                        }
                                    });

                        }
                    });

        }
    };

    private static Consumer<Consumer<Unit>> decorationSeenTask = new Consumer<Consumer<Unit>>() {
        // Marks stored decoration types as seen from the returned id list, using contains instead
        // of a nested loop. Each type is reset, so any type missing from the list becomes unseen,
        // and the catalogue is saved afterwards.
        @Override
        public void accept(final Consumer<Unit> done) throws Throwable {
            DecorationTypeNao.fetchSeenDecorationTypes()
                    .map(new Function<Response<List<Integer>>, Response<List<Integer>>>() {
                        @Override
                        public Response<List<Integer>> apply(Response<List<Integer>> response) throws Exception {
                            if (response.isSuccessful()) {
                                List<Integer> decorationTypeIds = response.body();
                                if (decorationTypeIds != null) {
                                    for (DecorationType decoration : DecorationTypes.Companion.getDecorationTypes()) {
                                        decoration.setSeen(decorationTypeIds.contains(decoration.getId()));
                                    }
                                    DecorationTypes.Companion.save();
                                }
                            }
                            return response;
                        }
                    })
                    .subscribe(new YFAutoDisposeSingleObserver<Response<List<Integer>>>() {
                        @Override
                        public void onSuccess(Response<List<Integer>> response) {
                            if (!response.isSuccessful()) {
                                lastError = buildError(SyncType.sync_decoration_seen.name(), response.code());
                            }

                            try {
                                done.accept(Unit.INSTANCE);
                            } catch (Throwable throwable) {
                            }
                        }

                        @Override
                        public void onError(@NotNull Throwable e) {
                            // The failure is reported against decorationGroup, which holds both
                            // decoration tasks.
                            reportError(decorationGroup, e);
                        }
                    });
        }
    };

    private static Consumer<Consumer<Unit>> blockTypesTask = new Consumer<Consumer<Unit>>() {
        // Adds block types from the server that are not stored yet, trying the plain source first
        // and then the gzip source on an exception. Because stored types are never touched, a
        // changed type on the server does not replace the local one.
        @Override
        public void accept(final Consumer<Unit> done) throws Throwable {
            BlockTypeNao.fetchBlockTypes()
                    .map(new Function<Response<List<BlockType>>, Response<List<BlockType>>>() {
                        @Override
                        public Response<List<BlockType>> apply(Response<List<BlockType>> response) throws Exception {
                            if (response.isSuccessful()) {
                                // A null body inserts nothing but still counts as success.
                                List<BlockType> blockTypes = response.body();

                                if (blockTypes != null) {
                                    for (BlockType blockType : blockTypes) {
                                        // Only block types not stored yet are inserted. Stored
                                        // ones are skipped, and nothing is removed.
                                        if (BlockType.findById(blockType.getTypeId()) == null) {
                                            blockType.save();
                                        }
                                    }
                                }
                            }
                            return response;
                        }
                    })
                    .subscribe(new YFAutoDisposeSingleObserver<Response<List<BlockType>>>() {
                        @Override
                        public void onSuccess(Response<List<BlockType>> response) {
                            super.onSuccess(response);
                            if (!response.isSuccessful()) {
                                lastError = buildError(SyncType.sync_block_type.name(), response.code());
                            }
                            try {
                                done.accept(Unit.INSTANCE);
                            } catch (Throwable throwable) {
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The gzip fallback applies the same insert-only rule.
                            BlockTypeNao.fetchBlockTypesGzip()
                                    .map(new Function<Response<List<BlockType>>, Response<List<BlockType>>>() {
                                        @Override
                                        public Response<List<BlockType>> apply(Response<List<BlockType>> response) throws Exception {
                                            if (response.isSuccessful()) {
                                                List<BlockType> blockTypes = response.body();

                                                if (blockTypes != null) {
                                                    for (BlockType blockType : blockTypes) {
                                                        // Same check as in the primary path: only ids with
                                                        // no stored block type are saved.
                                                        if (BlockType.findById(blockType.getTypeId()) == null) {
                                                            blockType.save();
                                                        }
                                                    }
                                                }
                                            }
                                            return response;
                                        }
                                    })
                                    .subscribe(new YFAutoDisposeSingleObserver<Response<List<BlockType>>>() {
                                        @Override
                                        public void onSuccess(Response<List<BlockType>> response) {
                                            if (!response.isSuccessful()) {
                                                lastError = buildError(SyncType.sync_block_type.name(), response.code());
                                            }
                                            try {
                                                done.accept(Unit.INSTANCE);
                                            } catch (Throwable throwable) {
                                            }
                                        }

                                        @Override
                                        public void onError(@NotNull Throwable e) {
                                            // Both sources have thrown; the failure is reported
                                            // and done is not called.
                                            reportError(blockTypeGroup, e);
                                        }
                                    });
                        }
                    });

        }
    };

    private static Consumer<Consumer<Unit>> townsTask = new Consumer<Consumer<Unit>>() {
        // Downloads towns changed since the stored town update time. Deleted towns are removed
        // locally, towns not stored yet are inserted, and any town updated after its last edit
        // start has its thumbnail marked as expired.
        @Override
        public void accept(final Consumer<Unit> done) throws Throwable {
            // The since time is formatted once, before the request is built.
            String lastUpdated = YFTime.formatIsoUtc(suDataManager.getTownLastUpdatedAt());
            TownNao.fetchTowns(lastUpdated)
                    .map(new Function<Response<TownsModel>, Response<TownsModel>>() {
                        @Override
                        public Response<TownsModel> apply(Response<TownsModel> response) throws Exception {
                            if (response.isSuccessful()) {
                                TownsModel model = response.body();
                                if (model != null) {
                                    List<Town> towns = model.getTowns();

                                    if (towns != null) {
                                        for (Town town : towns) {
                                            // A town flagged as deleted is removed and skips the
                                            // insert and thumbnail steps.
                                            if (town.isDeleted()) {
                                                town.delete();
                                            } else {
                                                // Only towns not stored yet are inserted. Others
                                                // keep their row and can only gain the updated flag.
                                                if (Town.findByTownId(town.getTownId()) == null) {
                                                    town.insert();
                                                }

                                                Date townCreatedAt = town.getLastEditStartedAt();
                                                long thisTownCreatedAt = townCreatedAt == null ? 0 : townCreatedAt.getTime();
                                                // A town counts as updated when its updatedAt is
                                                // later than its last edit start. A missing one
                                                // counts as time 0, so any updatedAt after the epoch
                                                // marks it.
                                                if (town.getUpdatedAt().getTime() > thisTownCreatedAt) {
                                                    // Only a strictly later time counts: an updatedAt
                                                    // 2000 ms after the epoch against an edit start of
                                                    // 1500 ms sets the flag, while 2000 against 2000
                                                    // leaves it as it was.
                                                    town.setThumbnailExpired(true);
                                                }
                                            }
                                        }
                                    }

                                    // The stored time advances only after every town in the batch
                                    // has been handled, so an exception inside the loop fails map
                                    // and keeps the old time. It also advances when the towns list
                                    // is null.
                                    suDataManager.setTownLastUpdatedAt(model.getUpdatedAt());
                                }
                            }
                            return response;
                        }
                    })
                    .subscribe(new YFAutoDisposeSingleObserver<Response<TownsModel>>() {
                        @Override
                        public void onSuccess(Response<TownsModel> response) {
                            super.onSuccess(response);
                            if (!response.isSuccessful()) {
                                // The town changes have already been applied in map; a failed
                                // status is only recorded.
                                lastError = buildError(SyncType.download_towns.name(), response.code());
                            }
                            try {
                                done.accept(Unit.INSTANCE);
                            } catch (Throwable throwable) {
                            }
                        }

                        @Override
                        public void onError(@NotNull Throwable e) {
                            reportError(townsGroup, e);
                        }
                    });
        }
    };

    private static Consumer<Consumer<Unit>> cloudConfigTask = new Consumer<Consumer<Unit>>() {
        // Copies server configuration pairs into UserDefault as strings. Four sources are tried in
        // turn, each from the previous one's onError. A failing status is not recorded in
        // lastError here, and when all four throw, done is still called, so this task never makes
        // the round fail.
        @Override
        public void accept(final Consumer<Unit> done) {
            CloudConfigNao.fetchConfigs()
                    .subscribe(new YFAutoDisposeSingleObserver<Response<List<ConstantModel>>>() {
                        @Override
                        public void onSuccess(Response<List<ConstantModel>> response) {
                            super.onSuccess(response);
                            if (response.isSuccessful()) {
                                List<ConstantModel> configs = response.body();
                                if (configs != null) {
                                    for (ConstantModel config : configs) {
                                        // Pairs are written in list order, so a key that appears
                                        // twice keeps its last value, and keys not in the reply
                                        // keep whatever was stored before.
                                        UserDefault.Companion.putString(SleepApp.Companion.getAppContext(), config.getKey(), config.getValue());
                                    }
                                }
                            }
                            try {
                                done.accept(Unit.INSTANCE);
                            } catch (Throwable throwable) {
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // First fallback, tried only after the primary source threw.
                            CloudConfigNao.fetchConfigsBackup()
                                    .subscribe(new YFAutoDisposeSingleObserver<Response<List<ConstantModel>>>() {
                                        @Override
                                        public void onSuccess(Response<List<ConstantModel>> response) {
                                            super.onSuccess(response);
                                            if (response.isSuccessful()) {
                                                List<ConstantModel> configs = response.body();
                                                if (configs != null) {
                                                    for (ConstantModel config : configs) {
                                                        UserDefault.Companion.putString(SleepApp.Companion.getAppContext(), config.getKey(), config.getValue());
                                                    }
                                                }
                                            }
                                            try {
                                                done.accept(Unit.INSTANCE);
                                            } catch (Throwable throwable) {
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // Second fallback, tried only after the first fallback
                                            // threw.
                                            CloudConfigNao.fetchConfigsSecondBackup()
                                                    .subscribe(new YFAutoDisposeSingleObserver<Response<List<ConstantModel>>>() {
                                                        @Override
                                                        public void onSuccess(Response<List<ConstantModel>> response) {
                                                            super.onSuccess(response);
                                                            if (response.isSuccessful()) {
                                                                List<ConstantModel> configs = response.body();
                                                                if (configs != null) {
                                                                    for (ConstantModel config : configs) {
                                                                        UserDefault.Companion.putString(SleepApp.Companion.getAppContext(), config.getKey(), config.getValue());
                                                                    }
                                                                }
                                                            }
                                                            try {
                                                                done.accept(Unit.INSTANCE);
                                                            } catch (Throwable throwable) {
                                                            }
                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {
                                                            // Last source; its onError completes the task
                                                            // without recording anything.
                                                            CloudConfigNao.fetchConfigsLastBackup()
                                                                    .subscribe(new YFAutoDisposeSingleObserver<Response<List<ConstantModel>>>() {
                                                                        @Override
                                                                        public void onSuccess(Response<List<ConstantModel>> response) {
                                                                            super.onSuccess(response);
                                                                            if (response.isSuccessful()) {
                                                                                List<ConstantModel> configs = response.body();
                                                                                if (configs != null) {
                                                                                    for (ConstantModel config : configs) {
                                                                                        UserDefault.Companion.putString(SleepApp.Companion.getAppContext(), config.getKey(), config.getValue());
                                                                                    }
                                                                                }
                                                                            }
                                                                            try {
                                                                                done.accept(Unit.INSTANCE);
                                                                            } catch (Throwable throwable) {
                                                                            }
                                                                        }

                                                                        @Override
                                                                        public void onError(@NotNull Throwable e) {
                                                                            try {
                                                                                done.accept(Unit.INSTANCE);
                                                                            } catch (Throwable e1) {
                                                                            }
                                                                        }
                                                                    });
                                                        }
                                                    });
                                        }
                                    });
                        }
                    });

        }
    };

    private static Consumer<Consumer<Unit>> updateUserInfoTask = new Consumer<Consumer<Unit>>() {
        // Sends the push token, the app language code and the system country code to the server
        // for the stored user. The reply status is not checked, so any HTTP reply counts as done;
        // only an exception reaches reportError.
        @Override
        public void accept(final Consumer<Unit> done) {
            final String pushToken = suDataManager.getFcmToken();
            // Only whether a token is present is logged, never the token itself.
            Log.e("===", "push Token : " + (pushToken != null && !pushToken.isEmpty() ? "<set>" : ""));

            // The language comes from the app's chosen locale and the country from the system
            // locale, so the two values can come from different locales.
            UserInfoModel userInfo = new UserInfoModel(pushToken, L10nUtils.INSTANCE.getAppLanguage().getLocale().getLanguage(), L10nUtils.INSTANCE.getSystemLocale().getCountry());
            UserNao.updateDeviceToken(suDataManager.getUserId(), userInfo)
                    .subscribe(new YFAutoDisposeSingleObserver<Response<Void>>() {
                        @Override
                        public void onSuccess(Response<Void> response) {
                            super.onSuccess(response);
                            try {
                                done.accept(Unit.INSTANCE);
                            } catch (Throwable throwable) {
                            }
                        }

                        @Override
                        public void onError(@NotNull Throwable e) {
                            reportError(userInfoGroup, e);
                        }
                    });
        }
    };

    private static Consumer<Consumer<Unit>> circleTask = new Consumer<Consumer<Unit>>() {
        // Fetches the user's circle, uses its bed and wake times as the stored defaults, moves the
        // alarm to the wake time when it falls outside the bed-to-wake range, and keeps a JSON
        // snapshot of the circle in UserDefault.
        @Override
        public void accept(final Consumer<Unit> done) {
            CircleNao.fetchMyCircle()
                    .subscribe(new YFAutoDisposeSingleObserver<Response<Circle>>() {
                        @Override
                        public void onSuccess(Response<Circle> response) {
                            super.onSuccess(response);
                            if (response.isSuccessful()) {
                                Circle circle = response.body();
                                if (circle != null) {
                                    // Both times are built from the circle's hour and minute
                                    // fields through YFTime.
                                    Calendar bedTime = YFTime.getCalendarAtTime(circle.getBedHour(), circle.getBedMinute());
                                    Calendar wakeTime = YFTime.getCalendarAtTime(circle.getWakeHour(), circle.getWakeMinute());
                                    suDataManager.setDefaultBedTime(bedTime);
                                    suDataManager.setDefaultWakeTime(wakeTime);

                                    // The stored alarm is turned into minutes since midnight, with
                                    // amPm 0 meaning AM and any other value adding 12 hours; for
                                    // example, 7:30 with amPm 1 gives 60 × 19 + 30 = 1170. How the
                                    // range is tested, including a range that passes midnight, is
                                    // left to YFTime.isTimeInRange.
                                    if (!YFTime.isTimeInRange(bedTime, wakeTime, 60 * (suDataManager.getAlarmHour() + (suDataManager.getAlarmAmPm() == 0 ? 0 : 12)) + suDataManager.getAlarmMinute())) {
                                        // The new alarm is stored in the same 12-hour form:
                                        // Calendar.HOUR runs from 0 to 11, so a wake time of 18:45
                                        // gives amPm 1, hour 6 and minute 45.
                                        int defaultAlarmAmPm = wakeTime.get(Calendar.AM_PM);
                                        int defaultAlarmHour = wakeTime.get(Calendar.HOUR);
                                        int defaultAlarmMinute = wakeTime.get(Calendar.MINUTE);
                                        suDataManager.setAlarm(defaultAlarmAmPm, defaultAlarmHour, defaultAlarmMinute);
                                    }

                                    // The snapshot is written with RetrofitConfig's Gson, so it
                                    // uses the same settings as the network models.
                                    Gson gson = RetrofitConfig.createGson();
                                    UserDefault.Companion.putString(SleepApp.Companion.getAppContext(), UDKeys.current_circle_snapshot.name(), gson.toJson(circle));
                                } else {
                                    // A successful reply with no body clears the stored snapshot;
                                    // the default bed and wake times and the alarm are left as
                                    // they were.
                                    UserDefault.Companion.putString(SleepApp.Companion.getAppContext(), UDKeys.current_circle_snapshot.name(), "");
                                }
                            } else {
                                // On a failed status nothing local changes, and the status is
                                // recorded.
                                lastError = buildError(SyncType.sync_circle.name(), response.code());
                            }

                            try {
                                done.accept(Unit.INSTANCE);
                            } catch (Throwable throwable) {
                            }
                        }

                        @Override
                        public void onError(@NotNull Throwable e) {
                            reportError(circleGroup, e);
                        }
                    });
        }
    };

    private static Consumer<Consumer<Unit>> alarmTask = new Consumer<Consumer<Unit>>() {
        @Override
        public void accept(final Consumer<Unit> done) {
            boolean isAlarmEnabled = UserDefault.Companion.getBoolean(SleepApp.Companion.getAppContext(), UDKeys.is_alarm_enabled.name(), true);
            int hour = suDataManager.getAlarmHour();
            int minute = suDataManager.getAlarmMinute();
            int amPm = suDataManager.getAlarmAmPm();
            UserNao.updateUserAccountNoRender(suDataManager.getUserId(), new UserModelWrapper(new UserModel(isAlarmEnabled, hour, minute, amPm)))
                    .subscribe(new YFAutoDisposeSingleObserver<Response<Void>>() {
                        @Override
                        public void onSuccess(Response<Void> response) {
                            super.onSuccess(response);
                            try {
                                done.accept(Unit.INSTANCE);
                            } catch (Throwable throwable) {
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            reportError(alarmGroup, e);
                        }
                    });
        }
    };

    private static Consumer<Consumer<Unit>> sleepingTask = new Consumer<Consumer<Unit>>() {
        @Override
        public void accept(final Consumer<Unit> done) throws Throwable {
            final boolean isSleeping = UserDefault.Companion.getBoolean(SleepApp.Companion.getAppContext(), UDKeys.is_sleeping.name(), false);
            if (!isSleeping) {
                // The reply status is not checked; only an exception reaches reportError.
                UserNao.updateUserSettingsNoRender(suDataManager.getUserId(), new UserModelWrapper(new UserModel("", true)))
                        .subscribe(new YFAutoDisposeSingleObserver<Response<Void>>() {
                            @Override
                            public void onSuccess(Response<Void> response) {
                                super.onSuccess(response);
                                try {
                                    done.accept(Unit.INSTANCE);
                                } catch (Throwable throwable) {
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                reportError(sleepingGroup, e);
                            }
                        });
            } else {
                // This path can throw out of accept, because only the callbacks inside the request
                // path swallow exceptions from done.
                done.accept(Unit.INSTANCE);
            }
        }
    };

    ///
    /// Sync Groups
    ///
    private static Consumer<Unit> onGroupFinished = new Consumer<Unit>() {
        @Override
        public void accept(Unit unit) throws Exception {
            if (pendingCount.decrementAndGet() <= 0) {
                // This round's callback subscriptions are taken out of the set together with its
                // groups, and its result is published before a sync called from another thread
                // can start a round with callbacks of its own.
                final List<Disposable> roundDisposables;
                synchronized (syncLock) {
                    // Emptying the list is what lets the next sync call start a new round.
                    pendingGroups.clear();
                    roundDisposables = new ArrayList<>(disposables);
                    disposables.clear();
                    // busy turns false before the result is published, so callbacks already see
                    // the idle state.
                    busyState.onNext(false);

                    // Processors deliver synchronously, so the callbacks run right here, on the
                    // thread that finished the last group and while syncLock is held.
                    if (lastError != null) {
                        errorSubject.onNext(lastError);
                    } else {
                        successSubject.onNext(Unit.INSTANCE);
                    }
                }

                // They are dropped 500 ms after the result is published. This keeps callbacks
                // passed to sync from staying subscribed across later rounds.
                Single.timer(500, TimeUnit.MILLISECONDS)
                        .subscribe(new YFAutoDisposeSingleObserver<Long>() {
                            @Override
                            public void onSuccess(Long aLong) {
                                super.onSuccess(aLong);

                                // Only this round's copies are disposed; subscriptions added by a
                                // later sync call in the meantime sit in the fresh set and stay
                                // active.
                                for (Disposable d : roundDisposables) {
                                    if (d != null && !d.isDisposed()) {
                                        d.dispose();
                                    }
                                }
                            }

                            @Override
                            public void onError(@NotNull Throwable e) {
                                super.onError(e);
                            }
                        });
            }
        }
    };

    /**
     * Group fields come after the task fields and onGroupFinished because static initialisers run
     * in source order; a group declared above its task would be built with null.
     */
    private static SyncGroup cloudConfigGroup = new SyncGroup(onGroupFinished, new SyncTask(SyncType.cloud_config, cloudConfigTask));

    private static SyncGroup blockTypeGroup = new SyncGroup(onGroupFinished, new SyncTask(SyncType.sync_block_type, blockTypesTask));

    /**
     * Building types are listed before the seen flags, because the seen task marks the catalogue
     * the first task loads.
     */
    private static SyncGroup buildingGroup = new SyncGroup(onGroupFinished,
            new SyncTask(SyncType.sync_building_type, buildingTypesTask),
            new SyncTask(SyncType.sync_building_seen, buildingSeenTask));

    /**
     * As with buildings, the decoration catalogue task is listed before the seen task that marks
     * it.
     */
    private static SyncGroup decorationGroup = new SyncGroup(onGroupFinished,
            new SyncTask(SyncType.sync_decoration_type, decorationTypesTask),
            new SyncTask(SyncType.sync_decoration_seen, decorationSeenTask));

    private static SyncGroup wonderTypeGroup = new SyncGroup(onGroupFinished, new SyncTask(SyncType.sync_wonder_type, wonderTypesTask));

    /**
     * Upload is listed first, then download, then the user record fetch.
     */
    private static SyncGroup buildingsGroup = new SyncGroup(onGroupFinished,
            new SyncTask(SyncType.upload_buildings, uploadBuildingsTask),
            new SyncTask(SyncType.download_buildings, downloadBuildingsTask),
            new SyncTask(SyncType.sync_user_info, syncUserInfoTask));

    private static SyncGroup wondersGroup = new SyncGroup(onGroupFinished, new SyncTask(SyncType.download_wonders, downloadWondersTask));

    private static SyncGroup townsGroup = new SyncGroup(onGroupFinished, new SyncTask(SyncType.download_towns, townsTask));

    private static SyncGroup circleGroup = new SyncGroup(onGroupFinished, new SyncTask(SyncType.sync_circle, circleTask));

    private static SyncGroup alarmGroup = new SyncGroup(onGroupFinished, new SyncTask(SyncType.update_alarm, alarmTask));

    private static SyncGroup sleepingGroup = new SyncGroup(onGroupFinished, new SyncTask(SyncType.update_is_sleeping, sleepingTask));

    private static SyncGroup userInfoGroup = new SyncGroup(onGroupFinished, new SyncTask(SyncType.update_user_info, updateUserInfoTask));

    /**
     * The subscriber gets the current busy value at once and then every change, all on the Android
     * main thread; the caller owns the returned Disposable.
     */
    public static Disposable observeBusy(Consumer<Boolean> onNext) {
        return busyState
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext);
    }

    /**
     * The form the YFView screens call (MainView, SettingsView): doneAction, when
     * given, runs once the round ends, failed or not, and with showError a failure goes to
     * RetrofitConfig.showError.
     */
    public static void sync(final boolean showError, final rx.functions.Action1<Void> doneAction) {
        // Both callbacks are subscribed to the round's processors through the main sync;
        // doneAction receives null because its Void type has no value.
        sync(new Consumer<Unit>() {
            @Override
            public void accept(Unit unit) {
                if (doneAction != null) {
                    doneAction.call(null);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                // With showError false, a failure is silent apart from doneAction.
                if (showError) {
                    RetrofitConfig.showError(SleepApp.Companion.getAppContext(), e);
                }
                if (doneAction != null) {
                    doneAction.call(null);
                }
            }
        });
    }

    /**
     * observeBusy for the RxJava 1 callers; unsubscribing disposes the observer.
     */
    public static rx.Subscription subscribeSyncState(final rx.functions.Action1<Boolean> action) {
        final Disposable disposable = observeBusy(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean busy) {
                // This runs on the main thread, since observeBusy delivers there.
                action.call(busy);
            }
        });
        return rx.subscriptions.Subscriptions.create(new rx.functions.Action0() {
            @Override
            public void call() {
                disposable.dispose();
            }
        });
    }

    /**
     * Builds an error whose message has the form name:code, for example download_towns:404, so the
     * error callback can tell which task and status failed; the Throwable carries nothing else.
     */
    private static Throwable buildError(String msg, int code) {
        return new Throwable(String.format(Locale.getDefault(), "%s:%d", msg, code));
    }

    /**
     * Lets other code set the shared flag that the upload and download tasks also write.
     */
    public static void setSyncing(boolean syncing) {
        SyncManager.syncing = syncing;
    }
}
