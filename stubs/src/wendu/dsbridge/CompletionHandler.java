// Stand-in for the DSBridge library (not served by any registry here): how an asynchronous
// JavaScript-callable method hands back its result.
package wendu.dsbridge;

/**
 * DSBridge's version also has complete() and setProgressData.
 */
public interface CompletionHandler<T> {
    void complete(T retValue);
}
