/*
 * Plays a mission game to a save by zeroing its goals, then starts and leaves a challenge game,
 * then loads mission from the title menus. It checks that the saved stage, score and level come
 * back. The challenge game in between shows that playing another mode leaves the mission save in
 * place.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 9: Load game resumes the chosen mode's saved stage, score and level. */
public class LoadGameTest {
    @Test
    public void missionSavedBeforeAChallengeGameLoadsBack() throws Exception {
        GameHarness game = new GameHarness();
        game.toTitle();
        game.newGame(2);
        game.board.score = 50;
        for (int i = 1; i < 7; i++) {
            game.board.slots[1][i] = 0;
        }
        // With every goal at 0, state 3 ends the stage. The game then passes through state 16,
        // where it saves, and returns to play at state 0.
        game.set("state", 3);
        game.until(1, 16);
        game.until(1, 0);
        // The mission entries hold stage 2, score 50 and level 1. The mode 1 entries, never played
        // here, hold 1, 0 and 0.
        assertArrayEquals(new int[] {1, 2, 0, 50, 0, 1}, GameHarness.record());

        // Title from the side menu, a challenge game, and the title again.
        game.keys(GameHarness.LEFT_SOFT, GameHarness.DOWN, GameHarness.DOWN, GameHarness.SELECT);
        game.until(0, 1);
        game.newGame(3);
        game.keys(GameHarness.LEFT_SOFT, GameHarness.DOWN, GameHarness.DOWN, GameHarness.SELECT);
        game.until(0, 1);

        // Start, Load game, Mission.
        game.keys(GameHarness.SELECT);
        game.until(0, 3);
        // DOWN picks Load game in the start menu. On the load list, DOWN picks the second row,
        // mission.
        game.keys(GameHarness.DOWN, GameHarness.SELECT);
        game.until(0, 7);
        game.keys(GameHarness.DOWN, GameHarness.SELECT);
        game.until(1, 2);
        assertEquals(2, game.board.mode);
        assertEquals(2, game.board.stage);
        assertEquals(50, game.board.score);
        assertEquals(1, game.board.level);
    }
}
