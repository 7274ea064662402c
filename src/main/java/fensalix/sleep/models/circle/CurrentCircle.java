/*
 * Keeps one process-wide draft of a circle across the edit screens. The setters collect the name
 * and the bed and wake times, toCircle turns them into a Circle for CircleWrapper, and reset
 * clears every field.
 */
package fensalix.sleep.models.circle;

import java.util.Calendar;

/**
 * The circle being created or edited on this device, shared by the screens that edit it.
 */
public class CurrentCircle {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final CurrentCircle instance = new CurrentCircle();

    private Circle circle;
    private String name;
    private Calendar bedTime;
    private Calendar wakeTime;
    private boolean changed;

    public static CurrentCircle getInstance() {
        return instance;
    }

    public void setCircle(Circle circle) { this.circle = circle; }
    public void setName(String name) { this.name = name; }
    public void setBedTime(Calendar bedTime) { this.bedTime = bedTime; }
    public void setWakeTime(Calendar wakeTime) { this.wakeTime = wakeTime; }
    public Calendar getBedTime() { return bedTime; }
    public Calendar getWakeTime() { return wakeTime; }
    public void setChanged(boolean changed) { this.changed = changed; }

    public void reset() {
        circle = null;
        name = null;
        bedTime = null;
        wakeTime = null;
        changed = false;
    }

    /**
     * A missing time becomes 0:00, so a bed time of 23:15 with no wake time gives 23, 15, 0, 0.
     * The circle and changed fields are not read here.
     */
    Circle toCircle() {
        return new Circle(name,
                bedTime == null ? 0 : bedTime.get(Calendar.HOUR_OF_DAY), bedTime == null ? 0 : bedTime.get(Calendar.MINUTE),
                wakeTime == null ? 0 : wakeTime.get(Calendar.HOUR_OF_DAY), wakeTime == null ? 0 : wakeTime.get(Calendar.MINUTE));
    }
}
