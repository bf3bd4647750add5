/*
 * Tests both directions of CompilerActivity's string conversion. xml2Json gives a JSON object
 * keyed by each string's text, with empty values. json2Xml turns a filled object back into a
 * resources document, using the lower-cased key as the name and the key itself when the
 * translation is empty.
 */
package com.obvetix.wms.constant

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CompilerActivityTest {
    @Test
    fun extractsTextsAndWritesTranslationsBack() {
        val activity = Robolectric.buildActivity(CompilerActivity::class.java).setup().get()

        val keys = JSONObject(activity.xml2Json())
        assertEquals(setOf("Confirm", "Cancel"), keys.keys().asSequence().toSet())
        assertEquals("", keys.getString("Confirm"))

        val xml = activity.json2Xml("""{"Confirm":"Bestätigen","Cancel":""}""")
        assertEquals(
            "<resources>    <string name=\"confirm\">Bestätigen</string>    <string name=\"cancel\">Cancel</string></resources>",
            xml
        )
    }
}
