/*
 * Checks the rules of CarouselRound and of DocumentFiles.createRound, on rounds written as
 * comma-separated id strings for known, remaining and skipped. Operations that shuffle are
 * repeated 20 or 40 times, and only order-free facts are compared, apart from one check that at
 * least one run changed the order.
 */
package com.belvarel.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import unnamed.CarouselRound;
import unnamed.DocumentFiles;

/** The carousel round's rules: what a round may hold, merging a new listing, restarting, skipping. */
public class CarouselRoundTest {
    private static ArrayList<String> ids(String text) {
        // An empty string gives an empty list, where split alone would give one empty id.
        return text.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(text.split(",")));
    }

    private static CarouselRound round(String known, String remaining, String skipped) {
        return new CarouselRound(ids(known), ids(remaining), ids(skipped));
    }

    private static ArrayList<String> many(int count) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add("id" + i);
        }
        return list;
    }

    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }

    @Test
    public void aRoundRejectsDuplicatesUnknownIdsAndOverlap() {
        // Each row breaks one rule: a duplicate id in known, remaining or skipped, an id missing
        // from known, or an id both remaining and skipped.
        String[][] broken = {{"a,a", "", ""}, {"a,b", "a,a", ""}, {"a", "z", ""}, {"a", "", "z"},
            {"a,b", "", "b,b"}, {"a,b", "a,b", "b"}, {"a,b,c", "c", "a,c"}};
        for (String[] r : broken) {
            assertThrows(String.join("|", r), IllegalArgumentException.class, () -> round(r[0], r[1], r[2]));
        }
        // 5001 known ids exceed the limit and are rejected, while createRound cuts the same input
        // to 5000.
        assertThrows(IllegalArgumentException.class, () -> new CarouselRound(many(5001), ids(""), ids("")));
        round("a,b,c", "c", "a,b");
    }

    @Test
    public void mergeDropsVanishedIdsAndMixesOnlyNewIdsIntoRemaining() {
        // f was shown already; e and b leave the folder; g and h are new.
        CarouselRound round = round("a,b,c,d,e,f", "e,c,a", "b,d");
        boolean newFirst = false;
        for (int i = 0; i < 40; i++) {
            // known becomes the listing without its second g, and skipped keeps only d, since b
            // left. remaining drops e, keeps c before a, and adds the new g and h, but not f,
            // which was already shown.
            CarouselRound merged = CarouselRound.mergeWith(round, ids("g,a,c,d,f,h,g"));
            assertEquals(ids("g,a,c,d,f,h"), merged.known);
            assertEquals(ids("d"), merged.skipped);
            assertEquals(ids("a,c,g,h"), sorted(merged.remaining));
            assertTrue(merged.remaining.indexOf("c") < merged.remaining.indexOf("a"));
            newFirst |= !merged.remaining.get(0).equals("c");
        }
        // New ids are mixed in, not only appended.
        assertTrue(newFirst);
        // With nothing new the remaining order is kept as it was.
        assertEquals(round("c,a,e,b", "e,c,a", "b"), CarouselRound.mergeWith(round, ids("c,a,e,b")));
        assertThrows(IllegalArgumentException.class, () -> CarouselRound.mergeWith(round, many(5001)));
    }

    @Test
    public void aNewRoundStartsOnlyWhenNothingButTheCurrentIdRemains() {
        CarouselRound open = round("a,b,c", "b,a", "c");
        // a is current and b is still to show, so the same round object comes back.
        assertSame(open, CarouselRound.shuffleFirst(open, "a"));
        CarouselRound single = round("a", "a", "");
        // With a single known id no new round is made, even though nothing but a remains.
        assertSame(single, CarouselRound.shuffleFirst(single, "a"));
        for (CarouselRound done : Arrays.asList(round("a,b,c", "a", "b"), round("a,b,c", "", "a,b"))) {
            for (int i = 0; i < 20; i++) {
                // Both rounds have nothing left but a. The new round puts every known id back into
                // remaining and clears skipped, and remainingExcept leaves a out.
                CarouselRound next = CarouselRound.shuffleFirst(done, "a");
                assertEquals(ids("a,b,c"), next.known);
                assertEquals(ids("a,b,c"), sorted(next.remaining));
                assertEquals(ids(""), next.skipped);
                assertEquals(ids("b,c"), sorted(next.remainingExcept("a")));
            }
        }
        // A fresh round holds the distinct ids, the current one not among those to show.
        CarouselRound fresh = DocumentFiles.createRound(ids("b,a,b,c"), "b");
        assertEquals(ids("b,a,c"), fresh.known);
        assertEquals(ids("a,c"), sorted(fresh.remaining));
        assertEquals(ids(""), fresh.skipped);
        assertEquals(5000, DocumentFiles.createRound(many(5001), "id0").known.size());
    }

    @Test
    public void skipDropsAnIdAndMarkSkippedMovesItToTheEndOfSkipped() {
        CarouselRound round = round("0,1,2,3,4,5,6,7,8,9,10,11", "0,1,2,3,4,5,6,7,8,9,10", "11");
        assertEquals(round("0,1,2,3,4,5,6,7,8,9,10,11", "0,1,2,4,5,6,7,8,9,10", "11"), round.skip("3"));
        assertEquals(round("0,1,2,3,4,5,6,7,8,9,10,11", "0,1,2,4,5,6,7,8,9,10", "11,3"), round.markSkipped("3"));
        // 11 is already skipped, so neither call accepts it.
        assertThrows(IllegalArgumentException.class, () -> round.skip("11"));
        assertThrows(IllegalArgumentException.class, () -> round.markSkipped("11"));
        // remainingExcept gives at most eight ids in remaining order, without the one passed:
        // without 2 that is 0, 1 and 3 to 8. An id that is not in remaining leaves out nothing.
        assertEquals(ids("0,1,3,4,5,6,7,8"), round.remainingExcept("2"));
        assertEquals(ids("0,1,2,3,4,5,6,7"), round.remainingExcept("x"));
    }
}
