/*
 * The single reporting configuration; CrashReporter puts its name into crash messages.
 */
package reportconfig

enum class ReportConfig { DEFAULT }
