package edu.uw.tacoma.tcss450.littrzan.puzzletussle.model;

/**
 * Determines how difficult a puzzle should be to generate and use
 */
public enum DifficultyEnum {
    /**
     * Declared from least to most difficult, so ordinal() follows that order.
     */
    EASY, MEDIUM, HARD
}
