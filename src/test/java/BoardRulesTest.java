/*
 * JUnit tests that call PuzzleCanvas rule methods directly on the board of a mission game that the
 * harness started through the menus and then emptied. Each test sets board cells, the cursor,
 * score, level or the phase argument, calls one rule and asserts the fields afterwards, so it can
 * pin exact numbers such as points per eat, goal decrements and rows moved per call. The Before
 * method builds a fresh harness per test, so board edits never carry from one test to the next.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

/** The rules the jobs rest on: matching, falling, clearing, dealing, scoring, saving and moving. */
public class BoardRulesTest {
    private GameHarness game;
    private PuzzleCanvas b;

    /**
     * Mode 1 is the first row of the new-game list, and playing returns only once the pair is
     * falling, with every playable cell already emptied.
     */
    @Before
    public void startMissionGame() throws Exception {
        this.game = GameHarness.playing(1);
        this.b = this.game.board;
    }

    /**
     * Sets the head's cell and type for eatFood without writing it into board, so only the food
     * cells the tests place are on the board.
     */
    private void setCursor(int col, int row, int type) {
        this.b.cursorCol = col;
        this.b.cursorRow = row;
        this.b.curType = type;
    }

    @Test
    public void headsEatTheirOwnFoodAndAnyHeadEats20OutsideTheGoals() {
        // Each row is {value at (4,12), value at (5,12), expected scanForMatches result}. The
        // result is 4 for the pairs the test treats as a head beside its own food, for example 4
        // beside 5, and 3 otherwise, for example 4 beside 3.
        int[][] cases = {{1, 3, 4}, {1, 2, 3}, {2, 3, 4}, {4, 5, 4}, {4, 3, 3}, {16, 17, 4}, {16, 15, 3}};
        for (int[] c : cases) {
            // Emptied each round so that only the two cells just set can pair.
            this.game.clearBoard();
            this.b.board[4][12] = c[0];
            this.b.board[5][12] = c[1];
            assertEquals(c[0] + " beside " + c[1], c[2], this.b.scanForMatches());
        }
        this.game.clearBoard();
        setCursor(4, 12, 5);
        // A 20 above head 5 is eaten (result 7) yet leaves goal slots[1][2] at its starting 5. A 5
        // in the same cell is eaten too and lowers that goal to 4, so only the matching food
        // counts against the goal.
        this.b.board[4][11] = 20;
        assertEquals(7, this.b.eatFood());
        assertEquals(5, this.b.slots[1][2]);
        this.b.board[4][11] = 5;
        assertEquals(7, this.b.eatFood());
        assertEquals(4, this.b.slots[1][2]);
    }

    @Test
    public void eatFoodLooksAboveRightBelowLeftAndQueuesASecondMatch() {
        setCursor(5, 6, 7);
        // Foods of the head's own type 7 are placed above, right of, below and left of the head at
        // (5,6). The loop empties each one after its call, and the return climbs 7, 8, 9, 10 as
        // the sides are found in that order.
        int[][] sides = {{5, 5}, {6, 6}, {5, 7}, {4, 6}};
        for (int[] side : sides) {
            this.b.board[side[0]][side[1]] = 7;
        }
        for (int i = 0; i < sides.length; i++) {
            assertEquals(7 + i, this.b.eatFood());
            this.b.board[sides[i][0]][sides[i][1]] = 0;
        }
        // On the first three calls another food still touched the head, so each queued the head's
        // cell (5,6) from index 1 on. The fourth found none left beside it, so index 4 stays -1.
        assertArrayEquals(new int[] {5, 5, 5, -1}, Arrays.copyOfRange(this.b.queuedCols, 1, 5));
        assertArrayEquals(new int[] {6, 6, 6, -1}, Arrays.copyOfRange(this.b.queuedRows, 1, 5));
    }

    @Test
    public void headBetweenTwoFoodsEatsTheQueuedOneToo() throws Exception {
        this.b.board[4][12] = 5;
        this.b.board[5][12] = 4;
        this.b.board[6][12] = 5;
        // Head 4 sits between two 5s. Playing the turn eats one, queues and eats the other, and
        // scores 10 each for 20. Both count against goal slots[1][2], which drops from 5 to 3.
        this.game.landAndPlay(0, 0);
        assertEquals(0, this.b.board[4][12]);
        assertEquals(0, this.b.board[6][12]);
        assertEquals(20, this.b.score);
        assertEquals(3, this.b.slots[1][2]);
    }

    @Test
    public void collapseColumnsMovesLooseTilesDownARowACall() {
        this.b.board[3][4] = 5;
        this.b.board[3][5] = 9;
        this.b.board[7][11] = 3;
        // Set to a non-zero value so that the check below can show a phase-2 call resetting it.
        this.b.comboCount = 4;
        // Phase 1 returns 5 and moves nothing. Tiles move only on phase-2 calls, one row per call:
        // (3,4)→(3,5), (3,5)→(3,6) and (7,11)→(7,12).
        assertEquals(5, this.b.collapseColumns(this.game.g, 1));
        assertEquals(5, this.b.board[3][4]);
        assertEquals(5, this.b.collapseColumns(this.game.g, 2));
        assertEquals(0, this.b.board[3][4]);
        assertEquals(5, this.b.board[3][5]);
        assertEquals(9, this.b.board[3][6]);
        assertEquals(3, this.b.board[7][12]);
        assertEquals(0, this.b.comboCount);
        // Counts phase-2 calls, the one above included, until one returns 2. That takes six calls,
        // and by then the pair from column 3 rests on the bottom rows 11 and 12 with the 9 under
        // the 5.
        int calls = 1;
        while (this.b.collapseColumns(this.game.g, 2) != 2) {
            calls++;
        }
        assertEquals(6, calls);
        assertEquals(5, this.b.board[3][11]);
        assertEquals(9, this.b.board[3][12]);
    }

    @Test
    public void clearLineEmptiesTheRowOrColumnOnlyInItsFirstPhase() {
        for (int c = 0; c < this.b.cols; c++) {
            this.b.board[c][12] = 9;
            this.b.board[c][11] = 5;
        }
        this.b.lastCol = 2;
        this.b.lastRow = 11;
        // Phases 2 and 4 leave the board as it is. Phase 1 empties row lastRow and phase 3 empties
        // column lastCol, and the full row 12 under them is not touched by the row clear.
        this.b.clearLine(this.game.g, 2);
        assertEquals(5, this.b.board[2][11]);
        this.b.clearLine(this.game.g, 1);
        for (int c = 0; c < this.b.cols; c++) {
            assertEquals(0, this.b.board[c][11]);
            assertEquals(9, this.b.board[c][12]);
        }
        // Emptying row 11 gives 110 points. The column clear later finds only the single 9 left in
        // column 2 and adds 10, for 120.
        assertEquals(110, this.b.score);
        this.b.clearLine(this.game.g, 4);
        assertEquals(9, this.b.board[2][12]);
        this.b.clearLine(this.game.g, 3);
        assertEquals(0, this.b.board[2][12]);
        assertEquals(9, this.b.board[3][12]);
        assertEquals(30, this.b.board[2][13]);
        assertEquals(120, this.b.score);
    }

    @Test
    public void aHalfThatLandsAloneIs75AndAHardDropMarksBoth50() throws Exception {
        this.game.placePair(5, 2, 5, 9);
        this.b.board[5][3] = 7;
        // The 7 under the left half at (5,3) lands that half alone on the first step. leftPiece
        // becomes 75 and its 5 is written to (5,2), while the right half stays in play.
        this.b.stepFallingPieces(this.game.g);
        assertEquals(75, this.b.leftPiece);
        assertEquals(5, this.b.board[5][2]);
        // With one half landed, RIGHT leaves rightCol at 6.
        this.game.keys(GameHarness.RIGHT);
        assertEquals(6, this.b.rightCol);
        // Frames run, at most 200, until rightPiece reaches 50. The right half falls alone down
        // column 6 to the bottom row 12.
        for (int i = 0; i < 200 && this.b.rightPiece < 50; i++) {
            this.game.frames(1);
        }
        assertEquals(9, this.b.board[6][12]);
        // lastRow keeps the left half's landing row 2, not the row the right half reached.
        assertEquals(2, this.b.lastRow);

        this.game.until(1, 2);
        this.game.placePair(8, 0, 5, 9);
        this.b.rightCol = 8;
        this.b.rightRow = 1;
        // With the second half directly below the first, DOWN drops the pair within one frame. The
        // 9 ends on row 12, the 5 on row 11, lastRow is the first half's row 11, and both halves
        // read 50.
        this.game.keys(GameHarness.DOWN);
        this.game.frames(1);
        assertEquals(9, this.b.board[8][12]);
        assertEquals(5, this.b.board[8][11]);
        assertEquals(11, this.b.lastRow);
        assertEquals(50, this.b.leftPiece);
        assertEquals(50, this.b.rightPiece);
    }

    @Test
    public void spawnNextPiecesRejectsHeadsOnTheRightAndTheStagesFoodsOnTheLeft() {
        // A fixed seed makes the 400 draws the same on every run, so exact sets can be asserted.
        this.b.random = new Random(7);
        Set<Integer> lefts = new TreeSet<Integer>();
        Set<Integer> rights = new TreeSet<Integer>();
        for (int i = 0; i < 400; i++) {
            this.b.spawnNextPieces(this.game.g);
            lefts.add(this.b.nextLeft);
            rights.add(this.b.nextRight);
        }
        // Right halves come only from 3, 5, 7, 9 and 20. At stage 1 the left halves come from 1,
        // 4, 5, 6, 8, 9, 20, 21 and 22, so 3 and 7 appear on the right only.
        assertEquals(new TreeSet<Integer>(Arrays.asList(3, 5, 7, 9, 20)), rights);
        assertEquals(new TreeSet<Integer>(Arrays.asList(1, 4, 5, 6, 8, 9, 20, 21, 22)), lefts);

        // At stage 6 with 13 kinds the left set changes: 2 appears, and 1, 3, 7 and 11 never do.
        this.b.stage = 6;
        this.b.pieceKinds = 13;
        lefts.clear();
        for (int i = 0; i < 400; i++) {
            this.b.spawnNextPieces(this.game.g);
            lefts.add(this.b.nextLeft);
        }
        assertTrue(lefts.contains(2));
        assertFalse(lefts.contains(1) || lefts.contains(3) || lefts.contains(7) || lefts.contains(11));
    }

    @Test
    public void everyTenthEatInAStreakRaisesTheLevelToNineAndScoreStopsAt999999() {
        setCursor(5, 12, 5);
        this.b.board[6][12] = 5;
        // Nine eats in a streak add 10 each, for 90, at level 1. The tenth raises the level to 2,
        // and it and the eleventh each add 110.
        for (int i = 0; i < 9; i++) {
            this.b.eatFood();
        }
        assertEquals(90, this.b.score);
        assertEquals(1, this.b.level);
        this.b.eatFood();
        assertEquals(200, this.b.score);
        assertEquals(2, this.b.level);
        this.b.eatFood();
        assertEquals(310, this.b.score);
        assertEquals(2, this.b.level);

        // A streak that reaches ten at level 9 leaves the level at 9.
        this.b.comboCount = 9;
        this.b.level = 9;
        this.b.eatFood();
        assertEquals(9, this.b.level);

        this.b.comboCount = 0;
        // An eat from 999995 still adds its full 10 and passes the limit, reaching 1000005. Once
        // the score is past 999999, further eats add nothing.
        this.b.score = 999995;
        this.b.eatFood();
        assertEquals(1000005, this.b.score);
        this.b.eatFood();
        assertEquals(1000005, this.b.score);
    }

    @Test
    public void recordKeepsTheOtherModesValuesAndModeThreeIsNeverWritten() throws Exception {
        // With nothing stored yet, restoring leaves both modes' stages at 1.
        this.game.canvas.restoreProgress();
        assertEquals(1, this.game.get("normalStage"));
        assertEquals(1, this.game.get("missionStage"));

        // Each row is {mode, stage, score, level}. Setting state 16 with cursor 20 makes the next
        // frame save that play.
        int[][] plays = {{1, 3, 40, 2}, {2, 1, 70, 4}};
        for (int[] play : plays) {
            this.b.mode = play[0];
            this.b.stage = play[1];
            this.b.score = play[2];
            this.b.level = play[3];
            this.game.set("state", 16);
            this.game.set("cursor", 20);
            this.game.frames(1);
        }
        // The record holds mode 1's stage plus one (3 becomes 4), then mode 2's (1 becomes 2),
        // then the two scores, then the two levels. The second save kept mode 1's values, and the
        // mode 3 call below leaves all six unchanged.
        assertArrayEquals(new int[] {4, 2, 40, 70, 2, 4}, GameHarness.record());
        this.b.mode = 3;
        this.game.canvas.saveProgress(9, 9, 9, 9, 9, 9);
        assertArrayEquals(new int[] {4, 2, 40, 70, 2, 4}, GameHarness.record());
    }

    @Test
    public void movesAndTurnsAreRefusedAtWallsAndFilledCellsAndTurnsShiftOffTheWalls() {
        // A LEFT at column 0 and a RIGHT with the second half at column 10 are both refused, so
        // the last playable column is 10.
        this.game.placePair(0, 3, 5, 9);
        this.game.keys(GameHarness.LEFT);
        assertEquals(0, this.b.midCol);
        this.game.placePair(9, 3, 5, 9);
        this.game.keys(GameHarness.RIGHT);
        assertEquals(9, this.b.midCol);
        this.game.placePair(4, 3, 5, 9);
        // Filled cells at (6,3) and (4,4) block the step right and the turn to below, so both keys
        // leave the pair where it was.
        this.b.board[6][3] = 7;
        this.b.board[4][4] = 7;
        this.game.keys(GameHarness.RIGHT, GameHarness.UP);
        assertEquals(4, this.b.midCol);
        assertEquals(5, this.b.rightCol);
        assertEquals(3, this.b.rightRow);

        // With the second half above a first half at column 10, a turn would put it off the right
        // wall. The pair shifts left instead, so the first half goes to column 9 and the second
        // half to column 10 on row 3.
        this.game.placePair(10, 3, 5, 9);
        this.b.rightCol = 10;
        this.b.rightRow = 2;
        this.game.keys(GameHarness.UP);
        assertEquals(9, this.b.midCol);
        assertEquals(10, this.b.rightCol);
        assertEquals(3, this.b.rightRow);

        // With the second half below a first half at column 0, a turn would put it off the left
        // wall. The pair shifts right instead, so the first half goes to column 1 and the second
        // half to column 0 on row 3.
        this.game.placePair(0, 3, 5, 9);
        this.b.rightCol = 0;
        this.b.rightRow = 4;
        this.game.keys(GameHarness.UP);
        assertEquals(1, this.b.midCol);
        assertEquals(0, this.b.rightCol);
        assertEquals(3, this.b.rightRow);
    }
}
