/*
 * Receives a newly issued identity auth token string through one update method.
 */
package pribeZo

interface IdentityAuthTokenCallback {
    fun updateIdentityAuthToken(identityAuthToken: String)
}
