/*
 * Callback with two actions, dismiss and confirm, for a host to invoke.
 */
package com.cyvotor.calculator.work.callback;

public interface ActionListener {
    void onDismiss();

    void onConfirm();
}
