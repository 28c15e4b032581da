// Stand-in for the cloud messaging message: the intent it arrived in.
package cloudmessaging

import android.content.Intent

class CloudMessage(val intent: Intent)
