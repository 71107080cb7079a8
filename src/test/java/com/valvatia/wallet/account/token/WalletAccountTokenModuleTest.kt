package com.valvatia.wallet.account.token

import com.facebook.react.bridge.ReadableMap
import com.valvatia.testing.ShadowArguments
import com.valvatia.testing.TestPromise
import com.valvatia.testing.TestReactContext
import io.jsonwebtoken.Jwts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowArguments::class])
class WalletAccountTokenModuleTest {
    private val module = WalletAccountTokenPackage()
        .createNativeModules(TestReactContext(RuntimeEnvironment.getApplication())).single() as WalletAccountTokenModule

    @Test
    fun `creates a key pair and an RS256 account token signed by it`() {
        val keys = TestPromise().also { module.asyncCreateAccountKeyPair(it) }.value as ReadableMap
        val publicPem = keys.getString("accountPublicKey")!!
        val privatePem = keys.getString("accountPrivateKey")!!
        assertTrue(publicPem.startsWith("-----BEGIN PUBLIC KEY-----\r\n"))
        assertTrue(privatePem.startsWith("-----BEGIN PRIVATE KEY-----\r\n"))

        val issuedAt = System.currentTimeMillis() / 1000 - 60
        val token = TestPromise().also { module.asyncCreateAccountToken(publicPem, privatePem, "wallet-api", "$issuedAt", it) }
            .value as ReadableMap
        val publicKey = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.getMimeDecoder()
            .decode(publicPem.replace("-----BEGIN PUBLIC KEY-----", "").replace("-----END PUBLIC KEY-----", ""))))
        val jws = Jwts.parserBuilder().setSigningKey(publicKey).build().parseClaimsJws(token.getString("accountToken"))

        assertEquals("RS256", jws.header.algorithm)
        assertEquals(publicPem, jws.body.subject)
        assertEquals("wallet-api", jws.body.audience)
        assertEquals("self", jws.body.issuer)
        assertEquals(issuedAt, jws.body.issuedAt.time / 1000)
        assertEquals(issuedAt + 20 * 60, jws.body.expiration.time / 1000)
    }

    @Test
    fun `a non-numeric issued-at rejects with AccountTokenError`() {
        val keys = TestPromise().also { module.asyncCreateAccountKeyPair(it) }.value as ReadableMap
        val promise = TestPromise().also {
            module.asyncCreateAccountToken(keys.getString("accountPublicKey")!!, keys.getString("accountPrivateKey")!!, "aud", "soon", it)
        }
        assertEquals("AccountTokenError", promise.code)
        assertTrue(promise.message!!.startsWith("CreateTokenError: "))
    }
}
