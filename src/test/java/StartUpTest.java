/*
 * Checks the real start-up and the splash skip. The MIDlet the emulator started shows its own
 * canvas, and the emulator's own painting carries it through the splashes and loading to the
 * title, state 1, with its images loaded. On an unshown harness canvas, a key during the logo
 * splash moves nextScene from 0 to 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;

import org.junit.Test;

/** Job 1: the phone starts MainMidlet, which shows its canvas, plays both splashes and loads the title. */
public class StartUpTest {
    @Test
    public void startedMidletShowsItsCanvasAndReachesTheTitleWithItsImagesLoaded() throws Exception {
        GameHarness.startPhone();
        MainMidlet midlet = MainMidlet.instance;
        assertSame(midlet.canvas, midlet.display.getCurrent());
        Field state = GameCanvas.class.getDeclaredField("state");
        state.setAccessible(true);
        // The emulator paints the shown canvas by itself: two 100-frame splashes, then loading.
        for (int i = 0; i < 400 && state.getInt(midlet.canvas) != 1; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, state.getInt(midlet.canvas));
        Field boardField = GameCanvas.class.getDeclaredField("board");
        boardField.setAccessible(true);
        PuzzleCanvas board = (PuzzleCanvas) boardField.get(midlet.canvas);
        // Loading has filled these images once state reaches 1, including every slot of
        // menuImages.
        assertNotNull(board.titleImage);
        assertNotNull(board.menuBarImage);
        assertNotNull(board.selectedImage);
        assertNotNull(board.aniImages[98]);
        for (int i = 0; i < board.menuImages.length; i++) {
            assertNotNull(board.menuImages[i]);
        }
        assertNotNull(board.pauseImage);
    }

    @Test
    public void aKeySkipsTheLogoSplash() throws Exception {
        GameHarness game = new GameHarness();
        // One frame starts the logo splash with nextScene 0. A key and one more frame set it to 1.
        game.frames(1);
        assertEquals(0, game.board.nextScene);
        game.keys(GameHarness.LEFT);
        game.frames(1);
        assertEquals(1, game.board.nextScene);
    }
}
