import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** Job 16: the yes/no screen; yes asks the phone for the game's page and ends the MIDlet when refused. */
public class MoreGamesTest {
    @Test
    public void noReturnsToPlayOrTitleAndYesEndsTheMidletWhenThePhoneRefuses() throws Exception {
        GameHarness game = new GameHarness();
        game.toTitle();
        game.newGame(1);
        game.keys(GameHarness.LEFT_SOFT, GameHarness.UP, GameHarness.SELECT);
        game.until(0, 90);
        game.keys(GameHarness.RIGHT);
        assertEquals(2, game.get("cursor"));
        game.frames(1);
        game.keys(GameHarness.SELECT);
        assertEquals(1, game.get("inGame"));
        assertEquals(2, game.get("state"));

        GameHarness title = new GameHarness();
        title.toTitle();
        title.keys(GameHarness.LEFT, GameHarness.SELECT);
        title.until(0, 90);
        title.keys(GameHarness.RIGHT, GameHarness.SELECT);
        title.until(0, 1);

        title.keys(GameHarness.SELECT);
        title.until(0, 90);
        title.keys(GameHarness.RIGHT, GameHarness.LEFT);
        assertEquals(1, title.get("cursor"));
        title.keys(GameHarness.SELECT);
        assertFalse(MainMidlet.platformRequestOk);
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        assertTrue(destroyed.getBoolean(MainMidlet.instance));
    }
}
