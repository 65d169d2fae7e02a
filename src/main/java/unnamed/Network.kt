package unnamed

import android.content.Context
import android.net.ConnectivityManager

import androidx.appcompat.app.AlertDialog

import com.galrizo.utils.showDialog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Runs the app's API calls: each one waits for its Deferred without blocking the main thread and
 * hands the result or the failure back on the main thread.
 */
object Network {

    /** The no-internet dialog last shown, with the screen it shows on. */
    private var retryDialog: Pair<Context, AlertDialog>? = null

    /**
     * Without a connection nothing is sent: a dialog offers to retry the same call instead. While
     * that dialog shows, further calls from the same screen (its status polls) are dropped, so
     * the dialogs don't pile up. showProgress runs before the call and hideProgress after it,
     * whatever its outcome.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> request(
        context: Context,
        call: Deferred<T>,
        success: (T) -> Unit,
        error: (Throwable) -> Unit,
        showProgress: () -> Unit,
        hideProgress: () -> Unit
    ) {
        if (isConnected(context)) {
            apiCall(showProgress, success, call, error, hideProgress)
        } else if (retryDialog?.let { it.first === context && it.second.isShowing } != true) {
            retryDialog = context to context.showDialog(
                dialogFunction = NetworkRetryDialog(
                    context,
                    showProgress,
                    { result -> success(result as T) },
                    call,
                    { failure -> error(failure as Throwable) },
                    hideProgress
                )
            )
        }
    }

    fun <T> apiCall(
        doOnSubscribe: () -> Unit,
        success: (T) -> Unit,
        call: Deferred<T>,
        error: (Throwable) -> Unit,
        doOnTerminate: () -> Unit
    ) {
        CoroutineScope(Dispatchers.Main.immediate).launch {
            doOnSubscribe()
            val result = try {
                call.await()
            } catch (e: Exception) {
                doOnTerminate()
                error(e)
                return@launch
            }
            doOnTerminate()
            success(result)
        }
    }

    @Suppress("DEPRECATION")
    private fun isConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
