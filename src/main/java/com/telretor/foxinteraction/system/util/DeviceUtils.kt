/*
 * Gathers device and app facts as display strings: a stable device id, package and build data,
 * Wi-Fi and mobile network state, and external storage size and use. All of it sits in the
 * companion as static calls for Java. The network helpers share connectivity(), and the storage
 * properties share externalStorage() and formatSize(), which turns an absent value into "-".
 */
@file:Suppress("DEPRECATION")

package com.telretor.foxinteraction.system.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import android.telephony.TelephonyManager
import java.util.Locale
import java.util.UUID

class DeviceUtils(@Suppress("UNUSED_PARAMETER") context: Context) {

    companion object {

        /**
         * Only plain letters and digits pass, so an id with any other character is passed over for
         * the next candidate.
         */
        private val SAFE_ID = Regex("[0-9A-Za-z]+")

        /**
         * False when the service is absent or there is no active network, since the null chain
         * then never reaches true.
         */
        @JvmStatic
        fun isConnected(context: Context): Boolean = connectivity(context)?.activeNetworkInfo?.isConnected == true

        /**
         * The IMEI, else ANDROID_ID, else a 32-hex id derived from the build. Never null and
         * URL-safe, since it becomes a path segment.
         */
        @JvmStatic
        @SuppressLint("MissingPermission", "HardwareIds")
        fun getImei(context: Context): String {
            // Without READ_PHONE_STATE the call throws; the catch turns that into null, so
            // ANDROID_ID is tried next.
            val imei = try {
                val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) telephony?.imei else telephony?.deviceId
            } catch (e: Exception) {
                null
            }
            val androidId = try {
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            } catch (e: Exception) {
                null
            }

            // List order sets the priority. The fallback hashes the build fingerprint and model,
            // so it is the same on every call on one build, and removing the dashes from the UUID
            // leaves 32 hex characters.
            return listOf(imei, androidId).firstOrNull { it != null && SAFE_ID.matches(it) }
                    ?: UUID.nameUUIDFromBytes((Build.FINGERPRINT + Build.MODEL).toByteArray()).toString().replace("-", "")
        }

        /**
         * Package, version name and version code.
         */
        @JvmStatic
        @Throws(PackageManager.NameNotFoundException::class)
        fun getApplicationData(context: Context): String {
            // An unknown package name throws NameNotFoundException to the caller. The result looks
            // like "pkg 1.2 (12)".
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            return "${info.packageName} ${info.versionName} (${info.versionCode})"
        }

        @JvmStatic
        fun getDeviceData(@Suppress("UNUSED_PARAMETER") context: Context): String =
                "${Build.MANUFACTURER} ${Build.MODEL} - Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})"

        @JvmStatic
        fun getWifiConnectivity(context: Context): String = describe(context, ConnectivityManager.TYPE_WIFI)

        @JvmStatic
        fun getMobileConnectivity(context: Context): String = describe(context, ConnectivityManager.TYPE_MOBILE)

        /** Bytes of the external storage, null when it is not mounted. */
        val totalExternalMemorySizeLong: Long?
            get() = externalStorage()?.totalBytes

        val totalExternalMemoryUsedLong: Long?
            get() = externalStorage()?.let { it.totalBytes - it.availableBytes }

        val totalExternalMemorySize: String
            get() = formatSize(totalExternalMemorySizeLong)

        val totalExternalMemoryUsed: String
            get() = formatSize(totalExternalMemoryUsedLong)

        private fun connectivity(context: Context) =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

        private fun describe(context: Context, type: Int): String {
            // No network of that type gives "-". With typeName "MOBILE", subtypeName "LTE" and
            // state CONNECTED the result is "MOBILE LTE: CONNECTED"; an empty subtype is trimmed
            // away.
            val info = connectivity(context)?.getNetworkInfo(type) ?: return "-"
            return "${info.typeName} ${info.subtypeName ?: ""}".trim() + ": ${info.detailedState}"
        }

        /**
         * StatFs can throw for an unusable path; that case, like unmounted storage, gives null,
         * which the size strings show as "-".
         */
        private fun externalStorage(): StatFs? = try {
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED)
                StatFs(Environment.getExternalStorageDirectory().path)
            else null
        } catch (e: Exception) {
            null
        }

        private fun formatSize(bytes: Long?): String {
            if (bytes == null) return "-"
            val units = arrayOf("B", "KB", "MB", "GB", "TB")
            var size = bytes.toDouble()
            var unit = 0
            // Divides by 1024 until the value is under 1024 or the unit is TB: 1536 bytes gives
            // "1.5 KB" and 1024 gives "1.0 KB". The decimal mark follows the default locale.
            while (size >= 1024 && unit < units.size - 1) {
                size /= 1024
                unit++
            }
            return String.format(Locale.getDefault(), "%.1f %s", size, units[unit])
        }
    }
}
