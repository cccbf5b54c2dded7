/*
 * NONE turns request logging off; BASIC logs the request and response lines.
 */
package guru.core.analytics.data.api.logging

enum class Level { NONE, BASIC }
