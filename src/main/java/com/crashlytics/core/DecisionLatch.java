/*
 * One-shot handoff of a yes/no answer: a thread blocks in awaitDecision until another calls
 * setDecision, then reads getDecision.
 */
package com.crashlytics.core;

import java.util.concurrent.CountDownLatch;

class DecisionLatch {

    final CrashlyticsController controller;

    private boolean decision;
    private final CountDownLatch latch;

    DecisionLatch(final CrashlyticsController controller) {
        this.controller = controller;
        this.decision = false;
        this.latch = new CountDownLatch(1);
    }

    void setDecision(boolean decision) {
        // The value is written before countDown, so a thread released from await sees it.
        this.decision = decision;
        this.latch.countDown();
    }

    boolean getDecision() {
        return this.decision;
    }

    void awaitDecision() {
        try {
            // If interrupted, this returns early and getDecision stays false unless a decision was
            // already set.
            this.latch.await();
        }
        catch(InterruptedException e) {
            // Do nothing
        }
    }

}
