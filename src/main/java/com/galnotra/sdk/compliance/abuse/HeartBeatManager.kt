/*
 * Runs a repeating anti-addiction heartbeat for the signed-in user and passes each verdict on to
 * the game. onCreate registers two internal observers. A successful identify calls
 * onAbusePreventionStateChanged, which schedules the first request. sendHeartbeatReq sends it
 * through HeartBeatHandler, and the heartbeat observer reads the reply, schedules the next request
 * and reports a HeartBeatType to the optional callback and the public observable. mScheduled,
 * mResumed and lastReqTime are shared between the scheduler thread and the observer callbacks.
 * Call onDestroy to unregister the observers.
 */
package com.galnotra.sdk.compliance.abuse

import android.os.SystemClock
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.handler.HandlerFactory
import com.galnotra.sdk.base.manager.ThreadManager
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.ErrorUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.compliance.identify.handler.HeartBeatHandler
import com.galnotra.sdk.compliance.identify.observer.HeartBeatObserver
import com.galnotra.sdk.compliance.identify.observer.IdentifyObserver
import java.util.HashMap
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlin.properties.ReadOnlyProperty
import org.json.JSONObject

object HeartBeatManager {
    // Looked up from the service manager on every access
    private val accountService: AccountService? by ReadOnlyProperty<Any?, AccountService?> { _, _ ->
        ServiceManager.getInstance().get(AccountService::class.java, null) as AccountService?
    }

    private const val TAG = "HeartBeatManager"
    /**
     * Minimum gap in milliseconds between two sent requests, enforced by isTimeEnabled.
     */
    private const val MIN_CLICK_INTERVAL = 1000L

    @Volatile
    private var mScheduled: ScheduledFuture<*>? = null

    @Volatile
    private var mResumed = false

    @Volatile
    private var heartBeatCallback: HeartBeatCallback? = null

    /**
     * elapsedRealtime of the last request that passed the throttle; the starting 0 lets the first
     * request through.
     */
    private var lastReqTime = 0L

    fun setHeartBeatCallback(callback: HeartBeatCallback?) {
    	LLog.d(TAG, "setHeartBeatCallback = $callback")
    	heartBeatCallback = callback
    }

    /**
     * Returns seconds; callers multiply by 1000, so 60 becomes a 60000 ms delay.
     */
    private fun getInterval(): Int {
		return if (SDKConfig.isForeign && !SDKConfig.isVietnam) {
			900
		} else {
			60
		}
    }

    /**
     * A successful identify restarts the heartbeat for the now current user.
     */
    private val mIdentifyObserver = object: IdentifyObserver(){
        override fun onSuccess(cmd: Int, errCode: Int, request: Map<String, String>) {
        	onAbusePreventionStateChanged()
        }
    }

    private val mHeartBeatObserver = object: HeartBeatObserver() {
        override fun onRequestCallback(
        	bSuccess: Boolean,
        	errcode: Int,
        	requestAttr: Map<String, String>?,
        	response: JSONObject?
        ) {
        	LLog.d(TAG, "heartbeat response, success=$bSuccess, errcode=$errcode, resp=$response")
        	// Drops replies that arrive after cancelTask, so a stopped heartbeat is not
        	// rescheduled by a late reply.
        	if (!mResumed) {
        		LLog.d(TAG, "heartbeat response, but not resumed")
        		return
        	}

        	if (bSuccess && response != null) {
        		// Cancels before scheduling again so that at most one future stays pending.
        		cancelTask()

        		// Without this key the task stays cancelled, and no new request is sent until
        		// onAbusePreventionStateChanged runs again.
        		if(response.has("heartbeat_interval")) {
        			// A value of 30 gives a 30000 ms delay; the default applies only if the value
        			// cannot be read as an int.
        			resumeTask(response.optInt("heartbeat_interval", getInterval()) * 1000)
        		}

        		val user = accountService?.currentUser
        		// Stays true when the reply has no can_play; the user record is updated only when
        		// a user is signed in.
        		var canPlay = true
        		if (response.has("can_play")) {
        			canPlay = response.optBoolean("can_play", true)
        			if (user != null) {
        				LLog.i("Heartbeat", "[updateUserInfo]" + user.appUid + " canPlay: " + canPlay)
        				user.userInfo.setCanPlay(canPlay)
        			}
        		}

        		// Applies only in domestic mode to an identified user; a nonzero age limit is
        		// reported alone, and the return skips online_limit.
        		if(response.has("age_limit") && !SDKConfig.isForeign && user != null && user.userInfo.isIdentified) {
        			val ageLimit = response.optInt("age_limit")
        			if (ageLimit != 0) {
        				handleHeartbeatSuccess(HeartBeatType.TYPE_AGE_LIMIT, ageLimit, canPlay)
        				return
        			}
        		}

        		if(response.has("online_limit")) {
        			// Each known value maps to one HeartBeatType with age 0; an unknown value is
        			// only logged, so no result is reported.
        			when(response.optString("online_limit", "normal")) {
        				"normal"-> {
        					handleHeartbeatSuccess(HeartBeatType.TYPE_NORMAL, 0, canPlay)
        				}
        				"guest_timeout"-> {
        					handleHeartbeatSuccess(HeartBeatType.TYPE_GUEST_TIMEOUT, 0, canPlay)
        				}
        				"children_timeout"-> {
        					handleHeartbeatSuccess(HeartBeatType.TYPE_CHILDREN_TIMEOUT, 0, canPlay)
        				}
        				"children_forbidden"-> {
        					handleHeartbeatSuccess(HeartBeatType.TYPE_CHILDREN_FORBIDDEN, 0, canPlay)
        				}
        				"children_once_online_limit"-> {
        					handleHeartbeatSuccess(HeartBeatType.TYPE_CHILDREN_ONCE_ONLINE_LIMIT, 0, canPlay)
        				}
        				"children_oneday_online_limit"-> {
        					handleHeartbeatSuccess(HeartBeatType.TYPE_CHILDREN_ONE_DAY_ONLINE_LIMIT, 0, canPlay)
        				}
        				else -> {
        					LLog.i(TAG, "unknown heartbeat type: ${response.optString("online_limit", "normal")}")
        				}
        			}
        		}
        	} else {
        		/**
        		 * 非法token，不需要后续处理
        		 */
        		if (ErrorUtils.isTokenInvalidError(errcode)) {
        			// No new request is scheduled, so the heartbeat stops until it is restarted
        			// from outside.
        			cancelTask()
        			return
        		}

        		/**
        		 * 无响应，使用默认间隔
        		 */
        		if (response == null) {
        			cancelTask()
        			resumeTask(getInterval() * 1000)
        			return
        		}

        		// Any other failure retries after the default interval and also reports an error.
        		cancelTask()
        		resumeTask(getInterval() * 1000)

        		handleHeartbeatError()
        	}
        }

    }

    fun onAbusePreventionStateChanged() {
    	LLog.d(TAG, "onAbusePreventionStateChanged: user = ${accountService?.currentUser}")
    	if (accountService?.currentUser != null) {
    		cancelTask()
    		// The delay waits out the MIN_CLICK_INTERVAL throttle and is at least 1 ms; 0 would be
    		// rejected by the interval > 0 check in resumeTask.
    		val wait = lastReqTime + MIN_CLICK_INTERVAL + 1 - SystemClock.elapsedRealtime()
    		// With lastReqTime 10000 and now 10500, wait is 10000 + 1000 + 1 - 10500 = 501 ms.
    		resumeTask(wait.coerceAtLeast(1L).toInt())
    	}
    }

    private fun resumeTask(interval: Int) {
    	LLog.d(TAG, "resumeTask: interval = $interval")
    	// A non-positive interval schedules nothing and leaves mResumed as cancelTask set it.
    	if(interval > 0) {
    		mResumed = true
			try {
				mScheduled = getScheduler().schedule(Runnable {
					sendHeartbeatReq()
				}, interval.toLong(), TimeUnit.MILLISECONDS)
			} catch (e: Exception) {
				LLog.e(TAG, "resumeTask fail", e)
			}
    	}
    }

    fun cancelTask() {
    	LLog.d(TAG, "cancelTask: ")
    	mResumed = false
    	try {
			// false lets a request that is already running finish; only a pending one is stopped.
			mScheduled?.cancel(false)
			mScheduled = null
		} catch (e: Exception) {
			LLog.e(TAG, "cancelTask fail", e)
		}
    }

    private fun getScheduler(): ScheduledExecutorService {
    	return ThreadManager.getInstance().scheduleService
    }

    private fun sendHeartbeatReq() {
    	LLog.d(TAG, "sendHeartbeatReq, currentUser = ${accountService?.currentUser}")
    	// A throttled call sends nothing and schedules nothing, so the chain continues only if
    	// another path schedules it.
    	if(!isTimeEnabled()) {
    		LLog.d(TAG, "sendHeartbeatReq: isTimeEnabled")
    		return
    	}

    	// Without a signed-in user no request is sent, and no reply arrives to schedule the next
    	// one.
    	accountService?.currentUser?.run {
			try {
				val map: MutableMap<String, String?> = HashMap()
				map["app_uid"] = appUid.toString()
				map["app_token"] = appToken
				map["lang"] = if (SDKConfig.isVietnam) "VIETNAM" else "CN"
				HandlerFactory.get(HeartBeatHandler::class.java).sendAbusePreventionHeartBeat(map)
			} catch (e: Exception) {
				LLog.e(TAG, "sendHeartbeatReq fail", e)
			}
    	}
    }

    private fun handleHeartbeatSuccess(type: HeartBeatType, age: Int, canPlay: Boolean) {
		// In foreign mode other than Vietnam, replies still reschedule the heartbeat, but results
		// are never delivered.
		if (SDKConfig.isForeign && !SDKConfig.isVietnam) {
			LLog.d(TAG, "abroad but not vietnam, heartbeat success result not handle")
			return
		}
    	heartBeatCallback?.onResult(type, canPlay, age)
    	Observables.getPublic().notifyCmd(13, true, type, canPlay)
    }

    private fun handleHeartbeatError() {
		if (SDKConfig.isForeign && !SDKConfig.isVietnam) {
			LLog.d(TAG, "abroad but not vietnam, heartbeat failed result not handle")
			return
		}
    	heartBeatCallback?.onError()
    	Observables.getPublic().notifyCmd(13, false)
    }

    private fun isTimeEnabled(): Boolean {
        val time: Long = SystemClock.elapsedRealtime()
        // The comparison is strict: with lastReqTime 5000, a call at 6000 is rejected and a call
        // at 6001 passes.
        return if (time - lastReqTime > MIN_CLICK_INTERVAL) {
        	lastReqTime = time
            true
        } else {
            false
        }
    }

    fun onCreate() {
    	LLog.d(TAG, "start HeartBeatManager")
        // Both observers must be registered before any identify or heartbeat reply is seen.
        Observables.getInternal().addObserver(mIdentifyObserver)
        Observables.getInternal().addObserver(mHeartBeatObserver)
    }

    fun onDestroy() {
        Observables.getInternal().deleteObserver(mIdentifyObserver)
        Observables.getInternal().deleteObserver(mHeartBeatObserver)
    }

}
