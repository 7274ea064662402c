package fensalix.sleep.models;

import com.google.gson.annotations.SerializedName;

/**
 * One achievement of the user as the server lists it: its progress towards the goal and its
 * status (locked, unlocked or claimed).
 */
public class Achievement {
    @SerializedName("id") private int id;
    @SerializedName("target") private int target;
    @SerializedName("progress") private int progress;
    @SerializedName("state") private String state;

    public int getId() { return id; }
    public int getGoal() { return target; }
    public int getTarget() { return target; }
    public int getProgress() { return progress; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getStatus() { return getState(); }
    public void setStatus(String status) { setState(status); }
}
