// Stand-in for the app runtime's UTS API on Android (not served by any registry): only what the
// plug-ins call, and the two calls by which the host that runs a page feeds it.
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.Intent
import org.json.JSONObject

object UTSAndroid {
    private var appContext: Context? = null
    private var uniActivity: Activity? = null
    private var activityResultListener: ((Int, Int, Intent?) -> Unit)? = null

    /** The host sets the context and the activity that it runs the page in. */
    fun init(context: Context?, activity: Activity?) {
        appContext = context
        uniActivity = activity
    }

    fun getAppContext(): Context? = appContext

    fun getUniActivity(): Activity? = uniActivity

    /** Keeps the one listener for the page activity's results. */
    fun onAppActivityResult(listener: (Int, Int, Intent?) -> Unit) {
        activityResultListener = listener
    }

    fun offAppActivityResult() {
        activityResultListener = null
    }

    /** The host hands the page activity's result to the listener, if one is kept. */
    fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        activityResultListener?.invoke(requestCode, resultCode, data)
    }
}

/** An object that the runtime hands to script as JSON of its fields. */
open class UTSJSONObject {
    fun toJSONString(): String {
        val json = JSONObject()
        for (field in javaClass.declaredFields) {
            if (field.isSynthetic) continue
            field.isAccessible = true
            json.put(field.name, field.get(this) ?: JSONObject.NULL)
        }
        return json.toString()
    }
}

/** A script function handed to native code. */
abstract class UTSCallback {
    abstract fun invoke(vararg args: Any?): Any?
}

/** The script console: prints its arguments on one line. */
object console {
    fun log(vararg args: Any?) {
        println(args.joinToString(" "))
    }
}

/** Splits a string on a separator, as a script's split does. */
fun String.split(separator: String): List<String> = split(separator, ignoreCase = false)
