/*
 * Failure reasons for loading a model, each with a human-readable message.
 */
package analytics

enum class ModelError(val message: String) {
    FAILED("failed to load model"),
    NO_INTERNET("internet connection needed");
}
