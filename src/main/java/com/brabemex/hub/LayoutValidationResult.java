/*
 * Outcome of a layout check: either ok with an empty error list or failed with an unmodifiable
 * copy of the errors.
 */
package com.brabemex.hub;

import java.util.List;

public record LayoutValidationResult(boolean ok, List<String> errors) {
    public static LayoutValidationResult success() {
        return new LayoutValidationResult(true, List.of());
    }

    public static LayoutValidationResult failed(List<String> errors) {
        return new LayoutValidationResult(false, List.copyOf(errors));
    }

    public String summary() {
        if (ok || errors.isEmpty()) {
            return "ok";
        }
        // Joins at most the first six errors with "; ", so longer lists are cut short in the
        // summary.
        return String.join("; ", errors.stream().limit(6).toList());
    }
}
