import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's one screen: it loads the packs, runs the loop thread while shown, turns keys into
 * the ACTION_* codes and shows the menus and the level.
 */
public class GameScreen extends GameCanvas implements Runnable {
    public static ResourceArchive coPack;
    public static ResourceArchive maPack;
    /** An optional pack that Actor tries before coPack; none ships, so it stays null. */
    public static ResourceArchive imagePack;
    /** Reads packs byte by byte: a jar's resource stream may return less than asked for. */
    public static boolean busy = true;
    /** [0] sound, [1] 0 = easy, [4] trail, [5] phantom strike. */
    public static byte[] eventFlags = {1, 1, 0, 0, 0, 0};

    static final int TYPE_COUNT = 43;
    public static String[] entryNames = new String[TYPE_COUNT];
    public static String[] entryValues = new String[TYPE_COUNT];
    public static String[] entryTags = new String[TYPE_COUNT];
    public static String[] entryLabels = new String[TYPE_COUNT];
    public static String[] entryTexts = new String[TYPE_COUNT];
    public static String[] entryFlags = new String[TYPE_COUNT];
    public static byte[] subKinds = new byte[TYPE_COUNT];
    public static byte[] flags2 = new byte[TYPE_COUNT];
    public static int[] xs = new int[TYPE_COUNT];
    public static int[] ys = new int[TYPE_COUNT];
    public static int[] widths = new int[TYPE_COUNT];
    public static int[] equipStats = new int[TYPE_COUNT];
    public static int[] anchors = new int[TYPE_COUNT];
    public static byte[] frameStarts = new byte[TYPE_COUNT];
    public static byte[] frameCounts = new byte[TYPE_COUNT];
    public static int[] speeds = new int[TYPE_COUNT];
    public static byte[] hitPoints = new byte[TYPE_COUNT];
    public static byte[] attacks = new byte[TYPE_COUNT];
    public static byte[] magicPoints = new byte[TYPE_COUNT];
    public static byte[] defenses = new byte[TYPE_COUNT];
    public static byte[] agilities = new byte[TYPE_COUNT];
    public static byte[] luck = new byte[TYPE_COUNT];
    public static byte[] levels = new byte[TYPE_COUNT];
    public static byte[] experience = new byte[TYPE_COUNT];
    public static byte[] scratchBytes = new byte[TYPE_COUNT];

    /**
     * The actor types the level uses: type, name, sprite sheet, parts sheet, animation, extra
     * picture (debris) and side picture (dropped item).
     */
    static final String[][] TYPE_NAMES = {
        {"0", "Hero", "pl.png", "plp.png", "pl.ani", "", ""},
        {"1", "Thug", "e1.png", "ep.png", "en.ani", "", ""},
        {"4", "Brawler", "e4.png", "ep.png", "en.ani", "", ""},
        {"5", "Crate", "box.png", "", "ob.ani", "deb.png", "heal.png"},
        {"13", "Charger", "e13.png", "ep.png", "en.ani", "", ""},
        {"14", "Jar", "jar.png", "", "ob.ani", "deb.png", "heal.png"},
        {"19", "Bruiser", "e19.png", "ep.png", "en.ani", "", ""},
        {"23", "Gunner", "e23.png", "ep.png", "sh.ani", "", ""},
        {"41", "Boss", "boss.png", "ep.png", "sh.ani", "", ""},
    };
    /**
     * Their numbers, row for row: kind, group, maxHealth, speed, cooldown, attackPower, defense,
     * attackRange, randomRange, baseMoveStep, soundId, hitDelay, animSpeed, jumpHeight,
     * knockback, flinchFlag, weight, experience, score.
     */
    static final int[][] TYPE_STATS = {
        {0, 0, 100, 0, 0, 12, 2, 30, 0, 4, 0, 0, 0, 0, 0, 1, 0, 0, 0},
        {1, 1, 40, 0, 30, 8, 1, 30, 20, 2, 0, 0, 0, 0, 0, 1, 0, 0, 10},
        {1, 1, 50, 0, 25, 9, 1, 30, 20, 2, 0, 0, 0, 0, 0, 1, 0, 0, 15},
        {100, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 101, 0, 0, 1, 0, 0, 0},
        {1, 1, 60, 0, 35, 10, 2, 30, 20, 2, 0, 0, 0, 0, 0, 1, 0, 0, 20},
        {100, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 101, 0, 0, 1, 0, 0, 0},
        {1, 1, 50, 0, 40, 10, 1, 30, 20, 1, 0, 0, 0, 0, 0, 1, 0, 0, 20},
        {1, 1, 40, 0, 45, 6, 1, 100, 20, 2, 0, 0, 0, 0, 0, 1, 0, 0, 25},
        {1, 1, 200, 0, 30, 14, 4, 120, 20, 2, 0, 0, 0, 0, 0, 1, 0, 0, 100},
    };

    static {
        for (int t = 0; t < TYPE_COUNT; t++) {
            entryNames[t] = entryValues[t] = entryTags[t] = entryLabels[t] = entryTexts[t] = entryFlags[t] = "";
        }
        for (int row = 0; row < TYPE_NAMES.length; row++) {
            String[] n = TYPE_NAMES[row];
            int[] s = TYPE_STATS[row];
            int t = Integer.parseInt(n[0]);
            entryNames[t] = n[1];
            entryValues[t] = n[2];
            entryTags[t] = n[3];
            entryLabels[t] = n[4];
            entryTexts[t] = n[5];
            entryFlags[t] = n[6];
            subKinds[t] = (byte) s[0];
            flags2[t] = (byte) s[1];
            xs[t] = s[2];
            ys[t] = s[3];
            widths[t] = s[4];
            equipStats[t] = s[5];
            anchors[t] = s[6];
            frameStarts[t] = (byte) s[7];
            frameCounts[t] = (byte) s[8];
            speeds[t] = s[9];
            hitPoints[t] = (byte) s[10];
            attacks[t] = (byte) s[11];
            magicPoints[t] = (byte) s[12];
            defenses[t] = (byte) s[13];
            agilities[t] = (byte) s[14];
            luck[t] = (byte) s[15];
            levels[t] = (byte) s[16];
            experience[t] = (byte) s[17];
            scratchBytes[t] = (byte) s[18];
        }
    }

    public static Image icoImage;
    public static Image penImage;
    public static Image adImage;
    public static Image closeImage;
    public static Image sldImage;
    public static Image bloodImage;
    public static Image statusImage;
    public static Image fatalStatusImage;
    public static Image dizzyStarsImage;
    public static Image landingDustImage;
    public static Image sparkImage;
    public static Image numberImage;
    public static Image attackMarkImage;
    public static Image strongAttackMarkImage;
    public static Image[] specialEffectImages = new Image[3];
    public static LevelData firstOverlay;
    public static LevelData secondOverlay;
    public static LevelData playerCoords;
    public static Image firstOverlayImage;
    public static Image secondOverlayImage;
    public static Image playerImage;
    /** The 9-slice frame behind the lists. */
    static Image frameImage;
    /** The special moves' icons, square frames side by side. */
    static Image iconImage;

    public static Actor player;
    /** One entry per lane; lane 0 is the player's. */
    public static Actor[] units;
    /** [0] is the player's lane, then the other live lanes in drawing order. */
    public static int[] activeIndexList;
    public static int unitCount;
    public static int mapPixelW;

    /** The shipped level has no hostage, so this is a lane no unit uses. */
    public int hostageIndex = -1;

    static SoundPlayer[] sounds = new SoundPlayer[3];
    static Vector effects = new Vector();

    static final byte SCREEN_MENU = 0;
    static final byte SCREEN_SPECIAL = 1;
    static final byte SCREEN_OPTIONS = 2;
    static final byte SCREEN_HELP = 3;
    static final byte SCREEN_ABOUT = 4;
    static final byte SCREEN_PLAY = 5;
    byte screenId;
    /** Play waits for a key after the screen was hidden. */
    boolean paused;
    /** The special move chosen before play, the player's patternType 1..3. */
    int chosenPattern = 1;
    /** The list the current menu screen shows. */
    ScrollList list;
    Thread loop;
    static final int TICK_MS = 70;

    static final String[] MENU = {"Start", "Options", "Help", "About", "More games", "Exit"};
    static final String[] SPECIALS = {
        "Light beams: a chain of blows whose last strikes send beams along the ground.",
        "Phantom rush: a chain of blows that sends phantoms of the hero charging ahead.",
        "Thunder ring: three blows and a burst that hurts every enemy on the screen.",
    };
    static final String[] OPTIONS = {"Sound", "Easy", "Trail", "Phantom strike"};
    /** The eventFlags entry each option switches. */
    static final int[] OPTION_FLAGS = {0, 1, 4, 5};

    public GameScreen() {
        coPack = new ResourceArchive("/co.pak", true);
        icoImage = loadImage(coPack, "/ico.png");
        penImage = loadImage(coPack, "/pen.png");
        adImage = loadImage(coPack, "/ad.png");
        closeImage = loadImage(coPack, "/close.png");
        sldImage = loadImage(coPack, "/sld.png");
        bloodImage = loadImage(coPack, "/blood.png");
        statusImage = loadImage(coPack, "/status.png");
        fatalStatusImage = loadImage(coPack, "/fatal.png");
        dizzyStarsImage = loadImage(coPack, "/stars.png");
        landingDustImage = loadImage(coPack, "/dust.png");
        sparkImage = loadImage(coPack, "/spark.png");
        numberImage = loadImage(coPack, "/number.png");
        attackMarkImage = loadImage(coPack, "/mark.png");
        strongAttackMarkImage = loadImage(coPack, "/strong.png");
        for (int i = 0; i < specialEffectImages.length; i++) {
            specialEffectImages[i] = loadImage(coPack, "/fx" + i + ".png");
        }
        firstOverlay = loadAnimation(coPack, "/ov1.ani");
        secondOverlay = loadAnimation(coPack, "/ov2.ani");
        playerCoords = loadAnimation(coPack, "/ph.ani");
        firstOverlayImage = loadImage(coPack, "/ov1.png");
        secondOverlayImage = loadImage(coPack, "/ov2.png");
        playerImage = loadImage(coPack, "/phantom.png");
        frameImage = loadImage(coPack, "/frame.png");
        iconImage = loadImage(coPack, "/icons.png");
        for (int i = 0; i < sounds.length; i++) {
            sounds[i] = new SoundPlayer("/s" + i + ".wav", SoundPlayer.WAV_TYPE, false);
        }
        showMenu();
    }

    void showMenu() {
        showList(SCREEN_MENU, new ScrollList(MENU, frameImage, 0, 0, 4, 100, 18));
    }

    void showList(byte id, ScrollList shown) {
        screenId = id;
        list = shown;
        list.centerHorizontally();
        list.centerVertically();
    }

    /** A list that pages (STYLE_CENTERED); centered also centres each line on the screen. */
    ScrollList textList(String[] lines, int visible, boolean centered) {
        ScrollList text = new ScrollList(lines, frameImage, 0, 0, visible, 150, 14);
        text.style = ScrollList.STYLE_CENTERED;
        text.centered = centered;
        text.setTextOffset(5, text.textInsetY);
        return text;
    }

    String optionText(int option) {
        // Easy is on while its flag is 0; the others are on at 1.
        boolean on = eventFlags[OPTION_FLAGS[option]] == (option == 1 ? 0 : 1);
        return OPTIONS[option] + ": " + (on ? "On" : "Off");
    }

    /** Fire or select on the current list. */
    void select() {
        int index = list.getSelectedIndex();
        switch (screenId) {
        case SCREEN_MENU:
            switch (index) {
            case 0:
                showList(SCREEN_SPECIAL, new ScrollList(SPECIALS, iconImage, frameImage, 0, 0, 3, 160, 36, 40, 0));
                break;
            case 1:
                String[] options = new String[OPTIONS.length];
                for (int i = 0; i < options.length; i++) {
                    options[i] = optionText(i);
                }
                showList(SCREEN_OPTIONS, new ScrollList(options, frameImage, 0, 0, 4, 120, 18));
                break;
            case 2:
                showList(SCREEN_HELP, textList(wrapText(coPack.getString("/help"), 140), 9, false));
                break;
            case 3:
                ScrollList about = textList(new String[] {"Brawler", copyright, "", "Programming", "Example Soft", "",
                    "Graphics and sound", "Example Soft", "", "Thanks for playing!"}, 5, true);
                about.clipEnabled = true;
                showList(SCREEN_ABOUT, about);
                break;
            case 4:
                AppMain.instance.openUrl(AppMain.instance.getAppProperty("MIDlet-Info-URL"));
                break;
            case 5:
                loop = null;
                AppMain.quit();
                break;
            }
            break;
        case SCREEN_SPECIAL:
            chosenPattern = index + 1;
            break;
        case SCREEN_OPTIONS:
            eventFlags[OPTION_FLAGS[index]] ^= 1;
            list.items[index] = optionText(index);
            break;
        default:
            showMenu();
            break;
        }
    }

    public void run() {
        while (loop == Thread.currentThread()) {
            long start = System.currentTimeMillis();
            try {
                synchronized (this) {
                    update();
                }
                repaint();
                serviceRepaints();
            } catch (Exception e) {
                logException(e);
            }
            long wait = TICK_MS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 5 ? wait : 5);
            } catch (InterruptedException e) {
            }
        }
    }

    void update() {
        if (screenId == SCREEN_ABOUT) {
            list.animate();
        }
    }

    protected void showNotify() {
        if (loop == null) {
            loop = new Thread(this);
            loop.start();
        }
    }

    /** Stops the loop; AppMain.pauseApp calls it too. */
    public void hideNotify() {
        loop = null;
        if (screenId == SCREEN_PLAY) {
            paused = true;
        }
    }

    /** Turns a key code into one of the ACTION_* codes, or 0. */
    int translateKey(int keyCode) {
        switch (keyCode) {
        case KEY_NUM2:
            return ACTION_UP;
        case KEY_NUM8:
            return ACTION_DOWN;
        case KEY_NUM4:
            return ACTION_LEFT;
        case KEY_NUM6:
            return ACTION_RIGHT;
        case KEY_NUM5:
            return ACTION_FIRE;
        case KEY_NUM1:
            return ACTION_A;
        case -6:
            return ACTION_SELECT;
        case -7:
            return ACTION_B;
        }
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
        }
        switch (action) {
        case UP:
            return ACTION_UP;
        case DOWN:
            return ACTION_DOWN;
        case LEFT:
            return ACTION_LEFT;
        case RIGHT:
            return ACTION_RIGHT;
        case FIRE:
            return ACTION_FIRE;
        case GAME_A:
            return ACTION_A;
        }
        return 0;
    }

    protected synchronized void keyPressed(int keyCode) {
        int action = translateKey(keyCode);
        if (action == ACTION_UP || action == ACTION_DOWN) {
            list.handleKey(action);
        } else if (action == ACTION_FIRE || action == ACTION_SELECT) {
            select();
        } else if (action == ACTION_B && screenId != SCREEN_MENU) {
            showMenu();
        }
    }

    public synchronized void paint(Graphics g) {
        g.setClip(0, 0, defaultGameWidth, screenWidth);
        g.setColor(0x201010);
        g.fillRect(0, 0, defaultGameWidth, screenWidth);
        if (list != null) {
            list.paint(g);
        }
    }

    public static void logException(Exception e) {
        e.printStackTrace();
    }

    /** Breaks text at spaces and newlines into lines no wider than width in GameCanvas.font. */
    public static String[] wrapText(String text, int width) {
        Vector lines = new Vector();
        String line = "";
        int pos = 0;
        while (pos <= text.length()) {
            int end = pos;
            while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n') {
                end++;
            }
            String word = text.substring(pos, end);
            String joined = line.length() == 0 ? word : line + " " + word;
            if (line.length() > 0 && font.stringWidth(joined) > width) {
                lines.addElement(line);
                line = word;
            } else {
                line = joined;
            }
            if (end >= text.length() || text.charAt(end) == '\n') {
                lines.addElement(line);
                line = "";
            }
            pos = end + 1;
        }
        String[] out = new String[lines.size()];
        lines.copyInto(out);
        return out;
    }

    /**
     * A frame drawn from the image's thirds: corners, tiled edges and, when fill is set, the
     * inside filled with color.
     */
    public static void drawTiledFrame(Graphics g, Image img, int x, int y, int w, int h, boolean fill, int color) {
        int tw = img.getWidth() / 3;
        int th = img.getHeight() / 3;
        if (fill) {
            g.setClip(0, 0, defaultGameWidth, screenWidth);
            g.setColor(color);
            g.fillRect(x + tw, y + th, w - 2 * tw, h - 2 * th);
        }
        for (int cx = x + tw; cx < x + w - tw; cx += tw) {
            int cw = Math.min(tw, x + w - tw - cx);
            drawTransformed(g, img, tw, 0, cw, th, 0, cx, y);
            drawTransformed(g, img, tw, 2 * th, cw, th, 0, cx, y + h - th);
        }
        for (int cy = y + th; cy < y + h - th; cy += th) {
            int ch = Math.min(th, y + h - th - cy);
            drawTransformed(g, img, 0, th, tw, ch, 0, x, cy);
            drawTransformed(g, img, 2 * tw, th, tw, ch, 0, x + w - tw, cy);
        }
        for (int i = 0; i < 4; i++) {
            drawTransformed(g, img, (i & 1) * 2 * tw, (i >> 1) * 2 * th, tw, th, 0, x + (i & 1) * (w - tw), y + (i >> 1) * (h - th));
        }
    }

    /** Draws frame number frame of a strip of fw x fh frames laid side by side. */
    public static void drawFrame(Graphics g, Image img, int x, int y, int frame, int fw, int fh, int transform) {
        drawTransformed(g, img, frame * fw, 0, fw, fh, transform, x, y);
    }

    /**
     * Draws a region of img at x, y; transform is a Sprite TRANS_* value (2 mirrors). The clip
     * is opened to the whole screen first, since callers leave their own clips behind.
     */
    public static void drawTransformed(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y) {
        g.setClip(0, 0, defaultGameWidth, screenWidth);
        g.drawRegion(img, sx, sy, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawImageWithTransform(Graphics g, Image img, int x, int y, int transform) {
        drawTransformed(g, img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y);
    }

    /** Draws the digits of text from a strip whose digit d starts at d * digitWidth. */
    public static void drawNumber(Graphics g, Image img, String text, int x, int y, int digitWidth, int transform) {
        for (int i = 0; i < text.length(); i++) {
            drawTransformed(g, img, (text.charAt(i) - '0') * digitWidth, 0, digitWidth, img.getHeight(), transform, x + i * digitWidth, y);
        }
    }

    public static Image loadImage(ResourceArchive pack, String name) {
        return pack.createImage(name);
    }

    /** Null when the pack has no such entry. */
    public static LevelData loadAnimation(ResourceArchive pack, String name) {
        byte[] data = pack.readEntry(name);
        if (data == null) {
            return null;
        }
        return new LevelData(data);
    }

    public static void requestSound(int id) {
        sounds[id].play();
    }

    public static void addEffect(EnemyGroup effect) {
        effects.addElement(effect);
    }

    public static boolean rectOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    public static void healPlayer(int amount) {
        player.health = Math.min(player.maxHealth, player.health + amount);
    }

    public void damageActor(Actor unit, int damage, int mode) {
    }

    public void playerHit(int damage, Actor attacker) {
    }

    public void removeActor(int lane) {
    }

    public void onSpecialStrike() {
    }
}
