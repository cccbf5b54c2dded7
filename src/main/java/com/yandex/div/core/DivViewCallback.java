/*
 * View callback where only getView and setVisible must be implemented; onBindingChanged sends its
 * message to onError, and onViewBound calls setVisible with the node's id.
 */
package com.yandex.div.core;

import android.view.View;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import expressions.ExpressionResolver;
import node.DivNode;

public interface DivViewCallback {
    @NonNull
    View getView();

    default void onBindingChanged(@NonNull String message, boolean isBound) {
        // isBound is ignored; every binding change arrives at onError as a plain message.
        onError(message);
    }

    default @NonNull ExpressionResolver getExpressionResolver() {
        return ExpressionResolver.EMPTY;
    }

    default void onWarning(@NonNull String warning) {
        // no-op
    }

    default void onError(@NonNull String error) {
          // no-op
    }

    default void onViewBound(@NonNull DivNode node, boolean isBound) {
        setVisible(node.getId(), isBound);
    }

    void setVisible(@IntRange long visibleItemId, boolean visible);
}
