package pribeZo.http

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer

/**
 * Sends the wrapped body unchanged and tells the listener how many of its bytes have been written
 * so far, each time OkHttp writes a chunk.
 */
class ProgressRequestBody(
    private val requestBody: RequestBody,
    private val listener: Listener
) : RequestBody() {

    interface Listener {
        fun onUploadProgressChanged(bytesWritten: Long, totalBytes: Long)
    }

    override fun contentType(): MediaType? = requestBody.contentType()

    override fun contentLength(): Long = requestBody.contentLength()

    override fun writeTo(sink: BufferedSink) {
        val totalBytes = contentLength()
        val countingSink = object : ForwardingSink(sink) {
            var bytesWritten = 0L

            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                bytesWritten += byteCount
                listener.onUploadProgressChanged(bytesWritten, totalBytes)
            }
        }.buffer()
        requestBody.writeTo(countingSink)
        countingSink.flush()
    }
}
