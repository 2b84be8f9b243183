/*
 * Has one abstract method, so a lambda can supply the hide behaviour.
 */
package com.privitra.modules.common;

/**
 * Shows the caller's loading indicator; a task hides it when it ends.
 */
public interface ProgressOperator {
    void hideLoadingDialog();
}
