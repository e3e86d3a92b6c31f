package core.app.arch.common.api.model

/** State of a call for a LiveData: loading, or done with data or an error. */
class Resource(val data: Any?, val error: Throwable?, val isLoading: Boolean) {

    companion object {
        @JvmStatic
        fun loading(): Resource = Resource(null, null, true)

        @JvmStatic
        fun success(data: Any?): Resource = Resource(data, null, false)

        @JvmStatic
        fun error(t: Throwable): Resource = Resource(null, t, false)
    }
}
