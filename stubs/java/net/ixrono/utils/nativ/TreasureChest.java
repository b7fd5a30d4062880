// Stand-in for net.ixrono.utils.nativ.TreasureChest, the holder of a DES key that the app keeps
// hidden in its own native library (not shipped here). This stand-in gives no key: a() returns an
// empty string, so the test pages' decode calls fail and hand back the text unchanged.
package net.ixrono.utils.nativ;

public class TreasureChest {
    public String a() {
        return "";
    }
}
