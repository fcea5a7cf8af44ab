package com.ti.eps.sda;

import java.util.EventListener;

/**
 * Told the result of each licence validation made by {@link SDALMAccess}.
 */
public interface SDAValidationListener extends EventListener {

    void validationPerformed(SDAValidationEvent event);
}
