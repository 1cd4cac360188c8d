/*
 * Checks the Panther I/O manager for a platform with no I/O. It reports zero groups and refuses
 * every group, name, state and debug-signal call with UnsupportedOperationException, even for
 * index 0, instead of returning defaults. Callers must therefore check getIOGroupCount before
 * asking about any group.
 */
package fr.m2m.hal.platform;

import fr.m2m.hal.IIOManager;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class PlatformPantherIOManagerNoIOTest
{
	@Test
	void noGroupAndEveryGroupCallRefused()
	{
		IIOManager io = new PlatformPantherIOManagerNoIO();
		assertEquals(0, io.getIOGroupCount());
		assertThrows(UnsupportedOperationException.class, () -> io.getIOGroupName(0));
		assertThrows(UnsupportedOperationException.class, () -> io.getIOInputCount(0));
		assertThrows(UnsupportedOperationException.class, () -> io.getIOOutputCount(0));
		assertThrows(UnsupportedOperationException.class, () -> io.getIOInputName(0, 0));
		assertThrows(UnsupportedOperationException.class, () -> io.getIOOutputName(0, 0));
		assertThrows(UnsupportedOperationException.class, () -> io.getIOInputState(0, 0));
		assertThrows(UnsupportedOperationException.class, () -> io.setIOOutputState(0, 0, true));
		assertThrows(UnsupportedOperationException.class, () -> io.enableIODebugSignals(true));
	}
}
