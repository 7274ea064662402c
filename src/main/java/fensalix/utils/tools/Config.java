/*
 * String constants used as keys. Each value is its constant name in lowercase without the KEY_
 * prefix, so KEY_FB_TITLE_FONT_SIZE is "fb_title_font_size".
 */
package fensalix.utils.tools;

public class Config {
    public static final String KEY_PREV_READ_TIME        = "prev_read_time";
    public static final String KEY_FB_SHOW_IMG_FOR_EMPTY = "fb_show_img_for_empty";
    public static final String KEY_FB_SHOW_IMG_ON_LOADING = "fb_show_img_on_loading";
    public static final String KEY_FB_SHOW_IMG_ON_FAIL = "fb_show_img_on_fail";
    public static final String KEY_FB_TITLE_FONT_SIZE = "fb_title_font_size";
    public static final String KEY_FB_TITLE_FONT_STYLE = "fb_title_font_style";
    public static final String KEY_FB_TITLE_FONT_NAME = "fb_title_font_name";
}
