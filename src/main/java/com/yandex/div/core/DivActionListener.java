/*
 * Listener for div events where every method has a default, so implementers override only what
 * they need and NO_OP handles nothing. The five methods that take an id drop it and call a shorter
 * method. Overriding the shorter method catches both calls, while overriding the longer one stops
 * it from forwarding.
 */
package com.yandex.div.core;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import context.DivContext;
import expressions.ExpressionResolver;
import model.DivAction;
import model.DivImage;
import model.DivMedia;
import model.DivSeparator;
import model.DivText;
import model.DivVariable;

/**
 * Receives div events. Every callback either does nothing or forwards to a shorter callback.
 */
public interface DivActionListener {

    /**
     * Anonymous implementation with no overrides, so every call reaches the defaults and has no
     * effect.
     */
    DivActionListener NO_OP = new DivActionListener() {
    };

    default void onClick(@NonNull DivContext context, @NonNull ExpressionResolver expressionResolver, @NonNull View view, @NonNull DivAction divAction, @NonNull String id) {
        // The id is dropped; handleClick receives the same context, resolver, view and action.
        handleClick(context, expressionResolver, view, divAction);
    }

    default void onLongClick(@NonNull DivContext context, @NonNull ExpressionResolver expressionResolver, @NonNull View view, @NonNull DivAction divAction, @NonNull String id) {
        // As with onClick, the id is dropped before handleLongClick.
        handleLongClick(context, expressionResolver, view, divAction);
    }

    default void handleClick(@NonNull DivContext context, @NonNull ExpressionResolver expressionResolver, @NonNull View view, @NonNull DivAction divClick) {
        // no op
    }

    default void handleLongClick(@NonNull DivContext context, @NonNull ExpressionResolver expressionResolver, @NonNull View view, @NonNull DivAction divLongClick) {
        // no op
    }

    default void onSlideAction(@NonNull DivContext context, @NonNull ExpressionResolver expressionResolver, @NonNull View view, @NonNull DivText text, @NonNull String id) {
        // Slide actions reach onSlide with the text but without the id.
        onSlide(context, expressionResolver, view, text);
    }

    default void onMediaAction(@NonNull DivContext context, @NonNull ExpressionResolver expressionResolver, @NonNull View view, @NonNull DivMedia media, @NonNull String id) {
        // A listener that overrides only onMediaChanged still sees media actions through this.
        onMediaChanged(context, expressionResolver, view, media);
    }

    default void onFocusAction(@NonNull DivContext context, @NonNull ExpressionResolver expressionResolver, @NonNull View view, @NonNull DivAction divAction, @NonNull String id) {
        // Focus actions go to onPress, not to onFocusChanged, so to an implementer a focus action
        // looks like a press.
        onPress(context, expressionResolver, view, divAction);
    }

    default void onImageEvent(@NonNull DivContext context, @NonNull ExpressionResolver expressionResolver, @NonNull DivImage image, int first, int second, @NonNull String path) {
        // no op
    }

    default void onPageSelected(DivContext context, int index) {
        // no op
    }

    default void onMediaChanged(@NonNull DivContext context, @NonNull ExpressionResolver expressionResolver, @NonNull View view, @NonNull DivMedia media) {
        // no op
    }

    default void onGalleryScroll(@NonNull DivContext context, @NonNull ExpressionResolver expressionResolver, @NonNull DivSeparator gallery, int scrollPosition, @NonNull String path) {
        // no op
    }

    default void onTabSelected(@NonNull DivContext context, @NonNull ExpressionResolver expressionResolver, int index, @NonNull DivAction divAction) {
        // no op
    }

    /**
     * Takes a nullable Float; no default in this interface forwards here.
     */
    default void onFocusChanged(DivContext context, View view, @Nullable Float interpolator) {
        // no op
    }

    default void onSlide(@NonNull DivContext context, @NonNull ExpressionResolver expressionResolver, @NonNull View view, @NonNull DivText text) {
        // no op
    }

    default void onSelected(@NonNull DivContext context, @NonNull ExpressionResolver expressionResolver, int index, @Nullable String data, @NonNull DivAction divAction) {
        // no-op
    }

    default void onViewAction(@NonNull DivContext context, @NonNull ExpressionResolver expressionResolver, @NonNull View view, @NonNull DivAction divAction) {
        // no op
    }

    default void onTextChange(@NonNull DivContext context, @Nullable DivVariable oldVariable, @Nullable DivVariable newVariable, @NonNull String variableSource, @Nullable String textMask) {
        // no op
    }

    default void onEnter(DivContext context, DivAction divHover) {
        //no op
    }

    /**
     * Default target of onFocusAction as well as of direct press calls.
     */
    default void onPress(@NonNull DivContext context, @NonNull ExpressionResolver expressionResolver, @NonNull View view, @NonNull DivAction divAction) {
        // no op
    }

    default void onHover(@NonNull DivContext context, @NonNull ExpressionResolver expressionResolver, @NonNull View view, @NonNull DivAction divAction, boolean pressed) {
        //no op
    }

    /**
     * Attach and detach both default to nothing, so a listener that tracks attachment must
     * override both.
     */
    default void onDetach(DivContext context) {
        // no op
    }

    default void onAttach(DivContext context) {
        // no op
    }
}
