package guru.core.analytics.data.api.dns

import androidx.annotation.IntDef

/**
 * 0: CustomDns, 1: CompositeDns, 2: StaticDns (see ServiceLocator.createOkHttpClient).
 */
@IntDef(0, 1, 2)
@Retention(AnnotationRetention.SOURCE)
annotation class DnsMode
