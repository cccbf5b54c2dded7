package guru.core.analytics.impl

/**
 * An event receiver kept in GuruAnalyticsImpl.delivers; nothing calls it yet.
 */
internal interface EventDeliver
