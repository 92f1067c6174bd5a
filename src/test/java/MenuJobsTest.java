/*
 * Drives the menus before play. It covers the title cursor and the screen each item opens, the
 * start menu's New/Load toggle and back key, the new-game list's wrapping and the stage-1 setup of
 * each mode, the help pages, and the about screen. Every case builds a fresh harness and reads
 * GameCanvas fields and PuzzleCanvas values after keys and frames.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Jobs 2, 3, 4, 14 and 15: the menus before play. */
public class MenuJobsTest {
    @Test
    public void titleCursorStepsStartHelpAboutMoreGamesAndSelectOpensEach() throws Exception {
        // Expected cursorStep after 0 to 3 RIGHT presses, and the state SELECT then reaches: 3, 9,
        // 99 and 90. The step goes from 3 to 6, skipping the values between.
        int[] steps = {1, 2, 3, 6};
        int[] opens = {3, 9, 99, 90};
        for (int i = 0; i < steps.length; i++) {
            GameHarness game = new GameHarness();
            game.toTitle();
            for (int k = 0; k < i; k++) {
                game.keys(GameHarness.RIGHT);
            }
            assertEquals(steps[i], game.board.cursorStep);
            game.keys(GameHarness.SELECT);
            game.until(0, opens[i]);
        }
        GameHarness game = new GameHarness();
        game.toTitle();
        // LEFT from the first item wraps to step 6, and RIGHT from step 6 wraps back to 1.
        game.keys(GameHarness.LEFT);
        assertEquals(6, game.board.cursorStep);
        game.keys(GameHarness.RIGHT);
        assertEquals(1, game.board.cursorStep);
    }

    @Test
    public void startMenuTogglesNewAndLoadAndLeftSoftReturnsToTheTitle() throws Exception {
        GameHarness game = new GameHarness();
        game.toTitle();
        game.keys(GameHarness.SELECT);
        game.until(0, 3);
        // Two entries: DOWN from 2 and UP from 1 both wrap round.
        assertEquals(1, game.get("selection"));
        game.keys(GameHarness.DOWN);
        assertEquals(2, game.get("selection"));
        game.keys(GameHarness.DOWN);
        assertEquals(1, game.get("selection"));
        game.keys(GameHarness.UP);
        assertEquals(2, game.get("selection"));
        game.keys(GameHarness.SELECT);
        game.until(0, 7);
        // LEFT_SOFT backs out one level at a time. The load list (7) and the new-game list (5)
        // return to the start menu (3), and the start menu returns to the title (1).
        game.keys(GameHarness.LEFT_SOFT);
        game.until(0, 3);
        game.keys(GameHarness.SELECT);
        game.until(0, 5);
        game.keys(GameHarness.LEFT_SOFT);
        game.until(0, 3);
        game.keys(GameHarness.LEFT_SOFT);
        game.until(0, 1);
    }

    @Test
    public void newGameListStartsStageOneOfEachModeWithItsGoals() throws Exception {
        GameHarness list = new GameHarness();
        list.toTitle();
        list.keys(GameHarness.SELECT);
        list.until(0, 3);
        list.keys(GameHarness.SELECT);
        list.until(0, 5);
        // Three DOWN presses on three rows come back to 1, and UP from 1 wraps to 3.
        list.keys(GameHarness.DOWN, GameHarness.DOWN, GameHarness.DOWN);
        assertEquals(1, list.get("selection"));
        list.keys(GameHarness.UP);
        assertEquals(3, list.get("selection"));

        // Per mode at stage 1: expected level, moveLimit, and goals slots[1][1] to slots[1][6].
        // Mode 3 starts at level 3 with a moveLimit of 2 and no goals.
        int[] levels = {1, 1, 3};
        int[] moveLimits = {8, 8, 2};
        int[][] goals = {{5, 5, 5, 5, 0, 0}, {5, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}};
        for (int mode = 1; mode <= 3; mode++) {
            GameHarness game = new GameHarness();
            game.toTitle();
            game.newGame(mode);
            assertEquals(mode, game.board.mode);
            assertEquals(1, game.board.stage);
            assertEquals(levels[mode - 1], game.board.level);
            assertEquals(moveLimits[mode - 1], game.board.moveLimit);
            for (int i = 1; i < 7; i++) {
                assertEquals("mode " + mode + " goal " + i, goals[mode - 1][i - 1], game.board.slots[1][i]);
            }
        }
    }

    @Test
    public void helpTurnsItsThreePagesAndReturnsToTheTitleOrToPlay() throws Exception {
        GameHarness game = new GameHarness();
        game.toTitle();
        game.keys(GameHarness.RIGHT, GameHarness.SELECT);
        game.until(0, 9);
        assertEquals(1, game.get("selection"));
        // A third RIGHT on page 3 leaves it at 3, so the pages stop at the ends rather than wrap.
        game.keys(GameHarness.RIGHT, GameHarness.RIGHT, GameHarness.RIGHT);
        assertEquals(3, game.get("selection"));
        game.keys(GameHarness.LEFT);
        assertEquals(2, game.get("selection"));
        game.frames(1);
        game.keys(GameHarness.LEFT_SOFT);
        game.until(0, 1);

        // Back on the title the cursor is still on Help, so LEFT returns it to Start before
        // newGame presses SELECT.
        game.keys(GameHarness.LEFT);
        game.newGame(1);
        // Side-menu item 1 opens help. Leaving help from there goes straight back to play, state
        // 2, instead of the title.
        game.keys(GameHarness.LEFT_SOFT, GameHarness.DOWN, GameHarness.SELECT);
        game.until(0, 9);
        game.keys(GameHarness.LEFT_SOFT);
        assertEquals(1, game.get("inGame"));
        assertEquals(2, game.get("state"));
    }

    @Test
    public void aboutShowsAndSelectReturnsToTheTitle() throws Exception {
        GameHarness game = new GameHarness();
        game.toTitle();
        game.keys(GameHarness.RIGHT, GameHarness.RIGHT, GameHarness.SELECT);
        game.until(0, 99);
        game.frames(2);
        game.keys(GameHarness.SELECT);
        game.until(0, 1);
    }
}
