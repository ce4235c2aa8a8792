/*
 * Records each HTTP exchange in a JSON file in the cache directory and keeps only the newest
 * records. intercept copies the request, sends it, buffers the full response body and passes an
 * HttpLog to the synchronized append, which reads the whole list, adds the record and rewrites the
 * file. A request header HTTP_LOG_LEVEL set to NONE turns logging off for that call. Requests
 * whose path or body match login, token or password are logged by method and by address without
 * its query.
 */
package app.net

import android.content.Context
import android.net.Uri
import com.welsalia.base.net.interceptor.HttpLoggingInterceptor
import com.welsalia.base.net.interceptor.isProbablyUtf8
import com.welsalia.common.data.bean.HttpLog
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import di.AppContextHolder
import ext.koinScope
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Response
import okio.Buffer
import okio.buffer
import okio.sink
import okio.source
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.RandomAccessFile
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class HttpLogInterceptor : Interceptor {

    companion object {
        // Log file in the app's private cache dir, which other apps cannot read
        val file = File(
            AppContextHolder.koinScope.get<Context>().cacheDir,
            "httpLog.log"
        )

        private val pattern = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
    }

    /**
     * Creates the file up front because append opens file.source() outside its try, and that call
     * fails on a missing file.
     */
    init {
        if (!file.exists()) {
            file.createNewFile()
        }
    }

    /**
     * The lock is this interceptor instance. Without it, two calls could read the same list, and
     * the later write would drop the other call's record.
     */
    @Synchronized
    private fun append(log: HttpLog, count: Int = 100) {

        val moshi = AppContextHolder.get().scopeRegistry.rootScope.get<Moshi>()
        val type = Types.newParameterizedType(MutableList::class.java, HttpLog::class.java)
        val adapter = moshi.adapter<List<HttpLog>>(type)

        // An empty or malformed file makes fromJson throw or return null, so the log starts again
        // from an empty list.
        val list = file.source().buffer().use {
            try {
                adapter.fromJson(it)?.toMutableList()
            } catch (e: Exception) {
                null
            }
        } ?: mutableListOf()

        list.add(log)

        file.sink().buffer().use {
            // Keeps the newest count records. For example, 100 stored records plus 1 new gives
            // 101, and the oldest is dropped.
            adapter.toJson(it, list.takeLast(count))
            it.flush()
        }
    }

    private fun append(message: String) {
        val string = "${pattern.format(Date())} \t $message \n"
        writeLine(file, string)
    }

    private fun writeLine(srcFile: File, string: String, count: Int = 1_000) {
        if (!srcFile.exists()) {
            srcFile.createNewFile()
        }
        val randomAccessFile = RandomAccessFile(srcFile, "rw")
        val bufferedReader = BufferedReader(
            InputStreamReader(
                FileInputStream(srcFile),
                "UTF-8"
            )
        )
        val tempFile = File.createTempFile("temp", ".txt")
        val bufferedWriter = BufferedWriter(
            OutputStreamWriter(
                FileOutputStream(tempFile),
                "UTF-8"
            )
        )
        var i = 0
        while (true) {
            val str = bufferedReader.readLine() ?: break
            i++
            if (i in 1..count) {
                bufferedWriter.write(str)
                bufferedWriter.newLine()
            }
        }
        bufferedWriter.write(string)
        bufferedWriter.newLine()
        bufferedReader.close()
        bufferedWriter.close()
        randomAccessFile.close()
        tempFile.copyTo(srcFile)
        tempFile.delete()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var originReq = chain.request()
        val logLevel = originReq.header("HTTP_LOG_LEVEL")

        if (logLevel == HttpLoggingInterceptor.Level.NONE.name) {
            return chain.proceed(originReq)
        }

        // The control header is removed so that it is never sent to the server.
        if (logLevel != null) {
            originReq = originReq.newBuilder().removeHeader("HTTP_LOG_LEVEL").build()
        }

        val requestBuffer = Buffer()
        val requestBody = originReq.body
        // The body is copied into a buffer only so it can be inspected. The clone at the match
        // leaves the bytes in the buffer for the log line below.
        requestBody?.writeTo(requestBuffer)
        // Login, token and bind requests carry credentials in their query, body and reply: only
        // their method and path are logged
        val sensitive = Regex("login|token|password", RegexOption.IGNORE_CASE)
            .containsMatchIn(originReq.url.encodedPath + requestBuffer.clone().readUtf8())

        val reqLog = buildString {
            append(
                String.format(
                    Locale.CHINA,
                    "网络请求:方法: %s, 地址: %s",
                    originReq.method,
                    if (sensitive) originReq.url.newBuilder().query(null).build() else originReq.url
                )
            )
            // A contentLength of -1 (unknown) is still logged; only a length of 0 is skipped.
            if (!sensitive && requestBody != null && requestBody.contentLength() != 0L) {
                append("?")
                append(Uri.decode(requestBuffer.readString(Charset.forName("UTF-8"))))
            }
        }
        val reqTime = System.currentTimeMillis()

        val response: Response = chain.proceed(originReq)
        // Streamed or range-capable responses are returned before their body is read, so downloads
        // are neither buffered nor logged.
        if (response.headers["Content-Type"]?.contains("stream") == true || response.headers["Accept-Ranges"] != null) {
            return response
        }
        val body = response.body!!
        val source = body.source()
        // Loads the whole body into the source's buffer. Reading a clone of it at the log step
        // leaves the body unconsumed for the caller.
        source.request(Long.MAX_VALUE)
        val buffer = source.buffer
        val contentType: MediaType? = body.contentType()
        val charset: Charset =
            contentType?.charset(StandardCharsets.UTF_8) ?: StandardCharsets.UTF_8
        val respTime = System.currentTimeMillis()

        // When the body is empty, sensitive, or fails isProbablyUtf8, the record is stored with a
        // null response text.
        if (!sensitive && body.contentLength() != 0L && buffer.isProbablyUtf8()) {
            val resLog = buffer.clone().readString(charset)
            append(HttpLog(reqTime, reqLog, respTime, resLog))
        } else {
            append(HttpLog(reqTime, reqLog, respTime, null))
        }

        return response
    }


}
