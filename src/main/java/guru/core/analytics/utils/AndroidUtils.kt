/*
 * Reads device and app facts from an Android Context: clock offset, screen size and class, app
 * version, process name and connectivity. Most functions accept a null Context and then return
 * null, an empty string, "mobile" or false instead of throwing.
 */
package guru.core.analytics.utils

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Point
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.StrictMode
import android.text.TextUtils
import android.util.TypedValue
import android.view.WindowManager
import androidx.annotation.Dimension
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.Calendar
import kotlin.math.min

object AndroidUtils {

    /**
     * Gives the raw zone offset in milliseconds, without daylight saving; UTC+8 gives 28,800,000.
     */
    fun getZoneOffset() = Calendar.getInstance().get(Calendar.ZONE_OFFSET)

    fun getWindowWidth(context: Context?): Int? = context?.resources?.displayMetrics?.widthPixels

    fun getWindowHeight(context: Context?): Int? = context?.resources?.displayMetrics?.heightPixels

    /**
     * The float result is truncated: 600 dp at density 2.625 gives 1575.
     */
    fun dpToPx(context: Context, @Dimension dp: Int): Int =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            context.resources.displayMetrics
        ).toInt()

    fun getAppVersion(context: Context?): String {

        // Yields an empty string both for a null Context and for a package the manager cannot
        // find.
        return context?.let{
            try {
                context.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                ""
            }
        } ?: ""

    }

    fun getDeviceType(context: Context?): String {
        return context?.let {
            getPoint(context).let {
                // The shorter real screen side is compared with 600 dp in pixels. At density
                // 2.625, 1080 px against 1575 px gives mobile; at density 2.0, 1600 px against
                // 1200 px gives tablet.
                val minOfPX = min(it.x, it.y)
                val minOfDp = dpToPx(context, 600)

                if (minOfPX >= minOfDp) {
                    "tablet"
                } else {
                    "mobile"
                }
            }
        } ?: "mobile"

    }

    fun getProcessName(context: Context): String? {
        // API 28+ names the process directly, as ProcessUtils (the Unity bridge) reads it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) return android.app.Application.getProcessName()
        // Below API 28 the fallbacks run in order: the first line of /proc/self/cmdline, then the
        // running process whose pid matches this one, then the name in applicationInfo. Read
        // errors are swallowed so that the next source is tried.
        val cmdlineFile = File("/proc/self/cmdline")
        if (cmdlineFile.exists() && !cmdlineFile.isDirectory) {
            var reader: BufferedReader? = null
            try {
                reader = BufferedReader(InputStreamReader(FileInputStream(cmdlineFile)))
                val processName = reader.readLine()
                if (!TextUtils.isEmpty(processName)) {
                    // cmdline is padded with NUL characters, so strip all control characters
                    return processName.trim { it <= ' ' }
                }
            } catch (e: Exception) {
            } finally {
                try {
                    reader?.close()
                } catch (e: Exception) {
                }
            }
        }

        (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.runningAppProcesses?.forEach { info ->
            if (info.pid == android.os.Process.myPid()) {
                return info.processName.trim { it <= ' ' }
            }
        }
        return context.applicationInfo.processName
    }

    /**
     * Falls back to 480 by 320 when there is no Context, window manager or display. getRealSize
     * includes the system bars.
     */
    private fun getPoint(context: Context?): Point {
        val size = Point()
        size.x = 480
        size.y = 320


        // The VM policy is relaxed only while the window service and display are read, and the
        // previous policy is then restored.
        val previousPolicy = StrictMode.getVmPolicy()
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX)
        context?.getSystemService(Context.WINDOW_SERVICE)?.also {
            (it as? WindowManager)?.also {
                val defaultDisplay = it.defaultDisplay
                defaultDisplay?.getRealSize(size)
            }
        }
        StrictMode.setVmPolicy(previousPolicy)
        return size
    }

    @SuppressLint("NewApi")
    fun isInternetAvailable(context: Context?): Boolean {
        var isConnected = false // Initial Value
        // Returns true only when the active network reports a Wi-Fi, cellular or Ethernet
        // transport. A null Context, a missing manager, no active network or unknown capabilities
        // all leave false.
        if (context != null) {
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.also {
                val network = it.activeNetwork
                if (network != null) {
                    val networkCapabilities: NetworkCapabilities? =
                        it.getNetworkCapabilities(network)
                    if (networkCapabilities != null) {
                        isConnected =
                            ((networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)))
                    }
                }

            }

        }

        return isConnected
    }

}
