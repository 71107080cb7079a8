/*
 * Checks that the flowId given to MetaDataManager goes out as the flow id header of wallet HTTP
 * requests, and that after resetMetaData the default flow id is sent instead.
 */
package com.valvatia

import com.valvatia.credentialwalletsdk.httpRequest
import com.valvatia.idvaas.shared.HeaderCache
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MetaDataManagerTest {
    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
        // Resets the shared metadata so that a failing test cannot leave flow-7 on later requests.
        MetaDataManager.resetMetaData("flowId")
    }

    @Test
    fun `the flow id set as metadata goes on wallet requests until it is reset`() {
        server.enqueue(MockResponse())
        server.enqueue(MockResponse())

        MetaDataManager.setMetaData(mapOf("flowId" to "flow-7", "other" to "x"))
        httpRequest(server.url("/").toString(), hashMapOf(), "")
        MetaDataManager.resetMetaData("flowId")
        httpRequest(server.url("/").toString(), hashMapOf(), "")

        // takeRequest returns requests in arrival order, so the first one was sent before the
        // reset.
        assertEquals("flow-7", server.takeRequest().getHeader(HeaderCache.FLOW_ID_KEY))
        assertEquals(MetaDataManager.defaultFlowId, server.takeRequest().getHeader(HeaderCache.FLOW_ID_KEY))
    }
}
