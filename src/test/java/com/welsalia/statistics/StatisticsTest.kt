package com.welsalia.statistics

import android.content.pm.ApplicationInfo
import com.garnetor.bodysensingskippingrope.AppTest
import com.squareup.moshi.Types
import com.welsalia.common.AhzyLib
import com.welsalia.common.data.bean.AbTestData
import com.welsalia.common.data.bean.TrackEventReq
import com.welsalia.statistics.db.entity.StatisticsEntity
import json.MoshiHolder
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.io.File

class StatisticsTest : AppTest() {
    private val long = "统计".repeat(30)

    /** The entries kept in the statistics file under [name]. */
    private fun kept(name: String): List<StatisticsEntity> {
        val file = File(RuntimeEnvironment.getApplication().filesDir, "statistics.json")
        if (!file.exists()) return emptyList()
        val type = Types.newParameterizedType(List::class.java, StatisticsEntity::class.java)
        return MoshiHolder.moshi.adapter<List<StatisticsEntity>>(type).fromJson(file.readText())!!.filter { it.name == name }
    }

    private fun received(kind: String) = backend.received[kind].orEmpty().toList()

    @Test
    fun entryIsKeptCutAndUploaded() {
        AhzyLib.addStatistics(long, long, long, JSONObject().put("step", 1), true)
        val entry = waitFor { kept(long.take(50)).firstOrNull() }
        assertEquals(long.take(50), entry.action)
        assertEquals(long.take(50), entry.obj)
        assertEquals("{\"step\":1}", entry.extra)
        assertNotNull(entry.deviceId)

        val before = received("statistics").size
        runBlocking { StatisticsHelper.uploadAll() }
        val sent = waitFor { received("statistics").getOrNull(before) } as List<*>
        val uploaded = sent.map { it as Map<*, *> }.single { it["name"] == long.take(50) }
        assertEquals(100.0, uploaded["versionCode"])
        assertTrue(kept(long.take(50)).isEmpty())

        AhzyLib.trackAppEvent("open", TrackEventReq(mapOf("from" to "test")))
        runBlocking { AhzyLib.reportAbTestData(AbTestData("exp", "b")) }
        waitFor { received("event").lastOrNull { (it as Map<*, *>)["type"] == "open" } }
        waitFor { received("abTest").lastOrNull { (it as Map<*, *>)["groupId"] == "b" } }
    }

    @Test
    fun debugBuildUploadsNothing() {
        val app = RuntimeEnvironment.getApplication()
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        AhzyLib.addStatistics("debug", "tap", null, null, false)
        waitFor { kept("debug").firstOrNull() }
        val before = received("statistics").size
        try {
            runBlocking { StatisticsHelper.uploadAll() }
            AhzyLib.uploadStatistics(kept("debug"))
            Thread.sleep(300)
        } finally {
            app.applicationInfo.flags = app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE.inv()
        }
        assertEquals(before, received("statistics").size)
        assertEquals(1, kept("debug").size)
    }
}
