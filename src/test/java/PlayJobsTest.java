/*
 * Plays the main loop in games started through the menus. It covers moving, turning and dropping
 * the pair, eating along a chain, row and column clears by a landed 21 or 22, finishing the goals
 * and saving, challenge mode, game over with its retry menu, pause, and the side menu. Tests set
 * board cells and fields, let landAndPlay and until run frames through the play states, then
 * assert the board, score, goals, saved record and GameCanvas state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** Jobs 5 to 8 and 10 to 13: play, from a game started through the menus. */
public class PlayJobsTest {
    @Test
    public void pairShiftsIntoEmptyCellsTurnsAroundItsFirstHalfAndDrops() throws Exception {
        GameHarness game = GameHarness.playing(1);
        PuzzleCanvas b = game.board;
        game.placePair(5, 3, 5, 9);
        // LEFT shifts both halves one column. A 9 put at (3,3) then blocks the next LEFT, and
        // RIGHT still works.
        game.keys(GameHarness.LEFT);
        assertEquals(4, b.midCol);
        assertEquals(5, b.rightCol);
        b.board[3][3] = 9;
        game.keys(GameHarness.LEFT);
        assertEquals(4, b.midCol);
        game.keys(GameHarness.RIGHT);
        assertEquals(5, b.midCol);
        assertEquals(6, b.rightCol);

        // Each UP turns the second half a quarter turn around the first at (5,3): from the right
        // to below (5,4), to the left (4,3), above (5,2), and back to the right (6,3).
        int[][] turns = {{5, 4}, {4, 3}, {5, 2}, {6, 3}};
        for (int[] turn : turns) {
            game.keys(GameHarness.UP);
            assertEquals(turn[0], b.rightCol);
            assertEquals(turn[1], b.rightRow);
            assertEquals(5, b.midCol);
            assertEquals(3, b.pieceRow);
        }

        game.keys(GameHarness.DOWN);
        game.frames(1);
        assertEquals(5, b.board[5][12]);
        assertEquals(9, b.board[6][12]);
        assertEquals(50, b.leftPiece);
        assertEquals(50, b.rightPiece);
    }

    @Test
    public void headEatsAlongTheChainScoresLowersItsGoalAndLooseTilesFall() throws Exception {
        GameHarness game = GameHarness.playing(1);
        PuzzleCanvas b = game.board;
        // A head 4 with 5s at (3,12) and (4,12) and a 9 resting on the first 5.
        b.board[2][12] = 4;
        b.board[3][12] = 5;
        b.board[4][12] = 5;
        b.board[3][11] = 9;
        game.landAndPlay(0, 0);
        // Both 5s are eaten, giving 20, and goal slots[1][2] drops from 5 to 3 while slots[1][4]
        // stays 5. Cells (2,12) and (4,12) end empty, and the 9 has fallen from (3,11) into
        // (3,12).
        assertEquals(20, b.score);
        assertEquals(3, b.slots[1][2]);
        assertEquals(5, b.slots[1][4]);
        assertEquals(0, b.board[2][12]);
        assertEquals(9, b.board[3][12]);
        assertEquals(0, b.board[3][11]);
        assertEquals(0, b.board[4][12]);
    }

    @Test
    public void landed21ClearsItsRowAndLanded22ItsColumn() throws Exception {
        GameHarness game = GameHarness.playing(1);
        PuzzleCanvas b = game.board;
        b.board[0][12] = 3;
        b.board[1][12] = 5;
        b.board[5][12] = 21;
        b.board[7][11] = 7;
        // The 21 landed at (5,12) empties row 12: the 3, the 5 and the 21 give 30. The 7 from
        // (7,11) then falls into (7,12), and goals slots[1][1] and slots[1][2] each drop from 5 to
        // 4.
        game.landAndPlay(5, 12);
        for (int c = 0; c < b.cols; c++) {
            assertEquals(c == 7 ? 7 : 0, b.board[c][12]);
        }
        assertEquals(30, b.score);
        assertEquals(4, b.slots[1][1]);
        assertEquals(4, b.slots[1][2]);

        b.board[2][10] = 22;
        b.board[2][11] = 7;
        b.board[2][12] = 9;
        b.board[3][12] = 3;
        // The 22 landed at (2,10) empties column 2 from row 10 to row 12, adding 30 for 60. The 3
        // in column 3 stays, and goals slots[1][3] and slots[1][4] each drop to 4.
        game.landAndPlay(2, 10);
        assertEquals(0, b.board[2][10]);
        assertEquals(0, b.board[2][11]);
        assertEquals(0, b.board[2][12]);
        assertEquals(3, b.board[3][12]);
        assertEquals(30, b.board[2][13]);
        assertEquals(60, b.score);
        assertEquals(4, b.slots[1][3]);
        assertEquals(4, b.slots[1][4]);
    }

    @Test
    public void meetingTheGoalsSweepsSavesAndStartsTheNextStage() throws Exception {
        GameHarness game = GameHarness.playing(1);
        PuzzleCanvas b = game.board;
        // Only goal slots[1][2] is left, at 1, so eating the 5 beside the head 4 meets every goal.
        for (int i = 1; i < 7; i++) {
            b.slots[1][i] = 0;
        }
        b.slots[1][2] = 1;
        b.level = 2;
        b.board[2][12] = 4;
        b.board[3][12] = 5;
        game.landAndPlay(0, 0);
        // Meeting the goals passes through states 15 and 16, then returns to play at state 0 on
        // stage 2, with goal slots[1][1] at 10.
        game.until(1, 15);
        game.until(1, 16);
        game.until(1, 0);
        assertEquals(2, b.stage);
        assertEquals(10, b.slots[1][1]);
        // Mode 1 saved stage 2 with score 10 and level 2, and the mission entries stay at 1, 0 and
        // 0.
        assertArrayEquals(new int[] {2, 1, 10, 0, 2, 0}, GameHarness.record());
    }

    @Test
    public void challengeFallsFasterHasNoGoalsAndIsNeverSaved() throws Exception {
        // Taken before the game, so the comparison also holds while the store is still empty, with
        // both values null.
        int[] saved = GameHarness.record();
        GameHarness game = GameHarness.playing(3);
        PuzzleCanvas b = game.board;
        assertEquals(2, b.moveLimit);
        assertEquals(17, b.pieceKinds);
        game.landAndPlay(0, 0);
        // With no goals, the turn goes back to state 2 and the stage stays 1.
        game.frames(1);
        assertEquals(2, game.get("state"));
        assertEquals(1, b.stage);
        assertArrayEquals(saved, GameHarness.record());
    }

    @Test
    public void takenSpawnCellsEndTheGameAndTheMenuRetriesOrLeaves() throws Exception {
        GameHarness game = GameHarness.playing(1);
        PuzzleCanvas b = game.board;
        b.stage = 2;
        b.score = 120;
        b.level = 3;
        // A 9 in the new pair's cell at (5,0) makes the next frame after the turn end the game,
        // state 30.
        b.board[5][0] = 9;
        game.landAndPlay(0, 0);
        game.frames(1);
        assertEquals(30, game.get("state"));
        // After three more frames the cursor reads 13. DOWN here, and SELECT in the second round,
        // lead on to the retry menu, state 32, with the cursor on 1.
        game.frames(3);
        assertEquals(13, game.get("cursor"));
        game.keys(GameHarness.DOWN);
        game.until(1, 32);
        assertEquals(1, game.get("cursor"));
        game.keys(GameHarness.RIGHT);
        assertEquals(2, game.get("cursor"));
        // Retry on cursor 1 restarts the same stage: score and level reset, stage stays 2 and the
        // board is emptied, the 9 at (5,0) included.
        game.keys(GameHarness.LEFT, GameHarness.SELECT);
        assertEquals(1, game.get("state"));
        game.frames(1);
        assertEquals(0, b.score);
        assertEquals(1, b.level);
        assertEquals(2, b.stage);
        assertEquals(0, b.board[5][0]);

        b.board[5][0] = 9;
        game.until(1, 2);
        game.landAndPlay(0, 0);
        game.frames(1);
        game.keys(GameHarness.SELECT);
        game.until(1, 32);
        // With the cursor on 2, RIGHT_SOFT leaves play for the start menu, inGame 0 and state 3.
        game.keys(GameHarness.RIGHT, GameHarness.RIGHT_SOFT);
        game.until(0, 3);
    }

    @Test
    public void rightSoftPausesAndResumesWherePlayWas() throws Exception {
        GameHarness game = GameHarness.playing(1);
        PuzzleCanvas b = game.board;
        game.keys(GameHarness.RIGHT_SOFT);
        assertEquals(40, game.get("state"));
        int row = b.pieceRow;
        // While paused, 40 frames leave the pair's row unchanged.
        game.frames(40);
        assertEquals(row, b.pieceRow);
        game.keys(GameHarness.RIGHT_SOFT);
        assertEquals(2, game.get("state"));
        // After resuming, the same 40 frames move the pair 4 rows, one row every 10 frames at this
        // stage and level.
        game.frames(40);
        assertEquals(row + 4, b.pieceRow);
    }

    @Test
    public void sideMenuPicksResumeHelpTitleOrMoreGames() throws Exception {
        GameHarness wrap = GameHarness.playing(1);
        wrap.keys(GameHarness.LEFT_SOFT);
        assertEquals(41, wrap.get("state"));
        // The side menu opens on item 0 as state 41, and its index wraps between 0 and 3 both
        // ways.
        wrap.keys(GameHarness.UP);
        assertEquals(3, wrap.get("menuIndex"));
        wrap.keys(GameHarness.DOWN);
        assertEquals(0, wrap.get("menuIndex"));

        int[][] acts = {{1, 2}, {0, 8}, {0, 25}, {0, 90}};
        for (int index = 0; index < acts.length; index++) {
            GameHarness game = GameHarness.playing(1);
            game.keys(GameHarness.LEFT_SOFT);
            for (int k = 0; k < index; k++) {
                game.keys(GameHarness.DOWN);
            }
            // Even items are taken with SELECT and odd items with LEFT_SOFT, so both keys are
            // shown to confirm. The states are read at once, with no frame painted.
            game.keys(index % 2 == 0 ? GameHarness.SELECT : GameHarness.LEFT_SOFT);
            assertEquals("item " + index, acts[index][0], game.get("inGame"));
            assertEquals("item " + index, acts[index][1], game.get("state"));
        }
    }
}
