/*
 * The contract every wizard step implements: validateStep reports whether the step is valid, and
 * onStepCompleted finalizes its settings.
 */
package com.lanmerix.easycash.setup;

public interface SetupStepValidator {
    /**
     * Return true if the step's input is valid or the step was successfully completed.
     * Return false if validation failed.
     */
    boolean validateStep();

    /**
     * Called to finalize any state or settings when step is accepted.
     */
    void onStepCompleted();
}
