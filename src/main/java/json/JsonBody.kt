package json

import org.json.JSONObject

/**
 * A JSON object made of pairs; a nested JsonBody becomes a nested object and a null value is left out.
 */
class JsonBody(vararg pairs: Pair<String, Any?>) {
    private val json: JSONObject = JSONObject().apply {
        pairs.forEach { (key, value) -> put(key, if (value is JsonBody) value.json else value) }
    }

    override fun toString(): String = json.toString()
}
