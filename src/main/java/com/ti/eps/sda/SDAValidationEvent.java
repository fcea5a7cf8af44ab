package com.ti.eps.sda;

import java.util.EventObject;

/**
 * Result of one licence validation: whether the licence manager granted the feature.
 */
public class SDAValidationEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    private final boolean valid;

    public SDAValidationEvent(Object source, boolean valid) {
        super(source);
        this.valid = valid;
    }

    public boolean isValid() {
        return valid;
    }
}
