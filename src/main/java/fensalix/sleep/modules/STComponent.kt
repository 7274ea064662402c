/*
 * Gives Kotlin code one place to reach the Retrofit instance, the coroutine APIs built from it,
 * Gson, the app context and the two data managers. The Retrofit instance and both APIs are built
 * lazily on first use, so RetrofitConfig and SleepApp.context must be ready before any of them is
 * touched.
 */
package fensalix.sleep.modules

import android.content.Context
import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import fensalix.sleep.applications.SleepApp
import fensalix.sleep.network.config.RetrofitConfig
import fensalix.sleep.tools.coredata.CoreDataManager
import fensalix.sleep.tools.coredata.SFDataManager
import fensalix.sleep.tools.coredata.SUDataManager

/**
 * The app's shared parts: the Retrofit instances on the server setting of RetrofitConfig (they
 * share its HTTP client, so one cookie session serves every call; they serve RxJava 3 and RxJava 1
 * services), Gson and the context.
 */
object STComponent {

  /**
   * Built once on first access, so the client and base URL are read from RetrofitConfig only at
   * that moment, and later changes there don't reach this instance.
   */
  val s3Retrofit: Retrofit by lazy {
    Retrofit.Builder()
      .client(RetrofitConfig.getInjectedRetrofit().callFactory() as OkHttpClient)
      .baseUrl(RetrofitConfig.baseUrl())
      .addConverterFactory(GsonConverterFactory.create(gson()))
      .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
      .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
      .build()
  }

  val componentRetrofit: Retrofit
    get() = s3Retrofit

  /**
   * Calls createGson again on every call instead of caching one instance.
   */
  fun gson(): Gson = RetrofitConfig.createGson()

  /**
   * An empty JSON object with the application/json media type.
   */
  fun errorBody(): ResponseBody = "{}".toResponseBody("application/json".toMediaTypeOrNull())

  fun appContext(): Context = SleepApp.context

  private val restApi: RestApi by lazy { s3Retrofit.create(RestApi::class.java) }

  /**
   * Wraps the generated Service so that callers pass plain arguments, and claimReceipt builds the
   * map body itself.
   */
  private val receiptApi: ReceiptApi by lazy { ReceiptApi(s3Retrofit.create(ReceiptApi.Service::class.java)) }

  fun restApi(): RestApi = restApi

  fun receiptApi(): ReceiptApi = receiptApi

  fun suDataManager(): SUDataManager = CoreDataManager.getSuDataManager()

  fun sfDataManager(): SFDataManager = CoreDataManager.getSfDataManager()
}
