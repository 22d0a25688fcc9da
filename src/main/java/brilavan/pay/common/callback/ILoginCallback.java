/*
 * Reports a login outcome: plain success, or failure with a message.
 */
package brilavan.pay.common.callback;

public interface ILoginCallback {
    void onSuccess();

    void onFail(String msg);
}
