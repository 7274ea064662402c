/*
 * Carries the user's account in both directions: Gson fills it from the server, and the two public
 * constructors build partial bodies that set only the alarm fields or the sleeping state. Boxed
 * Boolean and Integer fields stay null when they are unset, while the int counters start at -1 so
 * an unsent value can be told apart from a real zero.
 */
package fensalix.sleep.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * The user's account as the server sends it, and the partial updates sent back to it. Numbers
 * the server leaves out stay -1, so SUDataManager.setUser keeps the stored values.
 */
public class UserModel {
    @SerializedName("id") private int userId = -1;
    @SerializedName("name") private String userName;
    @SerializedName("email") private String email;
    @SerializedName("avatar") private String avatar;
    @SerializedName("coin") private int coin = -1;
    @SerializedName("referral_code") private String referralCode;
    @SerializedName("next_building") private NextBuildingModel nextBuilding;
    @SerializedName("max_revenue_amount") private int maxRevenueAmount = -1;
    @SerializedName("max_tax_amount") private int maxTaxAmount = -1;
    @SerializedName("cumulated_days") private int cumulatedDays = -1;
    @SerializedName("ticket") private int ticket = -1;
    @SerializedName("remember_token") private String rememberToken;
    @SerializedName("latest_ticket_issued_date") private Date latestTicketIssuedDate;
    /**
     * Unlike the counters above, this one has no -1 default, so a value the JSON leaves out reads
     * as 0.
     */
    @SerializedName("max_continuous_built_days") private int maxContinuousBuiltDays;
    /**
     * Boxed so that an absent value stays null rather than false, and getShowSocialSleepingStatus
     * reads null as false.
     */
    @SerializedName("show_social_sleeping_status") private Boolean showSocialSleepingStatus;
    @SerializedName("is_alarm_enabled") private Boolean isAlarmEnabled;
    @SerializedName("alarm_hour") private Integer alarmHour;
    @SerializedName("alarm_minute") private Integer alarmMinute;
    @SerializedName("alarm_am_pm") private Integer alarmAmPm;
    @SerializedName("sleeping_at") private String sleepingAt;
    @SerializedName("is_awake") private Boolean isAwake;

    /**
     * Gson can build instances through this no-argument constructor, which runs the -1 field
     * initializers for values the JSON leaves out.
     */
    private UserModel() {
    }

    /**
     * Builds an alarm update: the counters keep their -1 initializers and every other reference
     * field stays null.
     */
    public UserModel(boolean isAlarmEnabled, int alarmHour, int alarmMinute, int alarmAmPm) {
        this.isAlarmEnabled = isAlarmEnabled;
        this.alarmHour = alarmHour;
        this.alarmMinute = alarmMinute;
        this.alarmAmPm = alarmAmPm;
    }

    /**
     * Builds a sleeping-state update that holds the sleeping time as a string and whether the user
     * is awake.
     */
    public UserModel(String sleepingAt, boolean isAwake) {
        this.sleepingAt = sleepingAt;
        this.isAwake = isAwake;
    }

    public int getUserId() { return userId; }
    public String getUserName() { return userName; }
    public String getEmail() { return email; }
    public String getAvatar() { return avatar; }
    public int getCoin() { return coin; }
    public String getReferralCode() { return referralCode; }
    public NextBuildingModel getNextBuilding() { return nextBuilding; }
    public int getMaxRevenueAmount() { return maxRevenueAmount; }
    public int getMaxTaxAmount() { return maxTaxAmount; }
    public int getCumulatedDays() { return cumulatedDays; }
    public int getTicket() { return ticket; }
    public String getRememberToken() { return rememberToken; }
    public Date getLatestTicketIssuedDate() { return latestTicketIssuedDate; }
    public int getMaxContinuousBuiltDays() { return maxContinuousBuiltDays; }
    /**
     * When the JSON has no such key the field stays null, so this returns false instead of
     * throwing while unboxing.
     */
    public boolean getShowSocialSleepingStatus() { return showSocialSleepingStatus != null && showSocialSleepingStatus; }
}
