/*
 * Moves carousel rounds to and from disk. loadRound parses the binary format and validates every
 * count and index before building a CarouselRound. createRound builds a new shuffled round from a
 * list of ids. Both return a round holding the known ids plus the remaining and skipped lists.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.random.Random;

/**
 * Reads and starts carousel rounds; CarouselRound.writeTo writes the file format read here.
 */
public abstract class DocumentFiles {
    /**
     * The round saved in file, or null for a null file, a wrong magic, a count or index out of
     * range, or any failure while reading.
     */
    public static CarouselRound loadRound(File file) {
        if (file == null) {
            return null;
        }
        // try-with-resources closes the file on every return, including the early null ones.
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file), 8192))) {
            // The file starts with a fixed int marker; anything else is rejected.
            if (in.readInt() != 0x41585231) {
                return null;
            }
            int count = in.readInt();
            // The 5000 cap matches the one in createRound.
            if (count < 0 || count > 5000) {
                return null;
            }
            ArrayList<String> known = new ArrayList<String>(count);
            for (int i = 0; i < count; i++) {
                int length = in.readInt();
                // Each id is an int byte length from 1 to 8 MiB followed by its UTF-8 bytes, so an
                // empty id is rejected.
                if (length < 1 || length > 8 * 1024 * 1024) {
                    return null;
                }
                byte[] utf8 = new byte[length];
                in.readFully(utf8);
                known.add(new String(utf8, StandardCharsets.UTF_8));
            }
            // Remaining, then skipped, each a count and indexes into known.
            ArrayList<String>[] lists = new ArrayList[2];
            for (int l = 0; l < 2; l++) {
                int size = in.readInt();
                if (size < 0 || size > count) {
                    return null;
                }
                lists[l] = new ArrayList<String>(size);
                for (int i = 0; i < size; i++) {
                    int index = in.readInt();
                    if (index < 0 || index >= count) {
                        return null;
                    }
                    // Lists store indexes, not text. For example, known [a, b, c] with remaining
                    // size 2 and indexes 2, 0 gives [c, a].
                    lists[l].add(known.get(index));
                }
            }
            // The constructor rejects duplicates and overlaps, which ends in null below.
            return new CarouselRound(known, lists[0], lists[1]);
        } catch (Exception e) {
            // A file cut short makes readInt or readFully throw EOFException, which ends here as
            // null.
            return null;
        }
    }

    /**
     * A fresh round over the distinct ids (at most 5000) in random order. currentId, the image
     * already shown, is left out of remaining.
     */
    public static CarouselRound createRound(ArrayList ids, String currentId) {
        // distinct keeps the first occurrence of each id in order, then take keeps at most 5000.
        List<String> known = kotlin.collections.CollectionsKt.take(kotlin.collections.CollectionsKt.distinct(ids), 5000);
        ArrayList<String> remaining = new ArrayList<String>();
        // For ids [a, b, a, c] and currentId b, known is [a, b, c] and remaining is a shuffle of
        // [a, c]; currentId stays in known. A currentId not in the list removes nothing.
        for (String id : known) if (!Intrinsics.areEqual(id, currentId)) remaining.add(id);
        // A new round starts with nothing skipped.
        return new CarouselRound(known, kotlin.collections.CollectionsKt.shuffled(remaining, Random.Default), kotlin.collections.CollectionsKt.emptyList());
    }
}
