package fensalix.sleep.activities.achievement;

/**
 * Enumeration of achievement's state.
 */

public enum AchievementStatus {
	/**
	 * Declaration order fixes ordinals: locked 0, unlocked 1, claimed 2.
	 */
	locked, unlocked, claimed
}
