package resource

import io.ktor.http.Headers
import uz.myid.android.sdk.capture.MyIdException

/**
 * What a network flow emits: loading changes, then one outcome, then Completed.
 */
sealed class Resource<out T> {
    data class Loading(val isLoading: Boolean) : Resource<Nothing>()

    class Success(val value: Any?, val headers: Headers) : Resource<Nothing>()

    class ExceptionEvent(val exception: MyIdException) : Resource<Nothing>()

    object Completed : Resource<Nothing>()
}
