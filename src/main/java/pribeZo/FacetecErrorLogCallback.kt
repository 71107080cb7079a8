/*
 * Receives error messages as plain strings through a single logging method.
 */
package pribeZo

interface FacetecErrorLogCallback {
    fun logError(message: String)
}
