/*
 * Small view helpers: dp conversion, dimension lookup and text width, plus click throttling for
 * RxJava streams. The throttling lets one click through per 500 ms window and completes the stream
 * when the fragment's lifecycle reaches ON_DESTROY; throttleClick and throttleClicks are other
 * names for it.
 */
package fensalix.utils.stuikit

import android.content.Context
import android.content.res.Resources
import android.graphics.Paint
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

/** Clicks closer together than this count once. */
private const val CLICK_THROTTLE_MS = 500L

fun Context.dpToPx(dp: Int): Float = fensalix.utils.stuikit.utils.dpToPx(this, dp)

fun getDimension(resources: Resources, id: Int): Float = resources.getDimension(id)

/**
 * Truncates the float width toward zero: 12.9 px becomes 12.
 */
fun measureText(paint: Paint, text: String): Int = paint.measureText(text).toInt()

fun Paint.textWidth(text: String): Int = measureText(this, text)

/**
 * Lets the first click of a burst through and ends the stream when [fragment] is destroyed.
 */
fun Observable<Unit>.throttleFirst(fragment: Fragment): Observable<Unit> =
    throttleFirst(CLICK_THROTTLE_MS, TimeUnit.MILLISECONDS).takeUntil(fragment.destroyed())

fun Observable<Unit>.throttleClick(fragment: Fragment): Observable<Unit> = throttleFirst(fragment)

fun Observable<Unit>.throttleClicks(fragment: Fragment): Observable<Unit> = throttleFirst(fragment)

private fun Fragment.destroyed(): Observable<Unit> = Observable.create { emitter ->
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY) emitter.onNext(Unit)
    }
    lifecycle.addObserver(observer)
    // Removes the lifecycle observer when takeUntil disposes this stream, so the fragment keeps no
    // reference to the emitter.
    emitter.setCancellable { lifecycle.removeObserver(observer) }
}
