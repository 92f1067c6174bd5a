/*
 * Runs a full-screen puzzle game as a frame-stepped state machine. A background thread calls
 * repaint roughly every 25 ms, and each paint call runs one step of the current state, drawing
 * through the board object and usually choosing the next state. keyPressed changes the same shared
 * fields (state, cursor, selection, returnState, menuIndex) and the board's piece position. The
 * inGame flag picks between two separate state tables, gameplay (1) and menus and splash screens
 * (0), and the same state number means different things in each. Stage, score and level for two
 * modes are kept as six ints in record 1 of the "data" record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class GameCanvas extends Canvas implements Runnable {
/**
 * The fixed area the run loop asks to repaint on each pass.
 */
public final int screenWidth = 176;
public final int screenHeight = 204;
public Display display;
private RecordStore recordStore = null;
/**
 * Holds the grid, the falling pair and all drawing; almost every state reads or changes its
 * fields.
 */
private PuzzleCanvas board = null;
private MainMidlet midlet;
public Thread gameThread;
/**
 * 1 selects the gameplay tables in paint and keyPressed, 0 the menu tables.
 */
private int inGame;
private int state;
/**
 * Frame index inside multi-frame effects: 0..3 for the spin in state 6, up to 2 for the slides in
 * states 7-10.
 */
private int subStep;
/**
 * Shared counter whose meaning depends on state: column phase 1..3 in state 5, row counter in 15,
 * delay counter in 16, banner offset in 30, retry choice 1 or 2 in 32, and more-games choice in
 * 90.
 */
private int cursor;
private int selection;
private int frameCounter;
/**
 * State to resume after pause, side panel, help or more-games; -1 marks help opened from the
 * title, so going back leads to the menu instead of play.
 */
private int returnState;
/**
 * Cached copies of the stored progress, filled by loadProgress and merged into each save.
 */
private int normalStage;
private int missionStage;
private int animFrame;
private int normalScore;
private int missionScore;
private int normalLevel;
private int missionLevel;
/**
 * Makes sure the sprite images are loaded only once, in menu state 2.
 */
private int initialized;
private int blinkCounter;
/**
 * Side-panel choice, kept in 0..3 by the up and down keys.
 */
private int menuIndex;
public boolean threadRunning;


/**
 * Starts the repaint thread at once; int fields are already zero, so early frames see inGame 0 and
 * state 0, the splash sequence.
 */
public GameCanvas(MainMidlet mainMidlet, Display display) {
	this.setFullScreenMode(true);
	this.display = display;
	midlet = mainMidlet;     
	board = new PuzzleCanvas();
	startThread();
	board.volume = 3;
	inGame = 0; // system flag for game    
	initialized = 0;
	state = 0;
	blinkCounter = 0;
	missionStage = 0;
	normalStage = 0;
	selection = 0;
	missionLevel = 0;
	normalLevel = 0;
}

/**
 * Called for each repaint; one call is one frame, so an effect that lasts N frames takes N calls.
 */
public void paint(Graphics g) {
	if (inGame == 1) {
		switch (state) {
			case 0:
				// Case 1 sets frameCounter to 1, so this waits ten frames (values 2..11) before
				// checking the board in state 2.
				if (++frameCounter > 10) {
					state = 2;
					frameCounter = 1;
				}
				break;

			// Round setup: redraws the background, resets the board, shows stage info, then waits
			// in state 0.
			case 1:
				board.drawBackgroundShifted(g);
				board.flushBuffer(g);
				board.resetBoard(g);
				board.drawStageInfo(g, board.mode);
				state = 0;
				frameCounter = 1;
				break;

			case 2:
				// When both piece fields are 50 or more, the cell at lastCol/lastRow is checked; a
				// value of 75 is turned into 50 first on either path.
				if (board.leftPiece >= 50 && board.rightPiece >= 50) {
					if (board.leftPiece == 75) {
						board.leftPiece = 50;
					}
					if (board.rightPiece == 75) {
						board.rightPiece = 50;
					}
					// Cell values 21 and 22 run a two-frame line clear: arguments 1 and 3 here,
					// then 2 and 4 in states 21 and 22, which return to 5; any other value lets
					// scanForMatches pick the next state.
					if (board.board[board.lastCol][board.lastRow] != 21 && board.board[board.lastCol][board.lastRow] != 22) {
						state = board.scanForMatches();
						cursor = 0;
					} else {
						board.flushBuffer(g);
						switch (board.board[board.lastCol][board.lastRow]) {
							case 21:
								board.clearLine(g, 1);
								state = 21;
								break;

							case 22:
								board.clearLine(g, 3);
								state = 22;
								break;
						} 
					} 
				} else {
					if (board.leftPiece == 75) {
						board.leftPiece = 50;
					}
					if (board.rightPiece == 75) {
						board.rightPiece = 50;
					}
					if (board.direction == 0) {
						animFrame = 0;
						state = 23;
					} else if (frameCounter == 5) {
						board.settlePieces(g);
						board.flushBuffer(g);
						frameCounter = 1;
					} else {
						board.drawBoardFrame(g);
					} 
				} 
				board.drawMenuButtons(g, 4);
				break;

			case 3:
				state = 2;
				board.restartRound(g);
				// A filled top cell in either pair column starts the game-over banner (state 30,
				// cursor 1).
				if (board.board[board.midCol][0] > 0 || board.board[board.rightCol][0] > 0) {
					state = 30;
					returnState = 0;
					cursor = 1;
				} 
				// Stage clear needs stage below 9, mode other than 3, and all of slots[1][1..6]
				// below 1; this check runs second, so it replaces the game-over choice when both
				// hold.
				if (board.stage < 9 && board.mode != 3) {
					if (board.slots[1][1] >= 1 || board.slots[1][2] >= 1 || board.slots[1][3] >= 1 || board.slots[1][4] >= 1 || board.slots[1][5] >= 1 || board.slots[1][6] >= 1) {
						;
					} else {
						state = 15;
						cursor = 0;
					} 
				} 
				board.drawMenuButtons(g, 4);
				break;

			case 4:
				state = board.eatFood();
				// Any multi-frame state that follows starts at frame 1.
				subStep = 1;
				board.drawMenuButtons(g, 4);
				break;

			case 5:
				
				try {
					// queuedCols and queuedRows hold up to ten positions at indices 1..10, with -1
					// meaning empty. Index 0 is never used.
					if (board.queuedCols[1] != -1 || board.queuedCols[2] != -1 || board.queuedCols[3] != -1 || board.queuedCols[4] != -1 || board.queuedCols[5] != -1 || board.queuedCols[6] != -1 || board.queuedCols[7] != -1 || board.queuedCols[8] != -1 || board.queuedCols[9] != -1 || board.queuedCols[10] != -1) {
						
						// Scans from index 10 down to 1. The first queued position with a match
						// becomes the cursor and goes to state 4, leaving lower entries queued for
						// the next pass; positions without a match are dropped, and a drop at
						// index 1 starts the spin in state 6. Example: entries at 3 and 1, neither
						// matching, are both cleared and state becomes 6.
						for (int i=10; i>0; i--) {
							if (board.queuedCols[i] > -1) { 
								if (board.hasAdjacentMatch(board.queuedCols[i], board.queuedRows[i]) == 1) {
									board.cursorCol = board.queuedCols[i];
									board.cursorRow = board.queuedRows[i];
									board.queuedCols[i] = -1;
									board.queuedRows[i] = -1;
									state = 4;  
									i = 0; // ends the loop
								} else {
									board.queuedCols[i] = -1;
									board.queuedRows[i] = -1;
									if (i < 2) {
										state = 6;
										subStep = 0;
									} 
								} 
							} 
						} 
					} else {
						// Post-increment cycles the phase 1, 2, 3, 1: from 3 the test 3 > 2 resets
						// it to 1, and from the 0 set in state 2 it becomes 1.
						if (cursor++ > 2) {
							cursor = 1;
						} 
						
						state = board.collapseColumns(g, cursor);
						board.flushBuffer(g);
					} 
				} catch (Exception e) {
					// Any exception here empties the column queue and goes to the spin state, so
					// the next pass of state 5 sees an empty queue.
					board.queuedCols[10] = -1;
					board.queuedCols[9] = -1;
					board.queuedCols[8] = -1;
					board.queuedCols[7] = -1;
					board.queuedCols[6] = -1;
					board.queuedCols[5] = -1;
					board.queuedCols[4] = -1;
					board.queuedCols[3] = -1;
					board.queuedCols[2] = -1;
					board.queuedCols[1] = -1;
					state = 6;
					subStep = 0;
				} 
				board.drawMenuButtons(g, 4);
				break;

			case 6:
				// The spin effect runs for subStep 0..3 (four frames) only while the match queue is
				// empty. Otherwise play goes straight back to 5.
				if (board.queuedCols[1] == -1) {
					board.drawSpinEffect(g, subStep);
					if (++subStep > 3) {
						state = 5;
					} 
				} else {
					state = 5;
				} 
				board.drawMenuButtons(g, 4);
				break;

			case 7:
				// Entered with subStep 1 from state 4, the slide draws frames 1 and 2, then play
				// goes back to state 4.
				board.movePieceUp(g, subStep);
				if (++subStep > 2) {
					state = 4;
				} 
				board.drawMenuButtons(g, 4);
				break;

			case 8:
				board.movePieceRight(g, subStep);
				if (++subStep > 2) {
					state = 4;
				} 
				board.drawMenuButtons(g, 4);
				break;

			case 9:
				board.movePieceDown(g, subStep);
				if (++subStep > 2) {
					state = 4;
				} 
				board.drawMenuButtons(g, 4);
				break;

			case 10:
				board.movePieceLeft(g, subStep);
				if (++subStep > 2) {
					state = 4;
				} 
				board.drawMenuButtons(g, 4);
				break;

			case 15:
				// Counts cursor up from 0, highlighting row cursor-1 each frame. Example with 3
				// rows: rows 0, 1, 2 are highlighted, then cursor resets to 1 and state 16 begins.
				if (board.rows > cursor) {
					cursor++;
				} else {
					state = 16;
					cursor = 1;
				} 
				board.drawRowHighlight(g, cursor - 1);
				board.flushBuffer(g);
				break;

			case 16:
				// Waits until cursor reaches 20, then advances the stage, capped at 9, and saves.
				if (20 <= cursor) {
					if (board.stage < 9) {
						board.stage++;
					}     
					// Reloads the stored values first, so the mode not being played is written
					// back unchanged.
					restoreProgress();
					if (board.mode == 1) {
						saveProgress(board.stage, missionStage, board.score, missionScore, board.level, missionLevel);
						normalStage = board.stage;
					} else {
						saveProgress(normalStage, board.stage, normalScore, board.score, normalLevel, board.level);
						missionStage = board.stage;
					} 
					state = 1;
				} else {
					cursor++;
				} 
				board.drawMenuButtons(g, 6);
				break;

			case 21:
				board.flushBuffer(g);
				board.clearLine(g, 2);
				state = 5;
				board.drawMenuButtons(g, 4);
				break;

			case 22:
				board.flushBuffer(g);
				board.clearLine(g, 4);
				state = 5;
				board.drawMenuButtons(g, 4);
				break;

			case 25:
				board.flushBuffer(g);
				// Frame 1 draws the cross with argument 2 and any other frame with argument 4; the
				// state returns to 5 once animFrame passes 2.
				if (animFrame == 1) {
					board.clearCross(g, 2, animFrame);
				} else {
					board.clearCross(g, 4, animFrame);
				} 
				if (++animFrame > 2) {
					state = 5;
				} 
				board.drawMenuButtons(g, 4);
				break;

			case 30:
				// Slides the banner in by 4 until cursor reaches 97, then jiggles it. Example from
				// 1: 1, 5, ..., 97, then 96, 100, 99, 98, 97, 96 and so on; any key moves on to
				// state 31.
				if (cursor < 97) {
					cursor += 4;
				} else {
					cursor--;
				} 
				board.drawGameOverBanner(g, cursor);
				break;

			case 31:
				board.drawMenuFrame(g);
				board.flushBuffer(g);
				// The retry menu opens with option 1 selected.
				cursor = 1;
				state = 32;
				break;

			case 32:
				board.flushBuffer(g);
				board.drawRetryMenu(g, cursor);
				break;

			case 40:
				// The pause icon cycles through frames 1..3.
				if (++animFrame > 3) {
					animFrame = 1;
				} 
				board.flushBuffer(g);
				board.drawPauseIcon(g, animFrame);
				break;

			case 41:
				board.drawSidePanel(g, menuIndex);
				break;

			case 43:
				// Shows the saving message for ten frames, then resumes returnState.
				if (++animFrame > 10) {
					state = returnState;
				} 
				board.flushBuffer(g);
				board.drawSavingMessage(g, animFrame);
				break;
		} 
	} else {
		switch (state) {
			case 0:
				// nextScene picks the splash step; at 3 the temporary images are released and
				// state 25 loads the menu images before the title.
				if (board.nextScene == 0) {
					board.drawNetSplash(g);
				} else {
					if (board.nextScene == 1) {
						board.drawSpSplash(g);
					} else {
						if (board.nextScene == 2) {
							board.drawCpLoading(g);
							board.loadSceneImages();
						} else {
							if (board.nextScene == 3) {
								board.releaseTempImages();
								state = 25;
							} 
						} 
					} 
				} 
				break;

			case 1:
				board.drawTitleSelect(g, selection);
				// Post-increment keeps blinkCounter in 0..64: from 64 the test is true and it
				// resets to 0.
				if (blinkCounter++ > 63) {
					blinkCounter = 0;
				} 
				board.tick++;
				break;

			case 2:
				// Frees memory before the one-time sprite load.
				if (initialized == 0) {
					System.gc();
					board.loadSpriteImages();
					initialized = 1;
				} 
				board.drawBackdropToBuffer(g);
				selection = 1;
				state = 3;
				returnState = 0;
				break;

			case 3:
				board.flushBuffer(g);
				board.drawStartMenu(g, selection);
				break;

			case 4:
				// States 4, 6, 8 and 10 each prepare a screen in one frame and hand over to the
				// drawing state that follows.
				board.drawGameBackdrop(g);
				selection = 1;
				state = 5;
				break;

			case 5:
				board.flushBuffer(g);
				board.drawMenuButtons(g, 1);
				board.drawSelectArrow(g, selection);
				board.drawMenuItems(g, 1);
				break;

			case 6:
				board.drawGameBackdrop(g);
				selection = 1;
				state = 7;
				break;

			case 7:
				board.flushBuffer(g);
				board.drawMenuButtons(g, 2);
				board.drawSelectArrow(g, selection);
				board.drawMenuItems(g, 2);
				break;

			case 8:
				selection = 1;
				state = 9;
				break;

			case 9:
				board.drawHelpScreen(g, selection);
				break;

			case 10:
				board.drawBackdropSwap(g);
				selection = 1;
				board.bonusCount = 0;
				state = 11;
				break;

			case 11:
				board.flushBuffer(g);
				board.drawVolume(g, selection);
				board.drawMenuButtons(g, 3);
				break;

			case 20:
				// Switches to the gameplay table; its state 1 sets up the round.
				inGame = 1;
				state = 1;
				break;

			case 25:
				System.gc();
				board.loadMenuImages();
				state = 1;
				break;

			case 90:
				board.drawMoreGamesScreen(g, cursor);
				break;

			case 99:
				board.drawAboutScreen(g);
				break;
		} 
	} 
}

public void saveProgress(int normalStage, int missionStage, int normalScore, int missionScore, int normalLevel, int missionLevel) {
	// Mode 3 is never written to the record store.
	if (board.mode < 3) {
		writeRecord(normalStage, missionStage, normalScore, missionScore, normalLevel, missionLevel);
	} 
}

public void restoreProgress() {
	if (board.mode < 3) {
		loadProgress();
		// An empty store leaves the stages at zero, which are raised to stage 1 here.
		if (normalStage == 0) {
			normalStage = 1;
		} 
		if (missionStage == 0) {
			missionStage = 1;
		} 
		if (normalLevel == 0) {
			normalLevel = 0;
		} 
		if (missionLevel == 0) {
			missionLevel = 0;
		} 
	} 
}

public boolean loadProgress() {
	try {
		// Opened with create set to true, so a missing store is created empty, nothing is read and
		// the fields keep their values.
		recordStore = RecordStore.openRecordStore("data", true);
		if (recordStore.getNumRecords() != 0) {
			byte[] data = recordStore.getRecord(1);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			// Reads six ints from record 1 in the order writeRecord writes them; errors are only
			// printed, and the method returns true in every case.
			normalStage = dis.readInt();
			missionStage = dis.readInt();
			normalScore = dis.readInt();
			missionScore = dis.readInt();
			normalLevel = dis.readInt();
			missionLevel = dis.readInt();
			bais.close();
		} 
		recordStore.closeRecordStore();
	} catch (Exception e) {
		e.printStackTrace();
	} 
	return true;
}

public void writeRecord(int normalStage, int missionStage, int normalScore, int missionScore, int normalLevel, int missionLevel) {
	byte[] dataArray = null;
	int numRecords = 0;
	try {
		recordStore = RecordStore.openRecordStore("data", true);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		// Six big-endian ints, 24 bytes, in the same order loadProgress reads them.
		dos.writeInt(normalStage);
		dos.writeInt(missionStage);
		dos.writeInt(normalScore);
		dos.writeInt(missionScore);
		dos.writeInt(normalLevel);
		dos.writeInt(missionLevel);
		dataArray = baos.toByteArray();
		baos.close();
		numRecords = recordStore.getNumRecords();
	} catch (Exception e) {
		e.printStackTrace();
	} 
	// With an empty store addRecord makes the first record, which RMS numbers 1; otherwise record
	// 1 is overwritten.
	if (numRecords < 3) {
		try {
			if (recordStore.getNumRecords() == 0) {
				recordStore.addRecord(dataArray, 0, dataArray.length);
			} else {
				recordStore.setRecord(1, dataArray, 0, dataArray.length);
			} 
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} 
	} else {
		setRecordData(1, dataArray, 0, dataArray.length);
	} 
	try {
		recordStore.closeRecordStore();
	} catch (Exception e) {
		e.printStackTrace();
	} 
}

public void setRecordData(int recordId, byte[] data, int offset, int numBytes) {
	try {
		// Exceptions are discarded, so a failed write leaves no trace.
		recordStore.setRecord(recordId, data, offset, numBytes);
	} catch (Exception e) {
	} 
}

/**
 * Reacts to key presses; several codes share each branch, and the outcome depends on inGame, state
 * and menuIndex.
 */
public void keyPressed(int keyCode) {
	if (inGame == 1) { // system flag for game     
		// Any key dismisses the game-over banner and opens the retry menu.
		if (state == 30) {
			state = 31;
			return;
		} 
		switch (keyCode) {
			default:
				break;
				
			case KEY_NUM4:
			case 2:
			case -2:
				try {
					if (board.midCol > 0) {
						if (state != 41) {
							// Moves the pair one column left only if neither piece field is 50 or
							// 75. A vertical pair needs both cells to its left empty; a horizontal
							// pair needs the cell left of its leftmost piece empty and that piece
							// not in column 0.
							if (board.leftPiece != 50 && board.rightPiece != 50 && board.midCol == board.rightCol
								&& board.board[board.rightCol - 1][board.rightRow] == 0 && board.board[board.midCol - 1][board.pieceRow] == 0
								|| (board.midCol > board.rightCol && board.board[board.rightCol - 1][board.rightRow] == 0
								|| board.rightCol > board.midCol && board.board[board.midCol - 1][board.pieceRow] == 0)
								&& (board.midCol > board.rightCol && board.rightCol > 0 || board.midCol < board.rightCol && board.midCol > 0) && board.leftPiece != 50 && board.rightPiece != 50) {
								if (board.leftPiece != 75 && board.rightPiece != 75) {
									board.midCol--;
									board.rightCol--;
								} 
							} 
						} 
						if (state == 32) {
							cursor = 1;
						} 
					} 
				} catch (Exception e) { }
				break;

			case KEY_NUM5:
			case 20:
			case -20:
				if (state == 32) {
					// Option 1 restarts play at state 1 with score 0 and level 1; option 2 returns
					// to the menu start screen.
					if (cursor == 1) {
						state = 1;
						inGame = 1; 
						board.score = 0;
						board.level = 1;
					} else {
						inGame = 0;
						state = 2;
						selection = 1;
						board.level = 1;
					} 
				} 
				if (state == 41) {
					// Side panel actions: 0 resumes, 1 opens help with returnState kept so back
					// returns to play, 2 goes to the title through state 25, 3 opens more-games.
					switch (menuIndex) {
						case 0:
							state = returnState;
							break;

						case 1:
							inGame = 0;
							state = 8;
							break;

						case 2:
							inGame = 0;
							returnState = 0;
							state = 25;
							selection = 1;
							break;

						case 3:
							state = 90;
							inGame = 0;
							cursor = 1;
							break;
					} 
				} 
				break;

			case 22:
			case -22:
				if (state == 32) {
					if (cursor == 1) {
						state = 1;
						inGame = 1;
						board.score = 0;
						board.level = 1;
					} else {
						inGame = 0;
						state = 2;
						selection = 1;
						board.level = 1;
					} 
				} else {
					// Toggles pause: states below 40 are saved in returnState, and pressing again
					// restores them.
					if (state < 40) {
						returnState = state;
						menuIndex = 0;
						state = 40;
					} else {
						state = returnState;
					} 
				} 
				break;

			case KEY_NUM6:
			case 5:
			case -5:
				// Mirror of the left move, bounded by cols-1 instead of column 0.
				if (state != 41 && (!(board.leftPiece == 50 || board.rightPiece == 50) && (board.midCol == board.rightCol && board.board[board.rightCol + 1][board.rightRow] == 0) && board.board[board.midCol + 1][board.pieceRow] == 0 && board.cols - 1 > board.rightCol ||
					(board.rightCol < board.midCol && board.board[board.midCol + 1][board.pieceRow] == 0 ||
					board.midCol < board.rightCol && board.board[board.rightCol + 1][board.rightRow] == 0) && (board.midCol < board.rightCol && board.cols - 1 > board.rightCol ||
					board.midCol > board.rightCol && board.cols - 1 > board.midCol) && board.leftPiece != 50 && board.rightPiece != 50)) {
					if (!(board.leftPiece == 75 || board.rightPiece == 75)) {
						board.midCol++;
						board.rightCol++;
					} 
				} 
				if (state == 32) {
					cursor = 2;
				} 
				break;

			case KEY_NUM2:
			case 1:
			case -1:
				if (state == 41) {
					// Post-decrement wraps menuIndex from 0 to 3.
					if (menuIndex-- < 1) {
						menuIndex = 3;
					} 
				} else if (board.leftPiece != 50 && board.rightPiece != 50) {
					// Turns the second piece around the pivot in the order above, right, below,
					// left, above, each only if the target cell is free. Moving below with
					// slideOffset above 0 also needs the cell two rows down empty.
					if (board.rightRow < board.pieceRow && board.board[board.midCol + 1][board.pieceRow] == 0 && board.cols - 1 > board.midCol) {
						board.rightCol = board.midCol + 1;
						board.rightRow = board.pieceRow;
					} else if (board.rightCol > board.midCol && board.board[board.midCol][board.pieceRow + 1] == 0 && board.pieceRow < board.rows - 1) {
						if (board.slideOffset <= 0 || board.board[board.midCol][board.pieceRow + 2] <= 0) {
							board.rightCol = board.midCol;
							board.rightRow = board.pieceRow + 1;
						} 
					} else if (board.rightRow > board.pieceRow && board.midCol > 0 && board.board[board.midCol - 1][board.pieceRow] == 0) {
						board.rightCol = board.midCol - 1;
						board.rightRow = board.pieceRow;
					} else if (board.rightCol < board.midCol && board.pieceRow > 0 && board.board[board.midCol][board.pieceRow - 1] == 0) {
						board.rightCol = board.midCol;
						board.rightRow = board.pieceRow - 1;
					} else if (board.rightRow < board.pieceRow && board.board[board.midCol - 1][board.pieceRow] == 0 && board.cols - 1 == board.midCol) {
						board.rightCol = board.midCol;
						board.rightRow = board.pieceRow;
						board.midCol = board.rightCol - 1;
						board.pieceRow = board.rightRow;
					} else if (board.rightRow > board.pieceRow && board.board[board.midCol + 1][board.pieceRow] == 0 && 0 == board.midCol) {
						board.rightCol = board.midCol;
						board.rightRow = board.pieceRow;
						board.midCol = board.rightCol + 1;
						board.pieceRow = board.rightRow;
					} 
				} 
				break;

			case KEY_NUM8:
			case 6:
			case -6:
				if (state == 41) {
					// Post-increment wraps menuIndex from 3 to 0.
					if (menuIndex++ > 2) {
						menuIndex = 0;
					} 
				} else {
					// Gives state 2 its settle step on the next frame.
					frameCounter = 5;
				} 
				break;

			case 21:
			case -21:
				if (state != 32) {
					// Outside the retry menu, states below 40 open the side panel; in states 40
					// and above the same key runs the chosen panel action, and from pause that is
					// resume, because menuIndex was reset to 0.
					if (state < 40) {
						returnState = state;
						menuIndex = 0;
						state = 41;
					} else {
						switch (menuIndex) {
							case 0:
								state = returnState;
								break;

							case 1:
								inGame = 0;
								state = 8;
								break;

							case 2:
								inGame = 0;
								returnState = 0;
								state = 25;
								selection = 1;
								break;

							case 3:
								state = 90;
								inGame = 0;
								cursor = 1;
								break;
						} 
					} 
				} 
				break;
		} 
	} else { // system flag for menu
		// A key during the first two splash scenes sets scene to 100.
		if (state == 0) { // check scene
			if (board.nextScene == 0) {
				board.scene = 100;
			} 
			if (board.nextScene == 1) {
				board.scene = 100;
			} 
		} 
		switch (keyCode) {
			default:
				break;
				
			case KEY_NUM8:
			case 6:
			case -6:
				if (state == 3) {
					if (selection == 1) {
						selection = 2;
					} else if (selection == 2) {
						selection = 1;
					} 
				} 
				if (state == 5) {
					if (selection < 3) {
						selection++;
					} else {
						selection = 1;
					} 
				} 
				// The start menu toggles between 1 and 2, the new-game menu cycles 1..3, and the
				// continue menu cycles 1..2.
				if (state != 7) {
					break;
				} 
				if (selection < 2) {
					selection++;
				} else {
					selection = 1;
				} 
				break;

			case KEY_NUM2:
			case 1:
			case -1:
				if (state == 3) {
					if (selection == 1) {
						selection = 2;
					} else if (selection == 2) {
						selection = 1;
					} 
				} 
				if (state == 5) {
					if (selection > 1) {
						selection--;
					} else {
						selection = 3;
					} 
				} 
				if (state != 7) {
					break;
				} 
				if (selection > 1) {
					selection--;
				} else {
					selection = 2;
				} 
				break;

			case KEY_NUM5:
			case 22:
			case -22:
			case 20:
			case -20:
				switch (state) {
					case 1:
						// Title choices come from board.cursorStep: 1 start, 2 help (returnState
						// -1 marks it as opened from the title), 3 about, 6 more-games.
						if (board.cursorStep == 1) {
							state = 2;
						} else if (board.cursorStep == 2) {
							returnState = -1;
							state = 8;
						} else if (board.cursorStep == 3) {
							state = 99;
						} else if (board.cursorStep == 6) {
							state = 90;
						} 							
						break;

					case 3:
						switch (selection) {
							case 1:
								state = 4;
								break;

							case 2:
								state = 6;
								break;
							case 3:
								state = 10;
								break;
						}
						break;

					case 5:
						// New game: resets score and stage and sets the mode; mode 3 begins at
						// level 3, the others at level 1.
						switch (selection) {
							case 1:
								state = 20;
								board.score = 0;
								board.stage = 1;
								board.mode = 1;
								board.level = 1;
								break;

							case 2:
								state = 20;
								board.score = 0;
								board.stage = 1;
								board.mode = 2;
								board.level = 1;
								break;

							case 3:
								state = 20;
								board.score = 0;
								board.stage = 1;
								board.mode = 3;
								board.level = 3;
								break;
						} 
						break;

					case 7:
						// Continue: loads the stored values for the chosen mode into the board
						// before play begins.
						switch (selection) {
							case 1:
								board.mode = 1;
								restoreProgress();
								board.score = normalScore;
								board.stage = normalStage;
								board.level = normalLevel;
								state = 20;
								break;

							case 2:
								board.mode = 2;
								restoreProgress();
								board.score = missionScore;
								board.stage = missionStage;
								board.level = missionLevel;
								state = 20;
								break;

							case 3:
								state = 20;
								board.stage = 1;
								board.mode = 3;
								break;
						} 
						break;
					case 11:
						switch (board.bonusCount) {
							case 0:
								// The volume cycles 0..5, and pressing at 5 wraps to 0.
								if (board.volume < 5) {
									board.volume++;
								} else {
									board.volume = 0;
								} 
								break;
						}
						break;
					case 90:
						// Option 1 hands off to openWebsiteOrExit; otherwise a positive
						// returnState resumes play, and anything else goes back to the title.
						if (cursor == 1) {
							MainMidlet.openWebsiteOrExit();
						} else if (returnState > 0) {
							inGame = 1;
							state = returnState;
						} else {
							state = 25;
							selection = 1;
						} 
						break;

					case 99:
						state = 25;
						break;
				} 
				break;

			case 21:
			case -21:
				// State 3 becomes 25, so none of the back checks below match it.
				if (state == 3) {
					state = 25;
				} 
				if (state == 5 || state == 7 || state == 9 || state == 11 || state == 13) {
					// Help opened during play, with returnState not -1, goes back into play.
					if (returnState > -1 && state == 9) {
						inGame = 1;
						state = returnState;
						break;
					} 
					if (state == 5) {
						selection = 1;
						state = 2;
					} 
					if (state == 7) {
						selection = 2;
						state = 2;
					} 
					if (state == 9) {
						state = 25;
					} 
					if (state == 11) {
						selection = 3;
						state = 2;
					} 
					if (state == 13) {
						selection = 5;
						state = 2;
					} 
				} 
				break;

			case KEY_NUM4:
			case 2:
			case -2:
				// The left key cycles the title cursor 1, 6, 3, 2, 1; the right key cycles it the
				// other way.
				if (state == 1) {
					if (board.cursorStep == 1) {
						board.cursorStep = 6;
					} else if (board.cursorStep == 6) {
						board.cursorStep = 3;
					} else if (board.cursorStep == 3) {
						board.cursorStep = 2;
					} else if (board.cursorStep == 2) {
						board.cursorStep = 1;
					}
				}
				if (state == 9 && selection > 1) {
					selection--;
				} 
				if (state == 90) {
					cursor = 1;
				} 
				break;

			case KEY_NUM6:
			case 5:
			case -5:
				if (state == 1) {
					if (board.cursorStep == 1) {
						board.cursorStep = 2;
					} else if (board.cursorStep == 2) {
						board.cursorStep = 3;
					} else if (board.cursorStep == 3) {
						board.cursorStep = 6;
					} else if (board.cursorStep == 6) {
						board.cursorStep = 1;
					}
				}
				if (state == 9 && selection < 3) {
					selection++;
				} 
				if (state == 90) { 
					cursor = 2;
				} 
				break;
		} 
	} // end with game flag
	// Prints the side-panel index after every key press.
	log("" + menuIndex);
}

public void startThread() {
	threadRunning = true;
	// Creates and starts the thread only if there is none yet.
	if (gameThread == null) {
		gameThread = new Thread(this);
		gameThread.start();
	} 
}

public void run() {    
	long timeAttempt;
	long elapsed;
	// The target is 40 frames per second: each pass requests a repaint and sleeps whatever is left
	// of a 25 ms slot. A pass that took 25 ms or more skips the sleep, and the loop never ends.
	long targetTime = 1000 / 40;
	
	while (true) {
		timeAttempt = System.currentTimeMillis();
		repaint( 0 , 0 , screenWidth, screenHeight );              
		elapsed = System.currentTimeMillis() - timeAttempt;
		if (elapsed < targetTime) {
			try {
				Thread.sleep(targetTime - elapsed);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} 
		} 
		
	}    
}

public void showNotify() {
	// When the canvas is shown again and MainMidlet.platformRequestOk is set, openWebsiteOrExit is
	// called.
	if (MainMidlet.platformRequestOk) {
		MainMidlet.openWebsiteOrExit();
	} 
}

public void log(String message) {
	System.out.println(message);
}
}
