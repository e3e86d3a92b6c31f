package sg.com.brabera.mcdonalds.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import core.app.arch.common.api.model.Resource
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Runs backend calls off the main thread and hands their results to LiveData as Resources. */
abstract class BackendViewModel : ViewModel() {

    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /** Posts loading, runs the call on the IO dispatcher, then posts its result or its error. */
    protected fun load(target: MutableLiveData<Resource>, call: () -> Any?) {
        target.value = Resource.loading()
        scope.launch {
            // Only the backend call is guarded: what the observers throw is not a backend error.
            val answer = try {
                Resource.success(withContext(Dispatchers.IO) { call() })
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Resource.error(e)
            }
            target.value = answer
        }
    }

    override fun onCleared() {
        scope.cancel()
    }
}
