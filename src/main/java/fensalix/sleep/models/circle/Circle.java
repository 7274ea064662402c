/*
 * Holds a circle's title and its bed and wake times as Gson sends and receives them. The
 * constructor builds a circle for a request and leaves the id at 0.
 */
package fensalix.sleep.models.circle;

import com.google.gson.annotations.SerializedName;

/**
 * A sleep circle: a group of users who keep the same bedtime and wake time.
 */
public class Circle {
    @SerializedName("id") private int circleId;
    @SerializedName("title") private String title;
    /**
     * Hours and minutes are separate ints, and CurrentCircle.toCircle takes the hour from
     * HOUR_OF_DAY, so 22:30 becomes bedHour 22 and bedMinute 30.
     */
    @SerializedName("bed_hour") private int bedHour;
    @SerializedName("bed_minute") private int bedMinute;
    @SerializedName("wake_hour") private int wakeHour;
    @SerializedName("wake_minute") private int wakeMinute;

    public Circle(String title, int bedHour, int bedMinute, int wakeHour, int wakeMinute) {
        this.title = title;
        this.bedHour = bedHour;
        this.bedMinute = bedMinute;
        this.wakeHour = wakeHour;
        this.wakeMinute = wakeMinute;
    }

    public int getCircleId() { return circleId; }
    public int getBedHour() { return bedHour; }
    public int getBedMinute() { return bedMinute; }
    public int getWakeHour() { return wakeHour; }
    public int getWakeMinute() { return wakeMinute; }
}
