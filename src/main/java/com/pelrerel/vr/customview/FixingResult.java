package com.pelrerel.vr.customview;

import java.util.List;

/**
 * What JellyBeanSpanFixTextView.fixSpans reports: whether the text measured once spaces were put
 * around its spans, and the spans that got a space before (startFixes) or after (endFixes).
 */
class FixingResult {
    final boolean success;
    final List<Object> startFixes;
    final List<Object> endFixes;

    private FixingResult(boolean success, List<Object> startFixes, List<Object> endFixes) {
        this.success = success;
        this.startFixes = startFixes;
        this.endFixes = endFixes;
    }

    static FixingResult of(List<Object> startFixes, List<Object> endFixes) {
        return new FixingResult(true, startFixes, endFixes);
    }

    static FixingResult failure() {
        return new FixingResult(false, null, null);
    }
}
