// Stand-in for the Flutter google_sign_in plugin's delegate: the pending operation and its error finish.
package googlesignin;

import common.FlutterError;
import firebasecore.ReplyingResult;

public class GoogleSignInPlugin {
  public static class PendingOperation {
    public final ReplyingResult result;
    public final ReplyingResult voidResult;

    public PendingOperation(ReplyingResult result, ReplyingResult voidResult) {
      this.result = result;
      this.voidResult = voidResult;
    }
  }

  public static class Delegate {
    public PendingOperation pendingOperation;

    public void finishWithError(String code, String message) {
      (pendingOperation.result != null ? pendingOperation.result : pendingOperation.voidResult)
          .error(new FlutterError(code, message, null));
      pendingOperation = null;
    }
  }
}
