package fensalix.sleep.applications

import android.app.Application
import android.content.Context
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * In-process bus for custom push messages: a receiver hands each custom payload (as a map) to
 * [handleCustomMessage], and every subscriber gets it on its own scheduler. Messages sent while
 * nobody is subscribed are not kept.
 */
class PushMsgManager {

    /**
     * The payload's "type" value; an unknown type reads as [none].
     */
    @Suppress("EnumEntryName")
    enum class MsgType {
        none,
        invite,
        wonder_built
    }

    companion object {
        private val messages = PublishSubject.create<Map<String, Any>>().toSerialized()

        /**
         * The application the push receivers run in; set once at start-up. The receivers
         * themselves are declared in the manifest.
         */
        @Volatile
        var application: Application? = null
            private set

        @JvmStatic
        fun initPushSystem(application: Application) {
            this.application = application
        }

        @JvmStatic
        fun handleCustomMessage(context: Context, json: String, map: Map<String, Any>) {
            messages.onNext(map)
        }

        @JvmStatic
        fun subscribe(scheduler: Scheduler, consumer: Consumer<@JvmSuppressWildcards Map<String, Any>>): Disposable {
            return messages.observeOn(scheduler).subscribe(consumer)
        }
    }
}
