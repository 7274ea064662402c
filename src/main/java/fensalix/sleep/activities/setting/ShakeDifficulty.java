/*
 * Shake-difficulty levels, each pairing a ratio with a label string resource; disable carries 0
 * and the rest rise from 0.6 to 1.1.
 */
package fensalix.sleep.activities.setting;

import fensalix.sleep.R;

public enum ShakeDifficulty {
    disable(0.0f, R.string.off),
    easy(0.6f, R.string.shaking_level_easy),
    normal(0.85f, R.string.shaking_level_normal),
    hard(1.1f, R.string.shaking_level_hard);

    private float ratio;
    private int stringResId;

    ShakeDifficulty(float ratio, int stringResId){
        this.ratio = ratio;
        this.stringResId = stringResId;
    }

    public float getRatio(){
        return ratio;
    }

    /** The ratio under the names the shaking screens read it by. */
    public float getFactor(){
        return ratio;
    }

    /**
     * A third name for the same ratio, so all three getters agree.
     */
    public float getMultiplier(){
        return ratio;
    }

    public int getLabel(){
        return stringResId;
    }

    /**
     * The same id as getLabel.
     */
    public int getStringResId(){
        return stringResId;
    }
}
