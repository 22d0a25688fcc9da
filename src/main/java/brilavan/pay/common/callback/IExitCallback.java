/*
 * Single hook that forceExitApp in PayUtils runs just before tearing the app down.
 */
package brilavan.pay.common.callback;

public interface IExitCallback {
    void onProcess();
}
