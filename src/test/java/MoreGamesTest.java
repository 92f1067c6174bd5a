/*
 * Checks the more-games yes/no screen, state 90, reached from play and from the title. No (cursor
 * 2) returns to where it came from, and Yes (cursor 1) calls openWebsiteOrExit. The headless
 * emulator turns the request down, so the MIDlet stays alive. The test then puts in a proxy whose
 * platformRequest answers true, and checks that the MIDlet is destroyed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** Job 16: the yes/no screen; yes asks the phone for the game's page and ends the MIDlet when the phone must exit first. */
public class MoreGamesTest {
    @Test
    public void noReturnsToPlayOrTitleAndYesEndsTheMidletOnlyWhenThePhoneMustExitFirst() throws Exception {
        GameHarness game = new GameHarness();
        game.toTitle();
        game.newGame(1);
        // UP wraps the side menu from item 0 to its last item, which opens the yes/no screen.
        game.keys(GameHarness.LEFT_SOFT, GameHarness.UP, GameHarness.SELECT);
        game.until(0, 90);
        game.keys(GameHarness.RIGHT);
        assertEquals(2, game.get("cursor"));
        game.frames(1);
        game.keys(GameHarness.SELECT);
        // No from play restores state 2 at once, with no frame painted.
        assertEquals(1, game.get("inGame"));
        assertEquals(2, game.get("state"));

        GameHarness title = new GameHarness();
        title.toTitle();
        // LEFT wraps the title cursor from Start to the last item.
        title.keys(GameHarness.LEFT, GameHarness.SELECT);
        title.until(0, 90);
        title.keys(GameHarness.RIGHT, GameHarness.SELECT);
        title.until(0, 1);

        title.keys(GameHarness.SELECT);
        title.until(0, 90);
        // RIGHT then LEFT leaves the cursor on Yes, 1, which shows that LEFT moves it back.
        title.keys(GameHarness.RIGHT, GameHarness.LEFT);
        assertEquals(1, title.get("cursor"));
        title.keys(GameHarness.SELECT);
        assertFalse(MainMidlet.platformRequestOk);
        // MIDlet's private destroyed field is read by reflection to see whether notifyDestroyed
        // ran.
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        assertFalse(destroyed.getBoolean(MainMidlet.instance));

        // A phone that must exit before it opens the page answers true.
        MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        // Only platformRequest is answered with true, and every other call still goes to the saved
        // emulator.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
            new Class<?>[] {MicroEmulator.class},
            (proxy, method, args) -> "platformRequest".equals(method.getName()) ? Boolean.TRUE : method.invoke(emulator, args)));
        title.keys(GameHarness.SELECT);
        assertTrue(MainMidlet.platformRequestOk);
        assertTrue(destroyed.getBoolean(MainMidlet.instance));
    }
}
