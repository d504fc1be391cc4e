/*
 * Keeps one round of a rotation through a list of ids: which ids exist, which are still due in
 * order, and which were passed over. Each change returns a new CarouselRound whose constructor
 * rechecks every rule. skip and markSkipped shrink remaining, shuffleFirst starts a fresh shuffled
 * pass once remaining is down to the current id, and mergeWith rebuilds the round against a new id
 * list. writeTo stores the round in a binary file that keeps each id's text once and refers to it
 * by its position.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import kotlin.random.Random;

/** State of a carousel round. */
public final class CarouselRound {
    /** Identifiers known to this round. */
    public final List<String> known;
    
    /** Ordered list of identifiers remaining to be picked this round. */
    public final List<String> remaining;
    
    /** Identifiers skipped in this round. */
    public final List<String> skipped;
    
    /**
     * Rules every round keeps: known has at most 5000 ids and no duplicates, remaining and skipped
     * hold only known ids, and no id is in both. A broken rule ends in Assertions.require.
     */
    public CarouselRound(final List<String> known, final List<String> remaining, final List<String> skipped) {
        super();
        
        // The lists are stored as given, not copied, so a later change the caller makes to them is
        // not rechecked by the rules below.
        this.known = known; this.remaining = remaining; this.skipped = skipped;
        final HashSet<String> knownSet = kotlin.collections.CollectionsKt.toHashSet(known);
        
        // The hash set drops duplicates, so an equal size means known has none; e.g. [a, b, a]
        // gives a set of 2 against a list size of 3 and fails.
        require(known.size() <= 5000 && knownSet.size() == known.size());
        // distinct keeps the first copy of each id, so a shorter result means remaining repeats an
        // id; the same test is applied to skipped below.
        require(kotlin.collections.CollectionsKt.distinct(remaining).size() == remaining.size());
        for (final String knownString: remaining) require(knownSet.contains(knownString));
        require(kotlin.collections.CollectionsKt.distinct(this.skipped).size() == this.skipped.size());
        for (final String knownString: this.skipped) require(knownSet.contains(knownString));
        
        /* No identifier may be both remaining and skipped. */
        final HashSet<String> kr = kotlin.collections.CollectionsKt.toHashSet(this.remaining);
        final List<String> skippedList = this.skipped;
        final Set<String> skippedSet;
        // Small cases skip building a hash set: no skipped ids give the empty set and one gives a
        // singleton. Larger lists are copied into a LinkedHashSet sized by mapCapacity so it need
        // not grow while filling.
        switch (skippedList.size()) {
        case 0:
            skippedSet = Collections.emptySet();
            break;
        case 1:
            skippedSet = Collections.singleton(skippedList.get(0));
            break;
        default:
            final LinkedHashSet<String> linkedSkipped = new LinkedHashSet<String>(kotlin.collections.MapsKt.mapCapacity(skippedList.size()));
            kotlin.collections.CollectionsKt.toCollection(skippedList, linkedSkipped);
            skippedSet = linkedSkipped;
            break;
        }
        final Set<String> common = new LinkedHashSet<String>();
        // Walks the remaining ids and collects those that are also skipped; a single shared id is
        // enough to fail the check below.
        for (final String remainingId: kr) if (skippedSet.contains(remainingId)) common.add(remainingId);
        require(common.isEmpty());
    }
    
    /** Copies the round with new remaining ids; bit 4 of the mask keeps the current skipped list. */
    public static CarouselRound copy(final CarouselRound round, final ArrayList<String> remaining, final ArrayList<String> skipped, final int mask) {
        List<String> newSkipped = skipped;
        final List<String> known = round.known;
        // Only the value 4 is tested. skip passes 5 (5 & 4 = 4) and so keeps round.skipped in
        // place of its null, while markSkipped passes 1 (1 & 4 = 0) and so uses its own new list;
        // known is carried over in both cases.
        if ((mask & 4) != 0) newSkipped = round.skipped;
        return new CarouselRound(known, remaining, newSkipped);
    }
    
    /**
     * Drops userId from remaining without recording it as skipped; since remaining has no
     * duplicates, the filter removes exactly one entry. An id not in remaining goes to
     * Assertions.require.
     */
    public final CarouselRound skip(final String userId) {
        if (remaining.contains(userId)) {
            final ArrayList<String> rest = new ArrayList<String>();
            for (final String remainingId: remaining) if (!Intrinsics.areEqual(remainingId, userId)) rest.add(remainingId);
            return copy(this, rest, null, 5);
        }
        Assertions.require("Failed requirement.");
        return null;
    }
    
    /**
     * Moves userId from remaining to the end of skipped, keeping the order of both lists; e.g.
     * remaining [a, b, c], skipped [d] and userId b give remaining [a, c] and skipped [d, b]. An
     * id not in remaining goes to Assertions.require.
     */
    public final CarouselRound markSkipped(final String userId) {
        if (remaining.contains(userId)) {
            final ArrayList<String> rest = new ArrayList<String>();
            for (final String remainingId: remaining) if (!Intrinsics.areEqual(remainingId, userId)) rest.add(remainingId);
            final ArrayList<String> skippedIds = new ArrayList<String>(skipped.size() + 1);
            skippedIds.addAll(skipped);
            skippedIds.add(userId);
            return copy(this, rest, skippedIds, 1);
        }
        Assertions.require("Failed requirement.");
        return null;
    }
    
    /**
     * Gives at most the first 8 remaining ids in order, leaving out nextId; e.g. remaining [a, b,
     * c] and nextId b give [a, c]. An id that is not in remaining filters nothing out.
     */
    public final List<String> remainingExcept(final String nextId) {
        final ArrayList<String> result = new ArrayList<String>();
        for (final String remainingId: remaining) if (!Intrinsics.areEqual(remainingId, nextId)) result.add(remainingId);
        return kotlin.collections.CollectionsKt.take(result, 8);
    }
    
    /**
     * Writes, in order: the magic int, the count of known ids, each id as its UTF-8 byte length
     * followed by its bytes, then for remaining and then skipped a count followed by each id's
     * index in known. DataOutputStream writes all ints big-endian.
     */
    public final void writeTo(final File file) throws IOException {
        final List<String> known = this.known;
        
        final FileOutputStream outRaw = new FileOutputStream(file);
        try {
            final DataOutputStream out = new DataOutputStream(new BufferedOutputStream(outRaw, 8192));
            
            out.writeInt(0x41585231 /* format magic */);
            
            out.writeInt(known.size());
            for (final String userId: known) {
                final byte[] utf8 = userId.getBytes(StandardCharsets.UTF_8);
                // Every id must encode to between 1 byte and 8 MiB, so an empty id is rejected
                // here.
                if (!(1 <= utf8.length && utf8.length <= 8*1024*1024)) throw new IllegalArgumentException("Failed requirement.");
                
                out.writeInt(utf8.length);
                out.write(utf8);
            }
            
            /* Maps each known id to its position in the known list. */
            // The map starts with at least 16 buckets.
            final int capacity = kotlin.collections.MapsKt.mapCapacity(kotlin.collections.CollectionsKt.collectionSizeOrDefault(known, 10));
            final LinkedHashMap indexById = new LinkedHashMap(capacity < 16 ? 16 : capacity);
            // Since known has no duplicates, each id gets its own index; e.g. known [a, b, c] maps
            // a to 0, b to 1 and c to 2.
            for (int index = 0; index < known.size(); index++) indexById.put(known.get(index), index);
            
            for (final List<String> ids: kotlin.collections.CollectionsKt.listOf(remaining, skipped)) {
                out.writeInt(ids.size());
                for (final String userId: ids) {
                    // get returns null both for an absent key and for a null value, so containsKey
                    // tells the two apart before an absent id throws.
                    final Object index = indexById.get(userId);
                    if (index == null && !indexById.containsKey(userId)) {
                        throw new NoSuchElementException("Key " + userId + " is missing in the map.");
                    }
                    out.writeInt(((Number) index).intValue());
                }
            }
            
            // The buffered bytes must reach the file before its length is checked; a file over 8
            // MiB is rejected only after it has been written.
            out.flush();
            if (file.length() > 8L*1024*1024) throw new IllegalArgumentException("Failed requirement.");
            
            // Forces the written bytes to the storage device before the method returns.
            outRaw.getFD().sync();
        } catch (final Throwable e) {
            try {
                throw e;
            } finally {
                CloseUtils.closeFinally(outRaw, e);
            }
        }
        // Closing the raw stream does not flush the DataOutputStream wrapper, which is why flush
        // ran earlier.
        outRaw.close();
    }
    
    /** Starts a new shuffled round once every remaining id equals the given one. */
    public static CarouselRound shuffleFirst(final CarouselRound round, final String currentId) {
        final Random random = Random.Default;
        
        final List<String> knownIds = round.known;
        final List<String> remainingIds = round.remaining;
        
        // Any remaining id other than currentId means the round is still running, so it is
        // returned unchanged; with no duplicates allowed, this passes only for remaining [] or
        // [currentId].
        for (final String remainingId: remainingIds) if (!Intrinsics.areEqual(remainingId, currentId)) return round;
        
        /* NB If every known ID equals the given one, do not shuffle. */
        for (final String knownId: knownIds) if (!Intrinsics.areEqual(knownId, currentId)) {
            // The new round makes every known id due again; e.g. known [x, y, z], remaining [x]
            // and currentId x give a shuffle of all three.
            final ArrayList<String> remaining = new ArrayList<String>(kotlin.collections.CollectionsKt.shuffled(knownIds, random));
            
            /* If the given id comes first, swap it with a randomly picked position. */
            if (Intrinsics.areEqual(remaining.isEmpty() ? null : remaining.get(0), currentId) && remaining.size() > 1) {
                // j is drawn from 0 to size - 1, and positions 0 and j are exchanged.
                final int j = Random.Default.nextInt(remaining.size());
                final String k = remaining.get(j);
                remaining.set(j, remaining.get(0));
                remaining.set(0, k);
            }
            
            // The skipped list is cleared for the new pass.
            return new CarouselRound(knownIds, remaining, kotlin.collections.CollectionsKt.emptyList());
        }
        return round;
    }
    
    /**
     * Rebuilds the round with includeIds as the new known list. Remaining and skipped ids are kept
     * only if still included, and included ids that were not known before are shuffled and mixed
     * into remaining. An id that was known but already picked stays out of remaining.
     */
    public static CarouselRound mergeWith(final CarouselRound round, final ArrayList<String> includeIds) {
        final Random random = Random.Default;
        
        // Duplicates are dropped with the first occurrence kept, so the new known list meets the
        // constructor's rules; more than 5000 distinct ids go to Assertions.require.
        final List<String> includeIdList = kotlin.collections.CollectionsKt.distinct(includeIds);
        if (includeIdList.size() > 5000) {
            Assertions.require("Failed requirement.");
            return null;
        }
        final HashSet<String> includeIdSet = kotlin.collections.CollectionsKt.toHashSet(includeIdList);
        final HashSet<String> knownIdSet = kotlin.collections.CollectionsKt.toHashSet(round.known);
        
        final List<String> keepRemaining = new ArrayList<String>();
        for (final String remainingId: round.remaining) if (includeIdSet.contains(remainingId)) keepRemaining.add(remainingId);
        
        /* NB Picking only those that were not known yet. */
        final List<String> addRemaining = new ArrayList<String>();
        for (final String includeId: includeIdList) if (!knownIdSet.contains(includeId)) addRemaining.add(includeId);
        final List<String> additionalIds = kotlin.collections.CollectionsKt.shuffled(addRemaining, random);
        
        final List<String> keepSkipped = new ArrayList<String>();
        for (final String ignoredId: round.skipped) if (includeIdSet.contains(ignoredId)) keepSkipped.add(ignoredId);
        
        // With nothing new, the kept remaining order stays as it was.
        if (additionalIds.isEmpty()) return new CarouselRound(includeIdList, keepRemaining, keepSkipped);
        
        /* Randomly interleave kept and added ids, preserving the order within each list. */
        final List<String> mergedIds = new ArrayList<String>(keepRemaining.size() + additionalIds.size());
        int i = 0;
        int j = 0;
        while (i < keepRemaining.size() || j < additionalIds.size()) {
            final int q = (keepRemaining.size() - i) + (additionalIds.size() - j);
            final int k = (keepRemaining.size() - i);
            
            // Takes the next kept id with probability k/q, which makes every interleaving equally
            // likely; e.g. 2 kept and 1 added left give q = 3 and k = 2, so nextInt(3) values 0
            // and 1 take the kept id and 2 takes the added one.
            if (Random.Default.nextInt(q) < k) {
                mergedIds.add(keepRemaining.get(i));
                i += 1;
            } else {
                mergedIds.add(additionalIds.get(j));
                j += 1;
            }
        }
        
        return new CarouselRound(includeIdList, mergedIds, keepSkipped);
    }
    
    @Override public final boolean equals(final Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof CarouselRound)) return false;
        
        final CarouselRound other = (CarouselRound) obj;
        // Each list is compared by its own equals, so the same ids in another order make rounds
        // unequal.
        if (!Intrinsics.areEqual(known, other.known)) return false;
        if (!Intrinsics.areEqual(remaining, other.remaining)) return false;
        if (!Intrinsics.areEqual(skipped, other.skipped)) return false;
        return true;
    }
    
    @Override public final int hashCode() {
        // Combines the three list hashes as skipped + 31 * (remaining + 31 * known), matching the
        // fields that equals compares.
        final int k = known.hashCode() * 31;
        final int r = (remaining.hashCode() + k) * 31;
        return skipped.hashCode() + r;
    }
    
    @Override public final String toString() {
        return "CarouselRound(known=" + known + ", remaining=" + remaining + ", skipped=" + skipped + ")";
    }
    
    /**
     * Ends through Assertions.require when the condition is false.
     */
    private static void require(final boolean condition) {
        // If Assertions.require returns, throw null raises a NullPointerException, so the method
        // never returns normally on a false condition.
        if (!condition) {
            Assertions.require("Failed requirement.");
            throw null;
        }
    }
}
