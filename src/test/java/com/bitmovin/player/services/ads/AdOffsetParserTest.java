/*
 * Checks that ad offsets turn into seconds against a 200 s duration: pre and post, in any case,
 * give the start and the end, and percentages scale the duration.
 */
package com.bitmovin.player.services.ads;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AdOffsetParserTest {

    @Test
    public void readsPrePostPercentagesAndTimes() {
        assertEquals(0, AdOffsetParser.parseOffset("pre", 200), 0);
        assertEquals(200, AdOffsetParser.parseOffset("POST", 200), 0);
        assertEquals(50, AdOffsetParser.parseOffset("25%", 200), 0);
        assertEquals(25, AdOffsetParser.parseOffset("12.5%", 200), 0);
        assertEquals(90.5, AdOffsetParser.parseOffset("90.5", 200), 0);
        assertEquals(90, AdOffsetParser.parseOffset("1:30", 200), 0);
        // Clock parts add up from the right, so 1 h + 2 min + 3.5 s gives 3723.5 s; text that
        // cannot be parsed gives 0.
        assertEquals(3723.5, AdOffsetParser.parseOffset("1:02:03.5", 200), 0);
        assertEquals(0, AdOffsetParser.parseOffset("soon", 200), 0);
    }
}
