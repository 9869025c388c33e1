package view.inflate

import io.github.inflationx.viewpump.InflateResult as InterceptResult

interface Interceptor {

    companion object

    /**
     * Either returns a result directly or passes a request, possibly altered, to chain.proceed.
     */
    fun intercept(chain: Chain): InterceptResult

    interface Chain {

        fun getRequest(): InflateRequest

        /**
         * Proceeds with the given request.
         * @return [InterceptResult]
         */
        fun proceed(request: InflateRequest): InterceptResult
    }
}
