package com.ti.eps.activation;

import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * A simple {@link javax.swing.Timer} that resets itself on stop.
 */
class ProgressTimer extends Timer {

    /**
     * Elapsed count. It goes back to zero on every stop.
     */
    int time = 0;

    /**
     * Create a Timer that invokes
     * the specified listener at the specified interval.
     * @param delay interval for repeated events, in milliseconds
     * @param listener     initial listener; can be <code>null</code>
     */
    public ProgressTimer(int delay, ActionListener listener) {
        super(delay, listener);
    }

    /**
     * Stops the Timer.
     */
    @Override
    public void stop() {
        time = 0;

        // This needs InternetActivation.pStatus2 to be set before stop is called. Each stop puts
        // the status label back to timerSt1.
        InternetActivation.pStatus2.setText(InternetActivation.timerSt1);
        super.stop();
    }
}
