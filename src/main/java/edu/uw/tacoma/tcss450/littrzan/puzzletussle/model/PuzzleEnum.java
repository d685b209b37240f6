package edu.uw.tacoma.tcss450.littrzan.puzzletussle.model;

/**
 * An enum of types of puzzles available in the application. This enum is used
 * mostly for dealing with sending puzzles to other android devices.
 */
public enum PuzzleEnum {
    /**
     * Shared links carry these names lowercased; parsing uppercases them back for valueOf.
     */
    SUDOKU, BOGGLE, FIFTEEN_PIECE
}
