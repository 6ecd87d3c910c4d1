/*
 * Adapts a loopj BinaryHttpResponseHandler to a coroutine. The raw response body completes
 * bytesAsync as Success, and a null body or a failed request completes it as Error.
 */
package com.bririzo.merp.remote

import com.loopj.android.http.BinaryHttpResponseHandler
import com.bririzo.merp.remote.Try.Error
import com.bririzo.merp.remote.Try.Success
import kotlinx.coroutines.CompletableDeferred
import org.apache.http.Header

class GetBytesAsyncHandler(private val bytesAsync: CompletableDeferred<Try<ByteArray>>) : BinaryHttpResponseHandler() {

    override fun onSuccess(statusCode: Int, headers: Array<Header>?, binaryData: ByteArray?) {
        bytesAsync.complete(binaryData?.let { Success(it) } ?: Error())
    }

    /**
     * statusCode and any body are dropped, and only error is kept.
     */
    override fun onFailure(statusCode: Int, headers: Array<Header>?, binaryData: ByteArray?, error: Throwable?) {
        bytesAsync.complete(Error(error))
    }
}
