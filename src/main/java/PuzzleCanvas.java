/*
 * Runs a falling-pair block puzzle on a fixed 176×204 MIDP canvas, along with its splash, menu,
 * help and volume screens. Most drawing goes into an off-screen buffer image. A frame is shown by
 * blitting that buffer to the Graphics passed in and then drawing moving pieces on top. The board
 * is an int grid indexed [column][row] with a floor row of 30s. Pairs are dealt by spawnNextPieces
 * and fall through stepFallingPieces or settlePieces. They are then scanned by scanForMatches,
 * eaten through eatFood and the movePiece methods, and compacted by collapseColumns. A stage setup
 * method must run before any pair is dealt, because it sets the fall speed, piece range and
 * special-tile odds that spawnNextPieces divides by.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PuzzleCanvas extends Canvas {
    /**
     * Fixed at 176 by the constructor and used for all horizontal layout; getWidth() is consulted
     * only by drawSidePanel.
     */
    private final int screenWidth;
    /**
     * Fixed at 204 and used for all vertical layout maths; drawBackgroundShifted lowers it by 10
     * only for the length of one draw call and then restores it.
     */
    private int screenHeight;

    public Image[] netImages;
    /**
     * Sprite tables filled lazily by the load methods; any entry whose file failed to load stays
     * null. blockImages is indexed by board tile value, digitImages by digit value, and aniImages
     * by curIndex plus a fixed frame offset.
     */
    public Image[] blockImages;
    public Image[] aniImages;
    public Image[] menuImages;
    public Image[] effectImages;
    public Image[] digitImages;

    private Image buffer;
    private Graphics bufferGraphics;

    public boolean running;
    public Random random;

    /**
     * Written by the three splash methods when their frame count completes, naming the screen that
     * should follow (1, 2 or 3).
     */
    public int nextScene;
    public int cols;
    public int rows;
    /**
     * Game mode: 1, 2 and 3 make resetBoard call initNormalStage, initMissionStage and
     * initChallengeStage respectively; drawStageInfo takes the same numbering as its argument.
     */
    public int mode;
    /**
     * Cell where the left piece of the last pair came to rest; clearLine clears the row lastRow or
     * the column lastCol and marks this cell.
     */
    public int lastCol;
    public int lastRow;
    public int direction;
    /**
     * Upper bound of the special-tile roll in spawnNextPieces. The roll falls in 1..dropChance, so
     * a larger value makes each special outcome rarer.
     */
    public int dropChance;
    /**
     * Column and row of the falling left piece; rightCol and rightRow hold the same for the right
     * piece, which starts one column to its right.
     */
    public int midCol;
    public int pieceRow;
    /**
     * Tile value of the falling left piece. Values above 49 mean it is no longer falling:
     * stepFallingPieces writes 75 when it lands, and settlePieces writes 50 after a hard drop.
     * drawBoardFrame draws only values below 26.
     */
    public int leftPiece;
    public int rightPiece;
    public int nextLeft;
    public int nextRight;
    public int boardTop;
    public int rightCol;
    public int rightRow;
    /**
     * Either 0 or 6 pixels. It becomes 6 halfway through a row step, so the falling pair is drawn
     * half a cell lower before its row index advances, and it returns to 0 when the row changes.
     */
    public int slideOffset;
    /**
     * moveCount counts ticks toward moveLimit, the number of ticks per row step. The stage setup
     * methods set moveLimit to 8, 4, 2 or 1, so a smaller value makes pieces fall faster.
     */
    public int moveCount;
    public int moveLimit;
    public int stage;
    /**
     * Largest tile value spawnNextPieces can roll; it is used as a modulus, so it must be
     * positive.
     */
    public int pieceKinds;

    /**
     * Indexed [column][row] and sized (cols + 4) × (rows + 4), 15 × 17 on the default layout, so
     * reads at column + 1 and at row + 1 or row + 2 from the play area stay inside the array. 0
     * means empty, and row rows holds the floor value 30.
     */
    public int[][] board;
    /**
     * Sidebar targets indexed [kind][slot], with slots 1..6 in use. slots[0][i] is the tile value
     * shown and slots[1][i] is how many more of that tile must be removed. eatFood, clearLine and
     * clearCross decrement the counts, which can go below zero.
     */
    public int[][] slots;
    /**
     * Number of eats since the last collapseColumns call; eatFood adds 100 extra points per eat
     * once it passes 9.
     */
    public int comboCount;
    public int volume;
    public int cursorCol;
    public int cursorRow;
    public int curType;
    /**
     * Paired with queuedRows by index: entry i holds the column of a head cell that eatFood found
     * with more than one matching neighbour.
     */
    public int[] queuedCols;
    public int[] queuedRows;
    /**
     * Direction of the neighbour eatFood matched: 1 up, 2 right, 3 down, 4 left, 0 none.
     */
    public int matchType;
    /**
     * After scanForMatches this holds a raw head tile value, which selectHeadFrames turns into a
     * base index into aniImages. The animation methods then read frames at fixed offsets from that
     * base.
     */
    public int curIndex;
    public int sidebarX;
    public int infoY;
    /**
     * Drawn as six digits by drawScoreDigits. Each increment is skipped once score has reached
     * 999999.
     */
    public int score;
    public int centerCol;
    /**
     * Raised by one when comboCount reaches exactly 10, up to 9, and drawn as a single digit by
     * clearCross.
     */
    public int level;
    public int bonusCount;
    /**
     * Small frame counter shared by the menu, retry and help screens, each of which wraps it at
     * its own limit of 1 or 3.
     */
    public int animStep;
    /**
     * Serves as a frame counter for the splash screens and as the screen id that loadSceneImages
     * tests, from 5 to 15. The splash methods reset it to 0 when they finish.
     */
    public int scene;
    public Image netImage;
    public Image spImage;
    public Image cpImage;
    public Image titleImage;
    /**
     * tick drives the arrow blink on the title screen; cursorStep picks which 13-px band of
     * menuBarImage the title shows.
     */
    public int tick;
    public int cursorStep;
    public Image menuBarImage;
    public Image arrowImage;
    public Image backgroundImage;
    public Image pauseImage;
    public Image optionImage;
    public Image newGameImage;
    public Image loadImage;
    public Image helpImage;
    public Image volumeImage;
    public Image exitImage;
    public Image selectedImage;
    public Image bgImage;
    public Image normalImage;
    public Image missionImage;
    public Image challengeImage;
    public Image backImage;
    public Image choiceImage;
    public Image retryImage;
    public Image volume2Image;
    public Image stageImage;
    public Image clearImage;
    public Image readyImage;

    public PuzzleCanvas() {
        // The layout is computed once from these fixed sizes, never from getWidth() or
        // getHeight().
        this.screenWidth = 176;
        this.screenHeight = 204;
        this.scene = 0;
        this.tick = 0;
        this.cursorStep = 1;
        setFullScreenMode(true);
        this.netImages = new Image[2];
        this.blockImages = new Image[34];
        this.aniImages = new Image[100];
        this.menuImages = new Image[8];
        this.effectImages = new Image[15];
        this.digitImages = new Image[11];
        this.running = true;
        this.random = new Random();
        this.nextScene = 0;
        // Holds the static parts of each screen: board cells, landed pieces, preview pair, sidebar
        // and score are drawn here and then blitted whole to the screen Graphics.
        this.buffer = Image.createImage(this.screenWidth, this.screenHeight);
        this.bufferGraphics = this.buffer.getGraphics();
        this.cols = 11;
        // With height 204: rows = 171 / 13 = 13, and boardTop = 204 - (169 + 1 + 10) = 24. So
        // board rows 0..12 span y 24..192, and row 13 is the floor.
        this.rows = (this.screenHeight - 33) / 13;
        this.boardTop = this.screenHeight - (this.rows * 13 + 1 + 10);
        // The four spare columns and rows let neighbour reads one or two cells past the play area
        // land on zeros instead of throwing.
        this.board = new int[this.cols + 4][this.rows + 4];
        this.slots = new int[4][9];
        // -1 marks a free entry. eatFood fills entries 1..9, and resetBoard and restartRound
        // clear 0..10.
        this.queuedCols = new int[13];
        this.queuedRows = new int[13];
        this.stage = 1;
        // Only kinds 0..2 and slots 0..7 are touched here. Java already zero-fills a new int
        // array, so every entry starts at 0 either way.
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 3; j++) {
                this.slots[j][i] = 0;
            }
        }
        // Worked example: sidebarX = 143 + 7 + (176 - 153) / 2 = 161. That is the x-centre of the
        // sidebar icons.
        this.sidebarX = this.cols * 13 + 7 + (this.screenWidth - (this.cols * 13 + 10)) / 2;
        // Default layout: infoY = 204 - 169 + 4 = 39.
        this.infoY = this.screenHeight - this.rows * 13 + 4;
        this.score = 0;
        // centerCol = 11 / 2 = 5, the middle column on which clearCross centres its diamond.
        this.centerCol = this.cols / 2;
    }

    /**
     * Loads tile images 0..24, digits 0..9 and the three mode labels, skipping any already loaded.
     * A single try block covers them all, so the first file that fails stops the rest for this
     * call. A later call retries only the entries still null.
     */
    public void loadSpriteImages() {
        try {
            for (int i = 0; i < 25; i++) {
                if (this.blockImages[i] == null) {
                    this.blockImages[i] = Image.createImage("/images" + i + ".png");
                }
            }
            for (int k = 0; k < 10; k++) {
                if (this.digitImages[k] == null) {
                    this.digitImages[k] =
                        Image.createImage("/so" + k + ".png");
                }
            }
            if (this.normalImage == null) {
                this.normalImage = Image.createImage("/normal.png");
            }
            if (this.missionImage == null) {
                this.missionImage = Image.createImage("/mission.png");
            }
            if (this.challengeImage == null) {
                this.challengeImage =
                    Image.createImage("/challenge.png");
            }
        } catch (Exception e) {
            logMessage("lose pictrue at load()");
        }
    }

    /**
     * Loads the eight menu sprites and the backdrop, option and pause images once each. On failure
     * it logs, and entries not yet reached stay null until the next call.
     */
    public void loadMenuImages() {
        try {
            // menuImages[3] is loaded before the loop, and the loop then skips it because it is no
            // longer null.
            if (this.menuImages[3] == null) {
                this.menuImages[3] = Image.createImage("/menu3.png");
            }
            for (int i = 0; i <= 3; i++) {
                if (this.menuImages[i] == null) {
                    this.menuImages[i] =
                        Image.createImage("/menu" + i + ".png");
                }
            }
            for (int k = 4; k <= 7; k++) {
                if (this.menuImages[k] == null) {
                    this.menuImages[k] =
                        Image.createImage("/menu" + k + ".png");
                }
            }
            if (this.backgroundImage == null) {
                this.backgroundImage = Image.createImage("/background.png");
            }
            if (this.optionImage == null) {
                this.optionImage =
                    Image.createImage("/option.png");
            }
            if (this.pauseImage == null) {
                this.pauseImage =
                    Image.createImage("/pause.png");
            }
        } catch (Exception e1) {
            logMessage("lose photo at load1()");
        }
    }

    /**
     * With scene 5 it loads the title and dialog images; scenes 6 to 15 each load one band of
     * aniImages. The menu images in the last block are checked on every call, whatever the scene.
     */
    public void loadSceneImages() {
        try {
            if (this.scene == 5) {
                if (this.arrowImage == null) {
                    this.arrowImage =
                        Image.createImage("/arrow.png");
                }
                if (this.titleImage == null) {
                    this.titleImage =
                        Image.createImage("/title.png");
                }
                if (this.menuBarImage == null) {
                    this.menuBarImage =
                        Image.createImage("/menu_2.png");
                }
                if (this.backImage == null) {
                    this.backImage =
                        Image.createImage("/Mback.png");
                }
                if (this.retryImage == null) {
                    this.retryImage =
                        Image.createImage("/retry.png");
                }
                if (this.choiceImage == null) {
                    this.choiceImage =
                        Image.createImage("/choice.png");
                }
                if (this.volume2Image == null) {
                    this.volume2Image =
                        Image.createImage("/volume2.png");
                }
                if (this.stageImage == null) {
                    this.stageImage =
                        Image.createImage("/stage.png");
                }
                if (this.clearImage == null) {
                    this.clearImage =
                        Image.createImage("/clear.png");
                }
                if (this.readyImage == null) {
                    this.readyImage =
                        Image.createImage("/cReady.png");
                }
            }
            // Across scenes 6 to 15 the bands cover every index base + 0, 1, 2, 4, 5, 6, 7, 9 or
            // 10, where base is 0, 11, 22 … 88 from selectHeadFrames. Those are exactly the
            // offsets the movePiece and drawSpinEffect methods read. Each index left out, such as
            // 3 and 8 here, is some base + 3 or base + 8, which no method reads.
            if (this.scene == 6) {
                for (int i = 0; i <= 9; i++) {
                    if (i != 3 && i != 8 && this.aniImages[i] == null) {
                        this.aniImages[i] =
                            Image.createImage("/bani" + i + ".png");
                    }
                }
            }
            if (this.scene == 7) {
                for (int k = 10; k <= 18; k++) {
                    if (k != 14 && this.aniImages[k] == null) {
                        this.aniImages[k] =
                            Image.createImage("/bani" + k + ".png");
                    }
                }
            }
            if (this.scene == 8) {
                for (int j = 20; j <= 29; j++) {
                    if (j != 25 && this.aniImages[j] == null) {
                        this.aniImages[j] =
                            Image.createImage("/bani" + j + ".png");
                    }
                }
            }
            if (this.scene == 9) {
                for (int m = 31; m <= 39; m++) {
                    if (m != 36 && this.aniImages[m] == null) {
                        this.aniImages[m] =
                            Image.createImage("/bani" + m + ".png");
                    }
                }
            }
            if (this.scene == 10) {
                for (int n = 40; n <= 49; n++) {
                    if (n != 41 && n != 47 && this.aniImages[n] == null) {
                        this.aniImages[n] =
                            Image.createImage("/bani" + n + ".png");
                    }
                }
            }
            if (this.scene == 11) {
                for (int i = 50; i <= 59; i++) {
                    if (i != 52 && i != 58 && this.aniImages[i] == null) {
                        this.aniImages[i] =
                            Image.createImage("/bani" + i + ".png");
                    }
                }
            }
            if (this.scene == 12) {
                for (int i = 60; i <= 68; i++) {
                    if (i != 63 && this.aniImages[i] == null) {
                        this.aniImages[i] =
                            Image.createImage("/bani" + i + ".png");
                    }
                }
            }
            if (this.scene == 13) {
                for (int i = 70; i <= 79; i++) {
                    if (i != 74 && this.aniImages[i] == null) {
                        this.aniImages[i] =
                            Image.createImage("/bani" + i + ".png");
                    }
                }
            }
            if (this.scene == 14) {
                for (int i = 81; i <= 89; i++) {
                    if (i != 85 && this.aniImages[i] == null) {
                        this.aniImages[i] =
                            Image.createImage("/bani" + i + ".png");
                    }
                }
            }
            if (this.scene == 15) {
                for (int i = 90; i <= 98; i++) {
                    if (i != 91 && i != 96 && this.aniImages[i] == null) {
                        this.aniImages[i] =
                            Image.createImage("/bani" + i + ".png");
                    }
                }
            }
            if (this.bgImage == null) {
                this.bgImage = Image.createImage("/bg_2.png");
            }
            if (this.newGameImage == null) {
                this.newGameImage =
                    Image.createImage("/newgame.png");
            }
            if (this.loadImage == null) {
                this.loadImage = Image.createImage("/load.png");
            }
            if (this.helpImage == null) {
                this.helpImage = Image.createImage("/help.png");
            }
            if (this.volumeImage == null) {
                this.volumeImage =
                    Image.createImage("/volume.png");
            }
            if (this.exitImage == null) {
                this.exitImage = Image.createImage("/exit.png");
            }
            if (this.selectedImage == null) {
                this.selectedImage =
                    Image.createImage("/selected.png");
            }
        } catch (Exception e2) {
            logMessage("lose photo at load0()");
        }
    }

    /**
     * Drops the references to the three splash images so their memory can be reclaimed once
     * nothing else refers to them. drawNetSplash, drawSpSplash and drawCpLoading reload them if
     * they are called again.
     */
    public void releaseTempImages() {
        if (this.netImage != null) {
            this.netImage = null;
        }
        if (this.spImage != null) {
            this.spImage = null;
        }
        if (this.cpImage != null) {
            this.cpImage = null;
        }
    }

    /**
     * Draws nothing; each screen is drawn by the methods below that take a Graphics argument.
     */
    public void paint(Graphics g) {

    }

    /**
     * Shows net.png centred on a white screen for 100 calls, counting frames in scene. It then
     * sets nextScene to 1 and resets scene to 0. A load failure is swallowed and the frame count
     * still advances.
     */
    public void drawNetSplash(Graphics g) {
        try {
            if (this.netImage == null) {
                this.netImage = Image.createImage("/net.png");
            }
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight + 20);
            // 88 is half of screenWidth; anchor 3 (HCENTER | VCENTER) centres the image on that
            // point.
            g.drawImage(this.netImage, 88, this.screenHeight / 2, 3);
        } catch (Exception e) {
        }
        this.scene++;
        if (this.scene >= 100) {
            this.nextScene = 1;
            this.scene = 0;
        }
    }

    /**
     * Same 100-call splash as drawNetSplash but with sp.png, handing over to nextScene 2.
     */
    public void drawSpSplash(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        try {
            if (this.spImage == null) {
                this.spImage = Image.createImage("/sp.png");
            }
        } catch (Exception e) {
        }
        g.drawImage(this.spImage, 88, this.screenHeight / 2, 3);
        this.scene++;
        if (this.scene >= 100) {
            this.nextScene = 2;
            this.scene = 0;
        }
    }

    /**
     * Loading screen with a progress bar. scene grows by one per call and the orange bar is scene
     * × 4 px wide, so at scene 24 it is 96 px inside the 102-px green outline. When scene reaches
     * 25, nextScene becomes 3 and scene returns to 0.
     */
    public void drawCpLoading(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        try {
            if (this.cpImage == null) {
                this.cpImage = Image.createImage("/cp.png");
            }
        } catch (Exception e) {
        }
        g.drawImage(this.cpImage, 88, this.screenHeight / 2, 3);
        // 65280 is 0x00FF00, pure green, for the bar outline.
        g.setColor(65280);
        g.drawRect(37, (this.screenHeight / 2) + 30 - 1, 102, 10);
        g.setColor(255, 168, 0);
        g.fillRect(38, (this.screenHeight / 2) + 30, this.scene * 4, 8);
        this.scene++;
        if (this.scene == 25) {
            this.nextScene = 3;
            this.scene = 0;
        }
    }

    public void drawTitleSelect(Graphics g, int m) {
        switch (m) {
            default:
                g.drawImage(this.titleImage, 0, 0, 20);
                if (this.tick > 1) {
                    // The clip is one 13-px band. Drawing the strip at height - 13 × (cursorStep +
                    // 1) exposes band cursorStep - 1, so cursorStep 1 shows strip rows 0..12 and
                    // cursorStep 2 shows rows 13..25.
                    g.setClip(63, (this.screenHeight - 26), 53, 13);
                    g.drawImage(this.menuBarImage, 63,
                        (this.screenHeight - 13 * (this.cursorStep + 1)), 20);
                }
                // tick % 6 < 3 shows the arrows for three ticks out of every six. Both clips are
                // 10 px wide. The right one places the image 11 px left of its clip and so shows
                // columns 11..20 of arrowImage; the left one shows columns 0..9.
                if (this.tick % 6 < 3) {
                    g.setClip(53, (this.screenHeight - 26), 10, 13);
                    g.drawImage(this.arrowImage, 53,
                        (this.screenHeight - 26), 20);
                    g.setClip(117, (this.screenHeight - 26), 10, 13);
                    g.drawImage(this.arrowImage, 106,
                        (this.screenHeight - 26), 20);
                }
                // Clips persist on a Graphics, so the full-screen clip is restored before
                // returning, for the next draw call.
                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                break;
        }
    }

    /**
     * Draws the background and the heading text; drawColoredText sets its own shadow colour, so
     * the text comes out in that colour.
     */
    public void drawAboutScreen(Graphics g) {
        g.drawImage(this.bgImage, 0, 0, 20);
        g.setColor(16777215);
        drawColoredText("关于", 88, 17, 17, g);
    }

    /**
     * Draws into the buffer rather than g: the background, menuImages[7] centred at (88, 20), and
     * menuImages[3] anchored bottom-right at (162, height - 13).
     */
    public void drawMenuFrame(Graphics g) {
        this.bufferGraphics.drawImage(this.bgImage, 0, 0, 20);
        this.bufferGraphics.drawImage(this.menuImages[7],
            88, 20, 3);
        this.bufferGraphics.drawImage(this.menuImages[3],
            162, this.screenHeight - 13, 40);
    }

    /**
     * animStep flips between 0 and 1 each call. That alternates menuImages[5] and [6], bobs
     * menuImages[4] by 2 px and grows the small dot by 1 px.
     */
    public void drawRetryMenu(Graphics g, int idx) {
        this.animStep++;
        if (this.animStep > 1) {
            this.animStep = 0;
        }
        g.setColor(0, 0, 0);
        g.fillRoundRect(67, 62, 4 + this.animStep, 4 + this.animStep, 4, 4);
        g.fillRoundRect(96, 62, 21, 5, 4, 4);
        g.drawImage(this.menuImages[4], 68, 49 + (this.animStep * 2), 3);
        g.drawImage(this.menuImages[5 + this.animStep], 108, 47, 3);
        // Both branches show columns 20..38 of selectedImage, because the image starts 20 px left
        // of its 19-px clip. idx 1 places the marker at x 59; any other idx places it at x 99.
        if (idx == 1) {
            g.setClip(59, this.screenHeight / 2 + 25, 19, 13);
            g.drawImage(this.selectedImage, 39, this.screenHeight / 2 + 25, 20);
        } else {
            g.setClip(99, this.screenHeight / 2 + 25, 19, 13);
            g.drawImage(this.selectedImage, 79, this.screenHeight / 2 + 25, 20);
        }
        // Case 5 draws the retry label and the two choice halves and then restores the full clip
        // itself.
        drawMenuButtons(g, 5);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Same dialog as drawRetryMenu, but with the background repainted first and band 5 (rows
     * 65..77) of menuBarImage as the title instead of retryImage.
     */
    public void drawMoreGamesScreen(Graphics g, int idx) {
        g.drawImage(this.bgImage, 0, 0, 20);
        g.drawImage(this.menuImages[7], 88, 20, 3);
        g.setClip(62, this.screenHeight / 2 - 13, 53, 13);
        g.drawImage(this.menuBarImage, 62,
            this.screenHeight / 2 - 13 - 65, 20);
        if (idx == 1) {
            g.setClip(59, this.screenHeight / 2 + 25, 19, 13);
            g.drawImage(this.selectedImage, 39, this.screenHeight / 2 + 25, 20);
        } else {
            g.setClip(99, this.screenHeight / 2 + 25, 19, 13);
            g.drawImage(this.selectedImage, 79, this.screenHeight / 2 + 25, 20);
        }
        g.setClip(62, this.screenHeight / 2 + 25, 13, 13);
        // Anchor 0 counts as TOP | LEFT. The left clip shows columns 0..12 of choiceImage and the
        // right clip, with the image 13 px to its left, shows columns 13..25.
        g.drawImage(this.choiceImage, 62, this.screenHeight / 2 + 25, 0);
        g.setClip(102, this.screenHeight / 2 + 25, 13, 13);
        g.drawImage(this.choiceImage, 89, this.screenHeight / 2 + 25, 0);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        this.animStep++;
        if (this.animStep > 1) {
            this.animStep = 0;
        }
        g.setColor(0, 0, 0);
        g.fillRoundRect(67, 62, 4 + this.animStep, 4 + this.animStep, 4, 4);
        g.fillRoundRect(96, 62, 21, 5, 4, 4);
        g.drawImage(this.menuImages[4], 68, 49 + (this.animStep * 2), 3);
        g.drawImage(this.menuImages[5 + this.animStep], 108, 47, 3);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.drawImage(this.menuImages[3], 162, this.screenHeight - 13, 40);
    }

    /**
     * Pop-up list of four items. Screens wider than 128 px get a taller pink frame placed 13 px
     * lower; narrower ones get a purple frame. idx picks the row the red bar marks.
     */
    public void drawSidePanel(Graphics g, int idx) {
        if (getWidth() > 128) {
            g.setColor(233, 134, 199);
            g.fillRect(0, (this.screenHeight - 95) + 15 + 13, 62, 67);
            g.setColor(254, 210, 235);
            g.drawRect(0, (this.screenHeight - 95) + 15 + 13, 62, 67);
            g.setColor(255, 255, 255);
            g.drawRect(1, (this.screenHeight - 94) + 15 + 13, 60, 65);
            g.setColor(255, 0, 0);
            // With idx 0 the bar starts at height - 63, one pixel above the first item at height -
            // 62. Each step of idx moves it 15 px, the item spacing.
            g.fillRect(3, (this.screenHeight - 78) + 15 + idx * 15, 57, 15);
        } else {
            g.setColor(219, 73, 255);
            g.fillRect(0, (this.screenHeight - 95) + 15, 50, 80);
            g.setColor(255, 219, 0);
            g.drawRect(0, (this.screenHeight - 95) + 15, 50, 80);
            g.drawRect(1, (this.screenHeight - 94) + 15, 48, 78);
            g.setColor(255, 0, 0);
            g.fillRect(3, (this.screenHeight - 78) + idx * 15, 45, 15);
        }
        g.setColor(255, 255, 255);
        // Each item is a 13-px band cut from an image strip by offsetting the image against the
        // clip. The first shows rows 78..90 of menuBarImage, the second rows 13..25, and the
        // fourth rows 65..77; the third is the top band of backImage.
        g.setClip(5, this.screenHeight - 62, 53, 13);
        g.drawImage(this.menuBarImage, 5, (this.screenHeight - 62) - 78, 20);
        g.setClip(5, this.screenHeight - 47, 53, 13);
        g.drawImage(this.menuBarImage, 5, (this.screenHeight - 47) - 13, 20);
        g.setClip(5, this.screenHeight - 32, 53, 13);
        g.drawImage(this.backImage, 5, this.screenHeight - 32, 20);
        g.setClip(5, this.screenHeight - 17, 53, 13);
        g.drawImage(this.menuBarImage, 5, (this.screenHeight - 17) - 65, 20);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Repaints only the background into the buffer; the menu sprites are left for later calls.
     */
    public void drawBackdropToBuffer(Graphics g) {
        this.bufferGraphics.drawImage(this.bgImage, 0, 0, 20);
    }

    /**
     * animStep cycles 0..3, so the selected entry's icon sits at x 30 to 33 and jiggles while the
     * other stays at 30. idx 1 selects the top entry (block 1) and idx 2 the second (block 8).
     */
    public void drawStartMenu(Graphics g, int idx) {
        this.animStep++;
        if (this.animStep > 3) {
            this.animStep = 0;
        }
        g.drawImage(this.bgImage, 0, 0, 20);
        if (idx == 1) {
            g.drawImage(this.blockImages[1], 38 + this.animStep - 8, this.screenHeight / 2 - 55, 20);
        } else {
            g.drawImage(this.blockImages[1], 30, this.screenHeight / 2 - 55, 20);
        }
        if (idx == 2) {
            g.drawImage(this.blockImages[8], 38 + this.animStep - 8, this.screenHeight / 2 - 40, 20);
        } else {
            g.drawImage(this.blockImages[8], 30, this.screenHeight / 2 - 40, 20);
        }
        drawMenuButtons(g, 0);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Mode labels stacked 15 px apart from height / 2 - 20. idx 1 lists all three, idx 2 leaves
     * out the third, and any other idx draws nothing.
     */
    public void drawMenuItems(Graphics g, int idx) {
        switch (idx) {
            case 1:
                g.drawImage(this.normalImage, 88, this.screenHeight / 2 - 20, 17);
                g.drawImage(this.missionImage, 88, this.screenHeight / 2 - 5, 17);
                g.drawImage(this.challengeImage, 88, this.screenHeight / 2 + 10, 17);
                break;
            case 2:
                g.drawImage(this.normalImage, 88, this.screenHeight / 2 - 20, 17);
                g.drawImage(this.missionImage, 88, this.screenHeight / 2 - 5, 17);
                break;
        }
    }

    /**
     * Draws one of several fixed layouts chosen by idx; values outside 0..6 draw nothing. Cases 1
     * and 2 repaint the background first, while the others draw over whatever is already there.
     * Anchor 40 is BOTTOM | RIGHT and 36 is BOTTOM | LEFT.
     */
    public void drawMenuButtons(Graphics g, int idx) {
        switch (idx) {
            case 0:
                g.drawImage(this.newGameImage, 52, this.screenHeight / 2 - 56, 20);
                g.drawImage(this.loadImage, 52, this.screenHeight / 2 - 41, 20);
                g.drawImage(this.menuImages[3], 162, this.screenHeight - 13, 40);
                g.drawImage(this.menuImages[2], 14, this.screenHeight - 13, 36);
                return;
            case 1:
                g.drawImage(this.bgImage, 0, 0, 20);
                g.drawImage(this.newGameImage, 88, this.screenHeight / 2 - 45, 17);
                g.drawImage(this.normalImage, 88, this.screenHeight / 2 - 20, 17);
                g.drawImage(this.missionImage, 88, this.screenHeight / 2 - 5, 17);
                g.drawImage(this.challengeImage, 88, this.screenHeight / 2 + 10, 17);
                g.drawImage(this.menuImages[3], 162, this.screenHeight - 13, 40);
                g.drawImage(this.menuImages[2], 14, this.screenHeight - 13, 36);
                return;
            case 2:
                g.drawImage(this.bgImage, 0, 0, 20);
                g.drawImage(this.loadImage, 88, this.screenHeight / 2 - 45, 17);
                g.drawImage(this.normalImage, 88, this.screenHeight / 2 - 20, 17);
                g.drawImage(this.missionImage, 88, this.screenHeight / 2 - 5, 17);
                g.drawImage(this.menuImages[3], 162, this.screenHeight - 13, 40);
                g.drawImage(this.menuImages[2], 14, this.screenHeight - 13, 36);
                return;
            case 3:
                g.drawImage(this.volume2Image, 53, this.screenHeight / 2 - 15, 20);
                return;
            case 4:
                g.setColor(255, 255, 0);
                g.drawImage(this.pauseImage, 172, this.screenHeight, 40);
                g.drawImage(this.optionImage, 4, this.screenHeight, 36);
                return;
            case 5:
                // Case 5 clips every piece to its own rectangle, as drawRetryMenu does, and ends
                // by restoring the full clip.
                g.setClip(63, this.screenHeight / 2 - 13, 51, 13);
                g.drawImage(this.retryImage, 63, this.screenHeight / 2 - 13, 20);
                g.setClip(62, this.screenHeight / 2 + 25, 13, 13);
                g.drawImage(this.choiceImage, 62, this.screenHeight / 2 + 25, 0);
                g.setClip(102, this.screenHeight / 2 + 25, 13, 13);
                g.drawImage(this.choiceImage, 89, this.screenHeight / 2 + 25, 0);
                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                return;
            case 6:
                // On the default layout the clear banner lands at x 143 / 2 - 10 = 61, y 52 + 24 =
                // 76, over the middle of the board.
                g.drawImage(this.clearImage, (this.cols * 13) / 2 - 10, 52 + this.boardTop, 20);
                return;
            default:
                return;
        }
    }

    /**
     * Places menuImages[3] at the bottom-left and [2] at the bottom-right, the reverse of the menu
     * screens drawn by drawMenuButtons case 0.
     */
    public void drawGameBackdrop(Graphics g) {
        this.bufferGraphics.drawImage(this.bgImage, 0, 0, 20);
        this.bufferGraphics.drawImage(this.menuImages[3],
            14, this.screenHeight - 13, 36);
        this.bufferGraphics.drawImage(this.menuImages[2],
            162, this.screenHeight - 13, 40);
    }

    /**
     * Three help pages chosen by idx: 1 introduction, 2 rules, 3 controls; other values draw only
     * the background and soft key. Each line is drawn twice at the same point, first through
     * drawColoredText in the shadow colour and then in blue.
     */
    public void drawHelpScreen(Graphics g, int idx) {
        this.animStep++;
        if (this.animStep > 1) {
            this.animStep = 0;
        }
        g.drawImage(this.bgImage, 0, 0, 20);
        g.drawImage(this.menuImages[2], 14, this.screenHeight - 13, 36);
        switch (idx) {
            case 1:
                g.setColor(16777215);
                // Three copies 1 px apart thicken the arrow glyph, and animStep × 2 shifts them by
                // 0 or 2 px so the arrow pulses. Page 1 shows only '>', page 3 only '<', and page
                // 2 both.
                drawColoredText(">", 161 + (this.animStep * 2), 8, 20, g);
                drawColoredText(">", 160 + (this.animStep * 2), 8, 20, g);
                drawColoredText(">", 159 + (this.animStep * 2), 8, 20, g);
                drawColoredText("游戏介绍", 88, 18, 17, g);
                drawColoredText("      这是一款方块益", 88, 36, 17, g);
                drawColoredText("智类游戏，玩家需要", 88, 54, 17, g);
                drawColoredText("通过消去方块来获得", 88, 72, 17, g);
                drawColoredText("分数，并完成过关所", 88, 90, 17, g);
                drawColoredText("需要的条件。         ", 88, 108, 17, g);
                g.setColor(0, 0, 255);
                g.drawString(">", 161 + (this.animStep * 2), 8, 0);
                g.drawString(">", 160 + (this.animStep * 2), 8, 0);
                g.drawString(">", 159 + (this.animStep * 2), 8, 0);
                g.drawString("游戏介绍", 88, 18, 17);
                g.drawString("      这是一款方块益", 88, 36, 17);
                g.drawString("智类游戏，玩家需要", 88, 54, 17);
                g.drawString("通过消去方块来获得", 88, 72, 17);
                g.drawString("分数，并完成过关所", 88, 90, 17);
                g.drawString("需要的条件。         ", 88, 108, 17);
                break;
            case 2:
                g.setColor(16777215);
                drawColoredText(">", 161 + (this.animStep * 2), 8, 20, g);
                drawColoredText(">", 160 + (this.animStep * 2), 8, 20, g);
                drawColoredText(">", 159 + (this.animStep * 2), 8, 20, g);
                drawColoredText("游戏规则", 88, 18, 17, g);
                drawColoredText("      方块完全下落后", 88, 36, 17, g);
                drawColoredText("，如果美媚头像与相", 88, 54, 17, g);
                drawColoredText("对应的食物相临，美", 88, 72, 17, g);
                drawColoredText("媚就会吃掉食物，并", 88, 90, 17, g);
                drawColoredText("与食物一同消去。   ", 88, 108, 17, g);
                drawColoredText("      每关消去相应数", 88, 126, 17, g);
                drawColoredText("量的食物即过关。   ", 88, 144, 17, g);
                g.setColor(0, 0, 255);
                g.drawString(">", 161 + (this.animStep * 2), 8, 0);
                g.drawString(">", 160 + (this.animStep * 2), 8, 0);
                g.drawString(">", 159 + (this.animStep * 2), 8, 0);
                g.drawString("游戏规则", 88, 18, 17);
                g.drawString("      方块完全下落后", 88, 36, 17);
                g.drawString("，如果美媚头像与相", 88, 54, 17);
                g.drawString("对应的食物相临，美", 88, 72, 17);
                g.drawString("媚就会吃掉食物，并", 88, 90, 17);
                g.drawString("与食物一同消去。   ", 88, 108, 17);
                g.drawString("      每关消去相应数", 88, 126, 17);
                g.drawString("量的食物即过关。   ", 88, 144, 17);

                g.setColor(16777215);
                drawColoredText("<", 15 + (this.animStep * 2), 8, 20, g);
                drawColoredText("<", 16 + (this.animStep * 2), 8, 20, g);
                drawColoredText("<", 17 + (this.animStep * 2), 8, 20, g);
                g.setColor(0, 0, 255);
                g.drawString("<", 15 + (this.animStep * 2), 8, 0);
                g.drawString("<", 16 + (this.animStep * 2), 8, 0);
                g.drawString("<", 17 + (this.animStep * 2), 8, 0);
                break;
            case 3:
                g.setColor(16777215);
                drawColoredText("<", 15 + (this.animStep * 2), 8, 20, g);
                drawColoredText("<", 16 + (this.animStep * 2), 8, 20, g);
                drawColoredText("<", 17 + (this.animStep * 2), 8, 20, g);
                drawColoredText("操作方法", 88, 15, 17, g);
                drawColoredText("方向键上和数字2", 88, 32, 17, g);
                drawColoredText("旋转方块", 88, 49, 17, g);
                drawColoredText("方向下和数字8", 88, 66, 17, g);
                drawColoredText("方块快速下落", 88, 83, 17, g);
                drawColoredText("方向左和数字4", 88, 100, 17, g);
                drawColoredText("方块向左移动", 88, 117, 17, g);
                drawColoredText("方向右和数字6", 88, 134, 17, g);
                drawColoredText("方块向右移动", 88, 151, 17, g);
                g.setColor(0, 0, 255);
                g.drawString("<", 15 + (this.animStep * 2), 8, 0);
                g.drawString("<", 16 + (this.animStep * 2), 8, 0);
                g.drawString("<", 17 + (this.animStep * 2), 8, 0);
                g.drawString("操作方法", 88, 15, 17);
                g.drawString("方向键上和数字2", 88, 32, 17);
                g.drawString("旋转方块", 88, 49, 17);
                g.drawString("方向下和数字8", 88, 66, 17);
                g.drawString("方块快速下落", 88, 83, 17);
                g.drawString("方向左和数字4", 88, 100, 17);
                g.drawString("方块向左移动", 88, 117, 17);
                g.drawString("方向右和数字6", 88, 134, 17);
                g.drawString("方块向右移动", 88, 151, 17);
                break;
        }
    }

    /**
     * Draws the same two soft-key images at the same corners as drawGameBackdrop, in the other
     * order; nothing overlaps, so the result matches.
     */
    public void drawBackdropSwap(Graphics g) {
        this.bufferGraphics.drawImage(this.bgImage, 0, 0, 20);
        this.bufferGraphics.drawImage(this.menuImages[2],
            162, this.screenHeight - 13, 40);
        this.bufferGraphics.drawImage(this.menuImages[3],
            14, this.screenHeight - 13, 36);
    }

    /**
     * Up to five red bars, one more for each volume step. Every bar ends at y = height / 2 - 3, so
     * they rise like a signal meter. animStep is increased without wrapping; the menu screens reset
     * it.
     */
    public void drawVolume(Graphics g, int idx) {
        // Worked example: volume 3 draws bars at x 113, 116 and 119, 3, 5 and 7 px tall. Any
        // volume of 5 or more draws all five.
        if (this.volume > 0) {
            g.setColor(255, 0, 0);
            if (this.volume > 0) {
                g.fillRect(113, (this.screenHeight / 2) + 8 - 14, 2, 3);
            }
            if (this.volume > 1) {
                g.fillRect(116, (this.screenHeight / 2) + 6 - 14, 2, 5);
            }
            if (this.volume > 2) {
                g.fillRect(119, (this.screenHeight / 2) + 4 - 14, 2, 7);
            }
            if (this.volume > 3) {
                g.fillRect(122, (this.screenHeight / 2) + 2 - 14, 2, 9);
            }
            if (this.volume > 4) {
                g.fillRect(125, (this.screenHeight / 2) - 14, 2, 11);
            }
        } else {
            // At volume 0, shows columns 39..52 of stageImage instead.
            g.setClip(112, this.screenHeight / 2 - 15, 14, 13);
            g.drawImage(this.stageImage, 73, this.screenHeight / 2 - 15, 20);
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
        }
        g.setColor(255, 255, 255);
        this.animStep++;
    }

    /**
     * Moves the marker in 15-px steps to match drawMenuItems: idx 1, 2 and 3 put it at y 82, 97
     * and 112 on the default height.
     */
    public void drawSelectArrow(Graphics g, int idx) {
        g.drawImage(this.selectedImage, 39, (this.screenHeight / 2 - 20) + ((idx - 1) * 15), 20);
    }

    /**
     * screenHeight is lowered by 10 around the draw and put back, so after the call it holds its
     * old value. The image itself is drawn at the fixed point (0, 0) in the buffer.
     */
    public void drawBackgroundShifted(Graphics g) {
        this.screenHeight -= 10;
        this.bufferGraphics.drawImage(this.backgroundImage, 0, 0, 20);
        this.screenHeight += 10;
    }

    /**
     * Sets fall speed, piece range, special-tile odds and the six sidebar targets for normal
     * stages 1..9, then redraws the sidebar; any other stageNum changes nothing. moveLimit moves
     * among 8, 4, 2 and 1 and pieceKinds grows from 9 to 17, so later stages fall faster with more
     * tile kinds. Stages 1 to 8 target odd tile values; stage 9 targets even ones with all counts
     * 0.
     */
    public void initNormalStage(Graphics g, int stageNum) {
        switch (stageNum) {
            case 1:
                this.moveCount = 0;
                this.moveLimit = 8;
                this.pieceKinds = 9;
                // Stage 1: tiles 3, 5, 7 and 9 each need 5 removals. Slots 5 and 6 are set to 0,
                // so redrawSidebar and spawnNextPieces skip their icons.
                this.slots[0][1] = 3;
                this.slots[0][2] = 5;
                this.slots[0][3] = 7;
                this.slots[0][4] = 9;
                this.slots[0][5] = 0;
                this.slots[0][6] = 0;
                this.slots[1][1] = 5;
                this.slots[1][2] = 5;
                this.slots[1][3] = 5;
                this.slots[1][4] = 5;
                this.slots[1][5] = 0;
                this.slots[1][6] = 0;
                this.direction = 1;
                this.dropChance = 50;
                redrawSidebar(g);
                return;
            case 2:
                this.moveCount = 0;
                this.moveLimit = 4;
                this.pieceKinds = 9;
                this.slots[0][1] = 3;
                this.slots[0][2] = 5;
                this.slots[0][3] = 7;
                this.slots[0][4] = 9;
                this.slots[0][5] = 0;
                this.slots[0][6] = 0;
                this.slots[1][1] = 10;
                this.slots[1][2] = 10;
                this.slots[1][3] = 10;
                this.slots[1][4] = 10;
                this.slots[1][5] = 0;
                this.slots[1][6] = 0;
                this.dropChance = 50;
                this.direction = 1;
                redrawSidebar(g);
                return;
            case 3:
                this.moveCount = 0;
                this.moveLimit = 2;
                this.pieceKinds = 9;
                this.slots[0][1] = 3;
                this.slots[0][2] = 5;
                this.slots[0][3] = 7;
                this.slots[0][4] = 9;
                this.slots[0][5] = 0;
                this.slots[0][6] = 0;
                this.slots[1][1] = 15;
                this.slots[1][2] = 15;
                this.slots[1][3] = 15;
                this.slots[1][4] = 15;
                this.slots[1][5] = 0;
                this.slots[1][6] = 0;
                this.direction = 1;
                this.dropChance = 50;
                redrawSidebar(g);
                return;
            case 4:
                this.moveCount = 0;
                this.moveLimit = 4;
                this.pieceKinds = 11;
                this.slots[0][1] = 9;
                this.slots[0][2] = 5;
                this.slots[0][3] = 7;
                this.slots[0][4] = 11;
                this.slots[0][5] = 3;
                this.slots[0][6] = 0;
                this.slots[1][1] = 5;
                this.slots[1][2] = 5;
                this.slots[1][3] = 5;
                this.slots[1][4] = 5;
                this.slots[1][5] = 5;
                this.slots[1][6] = 0;
                this.direction = 1;
                this.dropChance = 50;
                redrawSidebar(g);
                return;
            case 5:
                this.moveCount = 0;
                this.moveLimit = 2;
                this.pieceKinds = 11;
                this.slots[0][1] = 9;
                this.slots[0][2] = 5;
                this.slots[0][3] = 7;
                this.slots[0][4] = 11;
                this.slots[0][5] = 3;
                this.slots[0][6] = 0;
                this.slots[1][1] = 10;
                this.slots[1][2] = 10;
                this.slots[1][3] = 10;
                this.slots[1][4] = 10;
                this.slots[1][5] = 10;
                this.slots[1][6] = 0;
                this.direction = 1;
                this.dropChance = 50;
                redrawSidebar(g);
                return;
            case 6:
                this.moveCount = 0;
                this.moveLimit = 1;
                this.pieceKinds = 13;
                this.slots[0][1] = 13;
                this.slots[0][2] = 9;
                this.slots[0][3] = 7;
                this.slots[0][4] = 11;
                this.slots[0][5] = 3;
                this.slots[0][6] = 0;
                this.slots[1][1] = 15;
                this.slots[1][2] = 15;
                this.slots[1][3] = 15;
                this.slots[1][4] = 15;
                this.slots[1][5] = 15;
                this.slots[1][6] = 0;
                this.direction = 1;
                this.dropChance = 50;
                redrawSidebar(g);
                return;
            case 7:
                this.moveCount = 0;
                this.moveLimit = 4;
                this.pieceKinds = 15;
                this.slots[0][1] = 15;
                this.slots[0][2] = 13;
                this.slots[0][3] = 7;
                this.slots[0][4] = 11;
                this.slots[0][5] = 3;
                this.slots[0][6] = 5;
                this.slots[1][1] = 10;
                this.slots[1][2] = 10;
                this.slots[1][3] = 10;
                this.slots[1][4] = 10;
                this.slots[1][5] = 10;
                this.slots[1][6] = 10;
                this.direction = 1;
                this.dropChance = 50;
                redrawSidebar(g);
                return;
            case 8:
                this.moveCount = 0;
                this.moveLimit = 2;
                this.pieceKinds = 15;
                this.slots[0][1] = 15;
                this.slots[0][2] = 13;
                this.slots[0][3] = 9;
                this.slots[0][4] = 11;
                this.slots[0][5] = 3;
                this.slots[0][6] = 7;
                this.slots[1][1] = 15;
                this.slots[1][2] = 15;
                this.slots[1][3] = 15;
                this.slots[1][4] = 15;
                this.slots[1][5] = 15;
                this.slots[1][6] = 15;
                this.direction = 1;
                this.dropChance = 55;
                redrawSidebar(g);
                return;
            case 9:
                this.moveCount = 0;
                this.moveLimit = 1;
                this.pieceKinds = 17;
                this.slots[0][1] = 16;
                this.slots[0][2] = 14;
                this.slots[0][3] = 12;
                this.slots[0][4] = 10;
                this.slots[0][5] = 6;
                this.slots[0][6] = 4;
                this.slots[1][1] = 0;
                this.slots[1][2] = 0;
                this.slots[1][3] = 0;
                this.slots[1][4] = 0;
                this.slots[1][5] = 0;
                this.slots[1][6] = 0;
                this.direction = -1;
                this.dropChance = 50;
                redrawSidebar(g);
                return;
        }
    }

    /**
     * Mission stages list six target tiles but give a count to only one slot. Stage n uses slot n
     * for stages 1..5, and slot 6 for stages 6..8, which is the slot drawStageInfo shows. Stage 9
     * is set up the same as normal stage 9. Other stageNum values change nothing.
     */
    public void initMissionStage(Graphics g, int stageNum) {
        switch (stageNum) {
            case 1:
                this.moveCount = 0;
                this.moveLimit = 8;
                this.pieceKinds = 9;
                this.slots[0][1] = 3;
                this.slots[0][2] = 5;
                this.slots[0][3] = 7;
                this.slots[0][4] = 9;
                this.slots[0][5] = 11;
                this.slots[0][6] = 13;
                // Stage 1 asks for 5 of tile 3 from slot 1; the other five targets are listed with
                // a count of 0.
                this.slots[1][1] = 5;
                this.slots[1][2] = 0;
                this.slots[1][3] = 0;
                this.slots[1][4] = 0;
                this.slots[1][5] = 0;
                this.slots[1][6] = 0;
                this.direction = 1;
                this.dropChance = 50;
                redrawSidebar(g);
                return;
            case 2:
                this.moveCount = 0;
                this.moveLimit = 4;
                this.pieceKinds = 9;
                this.slots[0][1] = 3;
                this.slots[0][2] = 5;
                this.slots[0][3] = 7;
                this.slots[0][4] = 9;
                this.slots[0][5] = 11;
                this.slots[0][6] = 13;
                this.slots[1][1] = 0;
                this.slots[1][2] = 10;
                this.slots[1][3] = 0;
                this.slots[1][4] = 0;
                this.slots[1][5] = 0;
                this.slots[1][6] = 0;
                this.direction = 1;
                this.dropChance = 50;
                redrawSidebar(g);
                return;
            case 3:
                this.moveCount = 0;
                this.moveLimit = 2;
                this.pieceKinds = 9;
                this.slots[0][1] = 3;
                this.slots[0][2] = 5;
                this.slots[0][3] = 7;
                this.slots[0][4] = 9;
                this.slots[0][5] = 11;
                this.slots[0][6] = 13;
                this.slots[1][1] = 0;
                this.slots[1][2] = 0;
                this.slots[1][3] = 15;
                this.slots[1][4] = 0;
                this.slots[1][5] = 0;
                this.slots[1][6] = 0;
                this.direction = 1;
                this.dropChance = 50;
                redrawSidebar(g);
                return;
            case 4:
                this.moveCount = 0;
                this.moveLimit = 4;
                this.pieceKinds = 11;
                this.slots[0][1] = 3;
                this.slots[0][2] = 5;
                this.slots[0][3] = 7;
                this.slots[0][4] = 9;
                this.slots[0][5] = 11;
                this.slots[0][6] = 13;
                this.slots[1][1] = 0;
                this.slots[1][2] = 0;
                this.slots[1][3] = 0;
                this.slots[1][4] = 5;
                this.slots[1][5] = 0;
                this.slots[1][6] = 0;
                this.direction = 1;
                this.dropChance = 50;
                redrawSidebar(g);
                return;
            case 5:
                this.moveCount = 0;
                this.moveLimit = 2;
                this.pieceKinds = 11;
                this.slots[0][1] = 3;
                this.slots[0][2] = 5;
                this.slots[0][3] = 7;
                this.slots[0][4] = 9;
                this.slots[0][5] = 11;
                this.slots[0][6] = 13;
                this.slots[1][1] = 0;
                this.slots[1][2] = 0;
                this.slots[1][3] = 0;
                this.slots[1][4] = 0;
                this.slots[1][5] = 10;
                this.slots[1][6] = 0;
                this.direction = 1;
                this.dropChance = 50;
                redrawSidebar(g);
                return;
            case 6:
                this.moveCount = 0;
                this.moveLimit = 1;
                this.pieceKinds = 13;
                this.slots[0][1] = 3;
                this.slots[0][2] = 5;
                this.slots[0][3] = 7;
                this.slots[0][4] = 9;
                this.slots[0][5] = 11;
                this.slots[0][6] = 13;
                this.slots[1][1] = 0;
                this.slots[1][2] = 0;
                this.slots[1][3] = 0;
                this.slots[1][4] = 0;
                this.slots[1][5] = 0;
                this.slots[1][6] = 15;
                this.direction = 1;
                this.dropChance = 50;
                redrawSidebar(g);
                return;
            case 7:
                this.moveCount = 0;
                this.moveLimit = 4;
                this.pieceKinds = 15;
                this.slots[0][1] = 5;
                this.slots[0][2] = 7;
                this.slots[0][3] = 9;
                this.slots[0][4] = 11;
                this.slots[0][5] = 13;
                this.slots[0][6] = 15;
                this.slots[1][1] = 0;
                this.slots[1][2] = 0;
                this.slots[1][3] = 0;
                this.slots[1][4] = 0;
                this.slots[1][5] = 0;
                this.slots[1][6] = 10;
                this.direction = 1;
                this.dropChance = 50;
                redrawSidebar(g);
                return;
            case 8:
                this.moveCount = 0;
                this.moveLimit = 2;
                this.pieceKinds = 17;
                this.slots[0][1] = 7;
                this.slots[0][2] = 9;
                this.slots[0][3] = 11;
                this.slots[0][4] = 13;
                this.slots[0][5] = 15;
                this.slots[0][6] = 17;
                this.slots[1][1] = 0;
                this.slots[1][2] = 0;
                this.slots[1][3] = 0;
                this.slots[1][4] = 0;
                this.slots[1][5] = 0;
                this.slots[1][6] = 15;
                this.direction = 1;
                this.dropChance = 55;
                redrawSidebar(g);
                return;
            case 9:
                this.moveCount = 0;
                this.moveLimit = 1;
                this.pieceKinds = 17;
                this.slots[0][1] = 16;
                this.slots[0][2] = 14;
                this.slots[0][3] = 12;
                this.slots[0][4] = 10;
                this.slots[0][5] = 6;
                this.slots[0][6] = 4;
                this.slots[1][1] = 0;
                this.slots[1][2] = 0;
                this.slots[1][3] = 0;
                this.slots[1][4] = 0;
                this.slots[1][5] = 0;
                this.slots[1][6] = 0;
                this.direction = -1;
                this.dropChance = 50;
                redrawSidebar(g);
                return;
        }
    }

    /**
     * Uses the same targets, range and odds as stage 9 of the other modes, but with moveLimit 2
     * instead of 1, so pieces fall half as fast.
     */
    public void initChallengeStage(Graphics g) {
        this.moveCount = 0;
        this.moveLimit = 2;
        this.pieceKinds = 17;
        this.slots[0][1] = 16;
        this.slots[0][2] = 14;
        this.slots[0][3] = 12;
        this.slots[0][4] = 10;
        this.slots[0][5] = 6;
        this.slots[0][6] = 4;
        this.slots[1][1] = 0;
        this.slots[1][2] = 0;
        this.slots[1][3] = 0;
        this.slots[1][4] = 0;
        this.slots[1][5] = 0;
        this.slots[1][6] = 0;
        this.direction = -1;
        this.dropChance = 50;
        redrawSidebar(g);
    }

    /**
     * Blanks the sidebar in the buffer and draws every target icon with a non-zero tile value,
     * from slot 6 at y 105 down to slot 1 at y 180 on the default layout. It then draws the digit
     * image indexed by stage at (45, boardTop - 15) and the score. Unlike spawnNextPieces, it
     * draws no counts.
     */
    public void redrawSidebar(Graphics g) {
        this.bufferGraphics.setColor(0, 0, 0);
        this.bufferGraphics.fillRect(this.cols * 13 + 8, (this.screenHeight - (this.rows * 13 + 4)) - 10, (this.screenWidth - (this.cols * 13 + 12)), this.rows * 13);
        for (int i = 6; i > 0; i--) {
            if (this.slots[0][i] > 0) {
                this.bufferGraphics.drawImage(this.blockImages[this.slots[0][i]], this.sidebarX, (this.screenHeight - i * 15) - 9, 3);
            }
        }
        this.bufferGraphics.drawImage(this.digitImages[this.stage],
            45, this.boardTop - 15, 20);
        drawScoreDigits(g);
    }

    /**
     * Draws the last six decimal digits of score 6 px apart, from x 132 to x 162, in the buffer.
     * Example: score 1234 shows 0, 0, 1, 2, 3, 4.
     */
    public void drawScoreDigits(Graphics g) {
        this.bufferGraphics.drawImage(
            this.digitImages[(this.score % 1000000) / 100000], 132, this.boardTop - 15, 20);
        this.bufferGraphics.drawImage(
            this.digitImages[(this.score % 100000) / 10000], 138, this.boardTop - 15, 20);
        this.bufferGraphics.drawImage(
            this.digitImages[(this.score % 10000) / 1000], 144, this.boardTop - 15, 20);
        this.bufferGraphics.drawImage(
            this.digitImages[(this.score % 1000) / 100], 150, this.boardTop - 15, 20);
        this.bufferGraphics.drawImage(
            this.digitImages[(this.score % 100) / 10], 156, this.boardTop - 15, 20);
        this.bufferGraphics.drawImage(
            this.digitImages[this.score % 10],
            162, this.boardTop - 15, 20);
    }

    /**
     * Starts a new board. All cells are zeroed, the floor row is filled, the match queue and
     * sidebar are cleared, the stage is set up for mode, and a fresh pair is dealt.
     */
    public void resetBoard(Graphics g) {
        // The loops cover the whole padded array, including the four spare columns and rows.
        for (int i = 0; i <= this.rows + 3; i++) {
            for (int k = 0; k <= this.cols + 3; k++) {
                this.board[k][i] = 0;
            }
        }
        // The floor row rows is filled with 30 for columns 0..cols, one more than the cols columns
        // drawn. Landing and collapse checks stop on any value above 0.
        for (int j = 0; j <= this.cols; j++) {
            this.board[j][this.rows] = 30;
        }
        // Entries 0..10 of the match queue are reset to -1, the free marker that eatFood looks
        // for.
        for (int m = 0; m <= 10; m++) {
            this.queuedCols[m] = -1;
            this.queuedRows[m] = -1;
        }
        // Slots 1..6 are cleared here so that a mode with no setup case leaves no old targets
        // behind.
        for (int n = 1; n < 7; n++) {
            this.slots[0][n] = 0;
            this.slots[1][n] = 0;
        }
        // The pair starts at the top with its left piece in column 5 and its right piece in column
        // 6 on the default 11-column board.
        this.midCol = this.cols / 2;
        this.rightCol = this.midCol + 1;
        this.slideOffset = 0;
        this.rightRow = 0;
        this.pieceRow = 0;
        this.comboCount = 0;
        if (this.mode == 1) {
            initNormalStage(g, this.stage);
        }
        if (this.mode == 2) {
            initMissionStage(g, this.stage);
        }
        if (this.mode == 3) {
            initChallengeStage(g);
        }
        // Two spawns are needed. The first promotes the old preview and rolls a new one; the
        // second promotes that fresh preview into the falling pair and rolls the next preview, so
        // no leftover value from before the reset is dealt.
        spawnNextPieces(g);
        spawnNextPieces(g);
    }

    /**
     * Puts a new pair at the top without touching board, slots or score. It deals one pair from
     * the current preview, so unlike resetBoard it needs a preview already rolled.
     */
    public void restartRound(Graphics g) {
        this.midCol = this.cols / 2;
        this.rightCol = this.midCol + 1;
        this.rightRow = 0;
        this.pieceRow = 0;
        for (int i = 0; i <= 10; i++) {
            this.queuedCols[i] = -1;
            this.queuedRows[i] = -1;
        }
        this.moveCount = 0;
        this.slideOffset = 0;
        this.comboCount = 0;
        spawnNextPieces(g);
    }

    /**
     * stepFallingPieces runs first, so a piece that lands this tick is already in the buffer when
     * the buffer is blitted. The falling pair is drawn on g only, never into the buffer, so it
     * leaves no trail between frames.
     */
    public void drawBoardFrame(Graphics g) {
        stepFallingPieces(g);
        g.drawImage(this.buffer, 0, 0, 20);
        // The < 26 check hides the 50 and 75 markers. Each piece is drawn at x col × 13 + 4 and y
        // row × 13 + boardTop + slideOffset.
        if (this.leftPiece < 26) {
            g.drawImage(this.blockImages[this.leftPiece],
                this.midCol * 13 + 4,
                this.pieceRow * 13 + this.boardTop + this.slideOffset, 20);
        }
        if (this.rightPiece < 26) {
            g.drawImage(this.blockImages[this.rightPiece],
                this.rightCol * 13 + 4,
                this.rightRow * 13 + this.boardTop + this.slideOffset, 20);
        }
    }

    /**
     * Two-phase animation of the cursor cell moving up. Phase 1 blanks the cell and empties it in
     * board; phase 2 moves cursorRow and empties the new cell. Frames are taken at fixed offsets
     * from curIndex, so selectHeadFrames must have run.
     */
    public void movePieceUp(Graphics g, int phase) {
        switch (phase) {
            case 1:
                this.bufferGraphics.setColor(0, 0, 0);
                // Clears 20 px starting 7 px above the cell, covering the cell and the lower part
                // of the one above, where the frame at curIndex + 4 is drawn.
                this.bufferGraphics.fillRect(this.cursorCol * 13 + 4,
                    this.cursorRow * 13 + -7 + this.boardTop, 13, 20);
                g.drawImage(this.buffer, 0, 0, 20);
                g.drawImage(this.aniImages[this.curIndex + 4],
                    this.cursorCol * 13 + 10,
                    this.cursorRow * 13 + this.boardTop, 3);
                this.board[this.cursorCol][this.cursorRow] = 0;
                break;
            case 2:
                // Phase 2 must follow phase 1. It moves cursorRow onto the neighbour cell and
                // empties that cell too, so the head and the eaten food leave the board together.
                this.cursorRow--;
                this.bufferGraphics.setColor(0, 0, 0);
                this.bufferGraphics.fillRect(this.cursorCol * 13 + 4,
                    this.cursorRow * 13 + this.boardTop, 13, 13);
                this.board[this.cursorCol][this.cursorRow] = 0;
                g.drawImage(this.buffer, 0, 0, 20);
                g.drawImage(this.aniImages[this.curIndex + 5],
                    this.cursorCol * 13 + 10,
                    this.cursorRow * 13 + this.boardTop + 6, 3);
                break;
        }

    }

    /**
     * Same two phases as movePieceUp but toward column + 1, with frames at curIndex + 6 and + 7.
     * Phase 1 clears 20 px rightward, which covers part of the next cell where the frame is drawn.
     */
    public void movePieceRight(Graphics g, int phase) {
        switch (phase) {
            case 1:
                this.bufferGraphics.setColor(0, 0, 0);
                this.bufferGraphics.fillRect(this.cursorCol * 13 + 4,
                    this.cursorRow * 13 + this.boardTop, 20, 13);
                g.drawImage(this.buffer, 0, 0, 20);
                g.drawImage(this.aniImages[this.curIndex + 6],
                    this.cursorCol * 13 + 16,
                    this.cursorRow * 13 + this.boardTop + 6, 3);
                this.board[this.cursorCol][this.cursorRow] = 0;
                break;
            case 2:
                this.cursorCol++;
                this.bufferGraphics.setColor(0, 0, 0);
                this.bufferGraphics.fillRect(this.cursorCol * 13 + 4,
                    this.cursorRow * 13 + this.boardTop, 13, 13);
                this.board[this.cursorCol][this.cursorRow] = 0;
                g.drawImage(this.buffer, 0, 0, 20);
                g.drawImage(this.aniImages[this.curIndex + 7],
                    this.cursorCol * 13 + 10,
                    this.cursorRow * 13 + this.boardTop + 6, 3);
                break;
        }

    }

    /**
     * Same two phases toward row + 1, with frames at curIndex + 9 and + 10. Phase 1 clears 20 px
     * downward into the cell below.
     */
    public void movePieceDown(Graphics g, int phase) {
        switch (phase) {
            case 1:
                this.bufferGraphics.setColor(0, 0, 0);
                this.bufferGraphics.fillRect(this.cursorCol * 13 + 4,
                    this.cursorRow * 13 + this.boardTop, 13, 20);
                g.drawImage(this.buffer, 0, 0, 20);
                g.drawImage(this.aniImages[this.curIndex + 9],
                    this.cursorCol * 13 + 10,
                    this.cursorRow * 13 + 13 + this.boardTop, 3);
                this.board[this.cursorCol][this.cursorRow] = 0;
                break;
            case 2:
                this.cursorRow++;
                this.bufferGraphics.setColor(0, 0, 0);
                this.bufferGraphics.fillRect(this.cursorCol * 13 + 4,
                    this.cursorRow * 13 + this.boardTop, 13, 13);
                this.board[this.cursorCol][this.cursorRow] = 0;
                g.drawImage(this.buffer, 0, 0, 20);
                g.drawImage(this.aniImages[this.curIndex + 10],
                    this.cursorCol * 13 + 10,
                    this.cursorRow * 13 + this.boardTop + 6, 3);
                break;
        }

    }

    /**
     * Same two phases toward column - 1, with frames at curIndex + 1 and + 2. Phase 1's clear
     * starts 7 px inside the left neighbour.
     */
    public void movePieceLeft(Graphics g, int phase) {
        switch (phase) {
            case 1:
                this.bufferGraphics.setColor(0, 0, 0);
                this.bufferGraphics.fillRect(this.cursorCol * 13 + -3,
                    this.cursorRow * 13 + this.boardTop, 20, 13);
                g.drawImage(this.buffer, 0, 0, 20);
                g.drawImage(this.aniImages[this.curIndex + 1],
                    this.cursorCol * 13 + 3,
                    this.cursorRow * 13 + this.boardTop + 6, 3);
                this.board[this.cursorCol][this.cursorRow] = 0;
                break;
            case 2:
                this.cursorCol--;
                this.bufferGraphics.setColor(0, 0, 0);
                this.bufferGraphics.fillRect(this.cursorCol * 13 + 4,
                    this.cursorRow * 13 + this.boardTop, 13, 13);
                this.board[this.cursorCol][this.cursorRow] = 0;
                g.drawImage(this.buffer, 0, 0, 20);
                g.drawImage(this.aniImages[this.curIndex + 2],
                    this.cursorCol * 13 + 10,
                    this.cursorRow * 13 + this.boardTop + 6, 3);
                break;
        }

    }

    /**
     * Three-frame sparkle around the cursor cell using menuImages[0] and [1]. Only phase 1 blanks
     * the cell in the buffer, and phase 2 draws the head frame at curIndex on top. board is never
     * changed here.
     */
    public void drawSpinEffect(Graphics g, int phase) {
        switch (phase) {
            case 1:
                this.bufferGraphics.setColor(0, 0, 0);
                this.bufferGraphics.fillRect(this.cursorCol * 13 + 4,
                    this.cursorRow * 13 + this.boardTop, 13, 13);
                g.drawImage(this.buffer, 0, 0, 20);
                g.drawImage(this.menuImages[0],
                    this.cursorCol * 13 + 12,
                    this.cursorRow * 13 + this.boardTop + 10, 3);
                g.drawImage(this.menuImages[1],
                    this.cursorCol * 13 + 5,
                    this.cursorRow * 13 + this.boardTop + 10, 3);
                g.drawImage(this.menuImages[1],
                    this.cursorCol * 13 + 12,
                    this.cursorRow * 13 + this.boardTop + 4, 3);
                g.drawImage(this.menuImages[1],
                    this.cursorCol * 13 + 20,
                    this.cursorRow * 13 + this.boardTop + 12, 3);
                break;
            case 2:
                g.drawImage(this.buffer, 0, 0, 20);
                g.drawImage(this.aniImages[this.curIndex],
                    this.cursorCol * 13 + 10,
                    this.cursorRow * 13 + this.boardTop + 6, 3);
                g.drawImage(this.menuImages[1],
                    this.cursorCol * 13 + 12,
                    this.cursorRow * 13 + this.boardTop + 10, 3);
                g.drawImage(this.menuImages[1],
                    this.cursorCol * 13 + 7,
                    this.cursorRow * 13 + this.boardTop + 6, 3);
                g.drawImage(this.menuImages[0],
                    this.cursorCol * 13 + 5,
                    this.cursorRow * 13 + this.boardTop + 10, 3);
                g.drawImage(this.menuImages[0],
                    this.cursorCol * 13 + 12,
                    this.cursorRow * 13 + this.boardTop + 4, 3);
                g.drawImage(this.menuImages[0],
                    this.cursorCol * 13 + 20,
                    this.cursorRow * 13 + this.boardTop + 12, 3);
                break;
            case 3:
                g.drawImage(this.buffer, 0, 0, 20);
                g.drawImage(this.menuImages[0],
                    this.cursorCol * 13 + 4,
                    this.cursorRow * 13 + this.boardTop + 6, 3);
                g.drawImage(this.menuImages[1],
                    this.cursorCol * 13 + 5,
                    this.cursorRow * 13 + this.boardTop + 10, 3);
                g.drawImage(this.menuImages[0],
                    this.cursorCol * 13 + 18,
                    this.cursorRow * 13 + this.boardTop + 2, 3);
                g.drawImage(this.menuImages[1],
                    this.cursorCol * 13 + 20,
                    this.cursorRow * 13 + this.boardTop + 16, 3);
                break;
        }

    }

    /**
     * Moves unsupported blocks down, a step at a time. Phase 1 only redraws each floating
     * block 6 px lower in the buffer and leaves board as it is. Phase 2 moves each one down a
     * full row in board as well. Return value: 5 while blocks may still need to fall, 2 once none
     * do.
     */
    public int collapseColumns(Graphics g, int phase) {
        int nextState = 5;
        if (phase == 2) {
            nextState = 2;
        }
        // Rows are visited from rows - 2 upward. Row rows - 1 needs no visit because the floor
        // below it is never empty. Because the scan runs bottom-up, a block moved in phase 2 lands
        // in a row already visited, so each block falls at most one row per call.
        for (int j = this.rows - 2; j >= 0; j--) {
            for (int i = 0; i <= this.cols; i++) {
                if (phase == 1 && this.board[i][j] > 0 &&
                    this.board[i][j + 1] == 0) {
                    this.bufferGraphics.setColor(0, 0, 0);
                    this.bufferGraphics.fillRect(i * 13 + 4, j * 13 + this.boardTop, 13, 13);
                    this.bufferGraphics.drawImage(
                        this.blockImages[this.board[i][j]],
                        i * 13 + 4,
                        j * 13 + this.boardTop + 6, 20);
                }
                if (phase == 2 && this.board[i][j] > 0 &&
                    this.board[i][j + 1] == 0) {
                    this.bufferGraphics.setColor(0, 0, 0);
                    this.bufferGraphics.fillRect(i * 13 + 4, j * 13 + this.boardTop, 13, 13);
                    this.bufferGraphics.drawImage(
                        this.blockImages[this.board[i][j]],
                        i * 13 + 4,
                        j * 13 + this.boardTop + 13, 20);
                    this.board[i][j + 1] = this.board[i][j];
                    this.board[i][j] = 0;
                    // Example: a block moved from row 5 to row 6 with row 7 still empty sets the
                    // result to 5, telling the caller that more falling remains.
                    if (this.board[i][j + 2] == 0) {
                        nextState = 5;
                    }
                }
            }

        }
        // Every collapse pass resets the combo, so eatFood's 100-point bonus counts only eats made
        // between two collapses.
        this.comboCount = 0;
        return nextState;
    }

    /**
     * Maps a head tile value to its first aniImages frame: 1 becomes 0, and an even value v
     * becomes v × 11 / 2, so 2 becomes 11 and 16 becomes 88. Any other value is left unchanged.
     */
    public void selectHeadFrames() {
        switch (this.curIndex) {
            case 1:
                this.curIndex = 0;
                break;
            case 2:
                this.curIndex = 11;
                break;
            case 4:
                this.curIndex = 22;
                break;
            case 6:
                this.curIndex = 33;
                break;
            case 8:
                this.curIndex = 44;
                break;
            case 10:
                this.curIndex = 55;
                break;
            case 12:
                this.curIndex = 66;
                break;
            case 14:
                this.curIndex = 77;
                break;
            case 16:
                this.curIndex = 88;
                break;
            default:
                break;
        }

    }

    /**
     * Searches the board bottom to top and left to right for the first head tile (1 or an even
     * value 2..16) that touches its food. The food is the value + 1, except that head 1's food is
     * 3. On a hit it stores the cell in cursorCol and cursorRow, the food in curType, selects the
     * frame base and returns 4; otherwise it returns 3. Example: a 4 at (2,7) next to a 5 at (3,7)
     * gives curType 5, curIndex 22 and result 4.
     */
    public int scanForMatches() {
        int nextState = 3;
        for (int r = this.rows + 1; r >= 0; r--) {
            for (int c = 0; c <= this.cols; c++) {
                int tileVal = this.board[c][r];
                if (tileVal > 0 && (tileVal == 1 || tileVal == 2 || tileVal == 4 || tileVal == 6 || tileVal == 8 || tileVal == 10 || tileVal == 12 || tileVal == 14 || tileVal == 16)) {
                    // curIndex is overwritten for every candidate tile, but only the one that
                    // matches has it turned into a frame index. If no tile matches, curIndex is
                    // left holding the last raw tile value.
                    this.curIndex = tileVal;
                    if (tileVal == 1) {
                        tileVal = 2;
                    }
                    tileVal++;
                    // c + 1 and r + 1 stay inside the padded board. The r > 0 and c > 0 tests keep
                    // the upward and leftward reads at index 0 or above.
                    if (r > 0 && tileVal == this.board[c][r - 1] || tileVal == this.board[c + 1][r] || tileVal == this.board[c][r + 1] || c > 0 && tileVal == this.board[c - 1][r]) {
                        this.cursorCol = c;
                        this.cursorRow = r;
                        this.curType = tileVal;
                        selectHeadFrames();
                        nextState = 4;
                        // c = 50 and r = 0 end both loops; the outer r-- then leaves r at -1.
                        c = 50;
                        r = 0;
                    }
                }
            }

        }
        return nextState;
    }

    /**
     * Returns 1 when any of the four neighbours of (c, r) holds curType or 20, and 0 otherwise.
     * board is not changed.
     */
    public int hasAdjacentMatch(int c, int r) {
        int result = 0;
        if (20 == this.board[c][r - 1] && r > 0 || this.curType == this.board[c][r - 1] && r > 0 || this.curType == this.board[c + 1][r] || 20 == this.board[c + 1][r] || this.curType == this.board[c][r + 1] || 20 == this.board[c][r + 1] || 20 == this.board[c - 1][r] && c > 0 || c > 0 && this.curType == this.board[c - 1][r]) {
            result = 1;
        }
        return result;
    }

    /**
     * Looks for the food curType next to the cursor, trying up, right, down and left in that
     * order; a 20 counts as a match too. The first hit sets matchType 1..4, and if a second
     * neighbour also matches, the cursor cell is queued. The return value is matchType + 6, so 6
     * means nothing was found and 7..10 give the direction.
     */
    public int eatFood() {
        this.matchType = 0;
        int isRainbow = 0;
        if (this.cursorRow > 0 && this.curType == this.board[this.cursorCol][this.cursorRow - 1] || this.cursorRow > 0 && 20 == this.board[this.cursorCol][this.cursorRow - 1]) {
            this.matchType = 1;
            if (this.cursorRow > 0 && 20 == this.board[this.cursorCol][this.cursorRow - 1]) {
                isRainbow = 1;
            }
            if (this.curType == this.board[this.cursorCol + 1][this.cursorRow] || 20 == this.board[this.cursorCol + 1][this.cursorRow] || this.curType == this.board[this.cursorCol][this.cursorRow + 1] || 20 == this.board[this.cursorCol][this.cursorRow + 1] || this.cursorCol > 0 && this.curType == this.board[this.cursorCol - 1][this.cursorRow] || this.cursorCol > 0 && 20 == this.board[this.cursorCol - 1][this.cursorRow]) {
                // Takes the first free slot among queuedCols/queuedRows 1..9. Setting i to 11 ends
                // the loop. If all nine slots are taken, the position is not recorded and nothing
                // fails.
                for (int i = 1; i < 10; i++) {
                    if (this.queuedCols[i] == -1) {
                        this.queuedCols[i] = this.cursorCol;
                        this.queuedRows[i] = this.cursorRow;
                        i = 11;
                    }
                }

            }
        } else if (this.curType == this.board[this.cursorCol + 1][this.cursorRow] || 20 == this.board[this.cursorCol + 1][this.cursorRow]) {
            this.matchType = 2;
            if (20 == this.board[this.cursorCol + 1][this.cursorRow]) {
                isRainbow = 1;
            }
            if (this.cursorRow > 0 && this.curType == this.board[this.cursorCol][this.cursorRow - 1] || this.cursorRow > 0 && 20 == this.board[this.cursorCol][this.cursorRow - 1] || this.curType == this.board[this.cursorCol][this.cursorRow + 1] || 20 == this.board[this.cursorCol][this.cursorRow + 1] || this.cursorCol > 0 && this.curType == this.board[this.cursorCol - 1][this.cursorRow] || this.cursorCol > 0 && 20 == this.board[this.cursorCol - 1][this.cursorRow]) {
                for (int i = 1; i < 10; i++) {
                    if (this.queuedCols[i] == -1) {
                        this.queuedCols[i] = this.cursorCol;
                        this.queuedRows[i] = this.cursorRow;
                        i = 11;
                    }
                }

            }
        } else if (this.curType == this.board[this.cursorCol][this.cursorRow + 1] || 20 == this.board[this.cursorCol][this.cursorRow + 1]) {
            this.matchType = 3;
            if (20 == this.board[this.cursorCol][this.cursorRow + 1]) {
                isRainbow = 1;
            }
            if (this.cursorRow > 0 && this.curType == this.board[this.cursorCol][this.cursorRow - 1] || this.cursorRow > 0 && 20 == this.board[this.cursorCol][this.cursorRow - 1] || this.curType == this.board[this.cursorCol + 1][this.cursorRow] || 20 == this.board[this.cursorCol + 1][this.cursorRow] || this.cursorCol > 0 && this.curType == this.board[this.cursorCol - 1][this.cursorRow] || this.cursorCol > 0 && 20 == this.board[this.cursorCol - 1][this.cursorRow]) {
                for (int i = 1; i < 10; i++) {
                    if (this.queuedCols[i] == -1) {
                        this.queuedCols[i] = this.cursorCol;
                        this.queuedRows[i] = this.cursorRow;
                        i = 11;
                    }
                }

            }
        } else if (this.cursorCol > 0 && this.curType == this.board[this.cursorCol - 1][this.cursorRow] || this.cursorCol > 0 && 20 == this.board[this.cursorCol - 1][this.cursorRow]) {
            this.matchType = 4;
            if (this.cursorCol > 0 && 20 == this.board[this.cursorCol - 1][this.cursorRow]) {
                isRainbow = 1;
            }
            if (this.cursorRow > 0 && this.curType == this.board[this.cursorCol][this.cursorRow - 1] || this.cursorRow > 0 && 20 == this.board[this.cursorCol][this.cursorRow - 1] || this.curType == this.board[this.cursorCol + 1][this.cursorRow] || 20 == this.board[this.cursorCol + 1][this.cursorRow] || this.curType == this.board[this.cursorCol][this.cursorRow + 1] || 20 == this.board[this.cursorCol][this.cursorRow + 1]) {
                for (int i = 1; i < 10; i++) {
                    if (this.queuedCols[i] == -1) {
                        this.queuedCols[i] = this.cursorCol;
                        this.queuedRows[i] = this.cursorRow;
                        i = 11;
                    }
                }
            }
        }
        // Sidebar counts for curType drop by one on a direct match, but not when the match came
        // from a 20. Each eat adds 10 points. From the tenth eat since the last collapse it adds
        // 100 more, and the tenth eat raises level once, up to 9. Example: comboCount going from 9
        // to 10 gives 110 points and level + 1.
        if (this.matchType != 0) {
            for (int i = 1; i < 7; i++) {
                if (this.slots[0][i] == this.curType && isRainbow == 0) {
                    this.slots[1][i]--;
                }
            }

            if (this.score < 999999) {
                this.score += 10;
                this.comboCount++;
                if (this.comboCount > 9) {
                    if (this.comboCount == 10 && this.level < 9) {
                        this.level++;
                    }
                    this.score += 100;
                }
            }
        }
        return this.matchType + 6;
    }

    /**
     * Advances the falling pair by one tick. A piece with a value of 49 or less lands when the
     * cell below is filled, or early on row rows - 1 once moveCount reaches moveLimit / 2 - 1.
     * Landing writes the piece into board and the buffer and sets it to 75. A piece whose partner
     * has already landed falls on its own, and the final block steps both row indexes whenever
     * neither piece is 50.
     */
    public void stepFallingPieces(Graphics g) {
        if (this.leftPiece <= 49) {
            if (this.board[this.midCol][this.pieceRow + 1] > 0 ||
                this.pieceRow == this.rows - 1 &&
                    this.moveCount >= this.moveLimit / 2 - 1) {
                this.board[this.midCol][this.pieceRow] = this.leftPiece;
                // Only the left piece records lastCol and lastRow, so clearLine always works from
                // where the left piece landed.
                this.lastCol = this.midCol;
                this.lastRow = this.pieceRow;
                this.bufferGraphics.drawImage(
                    this.blockImages[this.leftPiece],
                    this.midCol * 13 + 4, this.pieceRow * 13 + this.boardTop, 20);
                this.leftPiece = 75;
            } else if (this.rightPiece > 49) {
                if (this.moveCount >= this.moveLimit) {
                    this.pieceRow++;
                    this.moveCount = 0;
                    this.slideOffset = 0;
                } else {
                    this.moveCount++;
                    if (this.moveCount >= this.moveLimit / 2) {
                        this.slideOffset = 6;
                    }
                }
            }
        }
        if (this.rightPiece <= 49) {
            if (this.board[this.rightCol][this.rightRow + 1] > 0 ||
                this.rightRow == this.rows - 1 &&
                    this.moveCount >= this.moveLimit / 2 - 1) {
                this.board[this.rightCol][this.rightRow] = this.rightPiece;
                this.bufferGraphics.drawImage(
                    this.blockImages[this.rightPiece],
                    this.rightCol * 13 + 4, this.rightRow * 13 + this.boardTop, 20);
                this.rightPiece = 75;
            } else if (this.leftPiece > 49) {
                if (this.moveCount >= this.moveLimit) {
                    this.rightRow++;
                    this.moveCount = 0;
                    this.slideOffset = 0;
                } else {
                    this.moveCount++;
                    if (this.moveCount >= this.moveLimit / 2) {
                        this.slideOffset = 6;
                    }
                }
            }
        }
        // Example with moveLimit 8: moveCount goes up one per tick. At 4 the slideOffset becomes
        // 6, and on reaching 8 both rows advance while moveCount and slideOffset return to 0.
        if (this.moveCount >= this.moveLimit && this.rightPiece != 50 && this.leftPiece != 50) {
            this.rightRow++;
            this.pieceRow++;
            this.moveCount = 0;
            this.slideOffset = 0;
        } else if (this.leftPiece != 50 && this.rightPiece != 50) {
            this.moveCount++;
            if (this.moveCount >= this.moveLimit / 2) {
                this.slideOffset = 6;
            }
        }
    }

    /**
     * Promotes the previewed pair to the falling pair, then rolls a new preview. pieceKinds and
     * dropChance must already be non-zero, or the modulo throws ArithmeticException. That is why
     * initNormalStage, initMissionStage or initChallengeStage must run first.
     */
    public void spawnNextPieces(Graphics g) {
        // The preview pair becomes the falling pair. Its positions come from midCol, pieceRow,
        // rightCol and rightRow as reset by the caller.
        this.leftPiece = this.nextLeft;
        this.rightPiece = this.nextRight;
        // nextRight is rerolled until it is neither 1 nor even, so with pieceKinds 9 it is 3, 5, 7
        // or 9. Math.abs of the remainder lies in 0..pieceKinds - 1, so the + 1 gives
        // 1..pieceKinds.
        do {
            this.nextRight = Math.abs(this.random.nextInt() % this.pieceKinds) + 1;
        } while (this.nextRight == 1 || this.nextRight == 2 || this.nextRight == 4 || this.nextRight == 6 || this.nextRight == 8 || this.nextRight == 10 || this.nextRight == 12 || this.nextRight == 14 || this.nextRight == 16);
        // nextLeft never takes 3, 7, 11 or 15. It also skips 2 on stages 1..4 and 1 on stages
        // 5..8. Stage 1 with pieceKinds 9 leaves 1, 4, 5, 6, 8 and 9.
        do {
            this.nextLeft = Math.abs(this.random.nextInt() % this.pieceKinds) + 1;
        } while (this.stage < 5 && this.nextLeft == 2 || this.stage > 4 && this.stage < 9 && this.nextLeft == 1 || this.nextLeft == 3 || this.nextLeft == 7 || this.nextLeft == 11 || this.nextLeft == 15);
        // Special roll in 1..dropChance: 2 makes both previews 20, 10 or 17 makes only the left
        // one 20, 5 makes it 21, and 27 makes it 22. With dropChance 50, each listed value is one
        // of 50 possible outcomes.
        int r = Math.abs(this.random.nextInt() % this.dropChance) + 1;
        if (r == 2) {
            this.nextLeft = 20;
            this.nextRight = 20;
        }
        if (r == 10 || r == 17) {
            this.nextLeft = 20;
        }
        if (r == 27) {
            this.nextLeft = 22;
        }
        if (r == 5) {
            this.nextLeft = 21;
        }
        // The preview pair is drawn one row above the board, at y boardTop - 13 = 11, in the same
        // columns the pair will fall in.
        this.bufferGraphics.drawImage(this.blockImages[this.nextLeft],
            this.midCol * 13 + 4, this.boardTop - 13, 20);
        this.bufferGraphics.drawImage(this.blockImages[this.nextRight],
            this.rightCol * 13 + 4, this.boardTop - 13, 20);
        this.bufferGraphics.setColor(0, 0, 0);
        // Blanks the sidebar before redrawing it: x 151..171, y 21..189 on the default 176×204
        // layout. This is the same rectangle that redrawSidebar and drawRowHighlight clear.
        this.bufferGraphics.fillRect(this.cols * 13 + 8,
            (this.screenHeight - (this.rows * 13 + 4)) - 10,
            (this.screenWidth - (this.cols * 13 + 12)), this.rows * 13);
        // Each slot with an icon gets the icon drawn. If its count is 0 or less, blockImages[0] is
        // drawn over it. A count above 0 is shown as one digit at sidebarX + 3, or, from 10 up, as
        // two digits: 15 draws 1 at sidebarX and 5 at sidebarX + 4.
        for (int y = 6; y > 0; y--) {
            if (this.slots[0][y] > 0 && this.slots[1][y] > 0) {
                this.bufferGraphics.drawImage(this.blockImages[this.slots[0][y]],
                    this.sidebarX, (this.screenHeight - y * 15) - 9, 3);
            } else {
                if (this.slots[0][y] > 0) {
                    this.bufferGraphics.drawImage(this.blockImages[this.slots[0][y]], this.sidebarX, (this.screenHeight - y * 15) - 9, 3);
                }
                if (this.slots[0][y] > 0) {
                    this.bufferGraphics.drawImage(this.blockImages[0], this.sidebarX, (this.screenHeight - y * 15) - 9, 3);
                }
            }
            if (this.slots[1][y] > 0 && this.slots[0][y] > 0) {
                if (this.slots[1][y] < 10) {
                    this.bufferGraphics.drawImage(this.digitImages[this.slots[1][y]], this.sidebarX + 3, (this.screenHeight - y * 15) - 9, 20);
                }
                if (this.slots[1][y] > 9) {
                    this.bufferGraphics.drawImage(this.digitImages[this.slots[1][y] / 10], this.sidebarX, (this.screenHeight - y * 15) - 9, 20);
                    this.bufferGraphics.drawImage(this.digitImages[this.slots[1][y] % 10], this.sidebarX + 4, (this.screenHeight - y * 15) - 9, 20);
                }
            }
        }

        // The sidebar clear above covers only the sidebar, so the score is redrawn separately on
        // top of its old digits.
        drawScoreDigits(g);
    }

    /**
     * Clears a row or a column in two steps each. Phase 1 empties row lastRow across columns
     * 0..cols - 1, counting each cell against the sidebar targets and adding 10 points per
     * non-empty cell, then marks lastCol with blockImages[21]. Phase 2 only draws the
     * blockImages[18] overlay on that row. Phases 3 and 4 do the same for column lastCol over rows
     * 0..rows - 1, with the mark blockImages[22]. The overlays go to g, so the next blit of the
     * buffer removes them.
     */
    public void clearLine(Graphics g, int phase) {
        switch (phase) {
            case 1:
                // Each cell's tile is compared against the targets and scored before the cell is
                // zeroed; zeroing first would lose its value.
                for (int i = 0; i < this.cols; i++) {
                    this.bufferGraphics.setColor(0, 0, 0);
                    this.bufferGraphics.fillRect(i * 13 + 4, this.lastRow * 13 + this.boardTop, 13, 13);
                    g.drawImage(this.blockImages[19],
                        i * 13 + 3, this.lastRow * 13 + this.boardTop - 1,
                        20);
                    for (int j = 1; j < 7; j++) {
                        if (this.slots[0][j] == this.board[i][this.lastRow]) {
                            this.slots[1][j]--;
                        }
                    }

                    if (this.board[i][this.lastRow] > 0 && this.score < 999999) {
                        this.score += 10;
                    }
                    this.board[i][this.lastRow] = 0;
                }

                g.drawImage(this.blockImages[21],
                    this.lastCol * 13 + 4, this.lastRow * 13 + this.boardTop,
                    20);
                break;
            case 2:
                for (int i = 0; i < this.cols; i++) {
                    g.drawImage(this.blockImages[18],
                        i * 13 + 3, this.lastRow * 13 + this.boardTop - 1,
                        20);
                }

                break;
            case 3:
                for (int i = this.rows - 1; i >= 0; i--) {
                    this.bufferGraphics.setColor(0, 0, 0);
                    this.bufferGraphics.fillRect(this.lastCol * 13 + 4, i * 13 + this.boardTop, 13, 13);
                    g.drawImage(this.blockImages[19],
                        this.lastCol * 13 + 3, i * 13 + this.boardTop - 1, 20);
                    for (int j = 1; j < 7; j++) {
                        if (this.slots[0][j] == this.board[this.lastCol][i]) {
                            this.slots[1][j]--;
                        }
                    }

                    if (this.board[this.lastCol][i] > 0 && this.score < 999999) {
                        this.score += 10;
                    }
                    this.board[this.lastCol][i] = 0;
                }

                g.drawImage(this.blockImages[22],
                    this.lastCol * 13 + 4, this.lastRow * 13 + this.boardTop, 20);
                break;
            case 4:
                for (int i = this.rows - 1; i >= 0; i--) {
                    g.drawImage(this.blockImages[18],
                        this.lastCol * 13 + 3, i * 13 + this.boardTop - 1, 20);
                }

                break;
        }

    }

    /**
     * Clears a diamond of 12 cells centred on column centerCol: one cell in row - 1, three in row,
     * five in row + 1 and three in row + 2. Phase 2 updates targets, score and board and blanks
     * the cells in the buffer; phase 3 only draws the overlay.
     */
    public void clearCross(Graphics g, int phase, int frame) {
        // With the default height 204, row stays 4. So centerCol 5 clears cell (5,3), columns 4..6
        // of row 4, columns 3..7 of row 5 and columns 4..6 of row 6.
        int row = 4;
        if (this.screenHeight < 121) {
            row = 3;
        }
        if (this.screenHeight < 111) {
            row = 2;
        }
        switch (phase) {
            case 2:
                this.bufferGraphics.setColor(0, 0, 0);
                this.bufferGraphics.fillRect(this.centerCol * 13 + 4, (row - 1) * 13 + this.boardTop, 13, 13);
                this.bufferGraphics.fillRect((this.centerCol - 1) * 13 + 4, row * 13 + this.boardTop, 13, 13);
                this.bufferGraphics.fillRect(this.centerCol * 13 + 4, row * 13 + this.boardTop, 13, 13);
                this.bufferGraphics.fillRect((this.centerCol + 1) * 13 + 4, row * 13 + this.boardTop, 13, 13);
                this.bufferGraphics.fillRect((this.centerCol - 2) * 13 + 4, (row + 1) * 13 + this.boardTop, 13, 13);
                this.bufferGraphics.fillRect((this.centerCol - 1) * 13 + 4, (row + 1) * 13 + this.boardTop, 13, 13);
                this.bufferGraphics.fillRect(this.centerCol * 13 + 4, (row + 1) * 13 + this.boardTop, 13, 13);
                this.bufferGraphics.fillRect((this.centerCol + 1) * 13 + 4, (row + 1) * 13 + this.boardTop, 13, 13);
                this.bufferGraphics.fillRect((this.centerCol + 2) * 13 + 4, (row + 1) * 13 + this.boardTop, 13, 13);
                this.bufferGraphics.fillRect((this.centerCol - 1) * 13 + 4, (row + 2) * 13 + this.boardTop, 13, 13);
                this.bufferGraphics.fillRect(this.centerCol * 13 + 4, (row + 2) * 13 + this.boardTop, 13, 13);
                this.bufferGraphics.fillRect((this.centerCol + 1) * 13 + 4, (row + 2) * 13 + this.boardTop, 13, 13);
                g.drawImage(this.blockImages[19],
                    this.centerCol * 13 + 4, (row - 1) * 13 + this.boardTop, 20);
                g.drawImage(this.blockImages[19],
                    (this.centerCol - 1) * 13 + 4, row * 13 + this.boardTop, 20);
                g.drawImage(this.blockImages[19],
                    this.centerCol * 13 + 4, row * 13 + this.boardTop, 20);
                g.drawImage(this.blockImages[19],
                    (this.centerCol + 1) * 13 + 4, row * 13 + this.boardTop, 20);
                g.drawImage(this.blockImages[19],
                    (this.centerCol - 2) * 13 + 4, (row + 1) * 13 + this.boardTop, 20);
                g.drawImage(this.blockImages[19],
                    (this.centerCol - 1) * 13 + 4, (row + 1) * 13 + this.boardTop, 20);
                g.drawImage(this.blockImages[19],
                    this.centerCol * 13 + 4, (row + 1) * 13 + this.boardTop, 20);
                g.drawImage(this.blockImages[19],
                    (this.centerCol + 1) * 13 + 4, (row + 1) * 13 + this.boardTop, 20);
                g.drawImage(this.blockImages[19],
                    (this.centerCol + 2) * 13 + 4, (row + 1) * 13 + this.boardTop, 20);
                g.drawImage(this.blockImages[19],
                    (this.centerCol - 1) * 13 + 4, (row + 2) * 13 + this.boardTop, 20);
                g.drawImage(this.blockImages[19],
                    this.centerCol * 13 + 4, (row + 2) * 13 + this.boardTop, 20);
                g.drawImage(this.blockImages[19],
                    (this.centerCol + 1) * 13 + 4, (row + 2) * 13 + this.boardTop, 20);
                // Every cell is counted and scored before the block of assignments further down
                // zeroes all twelve together.
                for (int i = 1; i < 7; i++) {
                    if (this.slots[0][i] == this.board[this.centerCol][row - 1]) {
                        this.slots[1][i]--;
                    }
                }
                if (this.board[this.centerCol][row - 1] > 0 && this.score < 999999) {
                    this.score += 10;
                }
                for (int i = 1; i < 7; i++) {
                    if (this.slots[0][i] == this.board[this.centerCol - 1][row]) {
                        this.slots[1][i]--;
                    }
                }
                if (this.board[this.centerCol - 1][row] > 0 && this.score < 999999) {
                    this.score += 10;
                }
                for (int i = 1; i < 7; i++) {
                    if (this.slots[0][i] == this.board[this.centerCol][row]) {
                        this.slots[1][i]--;
                    }
                }
                if (this.board[this.centerCol][row] > 0 && this.score < 999999) {
                    this.score += 10;
                }
                for (int i = 1; i < 7; i++) {
                    if (this.slots[0][i] == this.board[this.centerCol + 1][row]) {
                        this.slots[1][i]--;
                    }
                }
                if (this.board[this.centerCol + 1][row] > 0 && this.score < 999999) {
                    this.score += 10;
                }
                for (int i = 1; i < 7; i++) {
                    if (this.slots[0][i] == this.board[this.centerCol - 2][row + 1]) {
                        this.slots[1][i]--;
                    }
                }
                if (this.board[this.centerCol - 2][row + 1] > 0 && this.score < 999999) {
                    this.score += 10;
                }
                for (int i = 1; i < 7; i++) {
                    if (this.slots[0][i] == this.board[this.centerCol - 1][row + 1]) {
                        this.slots[1][i]--;
                    }
                }
                if (this.board[this.centerCol - 1][row + 1] > 0 && this.score < 999999) {
                    this.score += 10;
                }
                for (int i = 1; i < 7; i++) {
                    if (this.slots[0][i] == this.board[this.centerCol][row + 1]) {
                        this.slots[1][i]--;
                    }
                }
                if (this.board[this.centerCol][row + 1] > 0 && this.score < 999999) {
                    this.score += 10;
                }
                for (int i = 1; i < 7; i++) {
                    if (this.slots[0][i] == this.board[this.centerCol + 1][row + 1]) {
                        this.slots[1][i]--;
                    }
                }
                if (this.board[this.centerCol + 1][row + 1] > 0 && this.score < 999999) {
                    this.score += 10;
                }
                for (int i = 1; i < 7; i++) {
                    if (this.slots[0][i] == this.board[this.centerCol + 2][row + 1]) {
                        this.slots[1][i]--;
                    }
                }
                if (this.board[this.centerCol + 2][row + 1] > 0 && this.score < 999999) {
                    this.score += 10;
                }
                for (int i = 1; i < 7; i++) {
                    if (this.slots[0][i] == this.board[this.centerCol - 1][row + 2]) {
                        this.slots[1][i]--;
                    }
                }
                if (this.board[this.centerCol - 1][row + 2] > 0 && this.score < 999999) {
                    this.score += 10;
                }
                for (int i = 1; i < 7; i++) {
                    if (this.slots[0][i] == this.board[this.centerCol][row + 2]) {
                        this.slots[1][i]--;
                    }
                }
                if (this.board[this.centerCol][row + 2] > 0 && this.score < 999999) {
                    this.score += 10;
                }
                for (int i = 1; i < 7; i++) {
                    if (this.slots[0][i] == this.board[this.centerCol + 1][row + 2]) {
                        this.slots[1][i]--;
                    }
                }
                if (this.board[this.centerCol + 1][row + 2] > 0 && this.score < 999999) {
                    this.score += 10;
                }
                this.board[this.centerCol][row - 1] = 0;
                this.board[this.centerCol - 1][row] = 0;
                this.board[this.centerCol][row] = 0;
                this.board[this.centerCol + 1][row] = 0;
                this.board[this.centerCol - 2][row + 1] = 0;
                this.board[this.centerCol - 1][row + 1] = 0;
                this.board[this.centerCol][row + 1] = 0;
                this.board[this.centerCol + 1][row + 1] = 0;
                this.board[this.centerCol + 2][row + 1] = 0;
                this.board[this.centerCol - 1][row + 2] = 0;
                this.board[this.centerCol][row + 2] = 0;
                this.board[this.centerCol + 1][row + 2] = 0;
                // The level digit is drawn into the buffer at (91, height - 11), below the board.
                this.bufferGraphics.drawImage(this.digitImages[this.level], 91, this.screenHeight - 11, 20);
                break;
            case 3:
                g.drawImage(this.blockImages[18], this.centerCol * 13 + 4, (row - 1) * 13 + this.boardTop, 20);
                g.drawImage(this.blockImages[18], (this.centerCol - 1) * 13 + 4, (row * 13) + this.boardTop, 20);
                g.drawImage(this.blockImages[18], this.centerCol * 13 + 4, (row * 13) + this.boardTop, 20);
                g.drawImage(this.blockImages[18], (this.centerCol + 1) * 13 + 4, (row * 13) + this.boardTop, 20);
                g.drawImage(this.blockImages[18], (this.centerCol - 2) * 13 + 4, ((row + 1) * 13) + this.boardTop, 20);
                g.drawImage(this.blockImages[18], (this.centerCol - 1) * 13 + 4, ((row + 1) * 13) + this.boardTop, 20);
                g.drawImage(this.blockImages[18], this.centerCol * 13 + 4, ((row + 1) * 13) + this.boardTop, 20);
                g.drawImage(this.blockImages[18], (this.centerCol + 1) * 13 + 4, ((row + 1) * 13) + this.boardTop, 20);
                g.drawImage(this.blockImages[18], (this.centerCol + 2) * 13 + 4, ((row + 1) * 13) + this.boardTop, 20);
                g.drawImage(this.blockImages[18], (this.centerCol - 1) * 13 + 4, ((row + 2) * 13) + this.boardTop, 20);
                g.drawImage(this.blockImages[18], this.centerCol * 13 + 4, ((row + 2) * 13) + this.boardTop, 20);
                g.drawImage(this.blockImages[18], (this.centerCol + 1) * 13 + 4, ((row + 2) * 13) + this.boardTop, 20);
                break;
        }

    }

    /**
     * Paints a coloured bar over board row row in the buffer, with a white outline and two 5-px
     * squares poking 3 px above it near each end. Row values share colours in pairs (0 with 9, 1
     * with 7 … 8 with 15), and any other value gives black. Rows 0 and 9 also blank the sidebar
     * first.
     */
    public void drawRowHighlight(Graphics g, int row) {
        int R = 0;
        int G = 0;
        int B = 0;
        switch (row) {
            case 0:
            case 9:
                this.bufferGraphics.setColor(0, 0, 0);
                this.bufferGraphics.fillRect(this.cols * 13 + 8, (this.screenHeight - (this.rows * 13 + 4)) - 10, (this.screenWidth - (this.cols * 13 + 12)), this.rows * 13);
                R = 109;
                G = 255;
                B = 85;
                break;
            case 1:
            case 7:
                R = 255;
                G = 255;
                B = 0;
                break;
            case 2:
            case 10:
                R = 36;
                G = 146;
                B = 255;
                break;
            case 3:
            case 11:
                R = 255;
                G = 73;
                B = 255;
                break;
            case 4:
            case 12:
                R = 255;
                G = 182;
                B = 171;
                break;
            case 5:
            case 13:
                R = 73;
                G = 219;
                B = 255;
                break;
            case 6:
            case 14:
                R = 255;
                G = 182;
                B = 255;
                break;
            case 8:
            case 15:
                R = 219;
                G = 36;
                B = 255;
                break;
            default:
                break;
        }
        this.bufferGraphics.setColor(R, G, B);
        this.bufferGraphics.fillRect(3, row * 13 + this.boardTop, this.cols * 13 + 2, 13);
        this.bufferGraphics.setColor(255, 255, 255);
        this.bufferGraphics.drawRect(3, row * 13 + this.boardTop, this.cols * 13 + 2, 13);
        this.bufferGraphics.setColor(R, G, B);
        this.bufferGraphics.fillRect(13, row * 13 + this.boardTop - 3, 5, 5);
        // The right square sits at x cols × 13 - 10 = 133 on the default board, mirroring the left
        // one at x 13.
        this.bufferGraphics.fillRect(this.cols * 13 - 10, row * 13 + this.boardTop - 3, 5, 5);
    }

    /**
     * Hard-drops both pieces. Each piece still falling (below 50) moves to the first row at or
     * below its current one whose cell below is filled; the floor row guarantees a stop by row
     * rows - 1. The lower piece is placed first, so if both are in one column the upper one comes
     * to rest on top of it. Both are then set to 50, which stepFallingPieces treats as no pair.
     */
    public void settlePieces(Graphics g) {
        if (this.pieceRow > this.rightRow) {
            if (this.leftPiece < 50) {
                for (int i = this.pieceRow; i < this.rows; i++) {
                    if (this.board[this.midCol][i + 1] > 0) {
                        this.board[this.midCol][i] = this.leftPiece;
                        this.lastCol = this.midCol;
                        this.lastRow = i;
                        this.bufferGraphics.drawImage(
                            this.blockImages[this.leftPiece],
                            this.midCol * 13 + 4, i * 13 + this.boardTop, 20);
                        // Setting i to 100 ends the search once the piece is placed.
                        i = 100;
                    }
                }

            }
            if (this.rightPiece < 50) {
                for (int k = this.rightRow; k < this.rows; k++) {
                    if (this.board[this.rightCol][k + 1] > 0) {
                        this.board[this.rightCol][k] = this.rightPiece;
                        this.bufferGraphics.drawImage(
                            this.blockImages[this.rightPiece],
                            this.rightCol * 13 + 4,
                            k * 13 + this.boardTop, 20);
                        k = 100;
                    }
                }

            }
        } else {
            if (this.rightPiece < 50) {
                for (int k = this.rightRow; k < this.rows; k++) {
                    if (this.board[this.rightCol][k + 1] > 0) {
                        this.board[this.rightCol][k] = this.rightPiece;
                        this.bufferGraphics.drawImage(
                            this.blockImages[this.rightPiece],
                            this.rightCol * 13 + 4, k * 13 + this.boardTop, 20);
                        k = 100;
                    }
                }

            }
            if (this.leftPiece < 50) {
                for (int i = this.pieceRow; i < this.rows; i++) {
                    if (this.board[this.midCol][i + 1] > 0) {
                        this.board[this.midCol][i] = this.leftPiece;
                        this.lastCol = this.midCol;
                        this.lastRow = i;
                        this.bufferGraphics.drawImage(
                            this.blockImages[this.leftPiece],
                            this.midCol * 13 + 4, i * 13 + this.boardTop, 20);
                        i = 100;
                    }
                }

            }
        }
        this.rightPiece = 50;
        this.leftPiece = 50;
    }

    /**
     * Blits the buffer and centres menuImages[7] over the board at y rowY; x is (cols × 13 + 2) /
     * 2 + 3 = 75 on the default layout.
     */
    public void drawGameOverBanner(Graphics g, int rowY) {
        g.drawImage(this.buffer, 0, 0, 20);
        g.drawImage(this.menuImages[7],
            (this.cols * 13 + 2) / 2 + 3, rowY, 3);
    }

    /**
     * Draws only on frames 1 and 2, so calling it with a cycling frame number makes the icon
     * blink. Anchor 33 is BOTTOM | HCENTER.
     */
    public void drawPauseIcon(Graphics g, int frame) {
        if (frame == 1 || frame == 2) {
            g.drawImage(this.pauseImage, 76, this.screenHeight / 2, 33);
        }
    }

    /**
     * Visible on frames 1, 2, 4, 5, 7, 8 and 10, so it blinks two on and one off. Four white
     * copies offset by one pixel form an outline around the blue text, which starts at x 71 - 30 =
     * 41 on the default board.
     */
    public void drawSavingMessage(Graphics g, int frame) {
        if (frame == 1 || frame == 2 || frame == 4 || frame == 5 || frame == 7 || frame == 8 || frame == 10) {
            g.setColor(255, 255, 255);
            g.drawString("Am speichern...", (this.cols * 13) / 2 - 31, 39 + this.boardTop, 0);
            g.drawString("Am speichern...", (this.cols * 13) / 2 - 30, 38 + this.boardTop, 0);
            g.drawString("Am speichern...", (this.cols * 13) / 2 - 29, 39 + this.boardTop, 0);
            g.drawString("Am speichern...", (this.cols * 13) / 2 - 30, 40 + this.boardTop, 0);
            g.setColor(36, 109, 255);
            g.drawString("Am speichern...", (this.cols * 13) / 2 - 30, 39 + this.boardTop, 0);
        }
    }

    /**
     * For modes 1 and 2 it shows the stage image plus the stage number, outlined like
     * drawSavingMessage. For mission stages below 9 it also shows the head and food tiles of the
     * target slot: blockImages[v - 1] on the left and [v] on the right, where v is the slot's tile
     * value, so mission stage 2 shows tiles 4 and 5. Mode 3 shows readyImage instead.
     */
    public void drawStageInfo(Graphics g, int mode) {
        if (mode == 1 || mode == 2) {
            g.drawImage(this.stageImage, (this.cols * 13) / 2 - 20 - 2, 39 + this.boardTop, 20);
            g.setColor(255, 255, 255);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            g.drawString("" + this.stage, ((this.cols * 13) / 2 - 21) + 21, 37 + this.boardTop, 0);
            g.drawString("" + this.stage, ((this.cols * 13) / 2 - 20) + 21, 37 + this.boardTop - 1, 0);
            g.drawString("" + this.stage, ((this.cols * 13) / 2 - 19) + 21, 37 + this.boardTop, 0);
            g.drawString("" + this.stage, ((this.cols * 13) / 2 - 20) + 21, 38 + this.boardTop, 0);
            g.setColor(36, 109, 255);
            g.drawString("" + this.stage, ((this.cols * 13) / 2 - 20) + 21, 37 + this.boardTop, 0);
        }
        if (mode == 2 && this.stage < 9) {
            // Stages 6–8 use slot 6, matching initMissionStage, where only that slot has a count.
            int p = this.stage;
            if (this.stage > 5 && this.stage < 9) {
                p = 6;
            }
            // p is 0 only when stage is 0. Stage is then forced to 1 and mission stage 1 is set up
            // again, so that slot 1 holds a tile.
            if (p == 0) {
                p = 1;
                this.stage = 1;
                initMissionStage(g, this.stage);
            }
            g.drawImage(this.blockImages[this.slots[0][p] - 1],
                (this.cols * 13) / 2 - 19, 39 + this.boardTop + 20, 20);
            // Stage 1 targets tile 3, whose head is 1 rather than 2 (see scanForMatches), so block
            // 1 is drawn over block 2.
            if (this.slots[0][1] == 3 && this.stage == 1) {
                g.drawImage(this.blockImages[1],
                    (this.cols * 13) / 2 - 19, 39 + this.boardTop + 20, 20);
            }
            g.drawImage(this.blockImages[this.slots[0][p]],
                (this.cols * 13) / 2 + 15, 39 + this.boardTop + 20, 20);
        }
        if (mode == 3) {
            g.drawImage(this.readyImage, (this.cols * 13) / 2 - 20 - 2, 39 + this.boardTop, 20);
        }
    }

    /**
     * Shows the buffer as it stands, without drawing the falling pair.
     */
    public void flushBuffer(Graphics g) {
        g.drawImage(this.buffer, 0, 0, 20);
    }

    // Draws text in the shadow colour; callers draw the foreground text afterwards.
    private void drawColoredText(String text, int x, int y, int anchor, Graphics graphics) {
        graphics.setColor(6320256);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Writes to standard output; the load methods use it to report images that failed to load.
     */
    public void logMessage(String msg) {
        System.out.println(msg);
    }
}
