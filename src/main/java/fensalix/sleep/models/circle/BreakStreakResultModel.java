package fensalix.sleep.models.circle;

import com.google.gson.annotations.SerializedName;

/**
 * Whether changing the circle's times would break its streak.
 */
public class BreakStreakResultModel {
    @SerializedName("will_break_streak") private boolean willBreakStreak;

    public boolean willBreakStreak() { return willBreakStreak; }
}
