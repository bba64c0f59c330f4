/*
 * Collects every script string the sender emits and decodes it back. reply strips the
 * javascript:parkJSBridgeCallback( prefix and the closing parenthesis, URI-decodes the middle and
 * parses it as JSON holding code, func and data.
 */
package com.galnotra.sdk.webkit.bridge

import android.net.Uri
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The replies a web page's bridge call gets: an encoded parkJSBridgeCallback, empty data turned into a failure. */
@RunWith(RobolectricTestRunner::class)
class JSBridgeMsgSenderTest {

    private val sent = mutableListOf<String>()
    private val sender = JSBridgeMsgSender { sent.add(it) }

    private fun reply(i: Int): JSONObject {
        val prefix = "javascript:parkJSBridgeCallback("
        val call = sent[i]
        assertEquals(prefix, call.substring(0, prefix.length))
        // The last character is the call's closing parenthesis; the ')' inside the data survives
        // because it arrives encoded.
        return JSONObject(Uri.decode(call.substring(prefix.length, call.length - 1)))
    }

    @Test
    fun dataIsEncodedAndEmptyDataFails() {
        sender.sendSuccessMsg("getSystemInfo", mapOf("name" to "a\"b #c)"))
        sender.sendSuccessMsg("getSystemInfo", emptyMap())
        sender.sendSuccessMsg("getSystemInfo", null as JSONObject?)
        sender.sendFailMsgToJS("openWebPage", -400)

        assertEquals(4, sent.size)
        // No raw quote, hash or space may appear in the first call, so the payload travels
        // URI-encoded.
        assertEquals(false, sent[0].contains("\"") || sent[0].contains("#") || sent[0].contains(" "))
        assertEquals(0, reply(0).getInt("code"))
        assertEquals("a\"b #c)", reply(0).getJSONObject("data").getString("name"))
        // An empty map and a null object both turn into code -1 with no data, the same shape as an
        // explicit failure.
        assertEquals(listOf(-1, -1, -400), (1..3).map { reply(it).getInt("code") })
        assertEquals(listOf(false, false, false), (1..3).map { reply(it).has("data") })
        assertEquals("openWebPage", reply(3).getString("func"))
    }
}
