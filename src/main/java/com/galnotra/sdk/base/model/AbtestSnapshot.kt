/*
 * Keeps one A/B-test assignment as a JSON string under a single SPUtil key and rebuilds a Snapshot
 * from it on every read. update replaces the stored assignment as a whole. Its one exception is a
 * null uiABTest, which keeps the stored value. current has no cache: it reads and parses storage
 * on each access, and getUiABTest and isPlanBForeign go through it. With no SDK context, update
 * discards its input and reads return the default Snapshot. Missing, null or unparsable stored
 * data also gives defaults.
 */
package com.galnotra.sdk.base.model

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.SPUtil
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object AbtestSnapshot {
    private const val TAG = "AbtestSnapshot"
    /**
     * The only preference key this object reads or writes.
     */
    private const val KEY_ASSIGNMENT = "abtest_assignment"

    // 服务于已序列化在 SP 里的数据，不可重命名
    private const val JSON_DECISION_ID = "decision_id"
    private const val JSON_EXPERIMENT_IDS = "experiment_ids"
    private const val JSON_VARIANT_IDS = "variant_ids"
    private const val JSON_UI_ABTEST = "ui_abtest"

    /**
     * 实验快照。
     */
    data class Snapshot(
        val decisionId: String? = null,
        val experimentIds: List<String?> = emptyList(),
        val variantIds: List<String?> = emptyList(),
        val uiABTest: UIABTest = UIABTest.PLAN_A
    )

    /**
     * PLAN_B counts only when SDKConfig.isForeign is also true, so a stored PLAN_B returns false
     * otherwise.
     */
    fun isPlanBForeign(): Boolean = getUiABTest() == UIABTest.PLAN_B && SDKConfig.isForeign

    fun getUiABTest(): UIABTest = current.uiABTest

    @JvmStatic
    @Throws(JSONException::class)
    fun update(
        decisionId: String?,
        experimentIds: List<String?>,
        variantIds: List<String?>,
        uiABTest: UIABTest?
    ) {
        if (SDKConfig.getContext() == null) {
            // 无 context 时无法落盘，打 WARN 提示。
            LLog.w(TAG, "update: context is null, assignment dropped")
            return
        }
        // With a stored PLAN_B, update("d2", ids, vids, null) writes d2, ids and vids but keeps
        // PLAN_B, because it reads current first.
        val snapshot = Snapshot(
            decisionId = decisionId,
            experimentIds = experimentIds,
            variantIds = variantIds,
            uiABTest = uiABTest ?: current.uiABTest
        )
        SPUtil.put(KEY_ASSIGNMENT, toJson(snapshot).toString())
    }

    private fun read(): Snapshot {
        if (SDKConfig.getContext() == null) return Snapshot()
        // Before any update there is no stored string, so the default Snapshot (PLAN_A, empty
        // lists) is returned.
        val raw = SPUtil.getString(KEY_ASSIGNMENT, null) ?: return Snapshot()
        return try {
            fromJson(JSONObject(raw))
        } catch (e: Exception) {
            // 格式错误的 JSON 回落为空快照并打 WARN。
            LLog.w(TAG, "read: bad assignment json, fallback to empty. $e")
            Snapshot()
        }
    }

    @Throws(JSONException::class)
    private fun toJson(snapshot: Snapshot): JSONObject = JSONObject().apply {
        // A null id is written as JSON null, so fromJson's isNull check brings it back as null and
        // not as the text "null".
        put(JSON_DECISION_ID, snapshot.decisionId ?: JSONObject.NULL)
        put(JSON_EXPERIMENT_IDS, toJsonArray(snapshot.experimentIds))
        put(JSON_VARIANT_IDS, toJsonArray(snapshot.variantIds))
        put(JSON_UI_ABTEST, snapshot.uiABTest.name)
    }

    private fun fromJson(json: JSONObject): Snapshot {
        // isNull is also true when the key is missing, so older or partial JSON also gives a null
        // id.
        val decisionId = if (json.isNull(JSON_DECISION_ID)) null else json.optString(JSON_DECISION_ID)
        val experimentIds = toStringList(json.optJSONArray(JSON_EXPERIMENT_IDS))
        val variantIds = toStringList(json.optJSONArray(JSON_VARIANT_IDS))
        // 解析失败时回落到 PLAN_A。条目丢失时 name 匹配失败也静默走 PLAN_A。
        val uiABTest = json.optString(JSON_UI_ABTEST)
            .takeIf { it != null }
            ?.let { name -> UIABTest.entries.firstOrNull { it.name == name } }
            ?: UIABTest.PLAN_A
        return Snapshot(decisionId, experimentIds, variantIds, uiABTest)
    }

    private fun toJsonArray(values: List<String?>): JSONArray = JSONArray().apply {
        // Null entries are kept as JSON null, so list positions survive a round trip.
        values.forEach { put(it ?: JSONObject.NULL) }
    }

    private fun toStringList(array: JSONArray?): List<String?> {
        if (array == null) return emptyList()
        val size = array.length()
        val out = ArrayList<String?>(size)
        for (i in 0 until size) {
            // Together with toJsonArray, this maps ["a", null] to ["a", null] and not to ["a",
            // "null"].
            out.add(if (array.isNull(i)) null else array.optString(i))
        }
        return out
    }

    /**
     * Each access parses the preference string again.
     */
    val current: Snapshot
        get() = read()
}
