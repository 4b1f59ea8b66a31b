/*
 * Checks CooldownConfig.parse on single entries: the legacy KEY=SECONDS[=NAME] form and the
 * pipe-separated v2 and v3 forms. Each entry must give a KeyCooldown, or null when it is malformed
 * or out of range.
 */
package kr.gartenor.qcooldown;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class CooldownConfigTest {
    @Test
    void legacyEntriesNameAKeyAndWholeSecondsFrom1To3600() {
        // A legacy entry is trimmed, its bare key becomes a key.keyboard name, and the name
        // defaults to the key. It gets 1 use, 0 expiry, the given cooldown and 0 buff.
        assertEquals(new CooldownConfig.KeyCooldown("key.keyboard.q", "Q", 1, 0, 3600, 0), CooldownConfig.parse(" q=3600 "));
        assertEquals(new CooldownConfig.KeyCooldown("key.keyboard.left.shift", "Sprint", 1, 0, 1, 0),
                CooldownConfig.parse("LEFT_SHIFT=1=Sprint"));
        assertEquals("key.mouse.4", CooldownConfig.parse("key.mouse.4=10").keyName());
        // Refused: missing parts, fractional seconds, seconds outside 1 to 3600, a blank name and
        // unknown keys.
        for (String invalid : new String[] {"Q", "=5", "Q=0", "Q=3601", "Q=1.5", "Q=5= ", "NOPE=5", "UNKNOWN=5"}) {
            assertNull(CooldownConfig.parse(invalid), invalid);
        }
    }

    @Test
    void v2AndV3EntriesKeepTheirUsesAndTimesWithinTheirBounds() {
        // v2 allows 1 to 99 uses, an expiry from 0.1 and a cooldown up to 3600, with a buff of 0.
        // v3 adds a buff of 0 to 3600, lower-cases the key and trims the name.
        assertEquals(new CooldownConfig.KeyCooldown("key.mouse.right", "Block", 99, 0.1, 3600, 0),
                CooldownConfig.parse("v2|key.mouse.right|Block|99|0.1|3600"));
        assertEquals(new CooldownConfig.KeyCooldown("key.keyboard.e", "Dash", 3, 2.5, 12, 4),
                CooldownConfig.parse("v3|KEY.KEYBOARD.E| Dash |3|2.5|12|4"));
        assertEquals(0, CooldownConfig.parse("v3|key.keyboard.e|Dash|1|1|1|0").buffDurationSeconds());
        for (String invalid : new String[] {"v2|key.keyboard.e|Dash|0|1|1", "v2|key.keyboard.e|Dash|100|1|1",
                "v2|key.keyboard.e|Dash|1|0.05|1", "v2|key.keyboard.e|Dash|1|1|3601", "v2|key.keyboard.e|Dash|1|NaN|1",
                "v2|key.keyboard.e| |1|1|1", "v2|key.keyboard.e|Dash|1|1", "v3|key.keyboard.e|Dash|1|1|1|-1",
                "v3|key.keyboard.e|Dash|1|1|1|3601", "v3|key.keyboard.e|Dash|1|1|1", "v3|key.foo|Dash|1|1|1|0"}) {
            assertNull(CooldownConfig.parse(invalid), invalid);
        }
    }
}
