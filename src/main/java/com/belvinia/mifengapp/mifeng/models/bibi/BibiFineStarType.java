/*
 * Holds four string constants, FINE and three BIBI_KING levels, with no instances or logic.
 */
package com.belvinia.mifengapp.mifeng.models.bibi;

public class BibiFineStarType {
    public static final String FINE = "FINE";
    public static final String BIBI_KING = "BIBI_KING";
    public static final String BIBI_KING_SECOND = "BIBI_KING_SECOND";
    public static final String BIBI_KING_THIRD = "BIBI_KING_THIRD";
}
