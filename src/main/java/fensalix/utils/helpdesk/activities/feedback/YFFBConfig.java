/*
 * Holds one process-wide set of settings for a feedback screen: the project, user and token that
 * identify the caller, and the text, typeface style, size and color for each label, placeholder,
 * type tag, back button and floating button. create builds the single instance under a lock and
 * fills defaults from string and drawable resources. Each setter writes its fields and returns
 * that shared instance, so calls can be chained after create. startActivity passes only the
 * project id, user id and token to FeedbackActivity as Intent extras. The other settings are
 * reachable through getInstance and the getters.
 */
package fensalix.utils.helpdesk.activities.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;

import androidx.annotation.ColorInt;
import androidx.annotation.Dimension;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import fensalix.sleep.R;
import fensalix.utils.helpdesk.tools.BitmapTools;

public class YFFBConfig {

    /**
     * Intent extra keys. startActivity writes the first three, so whatever reads the extras must
     * use these same strings. Package-private visibility lets other classes in this package share
     * the constants.
     */
    static final String PROJECT_ID_KEY = "project_id";
    static final String USER_ID_KEY = "user_id";
    static final String AUTHENTICATE_TOKEN_KEY = "authenticate_token";
    static final String FEEDBACK_ID_KEY = "feedback_id";
    static final String TAG_INDEX_KEY = "tag_index";
    /**
     * The lock guards only the first construction in create. The volatile instance lets a thread
     * that sees a non-null reference also see the object's fully initialised fields, which the
     * unlocked first check in create depends on.
     */
    private static final Object lock = new Object();
    private static volatile YFFBConfig instance;

    private int projectId;
    private int userId;

    /**
     * May stay null; startActivity puts it into the Intent as it is, null included.
     */
    @Nullable
    private String authenticateToken;
    private int buildNum;

    /**
     * Parallel lists: the name at index i labels the image at index i. The constructor fills three
     * of each, and setFeedbackType swaps both references at once.
     */
    private List<String> fbTypeNames = new ArrayList<>();
    private List<Bitmap> fbTypeImages = new ArrayList<>();
    /**
     * Each text element uses the same group of four fields. Font is a font name string and is null
     * by default. Tf holds a Typeface style constant such as Typeface.BOLD or Typeface.NORMAL.
     * Size is a plain int and Color is an ARGB int.
     */
    private String naviTitle;
    private String naviTitleFont;
    private int naviTitleTf;
    private int naviTitleSize;
    private
    @ColorInt
    int naviTitleColor;
    /**
     * No default is set in the constructor, so it stays 0 until setBackground is called.
     */
    private int backgroundResId;
    private boolean showFbDivider;
    private boolean showFbDetailDivider;
    private
    @DrawableRes
    int phImageResId;
    private String phTitle;
    private String phTitleFont;
    private int phTitleTf;
    private int phTitleSize;
    private
    @ColorInt
    int phTitleColor;
    private String phDescription;
    private String phDescriptionFont;
    private int phDescriptionTf;
    private int phDescriptionSize;
    private
    @ColorInt
    int phDescriptionColor;
    private String fbTitleFont;
    private int fbTitleTf;
    private int fbTitleSize;
    private
    @ColorInt
    int fbTitleColor;
    private String fbPlaceholder;
    private String fbPhFont;
    private int fbPhTf;
    private int fbPhSize;
    private
    @ColorInt
    int fbPhColor;
    private String rpPlaceholder;
    private String rpPhFont;
    private int rpPhTf;
    private int rpPhSize;
    private
    @ColorInt
    int rpPhColor;
    private String fbTagFont;
    private int fbTagTf;
    private int fbTagSize;
    private
    @ColorInt
    int fbTagColor;
    private String rpTitleFont;
    private int rpTitleTf;
    private int rpTitleSize;
    private
    @ColorInt
    int rpTitleColor;
    private String rpTsFont;
    private int rpTsTf;
    private int rpTsSize;
    private
    @ColorInt
    int rpTsColor;
    private String tsFormat;
    private String replyFont;
    private int replyTf;
    private int replySize;
    private
    @ColorInt
    int replyColor;
    private
    @DrawableRes
    int avatarResId;
    /**
     * Defaults to true with a magenta color, so a badge is enabled unless setBadge turns it off.
     */
    private boolean badgeEnabled;
    private
    @ColorInt
    int badgeColor;
    /**
     * Starts as R.drawable.ic_add. setFab only replaces it with a positive id, so this default
     * survives a call with 0.
     */
    private int fabIconResId;
    private
    @ColorInt
    int fabNormalColor;
    private
    @ColorInt
    int fabTapColor;
    private Bitmap backImage;
    private
    @ColorInt
    int backTintColor;

    private String fbTagCancel;

    /**
     * The context is used only to read strings and decode drawables. Because create calls this
     * only once, the context from the first create call decides every default, and later contexts
     * are ignored.
     */
    private YFFBConfig(Context context) {
        naviTitle = context.getString(R.string.feedback_title);
        naviTitleFont = null;
        naviTitleTf = Typeface.BOLD;
        naviTitleSize = 18;
        naviTitleColor = Color.BLACK;
        // Defaults to -1 rather than a resource id. setPlaceholderImage overwrites it without any
        // check.
        phImageResId = -1;
        phTitle = context.getString(R.string.placeholder_title);
        phTitleFont = null;
        phTitleTf = Typeface.NORMAL;
        phTitleSize = 18;
        phTitleColor = Color.BLACK;
        phDescription = context.getString(R.string.placeholder_description);
        phDescriptionFont = null;
        phDescriptionTf = Typeface.NORMAL;
        phDescriptionSize = 12;
        phDescriptionColor = Color.BLACK;
        fbTitleFont = null;
        fbTitleTf = Typeface.NORMAL;
        fbTitleSize = 16;
        fbTitleColor = Color.BLACK;
        fbPlaceholder = context.getString(R.string.edittext_placeholder);
        fbPhFont = null;
        fbPhTf = Typeface.NORMAL;
        fbPhSize = 16;
        fbPhColor = Color.BLACK;
        rpPlaceholder = context.getString(R.string.edittext_placeholder);
        rpPhFont = null;
        rpPhTf = Typeface.NORMAL;
        rpPhSize = 16;
        rpPhColor = Color.BLACK;
        fbTagFont = null;
        fbTagTf = Typeface.NORMAL;
        fbTagSize = 16;
        fbTagColor = Color.BLACK;
        rpTitleFont = null;
        rpTitleTf = Typeface.NORMAL;
        rpTitleSize = 18;
        rpTitleColor = Color.BLACK;
        rpTsFont = null;
        rpTsTf = Typeface.NORMAL;
        rpTsSize = 10;
        rpTsColor = Color.BLACK;
        replyFont = null;
        replyTf = Typeface.NORMAL;
        replySize = 14;
        replyColor = Color.BLACK;
        // The back image is decoded once here, so the Bitmap is held for the life of the singleton
        // unless setBackImage replaces it.
        backImage = BitmapTools.getImage(context, R.drawable.back_btn_android, 1);
        backTintColor = Color.BLACK;
        fabIconResId = R.drawable.ic_add;
        badgeColor = Color.MAGENTA;
        fabNormalColor = Color.BLUE;
        fabTapColor = Color.BLUE;
        avatarResId = R.drawable.default_avatar;
        showFbDivider = false;
        showFbDetailDivider = false;
        badgeEnabled = true;
        // Adding at explicit indices into the empty lists is the same as appending. The names and
        // the images use the same order (suggestion, question, bug), which keeps the two lists
        // aligned by index.
        fbTypeNames.add(0, context.getString(R.string.fb_type_suggestion));
        fbTypeNames.add(1, context.getString(R.string.fb_type_question));
        fbTypeNames.add(2, context.getString(R.string.fb_type_bug));
        fbTypeImages.add(0, BitmapTools.getImage(context, R.drawable.feedback_type_suggestion, 1));
        fbTypeImages.add(1, BitmapTools.getImage(context, R.drawable.feedback_type_question, 1));
        fbTypeImages.add(2, BitmapTools.getImage(context, R.drawable.feedback_type_bug, 1));
        fbTagCancel = context.getString(R.string.button_cancel);
    }

    /**
     * Double-checked locking. The unlocked check skips the lock once the instance exists, and the
     * second check inside the lock stops two racing first callers from both constructing. Example:
     * create(a) followed by create(b) returns the same object, and its strings still come from a's
     * resources.
     */
    public static YFFBConfig create(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null)
                    instance = new YFFBConfig(context);
            }
        }
        return instance;
    }

    /**
     * Returns null until create has run at least once, so any caller reached before create gets
     * null.
     */
    protected static YFFBConfig getInstance() {
        return instance;
    }

    /**
     * Returning instance rather than this gives the same object here, because the private
     * constructor is only called from create, which stores the result in instance.
     */
    public YFFBConfig setProjectId(int pId) {
        projectId = pId;
        return instance;
    }

    public YFFBConfig setUserId(int uId) {
        userId = uId;
        return instance;
    }

    /**
     * Accepts null, which replaces any earlier token.
     */
    public YFFBConfig setAuthenticateToken(String aToken) {
        authenticateToken = aToken;
        return instance;
    }

    public YFFBConfig setBuildNumber(int number) {
        buildNum = number;
        return instance;
    }

    public YFFBConfig setNaviTitle(String title, String font, int typeface, int size, @ColorInt int color) {
        naviTitle = title;
        naviTitleFont = font;
        naviTitleTf = typeface;
        naviTitleSize = size;
        naviTitleColor = color;
        return instance;
    }

    public YFFBConfig setBackground(@DrawableRes int background) {
        backgroundResId = background;
        return instance;
    }

    /**
     * A null image keeps the current back image, but the tint is overwritten on every call. For
     * example, setBackImage(null, Color.WHITE) keeps the default arrow and tints it white.
     */
    public YFFBConfig setBackImage(Bitmap image, @ColorInt int tintColor) {
        if (image != null)
            backImage = image;
        backTintColor = tintColor;
        return instance;
    }

    public YFFBConfig setFbTitleFont(String font, int typeface, int size, @ColorInt int color) {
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

    /**
     * Stores the caller's lists by reference, so later changes the caller makes to them show
     * through the getters. The two lists pair up by index, so they need matching order and length.
     * A null cancel replaces the default cancel text with null.
     */
    public YFFBConfig setFeedbackType(@NonNull List<String> fbTypeNames, @NonNull List<Bitmap> fbTypeImages, @Nullable String cancel) {
        this.fbTypeNames = fbTypeNames;
        this.fbTypeImages = fbTypeImages;
        fbTagCancel = cancel;
        return instance;
    }

    public YFFBConfig setBadge(boolean enabled, @ColorInt int color) {
        badgeEnabled = enabled;
        badgeColor = color;
        return instance;
    }

    /**
     * Replaces all five placeholder title fields together. A caller who only wants to change the
     * color must pass the current title, font, style and size again.
     */
    public YFFBConfig setPhTitle(String title, String phTitleFont, int phTitleTf, int phTitleSize, @ColorInt int phTitleColor) {
        this.phTitle = title;
        this.phTitleFont = phTitleFont;
        this.phTitleTf = phTitleTf;
        this.phTitleSize = phTitleSize;
        this.phTitleColor = phTitleColor;
        return instance;
    }

    public YFFBConfig setPhDescription(String description, String phDescriptionFont, int phDescriptionTf, int phDescriptionSize, @ColorInt int phDescriptionColor) {
        this.phDescription = description;
        this.phDescriptionFont = phDescriptionFont;
        this.phDescriptionTf = phDescriptionTf;
        this.phDescriptionSize = phDescriptionSize;
        this.phDescriptionColor = phDescriptionColor;
        return instance;
    }

    /**
     * Sets the tag style and the feedback placeholder style in one call. setFbPh writes the same
     * four placeholder style fields, so the later call of the two wins.
     */
    public YFFBConfig setFbDialog(String tagFont, int tagTf, int tagSize, @ColorInt int tagColor,
                                  String phFont, int phTf, int phSize, @ColorInt int phColor) {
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

    /**
     * Both colors are always stored, but an icon id of 0 or less keeps the previous icon. For
     * example, setFab(red, blue, 0) changes the colors and leaves R.drawable.ic_add in place.
     */
    public YFFBConfig setFab(@ColorInt int normalColor, @ColorInt int tapColor, @DrawableRes int iconResId) {
        fabNormalColor = normalColor;
        fabTapColor = tapColor;
        fabIconResId = (iconResId <= 0) ? fabIconResId : iconResId;
        return instance;
    }

    public YFFBConfig setAvatarResId(@DrawableRes int resId) {
        this.avatarResId = resId;
        return instance;
    }

    /**
     * Also replaces the reply placeholder text, which defaults to the same string resource as the
     * feedback placeholder.
     */
    public YFFBConfig setRpPh(String rpPh, String rpPhFont, int rpPhTf, int rpPhSize, @ColorInt int rpPhColor) {
        this.rpPlaceholder = rpPh;
        this.rpPhFont = rpPhFont;
        this.rpPhTf = rpPhTf;
        this.rpPhSize = rpPhSize;
        this.rpPhColor = rpPhColor;
        return instance;
    }

    public YFFBConfig setReplyTitleFont(String font, int typeface, int size, @ColorInt int color) {
        this.rpTitleFont = font;
        this.rpTitleTf = typeface;
        this.rpTitleSize = size;
        this.rpTitleColor = color;
        return instance;
    }

    /**
     * The only place tsFormat is set. The constructor leaves it null, so getTsFormat returns null
     * until this is called.
     */
    public YFFBConfig setTimestamp(String format, String font, int typeface, int size, @ColorInt int color) {
        this.tsFormat = format;
        this.rpTsFont = font;
        this.rpTsTf = typeface;
        this.rpTsSize = size;
        this.rpTsColor = color;
        return instance;
    }

    public YFFBConfig setReplyContentFont(String font, int typeface, int size, @ColorInt int color) {
        this.replyFont = font;
        this.replyTf = typeface;
        this.replySize = size;
        this.replyColor = color;
        return instance;
    }

    /**
     * Unlike setFab, no range check is made, so 0 or -1 is stored as given.
     */
    public YFFBConfig setPlaceholderImage(@DrawableRes int resId) {
        phImageResId = resId;
        return instance;
    }

    public YFFBConfig setDefaultAvatar(@DrawableRes int resId) {
        return instance;
    }

    /**
     * Writes the same placeholder style fields as setFbDialog and also replaces the placeholder
     * text.
     */
    public YFFBConfig setFbPh(String fbPh, String fbPhFont, int fbPhTf, int fbPhSize, @ColorInt int fbPhColor) {
        this.fbPlaceholder = fbPh;
        this.fbPhFont = fbPhFont;
        this.fbPhTf = fbPhTf;
        this.fbPhSize = fbPhSize;
        this.fbPhColor = fbPhColor;
        return instance;
    }

    /**
     * Only the project id, user id and token travel in the Intent. Every other setting stays in
     * this object. FLAG_ACTIVITY_NEW_TASK is added even though the launch is made from an
     * Activity.
     */
    public void startActivity(Activity activity) {
        Log.wtf("config", "instance : " + instance);
        Intent feedbackIntent = new Intent(activity, FeedbackActivity.class);
        feedbackIntent.putExtra(PROJECT_ID_KEY, projectId);
        feedbackIntent.putExtra(USER_ID_KEY, userId);
        feedbackIntent.putExtra(AUTHENTICATE_TOKEN_KEY, authenticateToken);
        feedbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(feedbackIntent);
    }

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

    @DrawableRes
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

    @DrawableRes
    public int getFabIconResId() {
        return fabIconResId;
    }

    public
    @ColorInt
    int getNaviTitleColor() {
        return naviTitleColor;
    }

    public
    @ColorInt
    int getFbTitleColor() {
        return fbTitleColor;
    }

    public
    @ColorInt
    int getBadgeColor() {
        return badgeColor;
    }

    public
    @ColorInt
    int getFabNormalColor() {
        return fabNormalColor;
    }

    public int getFabTapColor() {
        return fabTapColor;
    }

    public
    @ColorInt
    int getRpTitleColor() {
        return rpTitleColor;
    }

    public
    @ColorInt
    int getRpTsColor() {
        return rpTsColor;
    }

    @ColorInt
    public int getReplyColor() {
        return replyColor;
    }

    public boolean isBadgeEnabled() {
        return badgeEnabled;
    }

    /**
     * Returns the live list, either the one built in the constructor or the one passed to
     * setFeedbackType, so changes made through it alter the stored configuration.
     */
    public List<String> getFbTypeNames() {
        return fbTypeNames;
    }

    public List<Bitmap> getFbTypeImages() {
        return fbTypeImages;
    }

    @DrawableRes
    public int getBackgroundResId() {
        return backgroundResId;
    }

    public String getFbTagFont() {
        return fbTagFont;
    }

    public String getFbPhFont() {
        return fbPhFont;
    }

    @ColorInt
    public int getBackTintColor() {
        return backTintColor;
    }

    @ColorInt
    public int getFbTagColor() {
        return fbTagColor;
    }

    @ColorInt
    public int getFbPhColor() {
        return fbPhColor;
    }

    public String getRpPhFont() {
        return rpPhFont;
    }

    @ColorInt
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

    @Dimension
    public int getPhTitleSize() {
        return phTitleSize;
    }

    @ColorInt
    public int getPhTitleColor() {
        return phTitleColor;
    }

    @Dimension
    public int getPhDescriptionSize() {
        return phDescriptionSize;
    }

    @ColorInt
    public int getPhDescriptionColor() {
        return phDescriptionColor;
    }

    @DrawableRes
    public int getPhImageResId() {
        // Returns -1 unless setPlaceholderImage was called, so a caller that inflates this id must
        // allow for that value.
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
     * Returns the default cancel string from the constructor, or whatever setFeedbackType last
     * stored, null included.
     */
    public String getFbTagCancel() {
        return fbTagCancel;
    }

    /**
     * Returns 0 unless setBuildNumber was called, since the constructor never sets it.
     */
    public int getBuildNum() {
        return buildNum;
    }


}
