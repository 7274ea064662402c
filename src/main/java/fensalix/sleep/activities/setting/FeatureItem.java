package fensalix.sleep.activities.setting;

import java.util.ArrayList;
import java.util.List;

import fensalix.sleep.R;
import fensalix.sleep.constants.ItemType;

/**
 * A row of a feature list. In the settings list (SettingItems) it has a type (header or setting),
 * a title string resource, the action it starts, the preference key of its switch ("" for none)
 * and a right-hand value ("" for none). In the premium screen it is a feature that premium
 * unlocks: an icon and a label string resource (getAll).
 */
public class FeatureItem {
    private final ItemType type;
    private final int title;
    private final SettingAction action;
    private final String key;
    private String value;
    private final int iconRes;

    FeatureItem(ItemType type, int title, SettingAction action, String key, String value) {
        this.type = type;
        this.title = title;
        this.action = action;
        this.key = key;
        this.value = value;
        this.iconRes = 0;
    }

    private FeatureItem(int iconRes, int label) {
        this.type = ItemType.Item;
        this.title = label;
        this.action = SettingAction.MoreFeature;
        this.key = "";
        this.value = "";
        this.iconRes = iconRes;
    }

    /** What premium unlocks: the support chat for guests (SettingsView.showFeedback). */
    public static List<FeatureItem> getAll() {
        List<FeatureItem> features = new ArrayList<>();
        features.add(new FeatureItem(R.drawable.premium_feature_icon, R.string.premium_feature_support));
        return features;
    }

    public ItemType getType() {
        return type;
    }

    public int getTitle() {
        return title;
    }

    public int getLabel() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public SettingAction getAction() {
        return action;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
