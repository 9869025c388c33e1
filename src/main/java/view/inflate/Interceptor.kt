/*
 * Sets a chain contract for inflation: an interceptor reads the request from its Chain and hands
 * it, or a changed copy, to proceed for an InflateResult.
 */
package view.inflate

import io.github.inflationx.viewpump.InflateResult

interface Interceptor {

    companion object

    fun intercept(chain: Chain): InflateResult

    interface Chain {

        fun getRequest(): InflateRequest

        /**
         * Proceeds with the given request.
         * @return [InflateResult]
         */
        fun proceed(request: InflateRequest): InflateResult
    }
}
