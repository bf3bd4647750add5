/*
 * Builds translation JSON from asset files and writes translations back into a strings.xml
 * template held in assets. xml2Json collects the text of each <string> line as a key with an empty
 * value. file2Xml reads a source asset either as a JSON object or as loose "key": "value" lines,
 * then passes the merged map to json2Xml, which swaps matching element texts line by line. toMap
 * is the shared parser and returns an empty map on blank or unparseable input. onCreate runs only
 * xml2Json and ignores its result.
 */
package com.obvetix.wms.constant

import android.app.Activity
import android.os.Bundle
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import org.json.JSONObject
import java.io.InputStreamReader
import kotlin.io.forEachLine

class CompilerActivity : Activity() {
    /**
     * The mapper ignores unknown properties when reading and leaves out null fields when writing.
     */
    val objectMapper: ObjectMapper by lazy {
        jacksonObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        xml2Json()
    }

    fun file2Xml(source: String, templete: String = "strings.xml"): String {
        val inputStream = assets.open(source)
        val inputStreamReader = InputStreamReader(inputStream, "UTF-8")
        val json = mutableMapOf<String, String>()
        val text = inputStreamReader.use { it.readText() }
        json.putAll(toMap(text))
        // This line-based fallback runs only when the source did not parse as a JSON object, e.g.
        // `"Save": "Guardar",` becomes `Save: Guardar,`, splits into Save and ` Guardar,`, and is
        // stored as Save to Guardar.
        if (json.isEmpty()) text.lines().forEach { ts ->
            if (ts.isNotEmpty()) {
                // Quotes are stripped and the line is split on its first colon.
                val list = ts.replace("\"", "").split(":", limit = 2).filter { it.isNotEmpty() }
                // Lines with no colon, or with nothing on one side of it, are skipped, and a later
                // duplicate key overwrites an earlier one.
                if (list.size == 2) {
                    json[list[0].trim()] = list[1].trim().removeSuffix(",").trim()
                }
            }
        }
        val jsonStr = JSONObject(json).toString()
        return json2Xml(jsonStr, templete)
    }

    fun json2Xml(json: String, fileName: String = "strings.xml"): String {
        val result = StringBuffer()
        val map = toMap(json)
        val inputStream = assets.open(fileName)
        InputStreamReader(inputStream, "UTF-8").forEachLine { line ->
            val startIndex = line.indexOf(">")
            // For `<string name="a">Save</string>` the key is Save; when '</' is absent, endIndex
            // is -1 and the line is copied unchanged.
            val endIndex = line.indexOf("</")
            if (startIndex + 1 < endIndex) {
                val key = line.substring(startIndex + 1, endIndex)
                // Keys that are absent, or that map to an empty string as in xml2Json output, keep
                // the template's original text.
                val fanyi = map[key] ?: ""
                if (fanyi.isNotEmpty()) {
                    // Only the text between the first '>' and the first '</' is swapped.
                    result.append(line.substring(0, startIndex + 1) + fanyi + line.substring(endIndex))
                } else {
                    result.append(line)
                }
            } else {
                result.append(line)
            }
        }
        return result.toString()
    }

    fun xml2Json(fileName: String = "strings.xml"): String {
        val inputStream = assets.open(fileName)
        val inputStreamReader = InputStreamReader(inputStream, "UTF-8")
        val keyList = mutableSetOf<String>()
        inputStreamReader.forEachLine { line ->
            val ts = line.trim()
            // Keys are element texts, not name attributes, and the set drops repeated texts.
            if (ts.startsWith("<string")) {
                val startIndex = line.indexOf(">") + 1
                val endIndex = line.indexOf("</")
                if (startIndex < endIndex) {
                    val text = line.substring(startIndex, endIndex)
                    if (text.isNotEmpty()) {
                        keyList.add(text)
                    }
                }

            }
        }

        val json = mutableMapOf<String, String>()
        keyList.forEach {
            json[it] = ""
        }

        val jsonStr = JSONObject(json).toString()
        return jsonStr
    }


    fun toMap(json: String?): Map<String, String> {
        return if (json.isNullOrEmpty()) {
            mapOf()
        } else try {
            // The cast is unchecked, so values that are not strings are not converted here; a
            // non-object input falls into the catch and yields an empty map.
            objectMapper.readValue(json, Map::class.java) as Map<String, String>
        } catch (e: Exception) {
            mapOf()
        }
    }
}
