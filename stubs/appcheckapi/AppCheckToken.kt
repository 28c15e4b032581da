// Stand-in for the App Check API's token type.
package appcheckapi

interface AppCheckToken { fun getToken(): String }
