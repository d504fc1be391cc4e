/*
 * Builds, once at class load, a LongMap from one set of long codes to another, plus a fixed table
 * of three modifier groups. Every entry is added in the static initializer before the map is
 * assigned to keyCodeToHid, so the final field always refers to the finished table. Several source
 * codes share one target value, which makes the table many-to-one: it cannot be inverted without
 * choosing one key per value. The first code of each modifier pair is a value that this table also
 * produces.
 */
package unnamed;

public abstract class KeyboardMappings {

    public static final LongMap hidToKeyCode = new LongMap();
    /**
     * Assigned only at the end of the static block, after every put, so the field never refers to
     * a partly filled map.
     */
    public static final LongMap keyCodeToHid;
    /**
     * Three groups, each pairing an int with two KeyPair entries, built on the last line of the
     * static block.
     */
    public static final KeyModifierGroup[] modifierMappings;

    static {
        // Filled through a local variable so that the static final field is assigned once, to a
        // complete map.
        final LongMap keys = new LongMap(0);
        // Each put takes the key first and the value second: 464 maps to 18 here, and 18 appears
        // again further down as a key of its own. Keys and values therefore do not fall into
        // separate ranges.
        keys.put(Long.valueOf(464), Long.valueOf(18));
        keys.put(Long.valueOf(205), Long.valueOf(20));
        keys.put(Long.valueOf(142), Long.valueOf(65666));
        keys.put(Long.valueOf(143), Long.valueOf(65667));
        // From here to the 303 entry the keys come in pairs n and n+32 that share one value. 256
        // and 288 both give 392961, 257 and 289 both give 392962, and so on up to 271 and 303,
        // which give 392976, one step per pair.
        keys.put(Long.valueOf(256), Long.valueOf(392961));
        keys.put(Long.valueOf(288), Long.valueOf(392961));
        keys.put(Long.valueOf(257), Long.valueOf(392962));
        keys.put(Long.valueOf(289), Long.valueOf(392962));
        keys.put(Long.valueOf(258), Long.valueOf(392963));
        keys.put(Long.valueOf(290), Long.valueOf(392963));
        keys.put(Long.valueOf(259), Long.valueOf(392964));
        keys.put(Long.valueOf(291), Long.valueOf(392964));
        keys.put(Long.valueOf(260), Long.valueOf(392965));
        keys.put(Long.valueOf(292), Long.valueOf(392965));
        keys.put(Long.valueOf(261), Long.valueOf(392966));
        keys.put(Long.valueOf(293), Long.valueOf(392966));
        keys.put(Long.valueOf(262), Long.valueOf(392967));
        keys.put(Long.valueOf(294), Long.valueOf(392967));
        keys.put(Long.valueOf(263), Long.valueOf(392968));
        keys.put(Long.valueOf(295), Long.valueOf(392968));
        keys.put(Long.valueOf(264), Long.valueOf(392969));
        keys.put(Long.valueOf(296), Long.valueOf(392969));
        keys.put(Long.valueOf(265), Long.valueOf(392970));
        keys.put(Long.valueOf(297), Long.valueOf(392970));
        keys.put(Long.valueOf(266), Long.valueOf(392971));
        keys.put(Long.valueOf(298), Long.valueOf(392971));
        keys.put(Long.valueOf(267), Long.valueOf(392972));
        keys.put(Long.valueOf(299), Long.valueOf(392972));
        keys.put(Long.valueOf(268), Long.valueOf(392973));
        keys.put(Long.valueOf(300), Long.valueOf(392973));
        keys.put(Long.valueOf(269), Long.valueOf(392974));
        keys.put(Long.valueOf(301), Long.valueOf(392974));
        keys.put(Long.valueOf(270), Long.valueOf(392975));
        keys.put(Long.valueOf(302), Long.valueOf(392975));
        keys.put(Long.valueOf(271), Long.valueOf(392976));
        keys.put(Long.valueOf(303), Long.valueOf(392976));
        // Keys 304 to 318 continue the run with the values 392977 to 392991, but the keys are not
        // in order: 310 gets 392980 while 307 gets 392989. The values rise one step per line, but
        // the keys do not.
        keys.put(Long.valueOf(304), Long.valueOf(392977));
        keys.put(Long.valueOf(305), Long.valueOf(392978));
        keys.put(Long.valueOf(306), Long.valueOf(392979));
        keys.put(Long.valueOf(310), Long.valueOf(392980));
        keys.put(Long.valueOf(312), Long.valueOf(392981));
        keys.put(Long.valueOf(316), Long.valueOf(392982));
        keys.put(Long.valueOf(311), Long.valueOf(392983));
        keys.put(Long.valueOf(313), Long.valueOf(392984));
        keys.put(Long.valueOf(314), Long.valueOf(392985));
        keys.put(Long.valueOf(315), Long.valueOf(392986));
        keys.put(Long.valueOf(317), Long.valueOf(392987));
        keys.put(Long.valueOf(318), Long.valueOf(392988));
        keys.put(Long.valueOf(307), Long.valueOf(392989));
        keys.put(Long.valueOf(308), Long.valueOf(392990));
        keys.put(Long.valueOf(309), Long.valueOf(392991));
        // In this block the values rise from 458756 by one step per entry while the keys jump
        // around: 30 gets 458756, 48 gets 458757 and 46 gets 458758.
        keys.put(Long.valueOf(30), Long.valueOf(458756));
        keys.put(Long.valueOf(48), Long.valueOf(458757));
        keys.put(Long.valueOf(46), Long.valueOf(458758));
        keys.put(Long.valueOf(32), Long.valueOf(458759));
        keys.put(Long.valueOf(18), Long.valueOf(458760));
        keys.put(Long.valueOf(33), Long.valueOf(458761));
        keys.put(Long.valueOf(34), Long.valueOf(458762));
        keys.put(Long.valueOf(35), Long.valueOf(458763));
        keys.put(Long.valueOf(23), Long.valueOf(458764));
        keys.put(Long.valueOf(36), Long.valueOf(458765));
        keys.put(Long.valueOf(37), Long.valueOf(458766));
        keys.put(Long.valueOf(38), Long.valueOf(458767));
        keys.put(Long.valueOf(50), Long.valueOf(458768));
        keys.put(Long.valueOf(49), Long.valueOf(458769));
        keys.put(Long.valueOf(24), Long.valueOf(458770));
        keys.put(Long.valueOf(25), Long.valueOf(458771));
        keys.put(Long.valueOf(16), Long.valueOf(458772));
        keys.put(Long.valueOf(19), Long.valueOf(458773));
        keys.put(Long.valueOf(31), Long.valueOf(458774));
        keys.put(Long.valueOf(20), Long.valueOf(458775));
        keys.put(Long.valueOf(22), Long.valueOf(458776));
        keys.put(Long.valueOf(47), Long.valueOf(458777));
        keys.put(Long.valueOf(17), Long.valueOf(458778));
        keys.put(Long.valueOf(45), Long.valueOf(458779));
        keys.put(Long.valueOf(21), Long.valueOf(458780));
        keys.put(Long.valueOf(44), Long.valueOf(458781));
        // Keys 2 to 11 map in order to 458782 through 458791, a stretch where key and value rise
        // together. Key 1 comes a few lines later, with 458793.
        keys.put(Long.valueOf(2), Long.valueOf(458782));
        keys.put(Long.valueOf(3), Long.valueOf(458783));
        keys.put(Long.valueOf(4), Long.valueOf(458784));
        keys.put(Long.valueOf(5), Long.valueOf(458785));
        keys.put(Long.valueOf(6), Long.valueOf(458786));
        keys.put(Long.valueOf(7), Long.valueOf(458787));
        keys.put(Long.valueOf(8), Long.valueOf(458788));
        keys.put(Long.valueOf(9), Long.valueOf(458789));
        keys.put(Long.valueOf(10), Long.valueOf(458790));
        keys.put(Long.valueOf(11), Long.valueOf(458791));
        keys.put(Long.valueOf(28), Long.valueOf(458792));
        keys.put(Long.valueOf(1), Long.valueOf(458793));
        keys.put(Long.valueOf(14), Long.valueOf(458794));
        keys.put(Long.valueOf(15), Long.valueOf(458795));
        keys.put(Long.valueOf(57), Long.valueOf(458796));
        keys.put(Long.valueOf(12), Long.valueOf(458797));
        keys.put(Long.valueOf(13), Long.valueOf(458798));
        keys.put(Long.valueOf(26), Long.valueOf(458799));
        keys.put(Long.valueOf(27), Long.valueOf(458800));
        // Keys 43 and 86 both map to 458801, and no key maps to 458802, so the values skip a step
        // here.
        keys.put(Long.valueOf(43), Long.valueOf(458801));
        keys.put(Long.valueOf(86), Long.valueOf(458801));
        keys.put(Long.valueOf(39), Long.valueOf(458803));
        keys.put(Long.valueOf(40), Long.valueOf(458804));
        keys.put(Long.valueOf(41), Long.valueOf(458805));
        keys.put(Long.valueOf(51), Long.valueOf(458806));
        keys.put(Long.valueOf(52), Long.valueOf(458807));
        keys.put(Long.valueOf(53), Long.valueOf(458808));
        keys.put(Long.valueOf(58), Long.valueOf(458809));
        // Keys 59 to 68 map in order to 458810 through 458819. Key 61, marked F3 below, falls
        // inside this run.
        keys.put(Long.valueOf(59), Long.valueOf(458810));
        keys.put(Long.valueOf(60), Long.valueOf(458811));
        keys.put(Long.valueOf(61), Long.valueOf(458812)); //   F3
        keys.put(Long.valueOf(62), Long.valueOf(458813));
        keys.put(Long.valueOf(63), Long.valueOf(458814));
        keys.put(Long.valueOf(64), Long.valueOf(458815));
        keys.put(Long.valueOf(65), Long.valueOf(458816));
        keys.put(Long.valueOf(66), Long.valueOf(458817));
        keys.put(Long.valueOf(67), Long.valueOf(458818));
        keys.put(Long.valueOf(68), Long.valueOf(458819));
        // Keys 87 and 88 continue the values at 458820 and 458821 after the run ends at key 68.
        keys.put(Long.valueOf(87), Long.valueOf(458820));
        keys.put(Long.valueOf(88), Long.valueOf(458821));
        keys.put(Long.valueOf(99), Long.valueOf(458822));
        keys.put(Long.valueOf(70), Long.valueOf(458823));
        keys.put(Long.valueOf(119), Long.valueOf(458824));
        keys.put(Long.valueOf(411), Long.valueOf(458824));    //   BREAK
        keys.put(Long.valueOf(110), Long.valueOf(458825));
        keys.put(Long.valueOf(102), Long.valueOf(458826));
        // More keys share a value here: 104 and 177 both give 458827, and 109 and 178 both give
        // 458830.
        keys.put(Long.valueOf(104), Long.valueOf(458827));
        keys.put(Long.valueOf(177), Long.valueOf(458827));
        keys.put(Long.valueOf(111), Long.valueOf(458828));
        keys.put(Long.valueOf(107), Long.valueOf(458829));
        keys.put(Long.valueOf(109), Long.valueOf(458830));
        keys.put(Long.valueOf(178), Long.valueOf(458830));
        keys.put(Long.valueOf(106), Long.valueOf(458831));
        keys.put(Long.valueOf(105), Long.valueOf(458832));
        keys.put(Long.valueOf(108), Long.valueOf(458833));
        keys.put(Long.valueOf(103), Long.valueOf(458834));
        keys.put(Long.valueOf(69), Long.valueOf(458835));
        keys.put(Long.valueOf(98), Long.valueOf(458836));
        keys.put(Long.valueOf(55), Long.valueOf(458837));
        keys.put(Long.valueOf(74), Long.valueOf(458838));
        keys.put(Long.valueOf(78), Long.valueOf(458839));
        keys.put(Long.valueOf(96), Long.valueOf(458840));
        // Keys 79 to 81 give 458841 to 458843, 75 to 77 give 458844 to 458846, and 71 to 73 give
        // 458847 to 458849. Each block of three rises with its keys, but the blocks themselves
        // come in reverse order of key.
        keys.put(Long.valueOf(79), Long.valueOf(458841));
        keys.put(Long.valueOf(80), Long.valueOf(458842));
        keys.put(Long.valueOf(81), Long.valueOf(458843));
        keys.put(Long.valueOf(75), Long.valueOf(458844));
        keys.put(Long.valueOf(76), Long.valueOf(458845));
        keys.put(Long.valueOf(77), Long.valueOf(458846));
        keys.put(Long.valueOf(71), Long.valueOf(458847));
        keys.put(Long.valueOf(72), Long.valueOf(458848));
        keys.put(Long.valueOf(73), Long.valueOf(458849));
        keys.put(Long.valueOf(82), Long.valueOf(458850));
        keys.put(Long.valueOf(83), Long.valueOf(458851));
        // No key maps to 458852. Keys 127 and 139 share 458853, and 116 and 152 share 458854 on
        // the next lines.
        keys.put(Long.valueOf(127), Long.valueOf(458853));
        keys.put(Long.valueOf(139), Long.valueOf(458853));
        keys.put(Long.valueOf(116), Long.valueOf(458854));
        keys.put(Long.valueOf(152), Long.valueOf(458854));
        keys.put(Long.valueOf(117), Long.valueOf(458855));
        // Keys 183 to 194 map in order to 458856 through 458867.
        keys.put(Long.valueOf(183), Long.valueOf(458856));
        keys.put(Long.valueOf(184), Long.valueOf(458857));
        keys.put(Long.valueOf(185), Long.valueOf(458858));
        keys.put(Long.valueOf(186), Long.valueOf(458859));
        keys.put(Long.valueOf(187), Long.valueOf(458860));
        keys.put(Long.valueOf(188), Long.valueOf(458861));
        keys.put(Long.valueOf(189), Long.valueOf(458862));
        keys.put(Long.valueOf(190), Long.valueOf(458863));
        keys.put(Long.valueOf(191), Long.valueOf(458864));
        keys.put(Long.valueOf(192), Long.valueOf(458865));
        keys.put(Long.valueOf(193), Long.valueOf(458866));
        keys.put(Long.valueOf(194), Long.valueOf(458867));
        keys.put(Long.valueOf(134), Long.valueOf(458868));
        keys.put(Long.valueOf(138), Long.valueOf(458869));
        // From here on the values skip more often; for example, 458870 and 458872 never appear. A
        // missing value is therefore normal here and not a dropped line.
        keys.put(Long.valueOf(353), Long.valueOf(458871));
        keys.put(Long.valueOf(129), Long.valueOf(458873));
        keys.put(Long.valueOf(131), Long.valueOf(458874));
        keys.put(Long.valueOf(137), Long.valueOf(458875));
        keys.put(Long.valueOf(133), Long.valueOf(458876));
        keys.put(Long.valueOf(135), Long.valueOf(458877));
        keys.put(Long.valueOf(136), Long.valueOf(458878));
        keys.put(Long.valueOf(113), Long.valueOf(458879));
        keys.put(Long.valueOf(115), Long.valueOf(458880));
        keys.put(Long.valueOf(114), Long.valueOf(458881));
        // Keys 95 and 121 both map to 458885.
        keys.put(Long.valueOf(95), Long.valueOf(458885));
        keys.put(Long.valueOf(121), Long.valueOf(458885));
        keys.put(Long.valueOf(89), Long.valueOf(458887));
        keys.put(Long.valueOf(124), Long.valueOf(458889));
        keys.put(Long.valueOf(92), Long.valueOf(458890));
        keys.put(Long.valueOf(94), Long.valueOf(458891));
        keys.put(Long.valueOf(90), Long.valueOf(458898));
        keys.put(Long.valueOf(91), Long.valueOf(458899));
        keys.put(Long.valueOf(130), Long.valueOf(458915));
        keys.put(Long.valueOf(179), Long.valueOf(458934));
        keys.put(Long.valueOf(180), Long.valueOf(458935));
        // The eight keys 29, 42, 56, 125, 97, 54, 100 and 126 give the consecutive values 458976
        // to 458983. Six of these values reappear as the first codes of the pairs in
        // modifierMappings.
        keys.put(Long.valueOf(29), Long.valueOf(458976));
        keys.put(Long.valueOf(42), Long.valueOf(458977));
        keys.put(Long.valueOf(56), Long.valueOf(458978));
        keys.put(Long.valueOf(125), Long.valueOf(458979));
        keys.put(Long.valueOf(97), Long.valueOf(458980));
        keys.put(Long.valueOf(54), Long.valueOf(458981));
        keys.put(Long.valueOf(100), Long.valueOf(458982));
        keys.put(Long.valueOf(126), Long.valueOf(458983));
        // The values from here run from 786528 up to 787065, with the keys again out of order and
        // with some values shared.
        keys.put(Long.valueOf(358), Long.valueOf(786528));
        keys.put(Long.valueOf(370), Long.valueOf(786529));
        keys.put(Long.valueOf(225), Long.valueOf(786543));
        keys.put(Long.valueOf(224), Long.valueOf(786544));
        keys.put(Long.valueOf(405), Long.valueOf(786563));
        keys.put(Long.valueOf(174), Long.valueOf(786580));
        keys.put(Long.valueOf(402), Long.valueOf(786588));
        keys.put(Long.valueOf(403), Long.valueOf(786589));
        // Keys 200 and 207 both give 786608. Further shared values below are 128 and 166 with
        // 786615, and 161 and 162 with 786616.
        keys.put(Long.valueOf(200), Long.valueOf(786608));
        keys.put(Long.valueOf(207), Long.valueOf(786608));
        keys.put(Long.valueOf(201), Long.valueOf(786609));
        keys.put(Long.valueOf(167), Long.valueOf(786610));
        keys.put(Long.valueOf(208), Long.valueOf(786611));
        keys.put(Long.valueOf(168), Long.valueOf(786612));
        keys.put(Long.valueOf(163), Long.valueOf(786613));
        keys.put(Long.valueOf(165), Long.valueOf(786614));
        keys.put(Long.valueOf(128), Long.valueOf(786615));
        keys.put(Long.valueOf(166), Long.valueOf(786615));
        keys.put(Long.valueOf(161), Long.valueOf(786616));
        keys.put(Long.valueOf(162), Long.valueOf(786616));
        keys.put(Long.valueOf(164), Long.valueOf(786637));
        keys.put(Long.valueOf(209), Long.valueOf(786661));
        // Keys 155 and 215 both give 786826. A few lines later, 160 and 206 both give 786947.
        keys.put(Long.valueOf(155), Long.valueOf(786826));
        keys.put(Long.valueOf(215), Long.valueOf(786826));
        keys.put(Long.valueOf(429), Long.valueOf(786829));
        keys.put(Long.valueOf(397), Long.valueOf(786830));
        keys.put(Long.valueOf(583), Long.valueOf(786891));
        keys.put(Long.valueOf(160), Long.valueOf(786947));
        keys.put(Long.valueOf(206), Long.valueOf(786947));
        keys.put(Long.valueOf(210), Long.valueOf(786952));
        keys.put(Long.valueOf(217), Long.valueOf(786977));
        keys.put(Long.valueOf(159), Long.valueOf(786981));
        keys.put(Long.valueOf(156), Long.valueOf(786986));
        // The last entry, key 182 with 787065, holds the largest value in the table.
        keys.put(Long.valueOf(182), Long.valueOf(787065));
        // hidToKeyCode gets no entries in this initializer.
        keyCodeToHid = keys;
        // The group ints are 4096, 1 and 2, in that order. The first codes of the pairs are the
        // table values of keys 29 and 97, 42 and 54, and 56 and 100. The second codes run
        // consecutively from 8589934848 to 8589934853, two per group, in the order listed.
        modifierMappings = new KeyModifierGroup[]{new KeyModifierGroup(4096, new KeyPair[]{new KeyPair(458976L, 8589934848L), new KeyPair(458980L, 8589934849L)}), new KeyModifierGroup(1, new KeyPair[]{new KeyPair(458977L, 8589934850L), new KeyPair(458981L, 8589934851L)}), new KeyModifierGroup(2, new KeyPair[]{new KeyPair(458978L, 8589934852L), new KeyPair(458982L, 8589934853L)})};
    }

}
