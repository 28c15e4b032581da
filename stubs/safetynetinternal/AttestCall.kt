// Stand-in for SafetyNet's attest call: a plain attestation, the nonce and a digest of the api key with the nonce.
package safetynetinternal

import gmsinternal.GoogleApiClient
import gmsinternal.PendingResult
import safetynet.AttestationResult
import java.security.MessageDigest
import java.util.Base64

class AttestCall(client: GoogleApiClient, private val nonce: ByteArray, private val apiKey: String) :
  PendingResult<AttestationResult>() {
  override fun run() {
    val encoder = Base64.getUrlEncoder().withoutPadding()
    val digest = MessageDigest.getInstance("SHA-256").digest(apiKey.toByteArray() + nonce)
    setResult(AttestationResult(encoder.encodeToString(nonce) + "." + encoder.encodeToString(digest)))
  }
}
