/*
 * Test driver for the game. It makes sure the emulator has started MainMidlet, then builds a
 * separate, unshown GameCanvas per harness and steps it by painting on an off-screen image,
 * feeding key codes straight to keyPressed. GameCanvas fields are read and written by name through
 * reflection, and its PuzzleCanvas is kept as board for direct edits. The menu helpers chain key
 * presses and wait with until, which polls GameCanvas's inGame and state, and the tests use it to
 * wait for every screen. record reads the saved progress back from the record store.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * Starts MainMidlet in MicroEmulator's Headless (once a JVM) and drives a GameCanvas made the way
 * MainMidlet makes it but not shown, so that only the test paints it: paint is one game step.
 */
class GameHarness {
    /**
     * Key codes as keyPressed receives them. The tests pass only these constants.
     */
    static final int UP = -1;
    static final int DOWN = -6;
    static final int LEFT = -2;
    static final int RIGHT = -5;
    static final int SELECT = -20;
    static final int LEFT_SOFT = -21;
    static final int RIGHT_SOFT = -22;

    final GameCanvas canvas;
    final PuzzleCanvas board;
    final Graphics g;

    GameHarness() throws Exception {
        startPhone();
        // Built from the running MIDlet's instance and Display, so startPhone has to run first or
        // MainMidlet.instance is still null.
        this.canvas = new GameCanvas(MainMidlet.instance, MainMidlet.instance.display);
        this.board = (PuzzleCanvas) field("board").get(this.canvas);
        // An off-screen image gives paint a Graphics to draw on, so frames never need the display.
        this.g = Image.createImage(176, 204).getGraphics();
    }

    /**
     * Synchronized and guarded by the null check, so the emulator is launched once no matter how
     * many harnesses or tests call this.
     */
    static synchronized void startPhone() throws InterruptedException {
        if (MainMidlet.instance == null) {
            Headless.main(new String[] {"--appclassloader", "system", "MainMidlet"});
            // Polls every 50 ms, up to 200 times, until the MIDlet exists and its own canvas is
            // current, which means startApp has run. After that it returns without error even if
            // neither happened.
            for (int i = 0; i < 200 && (MainMidlet.instance == null
                || MainMidlet.instance.display.getCurrent() != MainMidlet.instance.canvas); i++) {
                Thread.sleep(50);
            }
        }
    }

    private static Field field(String name) throws NoSuchFieldException {
        // Only GameCanvas fields can be named. A wrong name throws NoSuchFieldException, and get
        // and set work on int fields only.
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    int get(String name) throws Exception {
        return field(name).getInt(this.canvas);
    }

    void set(String name, int value) throws Exception {
        field(name).setInt(this.canvas, value);
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            this.canvas.paint(this.g);
        }
    }

    /**
     * Keys are delivered in order with no frame painted between them, so several presses act
     * before the same game step.
     */
    void keys(int... codes) {
        for (int code : codes) {
            this.canvas.keyPressed(code);
        }
    }

    /** Paints until the game is in the given inGame flag and state; fails after 200 frames. */
    void until(int inGame, int state) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (get("inGame") == inGame && get("state") == state) {
                return;
            }
            frames(1);
        }
        throw new AssertionError("never reached inGame " + inGame + " state " + state
            + "; at inGame " + get("inGame") + " state " + get("state"));
    }

    /** Skips both splashes with a key and waits for the title. */
    void toTitle() throws Exception {
        // A frame before each SELECT lets the splash begin, so the key skips the splash that is
        // showing.
        frames(1);
        keys(SELECT);
        frames(1);
        keys(SELECT);
        until(0, 1);
    }

    /** From the title: Start, New game, the mode's row of the list, until the pair falls. */
    void newGame(int mode) throws Exception {
        keys(SELECT);
        until(0, 3);
        keys(SELECT);
        until(0, 5);
        // Mode n is n-1 DOWN presses from the list's first row.
        for (int i = 1; i < mode; i++) {
            keys(DOWN);
        }
        keys(SELECT);
        until(1, 2);
    }

    /** A new game of the mode, started through the menus, on an emptied board. */
    static GameHarness playing(int mode) throws Exception {
        GameHarness game = new GameHarness();
        game.toTitle();
        game.newGame(mode);
        game.clearBoard();
        return game;
    }

    /** Puts the falling pair side by side: the first half at (col, row), the second right of it. */
    void placePair(int col, int row, int left, int right) {
        this.board.midCol = col;
        this.board.pieceRow = row;
        this.board.rightCol = col + 1;
        this.board.rightRow = row;
        this.board.leftPiece = left;
        this.board.rightPiece = right;
    }

    /** The pair has landed, its first half last at (col, row): plays the turn out to state 3. */
    void landAndPlay(int col, int row) throws Exception {
        until(1, 2);
        // Marking both halves 50, as a hard drop does, lets the next frame treat the pair as
        // landed. lastCol and lastRow tell the turn where the first half ended.
        this.board.leftPiece = 50;
        this.board.rightPiece = 50;
        this.board.lastCol = col;
        this.board.lastRow = row;
        frames(1);
        until(1, 3);
    }

    /** Empties every playable cell, leaving the floor row. */
    void clearBoard() {
        // The column loop uses the array's length, but the row loop stops below rows, so the floor
        // row the array keeps past rows is left as it is.
        for (int c = 0; c < this.board.board.length; c++) {
            for (int r = 0; r < this.board.rows; r++) {
                this.board.board[c][r] = 0;
            }
        }
    }

    /** The six ints of record 1 of store data (in memory, new for each test class), or null while it has none. */
    static int[] record() throws Exception {
        startPhone();
        // Opening with create set to true makes an empty store when none exists, so an unsaved
        // game reads as no records and returns null rather than throwing.
        RecordStore store = RecordStore.openRecordStore("data", true);
        if (store.getNumRecords() == 0) {
            return null;
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        int[] values = new int[6];
        for (int i = 0; i < 6; i++) {
            values[i] = in.readInt();
        }
        return values;
    }
}
