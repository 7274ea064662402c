/*
 * Supplies the city's images from two sources. Tile and decoration bitmaps are decoded
 * synchronously through BitmapLoader on first request. They stay in static fields and a
 * SparseArray until reload() clears them. Building, decoration, destroyed-building and wonder
 * images go through the Fresco image pipeline instead. Each such call starts a decoded-image fetch
 * and reports the result through a callback run on the UI thread. Who closes the
 * CloseableReference handed to a callback differs between these methods, so each caller has to
 * follow the rule of the method it uses.
 */
package fensalix.sleep.activities.city;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.Date;
import java.util.Map;

import rx.functions.Action1;

import fensalix.sleep.R;
import fensalix.sleep.activities.city.resources.BitmapLoadAction;
import fensalix.sleep.activities.city.resources.BitmapType;
import fensalix.sleep.applications.SleepApp;
import fensalix.sleep.constants.BuildingTypes;
import fensalix.sleep.constants.DecorationTypes;
import fensalix.sleep.models.Building;
import fensalix.sleep.models.Decoration;
import fensalix.sleep.models.Placeable;
import fensalix.sleep.models.town.wonder.WonderType;
import fensalix.sleep.tools.BitmapLoader;

public class CityResources {
    private static final String TAG="CityResources";

    /**
     * Lazily filled caches; null means not yet decoded, or cleared by reload().
     */
    private static Bitmap emptyGround;
    private static Bitmap ground;
    private static Bitmap intersection;
    private static Bitmap road;
    private static Bitmap leftGroundDepth;
    private static Bitmap rightGroundDepth;
    /**
     * Decoration bitmaps keyed by decoration type id.
     */
    private static SparseArray<Bitmap> decorations = new SparseArray<>();

    public static Bitmap getEmptyGround(Context context) {
        // Decoded on the first call; later calls return the same Bitmap instance until reload().
        if (emptyGround == null)
            emptyGround = BitmapLoader.getImage(context, R.drawable.blank_ground, 1);
        return emptyGround;
    }

    public static Bitmap getGround(Context context) {
        if (ground == null) ground = BitmapLoader.getImage(context, R.drawable.ground, 1);
        return ground;
    }

    public static void setupFrescoDecoration(final Action1<CloseableReference<CloseableImage>> doneAction) {
        // Always requests the tree1 drawable; FULL_FETCH lets the request go past the caches and
        // decode the resource.
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithResourceId(R.drawable.tree1)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .build();
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage> > dataSource =
                imagePipeline.fetchDecodedImage(imageRequest, SleepApp.getContext());
        // Callbacks run on the UI thread. The reference is passed on still open, and only when it
        // holds a bitmap; for a non-bitmap result or a failure, nothing is called.
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage> > dataSource) {
                CloseableReference<CloseableImage> imageReference = dataSource.getResult();
                if (imageReference != null) {
                    CloseableImage image = imageReference.get();
                    if (image instanceof CloseableBitmap) {
                        doneAction.call(imageReference);
                    }
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage> > dataSource) {}
        }, UiThreadImmediateExecutorService.getInstance());
    }


    public static Bitmap getGroundDepth(Context context, boolean isLeft){
        // Only the requested side is decoded, and each side is cached on its own.
        if(isLeft && leftGroundDepth==null)
            leftGroundDepth = BitmapLoader.getImage(context, R.drawable.ground_depth_left, 1);
        else if(!isLeft && rightGroundDepth==null)
            rightGroundDepth = BitmapLoader.getImage(context, R.drawable.ground_depth_right, 1);
        return isLeft? leftGroundDepth: rightGroundDepth;
    }

    public static Bitmap getIntersection(Context context){
        if(intersection==null)
            intersection = BitmapLoader.getImage(context, R.drawable.road_intersection, 1);
        return intersection;
    }

    public static Bitmap getRoad(Context context){
        if(road==null)
            road = BitmapLoader.getImage(context, R.drawable.road, 1);
        return road;
    }

    public static void setupFrescoDestroyedBuilding(final Action1<CloseableReference<CloseableImage>> doneAction){
        // Same flow as setupFrescoDecoration, but for the destroyed-building drawable with the
        // default cache choice.
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithResourceId(R.drawable.building_destroyed)
                .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .build();
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage> > dataSource =
                imagePipeline.fetchDecodedImage(imageRequest, SleepApp.getContext());
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage> > dataSource) {
                CloseableReference<CloseableImage> imageReference = dataSource.getResult();
                if (imageReference != null) {
                    CloseableImage image = imageReference.get();
                    if (image instanceof CloseableBitmap) {
                        doneAction.call(imageReference);
                    }
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage> > dataSource) {}
        }, UiThreadImmediateExecutorService.getInstance());
    }

    public static void setupFrescoBuildingBitmapByType(int id,
                                                       final Action1<CloseableReference<CloseableImage>> doneAction){
        Uri uri;
        // The building type for this id supplies the image URL used as the request source; SMALL
        // selects Fresco's small-image disk cache.
        uri = Uri.parse(BuildingTypes.buildingTypeWithId(id).getImageUrl());
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .build();
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage> > dataSource =
                imagePipeline.fetchDecodedImage(imageRequest, SleepApp.getContext());
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage> > dataSource) {
                CloseableReference<CloseableImage> imageReference = dataSource.getResult();
                if (imageReference != null) {
                    // Unlike the other setup methods, this one closes the reference in finally
                    // once doneAction returns, even if it throws. The receiver may therefore use
                    // it only during the call and has to clone it to keep it.
                    try {
                        CloseableImage image = imageReference.get();
                        if (image instanceof CloseableBitmap) {
                            doneAction.call(imageReference);
                        }
                    } finally {
                        CloseableReference.closeSafely(imageReference);
                    }
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage> > dataSource) {
                // Failures are logged with their cause, and doneAction is not called.
                Log.wtf(TAG, "failure : " + dataSource.getFailureCause().toString());
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    public static Bitmap getDecorationBitmapByType(Context context, int type){
        // On first use, the type's plist entry supplies a cityImage drawable name. It is resolved
        // to a resource id by name, decoded, and cached under the type id.
        if(decorations.get(type)==null) {
            int res = context.getResources().getIdentifier((String)((Map)DecorationTypes.getPlist().get(type)).get("cityImage"),
                    "drawable", context.getPackageName());
            // append is used for keys known to be absent; SparseArray falls back to an ordinary
            // insert when the key is not larger than the existing ones.
            decorations.append(type,BitmapLoader.getImage(context, res, 1));
        }
        return decorations.get(type);
    }

    /**
     * The placeable's image through Fresco: a building's type image, a decoration's city image,
     * else the tree. The reference is handed on open; the receiver closes it.
     */
    public static void loadFrescoImage(Placeable placeable, final Action1<CloseableReference<CloseableImage>> doneAction) {
        if (placeable instanceof Building) {
            // A building uses its parent's image URI, with the small-image cache.
            fetch(ImageRequestBuilder.newBuilderWithSource(((Building) placeable).getParent().getImageUri(SleepApp.getContext()))
                    .setCacheChoice(ImageRequest.CacheChoice.SMALL).build(), doneAction);
        } else if (placeable instanceof Decoration) {
            int res = SleepApp.getContext().getResources().getIdentifier((String) ((Map) DecorationTypes.getPlist().get(((Decoration) placeable).getTypeId())).get("cityImage"),
                    "drawable", SleepApp.getContext().getPackageName());
            // getIdentifier returns 0 for an unknown name, so an unmatched cityImage falls back to
            // tree1.
            fetch(ImageRequestBuilder.newBuilderWithResourceId(res != 0 ? res : R.drawable.tree1).build(), doneAction);
        } else {
            setupFrescoDecoration(doneAction);
        }
    }

    /**
     * Shared fetch for loadFrescoImage. A bitmap result is handed to doneAction still open, and
     * the receiver owns it. Anything else, including a null result, is closed here; closeSafely
     * accepts null. Failures are ignored, so doneAction is simply never called.
     */
    private static void fetch(ImageRequest imageRequest, final Action1<CloseableReference<CloseableImage>> doneAction) {
        DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(imageRequest, SleepApp.getContext());
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                CloseableReference<CloseableImage> imageReference = dataSource.getResult();
                if (imageReference != null && imageReference.get() instanceof CloseableBitmap) {
                    doneAction.call(imageReference);
                } else {
                    CloseableReference.closeSafely(imageReference);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {}
        }, UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * One of the cached tiles; the date picks no variant (the art has one).
     */
    public static Bitmap getBitmap(Context context, BitmapType type, Date date) {
        // Any type outside the four named cases gets the plain ground tile; this switch never
        // returns the empty ground.
        switch (type) {
            case road:
                return getRoad(context);
            case intersection:
                return getIntersection(context);
            case leftGroundDepth:
                return getGroundDepth(context, true);
            case rightGroundDepth:
                return getGroundDepth(context, false);
            default:
                return getGround(context);
        }
    }

    /**
     * A wonder's image for a build phase, decoded through Fresco.
     */
    public static void loadWonderBitmap(WonderType wonderType, final int phase, final BitmapLoadAction action) {
        // The phase selects which image URI the wonder type gives.
        final Uri uri = wonderType.getImageUri(SleepApp.getContext(), phase);
        DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(uri), SleepApp.getContext());
        dataSource.subscribe(new com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // The subscriber's bitmap belongs to Fresco and is released after this callback,
                // so an immutable copy with the same config is handed on.
                action.onLoaded(phase, bitmap.copy(bitmap.getConfig(), false));
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // A failure reports the phase, with the URI as text.
                action.onFailed(phase, String.valueOf(uri));
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * Drops the cached tiles so the next request decodes them again.
     */
    public static void reload() {
        // Only the references are dropped; a Bitmap a caller already holds stays usable, and each
        // getter decodes a fresh one on its next call.
        emptyGround = null;
        ground = null;
        intersection = null;
        road = null;
        leftGroundDepth = null;
        rightGroundDepth = null;
        decorations.clear();
    }
}
