/*
 * Plays short interface sound effects from one SoundPool shared by the process. The static block
 * runs on first use of the class: it builds the pool and queues each Sound constant's raw resource
 * for loading, mapping the constant's name to the pool's sample id, so SleepApp's context must
 * already be available. play checks the user's sound-effect setting on every call, then plays the
 * mapped sample at full left and right volume, priority 0, no loop and normal rate; playSound only
 * forwards to play.
 */
package fensalix.sleep.tools;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

import fensalix.sleep.R;
import fensalix.sleep.applications.SleepApp;
import fensalix.sleep.tools.coredata.CoreDataManager;

public class SoundPlayer {
    private static Map<String, Integer> soundIds = new HashMap<>();
    private static SoundPool soundPool;

    static {
        // One stream per constant, so all nine sounds can overlap.
        int maxStreams = Sound.values().length;
        SoundPool.Builder builder = new SoundPool.Builder();
        builder.setMaxStreams(maxStreams);
        AudioAttributes.Builder audioAttributeBuilder = new AudioAttributes.Builder();
        // The legacy system stream type makes these sounds follow the system volume.
        audioAttributeBuilder.setLegacyStreamType(AudioManager.STREAM_SYSTEM);
        builder.setAudioAttributes(audioAttributeBuilder.build());
        soundPool = builder.build();
        for (Sound sound : Sound.values()) {
            // Loading is asynchronous, so a play made before a sample finishes loading may produce
            // no sound.
            int id = soundPool.load(SleepApp.Companion.getAppContext(), sound.resId, 1);
            soundIds.put(sound.name(), id);
        }
    }

    public static void play(Sound sound) {
        // Do nothing if user didn't enable the sound effect
        if (!CoreDataManager.getSfDataManager().getIsSoundEffectEnabled()) {
            return;
        }

        Integer id = soundIds.get(sound.name());

        // Do nothing if the sound wasn't loaded into memory
        if (id == null) {
            return;
        }

        // Play the sound
        soundPool.play(id, 1, 1, 0, 0, 1);
    }

    /** The same as play: the screens call it under this name. */
    public static void playSound(Sound sound) {
        play(sound);
    }

    /**
     * chartSlide and dialogSlide use the same resource, yet each is loaded separately and gets its
     * own id.
     */
    public enum Sound {
        normalButton(R.raw.normal_button_sound), // 一般的一次性點擊
        selectButton(R.raw.selection_button_sound), // 選取/取消選取的點擊
        buildSuccess(R.raw.building_success_sound), // build建築成功
        buildFailed(R.raw.building_failed_sound), // build建築失敗
        chartSlide(R.raw.dialog_slide_sound),// chart slide
        collectTax(R.raw.collect_tax_sound), // collect躺平稅
        tearDown(R.raw.teardown_sound),    // 拆除音效
        tooltip(R.raw.tooltip_appear_sound), // 使用者點擊tooltip
        dialogSlide(R.raw.dialog_slide_sound);  // 滑動對話框

        /**
         * Raw resource id passed to SoundPool.load.
         */
        private int resId;

        Sound(int resId) {
            this.resId = resId;
        }
    }
}
