package unnamed

import com.galrizo.service.ApiService
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory

import io.reactivex.disposables.CompositeDisposable

import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the HTTP client and the Retrofit API service
 */
object ApiProvider {
    private val okHttpClient = provideOkHttpClient(provideLoggingInterceptor())
    private var mCompositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * Each call builds a fresh Retrofit and service, but all of them share one OkHttpClient and
     * its connection pool.
     */
    fun provideApi(): ApiService {
        // Retrofit requires the base URL to end in a slash; relative endpoint paths resolve under
        // it. The JVM system property "api.baseUrl" overrides the default host.
        val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("api.baseUrl", "https://api-host.example/api/Mobileapi/"))
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(LazyCallAdapterFactory)
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .build()
        return retrofit.create(ApiService::class.java)
    }

    /**
     * A call's Deferred starts when it is first awaited, so a call held by the no-internet dialog
     * is sent when Retry awaits it.
     */
    private object LazyCallAdapterFactory : CallAdapter.Factory() {
        @Suppress("UNCHECKED_CAST")
        override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *> {
            val next = retrofit.nextCallAdapter(this, returnType, annotations) as CallAdapter<Any, Deferred<Any>>
            return object : CallAdapter<Any, Deferred<Any>> {
                override fun responseType(): Type = next.responseType()
                override fun adapt(call: Call<Any>): Deferred<Any> =
                    CoroutineScope(Dispatchers.Unconfined).async(start = CoroutineStart.LAZY) { next.adapt(call).await() }
            }
        }
    }

    private fun provideOkHttpClient(interceptor: HttpLoggingInterceptor): OkHttpClient {
        return OkHttpClient()
            .newBuilder()
            .addInterceptor(interceptor)
            .connectTimeout(1, TimeUnit.MINUTES)
            .readTimeout(1, TimeUnit.MINUTES)
            .writeTimeout(1, TimeUnit.MINUTES)
            .build()
    }

    private fun provideLoggingInterceptor(): HttpLoggingInterceptor {
        val loggingInterceptor = HttpLoggingInterceptor()
        // NONE keeps the interceptor silent; raise the level to log requests and bodies.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
        return loggingInterceptor
    }

}
