/*
 * Shows that the licence check started by javaSoundInit is refused at once and reported to the
 * engine as nativePlip with 561, the code that c passes to its callback.
 */
package com.elritia.hockeynations2011gen;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class LicenceTest extends GameHost {
	@Test
	public void licenceCheckIsRefusedAndTheEngineToldSo() {
		engine();
		renderer.javaSoundInit(new byte[] {1, 2, 3}, "com.elritia.hockeynations2011gen", "device", "key", 1, 2, 3);
		assertEquals(List.of("nativePlip 561 0"), engine());
	}
}
