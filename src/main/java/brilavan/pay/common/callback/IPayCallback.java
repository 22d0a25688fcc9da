/*
 * Reports a payment outcome that carries data of type T; a failure also carries a code and a
 * message.
 */
package brilavan.pay.common.callback;

public interface IPayCallback<T> {
    void onSuccess(T data);

    void onFail(T data, int msgCode, String msg);
}
