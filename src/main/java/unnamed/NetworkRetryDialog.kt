/*
 * Sets up an AlertDialog builder as a no-internet prompt, because the class is itself a function
 * applied to that builder, with its title and message taken from string resources and a Retry
 * button.
 */
package unnamed

import android.content.Context

import androidx.appcompat.app.AlertDialog

import com.belretia.citrustelemedicines.R
import com.galrizo.utils.positiveButton

import kotlinx.coroutines.Deferred

class NetworkRetryDialog(
    private val context: Context,
    private val doOnSubscribe: () -> Unit,
    private val success: (Any?) -> Unit,
    private val call: Deferred<*>,
    private val error: (Any?) -> Unit,
    private val doOnTerminate: () -> Unit
) : (AlertDialog.Builder) -> Unit {

    override fun invoke(builder: AlertDialog.Builder) {
        with(builder) {
            // Back presses and outside taps don't close the dialog, so the user has to answer
            // through the Retry button set below.
            setCancelable(false)
            setTitle(context.getString(R.string.str_no_internet))
            setMessage(context.getString(R.string.str_check_internet_connection))
            positiveButton(context.getString(R.string.str_retry)) {
                // Retry hands the same Deferred, not sent until it is awaited, and callbacks back to
                // Network.apiCall.
                Network.apiCall(doOnSubscribe, success, call, error, doOnTerminate)
            }
        }
    }
}
