/*
 * Holds the current calibration state object and forwards step status, walking frequency, Q factor
 * and scale-factor inputs to it only when it is the step type that accepts them; inputs meant for
 * another state type are dropped without notice. changeState initializes a new state before
 * installing it, and runNextState runs whatever is installed.
 */
package com.samsung.android.lib.pedocalibrator.core;

class PedoCalMediator implements IPedoCalMediator {
    /**
     * Static, so every mediator shares one current state and each constructor call replaces it for
     * all of them.
     */
    private static IPedoCalibratorState mState;

    protected PedoCalMediator(IPedoCalibratorState state) {
        mState = state;
    }

    public final void changeState(IPedoCalibratorState state) {
        // initialize runs before the assignment, so the state is prepared before runNextState or a
        // setter can reach it.
        state.initialize();
        mState = state;
        PdcLogger.info("State Changed = " + state.getState());
    }

    public final void runNextState() {
        // run is called with all four arguments null.
        mState.run(null, null, null, null);
    }

    public final IPedoCalibratorState getState() {
        return mState;
    }

    public final void setStepStatus(int stepStatus) {
        if (mState instanceof StepLengthEstimationStep) {
            ((StepLengthEstimationStep) mState).setStepStatus(stepStatus);
        } else if (mState instanceof StepLengthCompensationStep) {
            ((StepLengthCompensationStep) mState).setStepStatus(stepStatus);
        }
    }

    public final void setWalkingFreq(double wf) {
        if (mState instanceof StepLengthEstimationStep) {
            ((StepLengthEstimationStep) mState).setWalkingFreq(wf);
        }
    }

    public final void setQLearningFactor(Q_FACTOR Q) {
        if (mState instanceof StepLengthEstimationStep) {
            ((StepLengthEstimationStep) mState).setQLearningFactor(Q);
        }
    }

    public final void setScaleFactor(float sf, int sf_bin) {
        if (mState instanceof StepLengthCompensationStep) {
            ((StepLengthCompensationStep) mState).setScaleFactor(sf, sf_bin);
        }
    }

    public void setSFBean(PedoCalSFBean bean) {
        if (mState instanceof StepLengthCompensationStep) {
            ((StepLengthCompensationStep) mState).setSFBean(bean);
        }
    }

    public void setIsRunRL(int value) {
        if (mState instanceof StepLengthCompensationStep) {
            ((StepLengthCompensationStep) mState).setIsRunRL(value);
        }
    }
}
