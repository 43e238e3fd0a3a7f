package com.bravotec.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The salted hash that PapActivity.handleAppFlags relies on to accept or reset the licence flags. */
public class FlagsTest {

    private static final long SALT = "9774d56d682e549c".hashCode() ^ 0x79f33d6;

    @Test
    public void acceptsItsOwnFlagsAndRefusesAlteredOnes() {
        Flags flags = new Flags(SALT);
        assertTrue(flags.checkData());
        flags.set(0, true);
        flags.set(7, true);
        flags.set(7, false);
        Flags reloaded = new Flags(flags.getData(), SALT);
        assertTrue(reloaded.checkData());
        assertTrue(reloaded.get(0));
        assertFalse(reloaded.get(7));

        // a flag bit flipped without the hash, the bare "pro" value, another device's salt
        assertFalse(new Flags(flags.getData() ^ (1L << 3), SALT).checkData());
        assertFalse(new Flags(1L, SALT).checkData());
        assertFalse(new Flags(flags.getData(), SALT + 1).checkData());
    }
}
