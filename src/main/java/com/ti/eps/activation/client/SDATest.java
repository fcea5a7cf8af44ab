/*
 * Validation listener whose handler ignores every event it receives.
 */
package com.ti.eps.activation.client;

import com.ti.eps.sda.SDAValidationEvent;
import com.ti.eps.sda.SDAValidationListener;

class SDATest implements SDAValidationListener {

	public void validationPerformed(SDAValidationEvent event) {
	}
}
