/*
 * Stand-in for the ad network's SDK (not rebuilt here): an ad request for a slot.
 */
package com.ucweb.union.mediation;

public class MediationAdRequest {

	public static MediationAdRequest build(String slotId) {
		return new MediationAdRequest();
	}
}
