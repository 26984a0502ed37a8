/*
 * Groups integer identifiers into arrays whose IndexN constants equal each entry's position, so
 * sixAttrs[sixAttrsIndex3] reads entry 3. Within every array the values run in ascending order,
 * and inserting one shifts the positions of all entries after it, so that array's later index
 * constants have to move in step. Several arrays share values or copy each other outright, but
 * each is a separate object.
 */
package resources;

/**
 * Attribute arrays, each followed by the indices of its entries.
 */
public abstract class StyleableAttrs {

    /**
     * No index constants are defined for this pair.
     */
    public static final int[] twoAttrs = new int[]{16843534, 2130969518};

    /**
     * Its six values all reappear in tenAttrs, but 2130968951, index 3 here, is index 5 there, so
     * index constants can't be swapped between arrays.
     */
    public static final int[] sixAttrs = new int[]{16843247, 16843248, 16843249, 2130968951, 2130969611, 2130969612};
    public static final int sixAttrsIndex0 = 0;
    public static final int sixAttrsIndex1 = 1;
    public static final int sixAttrsIndex2 = 2;
    public static final int sixAttrsIndex3 = 3;
    public static final int sixAttrsIndex4 = 4;
    public static final int sixAttrsIndex5 = 5;

    /**
     * Indices 0–11 cover all twelve entries; the first six values are consecutive integers.
     */
    public static final int[] twelveAttrs = new int[]{16843250, 16843251, 16843252, 16843253, 16843254, 16843255,
            2130968944, 2130968945, 2130968946, 2130968950, 2130969414, 2130969466};
    public static final int twelveAttrsIndex0 = 0;
    public static final int twelveAttrsIndex1 = 1;
    public static final int twelveAttrsIndex2 = 2;
    public static final int twelveAttrsIndex3 = 3;
    public static final int twelveAttrsIndex4 = 4;
    public static final int twelveAttrsIndex5 = 5;
    public static final int twelveAttrsIndex6 = 6;
    public static final int twelveAttrsIndex7 = 7;
    public static final int twelveAttrsIndex8 = 8;
    public static final int twelveAttrsIndex9 = 9;
    public static final int twelveAttrsIndex10 = 10;
    public static final int twelveAttrsIndex11 = 11;

    /**
     * Its one value is also the last entry of fiveAttrs, at fiveAttrsIndex4.
     */
    public static final int[] singleAttr = new int[]{2130969789};
    public static final int singleAttrIndex0 = 0;

    /**
     * The same as fourAttrsBase with 2130969789 appended, so indices 0–3 point at the same values
     * in both arrays.
     */
    public static final int[] fiveAttrs = new int[]{16842930, 16843256, 2130969006, 2130969007, 2130969789};
    public static final int fiveAttrsIndex0 = 0;
    public static final int fiveAttrsIndex1 = 1;
    public static final int fiveAttrsIndex2 = 2;
    public static final int fiveAttrsIndex3 = 3;
    public static final int fiveAttrsIndex4 = 4;

    public static final int[] fourAttrsBase = new int[]{16842930, 16843256, 2130969006, 2130969007};
    public static final int fourAttrsBaseIndex0 = 0;
    public static final int fourAttrsBaseIndex1 = 1;
    public static final int fourAttrsBaseIndex2 = 2;
    public static final int fourAttrsBaseIndex3 = 3;

    /**
     * The index constants run from 0 to 35, one per entry; 16842994 at index 3 also opens
     * fourAttrsShared and sevenAttrs.
     */
    public static final int[] thirtySixAttrs = new int[]{16842754, 16842765, 16842766, 16842994, 16843233, 16843238,
            16843240, 16843241, 16843242, 16843243, 16843244, 16843245, 16843246, 16843491, 16844124, 16844129,
            2130968625, 2130968627, 2130968938, 2130968941, 2130968992, 2130968994, 2130969103, 2130969130,
            2130969135, 2130969158, 2130969189, 2130969200, 2130969427, 2130969455, 2130969517, 2130969534,
            2130969555, 2130969610, 2130969734, 2130969802};
    public static final int thirtySixAttrsIndex0 = 0;
    public static final int thirtySixAttrsIndex1 = 1;
    public static final int thirtySixAttrsIndex2 = 2;
    public static final int thirtySixAttrsIndex3 = 3;
    public static final int thirtySixAttrsIndex4 = 4;
    public static final int thirtySixAttrsIndex5 = 5;
    public static final int thirtySixAttrsIndex6 = 6;
    public static final int thirtySixAttrsIndex7 = 7;
    public static final int thirtySixAttrsIndex8 = 8;
    public static final int thirtySixAttrsIndex9 = 9;
    public static final int thirtySixAttrsIndex10 = 10;
    public static final int thirtySixAttrsIndex11 = 11;
    public static final int thirtySixAttrsIndex12 = 12;
    public static final int thirtySixAttrsIndex13 = 13;
    public static final int thirtySixAttrsIndex14 = 14;
    public static final int thirtySixAttrsIndex15 = 15;
    public static final int thirtySixAttrsIndex16 = 16;
    public static final int thirtySixAttrsIndex17 = 17;
    public static final int thirtySixAttrsIndex18 = 18;
    public static final int thirtySixAttrsIndex19 = 19;
    public static final int thirtySixAttrsIndex20 = 20;
    public static final int thirtySixAttrsIndex21 = 21;
    public static final int thirtySixAttrsIndex22 = 22;
    public static final int thirtySixAttrsIndex23 = 23;
    public static final int thirtySixAttrsIndex24 = 24;
    public static final int thirtySixAttrsIndex25 = 25;
    public static final int thirtySixAttrsIndex26 = 26;
    public static final int thirtySixAttrsIndex27 = 27;
    public static final int thirtySixAttrsIndex28 = 28;
    public static final int thirtySixAttrsIndex29 = 29;
    public static final int thirtySixAttrsIndex30 = 30;
    public static final int thirtySixAttrsIndex31 = 31;
    public static final int thirtySixAttrsIndex32 = 32;
    public static final int thirtySixAttrsIndex33 = 33;
    public static final int thirtySixAttrsIndex34 = 34;
    public static final int thirtySixAttrsIndex35 = 35;

    /**
     * Has no index constants.
     */
    public static final int[] fourAttrsShared = new int[]{16842994, 16843049, 16843050, 2130968626};
    /**
     * Same contents as fourAttrsShared but a distinct array, so == between them is false and
     * changing one leaves the other alone.
     */
    public static final int[] fourAttrsSharedCopy = new int[]{16842994, 16843049, 16843050, 2130968626};

    /**
     * Only indices 1 and 2 get constants; entry 0 has no named index.
     */
    public static final int[] threeAttrs = new int[]{16843239, 2130969152, 2130969428};
    public static final int threeAttrsIndex1 = 1;
    public static final int threeAttrsIndex2 = 2;

    /**
     * Only the last two entries, at 2 and 3, have named indices.
     */
    public static final int[] fourAttrsOther = new int[]{16843039, 16843040, 2130969347, 2130969352};
    public static final int fourAttrsOtherIndex2 = 2;
    public static final int fourAttrsOtherIndex3 = 3;

    /**
     * Seventeen values with no index constants; 2130969467 through 2130969476 form a run of ten
     * consecutive integers.
     */
    public static final int[] seventeenAttrs = new int[]{2130968745, 2130968947, 2130968980, 2130968985, 2130969467,
            2130969468, 2130969469, 2130969470, 2130969471, 2130969472, 2130969473, 2130969474, 2130969475,
            2130969476, 2130969515, 2130969615, 2130969616};

    /**
     * Named indices cover 1–6; entry 0, 16842994, has none here.
     */
    public static final int[] sevenAttrs = new int[]{16842994, 16843062, 2130968620, 2130969357, 2130969514,
            2130969543, 2130969785};
    public static final int sevenAttrsIndex1 = 1;
    public static final int sevenAttrsIndex2 = 2;
    public static final int sevenAttrsIndex3 = 3;
    public static final int sevenAttrsIndex4 = 4;
    public static final int sevenAttrsIndex5 = 5;
    public static final int sevenAttrsIndex6 = 6;

    /**
     * Holds sixAttrs' six values with 16843627 and 16843628 inserted after the third and
     * 2130969619 and 2130969620 appended, so sixAttrs' last three sit at 5–7 here.
     */
    public static final int[] tenAttrs = new int[]{16843247, 16843248, 16843249, 16843627, 16843628, 2130968951,
            2130969611, 2130969612, 2130969619, 2130969620};
    public static final int tenAttrsIndex0 = 0;
    public static final int tenAttrsIndex1 = 1;
    public static final int tenAttrsIndex2 = 2;
    public static final int tenAttrsIndex3 = 3;
    public static final int tenAttrsIndex4 = 4;
    public static final int tenAttrsIndex5 = 5;
    public static final int tenAttrsIndex6 = 6;
    public static final int tenAttrsIndex7 = 7;
    public static final int tenAttrsIndex8 = 8;
    public static final int tenAttrsIndex9 = 9;

    /**
     * An identical but separate copy of tenAttrs, with its own full set of index constants 0–9
     * matching those of tenAttrs.
     */
    public static final int[] tenAttrsCopy = new int[]{16843247, 16843248, 16843249, 16843627, 16843628, 2130968951,
            2130969611, 2130969612, 2130969619, 2130969620};
    public static final int tenAttrsCopyIndex0 = 0;
    public static final int tenAttrsCopyIndex1 = 1;
    public static final int tenAttrsCopyIndex2 = 2;
    public static final int tenAttrsCopyIndex3 = 3;
    public static final int tenAttrsCopyIndex4 = 4;
    public static final int tenAttrsCopyIndex5 = 5;
    public static final int tenAttrsCopyIndex6 = 6;
    public static final int tenAttrsCopyIndex7 = 7;
    public static final int tenAttrsCopyIndex8 = 8;
    public static final int tenAttrsCopyIndex9 = 9;
}
