/*
 * Connects the SDK's achievement interface to Play Games Services v2. Each call rebuilds a
 * unifiedId-to-Google-id index from the config provider, then runs a preflight that needs a
 * non-null activity and an authenticated PGS session. Only after that does it call the
 * achievements client. Submits either unlock a one-time entry or set the steps of an incremental
 * one. Loads merge the PGS list with the index so that every valid config entry yields one
 * AchievementInfo. Every result, success or failure, reaches the caller through a callback on the
 * main thread, and all async work runs in the injected scope.
 */
package com.galnotra.sdk.achievement.pgs

import android.app.Activity

import com.google.android.gms.games.PlayGames
import com.google.android.gms.games.achievement.Achievement
import com.galnotra.sdk.achievement.AchievementInfo
import com.galnotra.sdk.achievement.AchievementLoadCallback
import com.galnotra.sdk.achievement.AchievementState
import com.galnotra.sdk.achievement.AchievementSubmitCallback
import com.galnotra.sdk.achievement.AchievementUICallback
import com.galnotra.sdk.achievement.internal.AchievementService
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.bean.AchievementItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.tasks.await

/**
 * Achievement服务 — 使用 Play Games Services v2 SDK。
 *
 * 接收"已过滤好的"配置 Map，不再内部过滤。
 *
 * 调用方拿到的 unifiedId 就是 Parkway 后台 unified_id。
 * 本类内部按 unifiedId 查 Google achievement id 再调 PGS SDK。
 */
internal class PgsAchievementServiceImpl(
    private val scope: CoroutineScope,
    private val rawConfigProvider: () -> Map<String, AchievementItem>,
    private val activityProvider: () -> Activity?
) : AchievementService {

    private val TAG = "AchievementService"

    // ─── 常量 ───
    companion object {
        /**
         * Type strings are compared after buildIndex trims and lowercases the config value, so a
         * configured " One_Time" still matches.
         */
        private const val TYPE_ONE_TIME = "one_time"
        private const val TYPE_INCREMENTAL = "incremental"
        /**
         * Entries with a null, zero or negative totalSteps fall below this bound and are dropped
         * by buildIndex.
         */
        private const val MIN_TOTAL_STEPS = 1
        /**
         * Request code passed to startActivityForResult; nothing in this class reads the activity
         * result.
         */
        private const val RC_ACHIEVEMENTS_UI = 0xACE9
    }

    // ─── 内部工具 ───

    /**
     * 每次调用从 provider 重新拉取并重建映射，无需监听 config 事件。
     */
    private fun getByUnifiedId(): Map<String, AchievementItem> = buildIndex()

    /**
     * 从 provider 的原始配置构建 unifiedId → AchievementItem 索引。
     *
     * 过滤规则（跳过非法项并 warn 告警）：
     *   - unifiedId / googleId 为空 → 丢弃
     *   - totalSteps 为空或 < 1 → 丢弃
     *   - achievement_type 非 one_time / incremental → 丢弃
     *   - one_time 但 totalSteps != 1 → warn 但保留，按 totalSteps 数值处理
     */
    private fun buildIndex(): Map<String, AchievementItem> {
        // The provider is called on every build, so config changes take effect on the next call
        // without any cache to invalidate.
        val rawConfig = rawConfigProvider()
        LLog.d(TAG, "buildIndex: rawConfig size=${rawConfig.size}, keys=${rawConfig.keys}")
        val map = mutableMapOf<String, AchievementItem>()
        for ((unifiedId, cfg) in rawConfig) {
            // Keys are stored trimmed, while setAchievementSteps looks up the caller's id
            // untrimmed, so callers must pass the trimmed form.
            val uid = unifiedId.trim()
            // A null googleId becomes an empty string here, and the empty check below then rejects
            // it.
            val guid = cfg.googleId?.trim().orEmpty()
            val totalSteps = cfg.totalSteps
            // A null type becomes an empty string and is then dropped as an unknown type.
            val type = cfg.type?.trim()?.lowercase().orEmpty()

            // Checks run in a fixed order, so an entry that fails several of them logs only the
            // first failure.
            if (uid.isEmpty()) {
                LLog.w(TAG, "drop invalid mapping: blank unifiedId key")
                continue
            }
            if (guid.isEmpty()) {
                LLog.w(TAG, "drop invalid mapping: blank googlePlayAchievementId, unifiedId=$uid")
                continue
            }
            if (totalSteps == null || totalSteps < MIN_TOTAL_STEPS) {
                LLog.w(TAG, "drop invalid mapping: totalSteps invalid, unifiedId=$uid")
                continue
            }
            if (type != TYPE_ONE_TIME && type != TYPE_INCREMENTAL) {
                LLog.w(TAG, "drop invalid mapping: unknown achievement_type=$type, unifiedId=$uid")
                continue
            }
            // An entry such as one_time with totalSteps=3 is kept; buildInfo still reports
            // one_time totals as 1.
            if (type == TYPE_ONE_TIME && totalSteps != 1) {
                LLog.w(TAG, "one_time totalSteps != 1, unifiedId=$uid — will treat by totalSteps")
                // 不丢弃，按 totalSteps 数值处理
            }
            // A fresh item holds the normalized values. If two raw keys trim to the same id, the
            // one iterated later overwrites the earlier one.
            map[uid] = AchievementItem().apply {
                this@apply.unifiedId = uid
                googleId = guid
                this@apply.totalSteps = totalSteps
                this@apply.type = type
            }
        }
        // Warns only when input existed but nothing survived; an empty provider result produces no
        // warning.
        if (rawConfig.isNotEmpty() && map.isEmpty()) {
            LLog.w(TAG, "buildIndex: raw had ${rawConfig.size} entries but ALL were dropped — check upstream warnings for reason")
        }
        return map
    }

    /**
     * 登录前置检查。
     * 返回 (0, activity) 表示可调用：当前 topActivity 非空且 PGS 已登录。
     * 否则返回 (错误码, null)。
     */
    private suspend fun preflight(): Pair<Int, Activity?> {
        // Without an activity, PGS is never contacted and the generic failure code is returned.
        val activity = activityProvider()
        if (activity == null) {
            LLog.e(TAG, "preflight: topActivity == null")
            return 10080105 to null
        }

        return try {
            // The sign-in client's task is awaited, so preflight must run inside a coroutine.
            val authResult = PlayGames.getGamesSignInClient(activity)
                .isAuthenticated
                .await()
            if (!authResult.isAuthenticated) {
                LLog.w(TAG, "preflight: PGS not authenticated")
                return 10080101 to null
            }
            0 to activity
        } catch (e: com.google.android.gms.common.api.ApiException) {
            // The PGS status code is passed on as the error code, so callers can receive PGS codes
            // as well as the SDK's own codes.
            LLog.e(TAG, "preflight ApiException: statusCode=${e.statusCode}, statusMessage=${e.status.statusMessage}, msg=${e.message}", e)
            e.statusCode to null
        } catch (e: Exception) {
            // Any other exception maps to the same generic code as a missing activity.
            LLog.e(TAG, "preflight unknown error: ${e.javaClass.simpleName}: ${e.message}", e)
            10080105 to null
        }
    }

    override fun setAchievementSteps(
        unifiedId: String,
        steps: Int,
        callback: AchievementSubmitCallback
    ) {
        LLog.i(TAG, "setAchievementSteps: enter, unifiedId=$unifiedId, steps=$steps")

        // 参数校验：双层（参数合法性 + 映射存在性）
        if (unifiedId.isBlank()) {
            LLog.w(TAG, "setAchievementSteps: reject — unifiedId blank")
            // Validation failures are posted through postSubmitAsync. The callback is therefore
            // dispatched to the main thread rather than run inside this call.
            postSubmitAsync(callback, false, 10080103, "unifiedId blank")
            return
        }
        // Negative steps get their own code, while a blank id and an unknown id share one code.
        if (steps < 0) {
            LLog.w(TAG, "setAchievementSteps: reject — steps < 0, unifiedId=$unifiedId, steps=$steps")
            postSubmitAsync(callback, false, 10080104, "steps < 0")
            return
        }
        // The index is rebuilt for this single lookup, so every submit re-reads the whole config.
        val item = getByUnifiedId()[unifiedId]
        if (item == null) {
            LLog.w(TAG, "setAchievementSteps: reject — unknown unifiedId=$unifiedId (not in Parkway mapping)")
            postSubmitAsync(callback, false, 10080103, "unknown unifiedId")
            return
        }

        // steps=0 直接返回 success，不调用 PGS
        if (steps == 0) {
            // A zero-step submit succeeds without a preflight, so it reports success even when the
            // player is signed out.
            LLog.i(TAG, "setAchievementSteps: no-op steps=0, unifiedId=$unifiedId")
            postSubmitAsync(callback, true, 0, null)
            return
        }

        // 前置检查 + 按类型分派；异常兜底
        scope.launch {
            val (preflightCode, activity) = preflight()
            // The null check on activity also gives the smart cast the non-null Activity that the
            // client calls below need.
            if (preflightCode != 0 || activity == null) {
                LLog.w(TAG, "setAchievementSteps: preflight failed, unifiedId=$unifiedId, code=$preflightCode")
                deliverSubmit(callback, false, preflightCode, "preflight failed, code=$preflightCode")
                return@launch
            }
            try {
                val client = PlayGames.getAchievementsClient(activity)
                // A one_time entry is unlocked whatever the steps value is (steps=5 still just
                // unlocks). An incremental entry passes steps straight to setStepsImmediate.
                when (item.type) {
                    TYPE_ONE_TIME -> {
                        client.unlockImmediate(item.googleId).await()
                    }
                    TYPE_INCREMENTAL -> {
                        client.setStepsImmediate(
                            item.googleId,
                            steps
                        ).await()
                    }
                    else -> {
                        // buildIndex keeps only the two known types, so this branch is not
                        // reached. If it were, the generic catch below would report the generic
                        // code.
                        throw IllegalStateException("unreachable type=${item.type}")
                    }
                }
                LLog.i(
                    TAG,
                    "setAchievementSteps: success, unifiedId=$unifiedId, googleId=${item.googleId}, " +
                    "type=${item.type}, steps=$steps"
                )
                deliverSubmit(callback, true, 0, null)
            } catch (e: com.google.android.gms.common.api.ApiException) {
                LLog.e(
                    TAG,
                    "setAchievementSteps ApiException: unifiedId=$unifiedId, googleId=${item.googleId}, " +
                    "type=${item.type}, steps=$steps, statusCode=${e.statusCode}, " +
                    "statusMessage=${e.status.statusMessage}, msg=${e.message}",
                    e
                )
                // Uses the exception message and falls back to the status message when that
                // message is null.
                deliverSubmit(callback, false, e.statusCode, e.message ?: e.status.statusMessage)
            } catch (e: Exception) {
                LLog.e(
                    TAG,
                    "setAchievementSteps unknown error: unifiedId=$unifiedId, " +
                    "${e.javaClass.simpleName}: ${e.message}",
                    e
                )
                deliverSubmit(callback, false, 10080105, e.message)
            }
        }
    }

    override fun setAchievementIncrementSteps(
        unifiedId: String,
        steps: Int,
        callback: AchievementSubmitCallback
    ) {
        // PGS 侧不支持增量上报
        LLog.w(TAG, "incrementAchievementSteps not support in PGS")
        // Always fails with the unsupported code, delivered asynchronously on the main thread like
        // the other submit results.
        scope.launch {
            deliverSubmit(callback, false, 10080106, "unsupported")
        }
    }

    override fun loadAchievements(callback: AchievementLoadCallback) {
        LLog.i(TAG, "loadAchievements: enter")
        scope.launch {
            // Preflight runs before the index is built, so a signed-out player gets the preflight
            // code even when the config is empty.
            val (preflightCode, activity) = preflight()
            if (preflightCode != 0 || activity == null) {
                LLog.w(TAG, "loadAchievements: preflight failed, code=$preflightCode")
                deliverLoad(callback, false, preflightCode, "preflight failed, code=$preflightCode", null)
                return@launch
            }
            try {
                // Parkway config 映射：unifiedId -> AchievementItem，以及其中的 googleId 集合
                val index = buildIndex()
                // Set of configured Google ids, used only for membership tests; buildIndex ensures
                // none of them is empty.
                val cfgGoogleIds = index.values
                    .mapTo(LinkedHashSet()) { it.googleId ?: "" }
                LLog.d(TAG, "loadAchievements: parkway mapping size=${index.size}")
                // An empty index does not stop the load. PGS is still queried, and the result is a
                // successful empty list.
                if (index.isEmpty()) {
                    LLog.w(TAG, "loadAchievements: parkway mapping empty — returning empty list (check achievementConfig)")
                }

                val pgsClient = PlayGames.getAchievementsClient(activity)
                // Passing true forces a reload from the server instead of cached data.
                val loadData = pgsClient.load(true).await()
                val buffer = loadData.get()
                // -1 appears only in the log, to tell a missing buffer apart from an empty one.
                val pgsTotalCount = buffer?.count ?: -1
                LLog.d(TAG, "loadAchievements: PGS buffer count=$pgsTotalCount, isStale=${loadData.isStale}")

                // 遍历 PGS 返回，只保留 id 在后台 config 里的成就，未配置的跳过
                val filtered = mutableListOf<String>()
                val pgsByGoogleId = mutableMapOf<String, AchievementSnapshot>()
                var matched = 0
                try {
                    // When the buffer is null the count is 0, so the non-null assertion inside the
                    // loop is only reached when the buffer exists.
                    for (i in 0 until (buffer?.count ?: 0)) {
                        val a = buffer!!.get(i)
                        // Achievements without an id are skipped silently and are not counted as
                        // filtered.
                        val gid = a.achievementId ?: continue
                        if (gid !in cfgGoogleIds) {
                            filtered.add(gid)
                            continue
                        }
                        // Needed fields are copied into a snapshot because buffer entries must not
                        // be used after the buffer is released below.
                        pgsByGoogleId[gid] = AchievementSnapshot.from(a)
                        matched++
                    }
                } finally {
                    // Releasing in finally frees the buffer even if building a snapshot throws.
                    buffer?.release()
                }
                if (filtered.isNotEmpty()) {
                    // The log lists at most 10 ids. For example, 13 unmatched ids log the first 10
                    // followed by ",…(+3)".
                    val sample = filtered.take(10).joinToString(",")
                    val ellipsis = if (filtered.size > 10) ",…(+${filtered.size - 10})" else ""
                    LLog.w(TAG, "loadAchievements: ${filtered.size} PGS achievement(s) not in Parkway mapping: [$sample$ellipsis]")
                }

                // The output follows the index, not the PGS list, so each valid config entry
                // appears exactly once. Two entries sharing a googleId receive the same snapshot.
                val list = index.values.map { cfg ->
                    buildInfo(cfg, pgsByGoogleId[cfg.googleId])
                }
                LLog.i(TAG, "loadAchievements: success, list.size=${list.size}, pgsMatched=$matched, pgsFiltered=${filtered.size}")
                deliverLoad(callback, true, 0, null, list)
            } catch (e: com.google.android.gms.common.api.ApiException) {
                LLog.e(
                    TAG,
                    "loadAchievements ApiException: statusCode=${e.statusCode}, " +
                    "statusMessage=${e.status.statusMessage}, msg=${e.message}",
                    e
                )
                deliverLoad(callback, false, e.statusCode, e.message ?: e.status.statusMessage, null)
            } catch (e: Exception) {
                LLog.e(
                    TAG,
                    "loadAchievements unknown error: ${e.javaClass.simpleName}: ${e.message}",
                    e
                )
                deliverLoad(callback, false, 10080105, e.message, null)
            }
        }
    }

    /** 合并后台 config + PGS 快照 → AchievementInfo */
    private fun buildInfo(cfg: AchievementItem, snap: AchievementSnapshot?): AchievementInfo {
        val isIncremental = cfg.type == TYPE_INCREMENTAL
        // buildIndex 已保证 totalSteps 非 null 且 ≥ 1
        val localTotalSteps = cfg.totalSteps ?: 1

        // Placeholder for an entry PGS did not return. For example, an incremental entry with 5
        // configured steps yields HIDDEN, 0/5 and 0%, while a one_time entry yields 0/1.
        if (snap == null) {
            // PGS 侧未找到 → HIDDEN + 0 进度
            // totalSteps 语义:
            //   - one_time: 1
            //   - incremental: 配置总步数
            //   - progressRatio: 0
            val totalForDisplay = if (isIncremental) localTotalSteps else 1
            return AchievementInfo(
                id = cfg.unifiedId ?: "",
                name = "",
                description = "",
                state = AchievementState.HIDDEN,
                currentSteps = 0,
                totalSteps = totalForDisplay,
                percentComplete = 0.0,
                lastReportDate = 0L
            )
        }

        val state = mapState(snap.state)

        // totalSteps: incremental 优先用 PGS 返回的总数（> 0 时），否则用本地配置；one_time 固定 1
        // currentSteps:
        //   incremental → snap.currentSteps（不小于 0）
        //   one_time    → UNLOCKED=1，其余为 0
        val totalSteps = if (isIncremental) {
            // The PGS total wins when it is positive. For example, PGS 10 against a configured 5
            // reports 10.
            if (snap.totalSteps > 0) snap.totalSteps else localTotalSteps
        } else {
            1
        }
        // A one_time entry reports 1/1 when unlocked and 0/1 otherwise. Incremental progress below
        // zero is raised to 0.
        val currentSteps = when {
            isIncremental -> snap.currentSteps.coerceAtLeast(0)
            state == AchievementState.UNLOCKED -> totalSteps
            else -> 0
        }
        // For example, 3 of 10 gives 30.0. A current count above the total, such as 12 of 10, is
        // clamped to 100.0.
        val ratio = if (totalSteps > 0) {
            (currentSteps.toDouble() * 100.0 / totalSteps).coerceIn(0.0, 100.0)
        } else 0.0

        return AchievementInfo(
            id = cfg.unifiedId ?: "",
            name = snap.name,
            description = snap.description,
            state = state,
            currentSteps = currentSteps,
            totalSteps = totalSteps,
            percentComplete = ratio,
            lastReportDate = snap.lastReportDate
        )
    }

    /**
     * PGS state (Achievement.STATE_XXX 常量) → AchievementState 枚举。
     * STATE_HIDDEN=2, STATE_REVEALED=1, STATE_UNLOCKED=0
     */
    private fun mapState(pgsState: Int): AchievementState {
        return when (pgsState) {
            // Only unlocked and revealed are matched explicitly; hidden and any unrecognized value
            // both become HIDDEN.
            Achievement.STATE_UNLOCKED -> AchievementState.UNLOCKED
            Achievement.STATE_REVEALED -> AchievementState.REVEALED
            else -> AchievementState.HIDDEN
        }
    }

    override fun showAchievementsUI(callback: AchievementUICallback) {
        LLog.i(TAG, "showAchievementsUI: enter")
        scope.launch {
            val (preflightCode, activity) = preflight()
            if (preflightCode != 0 || activity == null) {
                LLog.w(TAG, "showAchievementsUI: preflight failed, code=$preflightCode")
                // preflight returns a null activity whenever it fails, so no debug toast is shown
                // for preflight failures.
                deliverUI(callback, false, preflightCode, "preflight failed, code=$preflightCode", activity)
                return@launch
            }
            try {
                val pgsClient = PlayGames.getAchievementsClient(activity)
                // The intent is fetched in the scope's context, while startActivityForResult is
                // switched to the main thread.
                val intent = pgsClient.achievementsIntent.await()
                withContext(Dispatchers.Main) {
                    activity.startActivityForResult(intent, RC_ACHIEVEMENTS_UI)
                }
                LLog.i(TAG, "showAchievementsUI: intent started (rc=0x${RC_ACHIEVEMENTS_UI.toString(16)})")
                // Success means the screen was launched; it says nothing about what the user did
                // there.
                deliverUI(callback, true, 0, null, activity)
            } catch (e: com.google.android.gms.common.api.ApiException) {
                LLog.e(
                    TAG,
                    "showAchievementsUI ApiException: statusCode=${e.statusCode}, " +
                    "statusMessage=${e.status.statusMessage}, msg=${e.message}",
                    e
                )
                deliverUI(callback, false, e.statusCode, e.message ?: e.status.statusMessage, activity)
            } catch (e: android.content.ActivityNotFoundException) {
                LLog.e(TAG, "showAchievementsUI ActivityNotFound: ${e.message}", e)
                // This catch must come before the general Exception catch to be reached, yet it
                // reports the same generic code.
                deliverUI(callback, false, 10080105, e.message, activity)
            } catch (e: Exception) {
                LLog.e(TAG, "showAchievementsUI unknown error: ${e.javaClass.simpleName}: ${e.message}", e)
                deliverUI(callback, false, 10080105, e.message, activity)
            }
        }
    }

    // ─── callback 统一切到主线程 ───

    private fun postSubmitAsync(cb: AchievementSubmitCallback, ok: Boolean, code: Int, msg: String?) {
        // The non-suspending variant for the synchronous validation path in setAchievementSteps;
        // it launches a new main-thread coroutine.
        scope.launch(Dispatchers.Main) { cb.onResult(ok, code, msg) }
    }

    private suspend fun deliverSubmit(cb: AchievementSubmitCallback, ok: Boolean, code: Int, msg: String?) {
        // The suspending variants switch context inside the running coroutine, so it waits until
        // the callback returns.
        withContext(Dispatchers.Main) { cb.onResult(ok, code, msg) }
    }

    private suspend fun deliverLoad(
        cb: AchievementLoadCallback,
        ok: Boolean,
        code: Int,
        msg: String?,
        list: List<AchievementInfo>?
    ) {
        withContext(Dispatchers.Main) { cb.onResult(ok, code, msg, list) }
    }

    private suspend fun deliverUI(
        cb: AchievementUICallback,
        ok: Boolean,
        code: Int,
        msg: String?,
        activity: Activity? // 用于 Toasts 提示；null 时不提示
    ) {
        withContext(Dispatchers.Main) {
            // The callback runs first. The debug toast follows only on failure, and runCatching
            // keeps a toast error from propagating out of the coroutine.
            cb.onResult(ok, code, msg)
            // Debug 模式下失败时弹出提示
            if (!ok && SDKConfig.isDebug && activity != null) {
                runCatching { Toasts.show(activity, "Achievement UI failed: code=$code") }
            }
        }
    }

    /** PGS Achievement 快照，供 buildInfo 使用 */
    private data class AchievementSnapshot(
        val state: Int,
        val name: String,
        val description: String,
        val currentSteps: Int,
        val totalSteps: Int,
        val lastReportDate: Long
    ) {
        companion object {
            /**
             * Non-incremental achievements get 0 current and 1 total as defaults. A failing
             * timestamp read becomes 0L, so one bad field does not abort the whole load.
             */
            fun from(a: Achievement): AchievementSnapshot {
                // PGS 标准字段：仅 TYPE_INCREMENTAL 才有意义，其他取默认
                val isIncremental = a.type == Achievement.TYPE_INCREMENTAL
                return AchievementSnapshot(
                    state = a.state,
                    name = a.name ?: "",
                    description = a.description ?: "",
                    currentSteps = if (isIncremental) a.currentSteps else 0,
                    totalSteps = if (isIncremental) a.totalSteps else 1,
                    lastReportDate = runCatching { a.lastUpdatedTimestamp }.getOrDefault(0L)
                )
            }
        }
    }
}
