/*
 * Keeps the app's per-device user, alarm, schedule and achievement state in a Tray preferences
 * module, with one getter and setter per stored key. Values are stored as ints, longs or strings,
 * and dates are kept as epoch milliseconds. setUser copies a downloaded user model into the
 * individual keys, and deleteUser clears the account keys but leaves alarm settings, default sleep
 * and wake times, push tokens and several timers in place. Default bed and wake times are stored
 * as minutes since midnight, and onUpgrade converts values saved in the old millisecond form.
 */
package fensalix.sleep.tools.coredata;

import android.content.Context;
import android.net.Uri;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import net.grandcentrix.tray.TrayPreferences;
import net.grandcentrix.tray.provider.ContentProviderStorage;

import fensalix.sleep.models.NextBuildingModel;
import fensalix.sleep.models.UserModel;

public class SUDataManager extends TrayPreferences {
    private static final String TAG = "SUDataManager";
    /**
     * Module version handed to the Tray constructor; stored data with a lower version is passed to
     * onUpgrade, so raising it requires a matching upgrade branch.
     */
    private static final int version = 2;

    // put keys here
    private static final String userIdKey = "user-id",
            nextBuildingGidKey = "next-building-gid",
            nextBuildingOrderIdKey = "next-building-orderid",
            addedTicketKey = "added-ticket",
            alarmHourKey = "AlarmHour",
            alarmMinuteKey = "AlarmMinute",
            alarmAmPmKey = "AlarmAmPm",
            alarmSoundUriKey = "AlarmSoundUri",
            alarmSoundTitleKey = "AlarmSoundTitle",
            defaultSleepTimeKey = "default-sleep-time",
            defaultWakeTimeKey = "default-wake-time",

    //user keys
    userNameKey = "user-name",
            coinKey = "coin",
            emailKey = "user-email",
            avatarKey = "user-avatar",
            cumulatedDaysKey = "cumulated-days",
            maxRevenueAmountKey = "max-revenue-amount",
            maxTaxAmountKey = "max-tax-amount",
            referralCodeKey = "refferal-code",
            lastUpdatedAtKey = "last-updated-at",
            ticketKey = "ticket",
            rememberTokenKey = "user-remember-token",
            lastLotteryTimeKey = "last-lottery-time",
            latestTicketIssuedDateKey = "latest-ticket-issued-date",
            maxContinuousBuiltDaysKey = "max-continuous-built-days",
            townLastUpdatedAtKey = "town-last-updated-at",
            nextBuildingTypeKey = "next-building-type",
            prevEditTownIdKey = "prev-edit-town-id",
    //info
    currentFirstSeeCityKey = "current-first-see-city",
            seeCityCountKey = "see-city-count",
            lastClaimTimeKey = "last-claim-time",

    // mipush: token
    mipushTokenKey = "mipush-token",
            // fcm: token
    fcmTokenKey = "fcm-token",
            nextGetTaxesTimeKey = "next-get-taxes-time",
            holidayFlagKey = "holiday-flag",

    // keep track which achievement has popped up
    shownAchievementsKey = "shown-achievements",
            hasUnlockedAchievementKey = "has-unlocked-achievement";

    // Achievement
    public void addShownAchievements(int achievementId) {
        // The set is stored as one underscore-joined string such as "3_5_12", because the store
        // holds only scalar values.
        String old = this.getString(this.shownAchievementsKey, "");
        String result;
        // With no previous entry the id becomes the whole string, so there is no leading
        // underscore.
        if(old.length() <= 0) result = old + String.valueOf(achievementId);
        else {
            String[] allAchvs = old.split("_");
            boolean contains = false;
            // Ids are compared as text, so adding 5 to "3_5" leaves it unchanged, while adding 7
            // gives "3_5_7".
            for(String achv:allAchvs) if(achv.equalsIgnoreCase(String.valueOf(achievementId))) contains = true;
            if(!contains) old += "_" + String.valueOf(achievementId);
            result = old;
        }
        this.put(this.shownAchievementsKey, result);
    }

    public void deleteUser() {
        // The removed keys return to their getter defaults afterwards: -1 for the user id, null
        // for the strings, 0 for the counters and epoch 0 for the dates.
        this.remove(userIdKey);
        this.remove(userNameKey);
        this.remove(coinKey);
        this.remove(emailKey);
        this.remove(avatarKey);
        this.remove(cumulatedDaysKey);
        this.remove(maxRevenueAmountKey);
        this.remove(maxTaxAmountKey);
        this.remove(nextBuildingGidKey);
        this.remove(nextBuildingOrderIdKey);
        this.remove(nextBuildingTypeKey);
        this.remove(rememberTokenKey);
        this.remove(lastLotteryTimeKey);
        this.remove(lastUpdatedAtKey);
        this.remove(ticketKey);
        this.remove(referralCodeKey);
        this.remove(latestTicketIssuedDateKey);
        this.remove(maxContinuousBuiltDaysKey);
        this.remove(townLastUpdatedAtKey);
        this.remove(prevEditTownIdKey);
        this.remove(currentFirstSeeCityKey);
        this.remove(seeCityCountKey);
        this.remove(shownAchievementsKey);
    }

    public Uri getAlarmSoundUri() {
        // Null means no sound has been chosen; otherwise the text written by setAlarmSoundUri is
        // turned back into a Uri.
        String uriStr = getString(alarmSoundUriKey, null);
        if (uriStr == null) {
            return null;
        }
        return Uri.parse(uriStr);
    }

    public Calendar getDefaultSleepTime() {
        // The value is minutes since midnight, so 1410 becomes 23:30 on today's date. An unset
        // value gives 00:00, and seconds and milliseconds keep the current clock's values.
        int minPassed = getInt(defaultSleepTimeKey, 0);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, minPassed / 60);
        cal.set(Calendar.MINUTE, minPassed % 60);
        return cal;
    }

    public Calendar getDefaultWakeTime() {
        // Defaults to 420 minutes, which is 07:00 today.
        int minPassed = getInt(defaultWakeTimeKey, 60 * 7);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, minPassed / 60);
        cal.set(Calendar.MINUTE, minPassed % 60);
        return cal;
    }

    public Set<Integer> getShownAchievements() {
        String old = this.getString(this.shownAchievementsKey, "");
        Set<Integer> result = new HashSet<>();
        // An empty stored string splits into one empty element, which fails to parse and is
        // skipped, so the result is an empty set.
        String[] allAchvs= old.split("_");
        for(String i:allAchvs) {
            try{
                // Any part that is not a number is dropped instead of failing the whole read.
                result.add(Integer.parseInt(i));
            }catch(Exception e) {
                // nothing to do
            }
        }
        return result;
    }

    @Override
    protected void onUpgrade(int oldVersion, int newVersion) {
        // version 2 stores the default times as minutes of the day instead of millis
        if (oldVersion <= 1 && newVersion >= 2) {
            // Before version 2 the times were stored as epoch millis. The fallbacks subtract the
            // current zone offset so that, read in local time, they fall on 00:00 and 07:00 and
            // convert to 0 and 420, matching the new getters' defaults.
            int milliSecInDay = 1000 * 60 * 60 * 24;
            int offSet = TimeZone.getDefault().getOffset(System.currentTimeMillis());
            Calendar oldSleepTime = Calendar.getInstance();
            oldSleepTime.setTimeInMillis(getLong(defaultSleepTimeKey, milliSecInDay - offSet));
            Calendar oldWakeTime = Calendar.getInstance();
            oldWakeTime.setTimeInMillis(getLong(defaultWakeTimeKey, milliSecInDay / 24 * 7 - offSet));
            ContentProviderStorage storage = getStorage();
            // The hour and minute are read in the default time zone and written as minutes since
            // midnight; for example, a stored 22:15 becomes 1335.
            storage.put(defaultSleepTimeKey, oldSleepTime.get(Calendar.HOUR_OF_DAY) * 60 + oldSleepTime.get(Calendar.MINUTE));
            storage.put(defaultWakeTimeKey, oldWakeTime.get(Calendar.HOUR_OF_DAY) * 60 + oldWakeTime.get(Calendar.MINUTE));
        }
    }

    public void setAlarm(int ampm, int hour, int minute) {
        // The am/pm flag is stored apart from the hour, so the three keys must be written together
        // to describe one alarm.
        put(alarmAmPmKey, ampm);
        put(alarmHourKey, hour);
        put(alarmMinuteKey, minute);
    }

    public void setAlarmHour(int hour) {
        // Converts a 24-hour value to the split form, for example 19 to flag 1 and hour 7. Hours
        // from 0 to 12 write nothing, so whatever values were stored before stay in place.
        if (hour > 12) {
            put(alarmAmPmKey, 1);
            put(alarmHourKey, hour - 12);
        }
    }

    public void setUser(UserModel user) {

        // Null strings and negative numbers mean the field is missing from the model, so the
        // stored value is kept; this lets a partial model update only the fields it carries.
        if (user.getUserId() > 0) {
            this.setUserId(user.getUserId());
        }
        if (user.getUserName() != null) {
            this.setUserName(user.getUserName());
        }
        if (user.getEmail() != null) {
            this.setEmail(user.getEmail());
        }
        if (user.getAvatar() != null) {
            this.setAvatar(user.getAvatar());
        }
        if (user.getCoin() >= 0) {
            this.setCoin(user.getCoin());
        }
        if (user.getReferralCode() != null) {
            this.setReferralCode(user.getReferralCode());
        }
        // The building's order type is stored as text and read back by getNextOrderType.
        if (user.getNextBuilding() != null) {
            this.setNextBuildingOrderId(user.getNextBuilding().getOrderId());
            this.setNextBuildingGid(user.getNextBuilding().getGid());
            this.setNextOrderType(user.getNextBuilding().getOrderType());
        } else {
            // With no next building the ids are reset to -1, the same value their getters return
            // when nothing is stored; the order type key is left as it was.
            this.setNextBuildingOrderId(-1);
            this.setNextBuildingGid(-1);
        }
        if (user.getMaxRevenueAmount() >= 0) {
            this.setMaxRevenueAmount(user.getMaxRevenueAmount());
        }
        if (user.getMaxTaxAmount() >= 0) {
            this.setMaxTaxAmount(user.getMaxTaxAmount());
        }
        if (user.getCumulatedDays() >= 0) {
            this.setCumulatedDays(user.getCumulatedDays());
        }
        if (user.getTicket() >= 0) {
            this.setTicket(user.getTicket());
        }
        if (user.getRememberToken() != null) {
            this.setRememberToken(user.getRememberToken());
        }
        if (user.getLatestTicketIssuedDate() != null) {
            this.setLatestTicketIssuedDate(user.getLatestTicketIssuedDate());
        }
        // Written without a check, so every call overwrites this value, even when the model holds
        // zero.
        this.setMaxContinuousBuiltDays(user.getMaxContinuousBuiltDays());
    }

    // constructor
    public SUDataManager(Context context) {
        // TAG names the Tray module that holds these keys, so renaming it would point the class at
        // a fresh, empty store.
        super(context, TAG, version);
    }

    public int getAddedTicket() {
        return this.getInt(addedTicketKey, 0);
    }

    public int getAlarmAmPm() {
        // 0 is the default flag; setAlarmHour writes 1 for afternoon hours.
        return this.getInt(alarmAmPmKey, 0);
    }

    public int getAlarmHour() {
        // With nothing stored the alarm reads as 7:00 with flag 0.
        return this.getInt(alarmHourKey, 7);
    }

    public int getAlarmMinute() {
        return this.getInt(alarmMinuteKey, 0);
    }

    public String getAlarmSoundTitle() {
        return this.getString(alarmSoundTitleKey, null);
    }

    public String getAvatar() {
        return this.getString(avatarKey, null);
    }

    public int getCoin() {
        return this.getInt(coinKey, 0);
    }

    public int getCumulatedDays() {
        return this.getInt(cumulatedDaysKey, 0);
    }

    public Date getCurrentFirstSeeCity() {
        // An unset value gives epoch 0, not null, so callers get a Date in every case.
        long time = this.getLong(currentFirstSeeCityKey, 0);
        return new Date(time);
    }

    public String getEmail() {
        return this.getString(emailKey, null);
    }

    public String getFcmToken() {
        // Returns an empty string instead of null when no token has been saved.
        return this.getString(fcmTokenKey, "");
    }

    public boolean getHasUnlockedAchievement() {
        // The flag is stored as the text "true" or "false"; any other stored text reads as false.
        return Boolean.parseBoolean(this.getString(hasUnlockedAchievementKey, "false"));
    }

    public int getHolidayFlag() {
        return this.getInt(holidayFlagKey, 0);
    }

    public Date getLastClaimTime() {
        // Epoch 0 stands in for a claim time that was never saved.
        long time = this.getLong(lastClaimTimeKey, 0);
        return new Date(time);
    }

    public long getLastLotteryTime() {
        return this.getLong(lastLotteryTimeKey, 0);
    }

    public Date getLastUpdatedAt() {
        long time = this.getLong(lastUpdatedAtKey, 0);
        return new Date(time);
    }

    public Date getLatestTicketIssuedDate() {
        // Read back as epoch 0 until setUser or the setter has stored a date.
        return new Date(this.getLong(latestTicketIssuedDateKey, 0));
    }

    public int getMaxContinuousBuiltDays() {
        return this.getInt(maxContinuousBuiltDaysKey, 0);
    }

    public int getMaxRevenueAmount() {
        return this.getInt(maxRevenueAmountKey, 0);
    }

    public int getMaxTaxAmount() {
        return this.getInt(maxTaxAmountKey, 0);
    }

    public String getMipushToken() {
        return this.getString(mipushTokenKey, "");
    }

    public int getNextBuildingGid() {
        // -1 means no next building, which is also what setUser writes when the model has none.
        return this.getInt(nextBuildingGidKey, -1);
    }

    public int getNextBuildingOrderId() {
        return this.getInt(nextBuildingOrderIdKey, -1);
    }

    public long getNextGetTaxesTime() {
        // Holds an absolute deadline in epoch millis, not a remaining duration; see
        // setNextGetTaxesTime.
        return this.getLong(nextGetTaxesTimeKey, 0);
    }

    public NextBuildingModel.OrderType getNextOrderType() {
        String raw = this.getString(nextBuildingTypeKey, "direct");
        // valueOf needs the stored text to match an enum constant's name exactly, including case,
        // and throws IllegalArgumentException otherwise; an unset key falls back to "direct".
        return NextBuildingModel.OrderType.valueOf(raw);
    }

    public int getPrevEditTownId() {
        // -1 when no town edit has been recorded.
        return this.getInt(prevEditTownIdKey, -1);
    }

    public String getReferralCode() {
        return this.getString(referralCodeKey, null);
    }

    public String getRememberToken() {
        return this.getString(rememberTokenKey, null);
    }

    public int getSeeCityCount() {
        return this.getInt(seeCityCountKey, 0);
    }

    public int getTicket() {
        return this.getInt(ticketKey, 0);
    }

    public Date getTownLastUpdatedAt() {
        // A null date saved through setTownLastUpdatedAt comes back as epoch 0.
        return new Date(this.getLong(townLastUpdatedAtKey, 0));
    }

    public int getUserId() {
        // -1 marks that no user is stored; deleteUser brings this value back.
        return this.getInt(userIdKey, -1);
    }

    public String getUserName() {
        return this.getString(userNameKey, null);
    }

    public void setAddedTicket(int addedTicket) {
        this.put(addedTicketKey, addedTicket);
    }

    public void setAlarmMinute(int alarmMinute) {
        this.put(alarmMinuteKey, alarmMinute);
    }

    public void setAlarmSoundTitle(String alarmSoundTitle) {
        this.put(alarmSoundTitleKey, alarmSoundTitle);
    }

    public void setAlarmSoundUri(Uri uri) {
        // Saved as the Uri's string form so that getAlarmSoundUri can rebuild it with Uri.parse.
        put(alarmSoundUriKey, uri.toString());
    }

    public void setAvatar(String avatar) {
        this.put(avatarKey, avatar);
    }

    public void setCoin(int coin) {
        this.put(coinKey, coin);
    }

    public void setCumulatedDays(int cumulatedDays) {
        this.put(cumulatedDaysKey, cumulatedDays);
    }

    public void setCurrentFirstSeeCity(Date currentFirstSeeCity) {
        // Stored as epoch millis; getCurrentFirstSeeCity wraps the value in a new Date.
        this.put(currentFirstSeeCityKey, currentFirstSeeCity.getTime());
    }

    public void setDefaultBedTime(Calendar bedTime) {
        // Writes the same key that getDefaultSleepTime reads, as minutes since midnight; for
        // example, 22:45 is stored as 1365.
        this.put(defaultSleepTimeKey, bedTime.get(Calendar.HOUR_OF_DAY) * 60 + bedTime.get(Calendar.MINUTE));
    }

    public void setDefaultWakeTime(Calendar wakeTime) {
        // Minutes since midnight, so 06:30 is stored as 390.
        this.put(defaultWakeTimeKey, wakeTime.get(Calendar.HOUR_OF_DAY) * 60 + wakeTime.get(Calendar.MINUTE));
    }

    public void setEmail(String email) {
        this.put(emailKey, email);
    }

    public void setFcmToken(String fcmToken) {
        this.put(fcmTokenKey, fcmToken);
    }

    public void setHasUnlockedAchievement(boolean hasUnlockedAchievement) {
        // Stored as text so that getHasUnlockedAchievement can read it back with parseBoolean.
        this.put(hasUnlockedAchievementKey, String.valueOf(hasUnlockedAchievement));
    }

    public void setHolidayFlag(int holidayFlag) {
        this.put(holidayFlagKey, holidayFlag);
    }

    public void setLastClaimTime(Date lastClaimTime) {
        // Epoch millis, read back by getLastClaimTime.
        this.put(lastClaimTimeKey, lastClaimTime.getTime());
    }

    public void setLastLotteryTime(long lastLotteryTime) {
        // Already in epoch millis, so it is stored unchanged and getLastLotteryTime returns a raw
        // long rather than a Date.
        this.put(lastLotteryTimeKey, lastLotteryTime);
    }

    public void setLastUpdatedAt(Date lastUpdatedAt) {
        this.put(lastUpdatedAtKey, lastUpdatedAt.getTime());
    }

    public void setLatestTicketIssuedDate(Date latestTicketIssuedDate) {
        this.put(latestTicketIssuedDateKey, latestTicketIssuedDate.getTime());
    }

    public void setMaxContinuousBuiltDays(int maxContinuousBuiltDays) {
        this.put(maxContinuousBuiltDaysKey, maxContinuousBuiltDays);
    }

    public void setMaxRevenueAmount(int maxRevenueAmount) {
        this.put(maxRevenueAmountKey, maxRevenueAmount);
    }

    public void setMaxTaxAmount(int maxTaxAmount) {
        this.put(maxTaxAmountKey, maxTaxAmount);
    }

    public void setMipushToken(String mipushToken) {
        this.put(mipushTokenKey, mipushToken);
    }

    public void setNextBuildingGid(int nextBuildingGid) {
        this.put(nextBuildingGidKey, nextBuildingGid);
    }

    public void setNextBuildingOrderId(int nextBuildingOrderId) {
        this.put(nextBuildingOrderIdKey, nextBuildingOrderId);
    }

    public void setNextGetTaxesTime(long remainingMilliSec) {
        // Turns a countdown into a deadline: 60000 ms left at time T stores T + 60000, so later
        // reads stay correct without recomputing.
        this.put(nextGetTaxesTimeKey, System.currentTimeMillis() + remainingMilliSec);
    }

    public void setNextOrderType(String orderType) {
        // Takes the enum's name as text; getNextOrderType turns it back into the enum with
        // valueOf.
        this.put(nextBuildingTypeKey, orderType);
    }

    public void setPrevEditTownId(int prevEditTownId) {
        this.put(prevEditTownIdKey, prevEditTownId);
    }

    public void setReferralCode(String referralCode) {
        this.put(referralCodeKey, referralCode);
    }

    public void setRememberToken(String rememberToken) {
        this.put(rememberTokenKey, rememberToken);
    }

    public void setSeeCityCount(int seeCityCount) {
        this.put(seeCityCountKey, seeCityCount);
    }

    public void setTicket(int ticket) {
        this.put(ticketKey, ticket);
    }

    public void setTownLastUpdatedAt(Date townLastUpdatedAt) {
        // A null date is stored as 0, which the getter returns as epoch 0.
        this.put(townLastUpdatedAtKey, townLastUpdatedAt == null ? 0 : townLastUpdatedAt.getTime());
    }

    public void setUserId(int userId) {
        // Any id above 0 marks a stored user; setUser calls this only for positive ids, and
        // deleteUser removes it.
        this.put(userIdKey, userId);
    }

    public void setUserName(String userName) {
        this.put(userNameKey, userName);
    }
}
