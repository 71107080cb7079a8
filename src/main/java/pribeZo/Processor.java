/*
 * A common base that exposes success and network-error outcomes, plus a session-token failure
 * callback.
 */
package pribeZo;

public abstract class Processor {
   public interface SessionTokenErrorCallback {
       void onError();
   }

   public abstract boolean isSuccess();
   public abstract boolean isNetworkError();
}
