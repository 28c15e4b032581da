// Stand-in for the SafetyNet client and its attestation response and result.
package safetynet

import gmsinternal.GoogleApiClient
import gmsinternal.Response

class SafetyNetClient(val apiClient: GoogleApiClient)

class AttestationResponse : Response<AttestationResult>()

class AttestationResult(val jwsResult: String)
