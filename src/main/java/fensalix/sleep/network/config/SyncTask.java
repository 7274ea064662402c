/*
 * Pairs a SyncType label, used in SyncGroup's log lines, with an action that receives a done
 * callback to invoke when finished.
 */
package fensalix.sleep.network.config;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.Unit;

class SyncTask {
    private SyncType type;

    private Consumer<Consumer<Unit>> action;

    SyncTask(SyncType type, Consumer<Consumer<Unit>> action){
        this.type = type;
        this.action = action;
    }

    Consumer<Consumer<Unit>> getAction(){
        return this.action;
    }

    SyncType getType(){
        return this.type;
    }
}
