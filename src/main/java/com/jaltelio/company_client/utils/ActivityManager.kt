package com.jaltelio.company_client.utils

import android.app.Activity
import java.util.Stack

/**
 * Stack of the app's open activities: BaseActivity adds each one on create and removes it on destroy.
 */
class ActivityManager private constructor() {

    private val activityStack = Stack<Activity>()

    companion object {
        private val instance by lazy { ActivityManager() }

        @JvmStatic
        fun getAppManager(): ActivityManager = instance
    }

    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    /** Removes the activity from the stack and finishes it if it is still running. */
    fun finishActivity(activity: Activity) {
        activityStack.remove(activity)
        if (!activity.isFinishing) activity.finish()
    }
}
