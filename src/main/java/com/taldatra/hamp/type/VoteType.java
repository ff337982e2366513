/*
 * Lists the six vote kinds, each carrying the fixed integer that Vote writes on the wire as its
 * vote_type field and hashes.
 */
package com.taldatra.hamp.type;

public enum VoteType implements org.apache.thrift.TEnum {
    VOTE_ACCURATE(1),
    VOTE_INACCURATE(2),
    VOTE_HELPFUL(3),
    VOTE_REDUNDANT(4),
    VOTE_SPAM(5),
    VOTE_STARS(6);
    
    public final int value;
    public final int getValue() { return value; }

    /**
     * Maps a wire number back to its constant and returns null for any number outside 1 to 6,
     * which Vote then treats as an absent vote_type.
     */
    public static VoteType findByValue(int value) {
        switch (value) {
            case 1:
                return VOTE_ACCURATE;
            case 2:
                return VOTE_INACCURATE;
            case 3:
                return VOTE_HELPFUL;
            case 4:
                return VOTE_REDUNDANT;
            case 5:
                return VOTE_SPAM;
            case 6:
                return VOTE_STARS;
            default:
                return null;
        }
    }

    private VoteType(int value) {
        this.value = value;
    }
}
