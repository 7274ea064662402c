/*
 * Runs a fixed list of sync tasks one at a time, in the order given, and calls a completion
 * callback once the last one reports done. A pending counter held in a Variable drives the
 * sequence. runNextTask raises it to start the head task, the task's done callback lowers it, and
 * countListener, subscribed to that Variable, handles a zero count by dropping the finished head
 * and starting the next task. After completion the pending list is refilled from allTasks, so the
 * same group can run again on another runNextTask call.
 */
package fensalix.sleep.network.config;

import android.util.Log;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import fensalix.sleep.tools.Variable;

class SyncGroup {
    private final Object lock = new Object();
    private Variable<Integer> pendingCount = Variable.of(0, false);
    private List<SyncTask> allTasks = new ArrayList<>();
    private List<SyncTask> pendingTasks = new ArrayList<>();

    private Consumer<Unit> completionCallback;

    SyncGroup(Consumer<Unit> completionCallback, SyncTask... tasks){
        this.completionCallback = completionCallback;

        List<SyncTask> input = Arrays.asList(tasks);

        allTasks.addAll(input);
        pendingTasks.addAll(input);

        pendingCount.subscribe(countListener);
    }

    /**
     * Called only with +1 when a task starts. The lock makes the read-modify-write of the count
     * atomic against concurrent decrements.
     */
    private void adjustCount(int delta){
        synchronized (lock){
            pendingCount.setValue(pendingCount.getValue() + delta);
        }
    }

    /**
     * Clamped at zero: from 0 the computed -1 becomes 0 again, so the count never goes negative.
     */
    private void decrementCount(){
        synchronized (lock){
            int count = pendingCount.getValue() - 1;
            int validatedCount = count < 0? 0 : count;
            pendingCount.setValue(validatedCount);
        }
    }

    /**
     * Empties the pending list before zeroing the count. If that zero reaches countListener, it
     * sees no tasks and takes the refill-and-complete branch.
     */
    void reset(){
        pendingTasks.clear();

        synchronized (lock){
            pendingCount.setValue(0);
        }
    }

    /**
     * Does nothing when no tasks are pending. Only the head task runs, and it stays at the head
     * until its done callback brings the count back to zero.
     */
    void runNextTask(){
        if(pendingTasks.size() > 0){
            SyncTask task = pendingTasks.get(0);

            Log.e("===", "sync task : " + task.getType().name());

            adjustCount(1);

            try {
                // The action must call the given consumer once when finished; the group advances
                // only on that call, and a throw here is logged and counts as finished.
                task.getAction().accept(taskDoneListener);
            } catch (Throwable e) {
                Log.e("===", "sync task failed : " + task.getType().name(), e);
                decrementCount();
            }
        }
    }

    private Consumer<Integer> countListener = new Consumer<Integer>() {
        @Override
        public void accept(Integer integer) {
            // Any value at or below zero means the current task has finished.
            if(integer <= 0){
                if(pendingTasks.size() > 0){
                    // The finished task is at index 0, since runNextTask always runs the head.
                    pendingTasks.remove(0);
                    if(pendingTasks.size() <= 0){
                        // all tasks completed
                        pendingTasks.addAll(allTasks);
                        try {
                            // Exceptions from the completion callback are discarded. The pending
                            // list has already been refilled, so the group can still be run again.
                            completionCallback.accept(Unit.INSTANCE);
                        } catch (Throwable e) {
                        }
                    }else{
                        // run next task
                        runNextTask();
                    }
                }else{
                    // no tasks
                    pendingTasks.addAll(allTasks);
                    try {
                        completionCallback.accept(Unit.INSTANCE);
                    } catch (Throwable e) {
                    }
                }
            }
        }
    };

    /**
     * Handed to every task action; each call lowers the count by one.
     */
    private Consumer<Unit> taskDoneListener = new Consumer<Unit>() {
        @Override
        public void accept(Unit unit) {
            decrementCount();
        }
    };
}
