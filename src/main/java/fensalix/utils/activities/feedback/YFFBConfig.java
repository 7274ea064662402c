/*
 * Holds every setting of the feedback screens in one process-wide object. create builds it once,
 * filling defaults from string and drawable resources. Setters then change fields and return the
 * same object for chaining. startActivity launches FeedbackActivity with only the project id, user
 * id and token as Intent extras. Screens in this package, such as ReplyDialog, read everything
 * else back through getInstance() and the getters. create has to run before any getInstance()
 * call, or that call returns null.
 */
package fensalix.utils.activities.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import fensalix.utils.R;
import fensalix.utils.tools.BitmapTools;

public class YFFBConfig {

    // Data key
    static final String PROJECT_ID_KEY = "project_id";
    /**
     * These are package-visible extra names. startActivity writes the project, user and token
     * keys, and other classes in this package can use the same strings.
     */
    static final String USER_ID_KEY = "user_id";
    static final String AUTHENTICATE_TOKEN_KEY = "authenticate_token";
    static final String FEEDBACK_ID_KEY = "feedback_id";
    static final String TAG_INDEX_KEY = "tag_index";

    // Required
    private int     projectId;
    /**
     * projectId and userId stay 0, and authenticateToken stays null, until their setters run. The
     * constructor does not touch them.
     */
    private int     userId;
    private String  authenticateToken;
    /**
     * Stays 0 unless setBuildNumber is called, and is never put into the launch Intent.
     */
    private int     buildNum;

    // Optional
    private   List<String>    fbTypeNames         = new ArrayList<>();
    /**
     * The two lists pair up by index: by default 0 is suggestion, 1 is question and 2 is bug. The
     * pairing holds only if setFeedbackType receives lists of equal length.
     */
    private   List<Bitmap>    fbTypeImages        = new ArrayList<>();
    private   String          naviTitle;
    private   String          naviTitleFont;
    private   int             naviTitleTf;
    private   int             naviTitleSize;
    private   int             naviTitleColor;
    private   String          tsFormat;

    // Config functions
    private   String          fbTitleFont;
    /**
     * Each styled text uses one group of values: a font name (null by default), a Typeface style
     * constant such as Typeface.NORMAL, a size number and a color int.
     */
    private   int             fbTitleTf;
    private   int             fbTitleSize;
    private   int             fbTitleColor;

    private   String          fbPlaceholder;
    private   String          fbPhFont;
    private   int             fbPhTf;
    private   int             fbPhSize;
    private   int             fbPhColor;

    private   String          rpPlaceholder;
    private   String          rpPhFont;
    private   int             rpPhTf;
    private   int             rpPhSize;
    private   int             rpPhColor;

    private   String          fbTagCancel;
    private   String          fbTagFont;
    private   int             fbTagTf;
    private   int             fbTagSize;
    private   int             fbTagColor;

    private   String          rpTitleFont;
    private   int             rpTitleSize;
    private   int             rpTitleTf;
    private   int             rpTitleColor;
    private   String          rpTsFont;
    private   int             rpTsSize;
    private   int             rpTsTf;
    private   int             rpTsColor;
    private   String          replyFont;
    private   int             replySize;
    private   int             replyTf;
    private   int             replyColor;

    private   Bitmap          backImage;
    private   int             backTintColor;
    /**
     * Left at 0 by the constructor, a value no resource id takes, until setBackground is called.
     */
    private   int             backgroundResId;
    /**
     * Starts at -1 and changes only through setPlaceholderImage.
     */
    private   int             phImageResId;
    private   int             fabIconResId;

    private   int             badgeColor;
    private   int             fabNormalColor;
    private   int             fabTapColor;

    private   int             avatarResId;

    private   boolean         badgeEnabled;
    private   boolean         showFbDivider;
    private   boolean         showFbDetailDivider;

    private   String          phTitle;
    private   String          phDescription;
    private   String          phTitleFont;
    private   String          phDescriptionFont;
    private   int             phTitleTf;
    private   int             phDescriptionTf;
    private   int             phTitleSize;
    private   int             phTitleColor;
    private   int             phDescriptionSize;
    private   int             phDescriptionColor;

    // Singleton
    private static volatile YFFBConfig instance;
    /**
     * Double-checked locking in create needs instance to be volatile. That way a thread that skips
     * the lock never sees a half-built object. lock exists only to guard that construction.
     */
    private static final Object     lock = new Object();

    /**
     * Private, so create is the only way to build the object. The context is read here for strings
     * and images but not stored, so the singleton does not keep a reference to it.
     */
    private YFFBConfig(Context context) {
        // initialize optional fields
        naviTitle                   = context.getString(R.string.feedback_title);
        naviTitleFont               = null;
        naviTitleTf                 = Typeface.BOLD;
        naviTitleSize               = 18;
        naviTitleColor              = Color.BLACK;

        // Placeholder background image
        phImageResId                = -1;
        phTitle                     = context.getString(R.string.placeholder_title);
        phTitleFont                 = null;
        phTitleTf                   = Typeface.NORMAL;
        phTitleSize                 = 18;
        phTitleColor                = Color.BLACK;
        phDescription               = context.getString(R.string.placeholder_description);
        phDescriptionFont           = null;
        phDescriptionTf             = Typeface.NORMAL;
        phDescriptionSize           = 12;
        phDescriptionColor          = Color.BLACK;

        // dialog title
        fbTitleFont                 = null;
        fbTitleTf                   = Typeface.NORMAL;
        fbTitleSize                 = 16;
        fbTitleColor                = Color.BLACK;

        // feedback placeholder
        fbPlaceholder               = context.getString(R.string.edittext_placeholder);
        fbPhFont                    = null;
        fbPhTf                      = Typeface.NORMAL;
        fbPhSize                    = 16;
        fbPhColor                   = Color.BLACK;

        // reply placeholder
        rpPlaceholder               = context.getString(R.string.edittext_placeholder);
        rpPhFont                    = null;
        rpPhTf                      = Typeface.NORMAL;
        rpPhSize                    = 16;
        rpPhColor                   = Color.BLACK;

        // dialog font / size
        fbTagFont                   = null;
        fbTagTf                     = Typeface.NORMAL;
        fbTagSize                   = 16;
        fbTagColor                  = Color.BLACK;

        // reply footer
        rpTitleFont                 = null;
        rpTitleTf                   = Typeface.NORMAL;
        rpTitleSize                 = 18;
        rpTitleColor                = Color.BLACK;
        rpTsFont                    = null;
        rpTsTf                      = Typeface.NORMAL;
        rpTsSize                    = 10;
        rpTsColor                   = Color.BLACK;

        // reply font
        replyFont                   = null;
        replyTf                     = Typeface.NORMAL;
        replySize                   = 14;
        replyColor                  = Color.BLACK;

        // default back button
        backImage                   = BitmapTools.getImage(context, R.drawable.back_btn_android, 1);
        // Applied separately from the image, so setBackImage can change the tint while keeping the
        // default bitmap.
        backTintColor               = Color.BLACK;

        // default fab icon
        fabIconResId                = R.drawable.ic_add;

        // default badge color
        badgeColor                  = Color.MAGENTA;

        // default fab normal / tap color
        fabNormalColor              = Color.BLUE;
        // Both fab colors default to the same blue; setFab is the only way to change either.
        fabTapColor                 = Color.BLUE;

        // avatar resource ID
        avatarResId                 = R.drawable.default_avatar;

        // default dialog settings
        showFbDivider               = false;
        showFbDetailDivider         = false;

        // default badge settings
        badgeEnabled                = true;

        // dialog strings
        fbTypeNames.add(0, context.getString(R.string.fb_type_suggestion));
        // On the empty list, add(0), add(1) and add(2) simply append in order, and these indexes
        // must match the image list below.
        fbTypeNames.add(1, context.getString(R.string.fb_type_question));
        fbTypeNames.add(2, context.getString(R.string.fb_type_bug));

        // dialog images
        fbTypeImages.add(0, BitmapTools.getImage(context, R.drawable.feedback_type_suggestion, 1));
        // Each image here is loaded at the same index as its name.
        fbTypeImages.add(1, BitmapTools.getImage(context, R.drawable.feedback_type_question, 1));
        fbTypeImages.add(2, BitmapTools.getImage(context, R.drawable.feedback_type_bug, 1));

        // dialog cancel text
        fbTagCancel                 = context.getString(R.string.button_cancel);
    }

    // Singleton functions
    public static YFFBConfig create(Context context) {
        // The unlocked check avoids synchronizing on every call. The second check inside the lock
        // stops two racing first callers from building two objects. The context only matters on
        // the very first call. Later calls return the existing object, with no new defaults and
        // any earlier setter changes kept.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new YFFBConfig(context);
                }
            }
        }

        return instance;
    }

    /**
     * Protected static, so classes in this package can read the shared settings without a context.
     * It returns null until create has run.
     */
    protected static YFFBConfig getInstance() {
        return instance;
    }

    // MARK: Required fields must be set

    public YFFBConfig setProjectId(int pId) {
        // Setters return instance rather than this. With one object the two are the same, so
        // chains such as create(ctx).setProjectId(1).setUserId(2) all modify the singleton.
        projectId = pId;
        return instance;
    }

    public YFFBConfig setUserId(int uId) {
        userId = uId;
        return instance;
    }

    public YFFBConfig setAuthenticateToken(String aToken) {
        authenticateToken = aToken;
        return instance;
    }

    // MARK: Optional fields

    public YFFBConfig setBuildNumber(int number) {
        // Stored for getBuildNum only.
        buildNum = number;
        return instance;
    }

    /**
     * All five values are replaced together, so a null font here overwrites any earlier font as
     * well.
     */
    public YFFBConfig setNaviTitle(String title, String font, int typeface, int size, int color) {
        naviTitle = title;
        naviTitleFont = font;
        naviTitleTf = typeface;
        naviTitleSize = size;
        naviTitleColor = color;

        return instance;
    }

    public YFFBConfig setBackground(int background) {
        backgroundResId = background;

        return instance;
    }

    public YFFBConfig setBackImage(Bitmap image, int tintColor) {
        // A null image keeps the current bitmap (the default back button unless changed), while
        // the tint is always replaced.
        if (image != null) {
            backImage = image;
        }

        backTintColor = tintColor;
        return instance;
    }

    public YFFBConfig setFbTitleFont(String font, int typeface, int size, int color) {
        fbTitleFont = font;
        fbTitleTf = typeface;
        fbTitleSize = size;
        fbTitleColor = color;

        return instance;
    }

    public YFFBConfig setFbDividerEnable(boolean enable) {
        showFbDivider = enable;

        return instance;
    }

    public YFFBConfig setFbDetailDividerEnable(boolean enable) {
        showFbDetailDivider = enable;

        return instance;
    }

    public YFFBConfig setFeedbackType(List<String> fbTypeNames, List<Bitmap> fbTypeImages, String cancel) {
        // The caller's lists are stored as given, with no copy. Later changes the caller makes to
        // them show up in getFbTypeNames and getFbTypeImages.
        this.fbTypeNames = fbTypeNames;
        this.fbTypeImages = fbTypeImages;
        this.fbTagCancel = cancel;
        return instance;
    }

    public YFFBConfig setBadge(boolean enabled, int color) {
        badgeEnabled = enabled;
        badgeColor = color;

        return instance;
    }

    public YFFBConfig setPhTitle(String title, String phTitleFont, int phTitleTf, int phTitleSize, int phTitleColor) {
        phTitle = title;
        this.phTitleFont = phTitleFont;
        this.phTitleTf = phTitleTf;
        this.phTitleSize = phTitleSize;
        this.phTitleColor = phTitleColor;
        return instance;
    }

    public YFFBConfig setPhDescription(String description, String phDescriptionFont, int phDescriptionTf, int phDescriptionSize, int phDescriptionColor) {
        phDescription = description;
        this.phDescriptionFont = phDescriptionFont;
        this.phDescriptionTf = phDescriptionTf;
        this.phDescriptionSize = phDescriptionSize;
        this.phDescriptionColor = phDescriptionColor;
        return instance;
    }

    public YFFBConfig setFbDialog(String tagFont, int tagTf, int tagSize, int tagColor, String phFont, int phTf, int phSize, int phColor) {
        fbTagFont = tagFont;
        fbTagTf = tagTf;
        fbTagSize = tagSize;
        fbTagColor = tagColor;

        fbPhFont = phFont;
        fbPhTf = phTf;
        fbPhSize = phSize;
        fbPhColor = phColor;

        return instance;
    }

    public YFFBConfig setFab(int normalColor, int tapColor, int iconResId) {
        fabNormalColor = normalColor;
        fabTapColor = tapColor;
        // Zero or negative ids keep the current icon. For example, setFab(red, green, 0) changes
        // both colors and leaves ic_add in place.
        fabIconResId = iconResId <= 0 ? fabIconResId : iconResId;

        return instance;
    }

    public YFFBConfig setAvatarResId(int resId) {
        avatarResId = resId;
        return instance;
    }

    public YFFBConfig setRpPh(String rpPh, String rpPhFont, int rpPhTf, int rpPhSize, int rpPhColor) {
        // Read by ReplyDialog for its hint text and field styling.
        rpPlaceholder = rpPh;
        this.rpPhFont = rpPhFont;
        this.rpPhTf = rpPhTf;
        this.rpPhSize = rpPhSize;
        this.rpPhColor = rpPhColor;

        return instance;
    }

    public YFFBConfig setReplyTitleFont(String font, int typeface, int size, int color) {
        rpTitleFont = font;
        rpTitleTf = typeface;
        rpTitleSize = size;
        rpTitleColor = color;
        return instance;
    }

    public YFFBConfig setTimestamp(String format, String font, int typeface, int size, int color) {
        // tsFormat is not set by the constructor, so getTsFormat returns null until this runs.
        tsFormat = format;
        rpTsFont = font;
        rpTsTf = typeface;
        rpTsSize = size;
        rpTsColor = color;

        return instance;
    }

    public YFFBConfig setReplyContentFont(String font, int typeface, int size, int color) {
        replyFont = font;
        replyTf = typeface;
        replySize = size;
        replyColor = color;

        return instance;
    }

    public YFFBConfig setPlaceholderImage(int resId) {
        // Replaces the -1 start value of phImageResId.
        phImageResId = resId;
        return instance;
    }

    public YFFBConfig setDefaultAvatar(int resId) {
        return instance;
    }

    public YFFBConfig setFbPh(String fbPh, String fbPhFont, int fbPhTf, int fbPhSize, int fbPhColor) {
        // Also replaces the edittext_placeholder default text that both placeholders start with.
        // The reply placeholder is set separately through setRpPh.
        fbPlaceholder = fbPh;
        this.fbPhFont = fbPhFont;
        this.fbPhTf = fbPhTf;
        this.fbPhSize = fbPhSize;
        this.fbPhColor = fbPhColor;

        return instance;
    }

    public void startActivity(Activity activity) {
        Log.wtf("config", "instance : " + instance);
        // Only the three required values travel in the Intent. Styling stays in the singleton for
        // the launched screens to read.
        Intent intent = new Intent(activity, FeedbackActivity.class);
        intent.putExtra(PROJECT_ID_KEY, projectId);
        intent.putExtra(USER_ID_KEY, userId);
        intent.putExtra(AUTHENTICATE_TOKEN_KEY, authenticateToken);
        // FLAG_ACTIVITY_NEW_TASK is added on top of the Activity context, so the launch starts a
        // new task unless one for this activity already exists.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        activity.startActivity(intent);
    }

    /**
     * Getters return the stored field as is, so each reflects the constructor default until the
     * matching setter runs.
     */
    public int getNaviTitleSize() {
        return naviTitleSize;
    }

    public int getNaviTitleTf() {
        return naviTitleTf;
    }

    public String getNaviTitle() {
        return naviTitle;
    }

    public String getNaviTitleFont() {
        return naviTitleFont;
    }

    public String getFbTitleFont() {
        return fbTitleFont;
    }

    public int getAvatarResId() {
        return avatarResId;
    }

    public String getRpTitleFont() {
        return rpTitleFont;
    }

    public String getTsFormat() {
        return tsFormat;
    }

    public String getRpTsFont() {
        return rpTsFont;
    }

    public String getReplyFont() {
        return replyFont;
    }

    public Bitmap getBackImage() {
        return backImage;
    }

    public int getFabIconResId() {
        return fabIconResId;
    }

    public int getNaviTitleColor() {
        return naviTitleColor;
    }

    public int getFbTitleColor() {
        return fbTitleColor;
    }

    public int getBadgeColor() {
        return badgeColor;
    }

    public int getFabNormalColor() {
        return fabNormalColor;
    }

    public int getFabTapColor() {
        return fabTapColor;
    }

    public int getRpTitleColor() {
        return rpTitleColor;
    }

    public int getRpTsColor() {
        return rpTsColor;
    }

    public int getReplyColor() {
        return replyColor;
    }

    public boolean isBadgeEnabled() {
        return badgeEnabled;
    }

    /**
     * Returns the live list, not a copy. Changing it changes what every reader of the singleton
     * sees.
     */
    public List<String> getFbTypeNames() {
        return fbTypeNames;
    }

    public List<Bitmap> getFbTypeImages() {
        return fbTypeImages;
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }

    public String getFbTagFont() {
        return fbTagFont;
    }

    public String getFbPhFont() {
        return fbPhFont;
    }

    public int getBackTintColor() {
        return backTintColor;
    }

    public int getFbTagColor() {
        return fbTagColor;
    }

    public int getFbPhColor() {
        return fbPhColor;
    }

    public String getRpPhFont() {
        return rpPhFont;
    }

    public int getRpPhColor() {
        return rpPhColor;
    }

    public boolean isShowFbDivider() {
        return showFbDivider;
    }

    public boolean isShowFbDetailDivider() {
        return showFbDetailDivider;
    }

    public String getPhTitle() {
        return phTitle;
    }

    public String getPhDescription() {
        return phDescription;
    }

    public String getPhTitleFont() {
        return phTitleFont;
    }

    public String getPhDescriptionFont() {
        return phDescriptionFont;
    }

    public int getPhTitleSize() {
        return phTitleSize;
    }

    public int getPhTitleColor() {
        return phTitleColor;
    }

    public int getPhDescriptionSize() {
        return phDescriptionSize;
    }

    public int getPhDescriptionColor() {
        return phDescriptionColor;
    }

    /**
     * Returns -1 when no placeholder image was set.
     */
    public int getPhImageResId() {
        return phImageResId;
    }

    public String getFbPlaceholder() {
        return fbPlaceholder;
    }

    public String getRpPlaceholder() {
        return rpPlaceholder;
    }

    public int getPhTitleTf() {
        return phTitleTf;
    }

    public int getPhDescriptionTf() {
        return phDescriptionTf;
    }

    public int getFbPhTf() {
        return fbPhTf;
    }

    public int getRpPhTf() {
        return rpPhTf;
    }

    public int getFbPhSize() {
        return fbPhSize;
    }

    public int getRpPhSize() {
        return rpPhSize;
    }

    public int getFbTitleTf() {
        return fbTitleTf;
    }

    public int getFbTitleSize() {
        return fbTitleSize;
    }

    public int getFbTagTf() {
        return fbTagTf;
    }

    public int getFbTagSize() {
        return fbTagSize;
    }

    public int getRpTitleTf() {
        return rpTitleTf;
    }

    public int getRpTitleSize() {
        return rpTitleSize;
    }

    public int getRpTsTf() {
        return rpTsTf;
    }

    public int getRpTsSize() {
        return rpTsSize;
    }

    public int getReplyTf() {
        return replyTf;
    }

    public int getReplySize() {
        return replySize;
    }

    /**
     * Defaults to the button_cancel string, and only setFeedbackType replaces it.
     */
    public String getFbTagCancel() {
        return fbTagCancel;
    }

    /**
     * Returns 0 unless setBuildNumber was called.
     */
    public int getBuildNum() {
        return buildNum;
    }
}
