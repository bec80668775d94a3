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
    public static boolean readByteByByte = true;
    /** [0] sound, [1] 0 = easy, [4] trail, [5] phantom strike. */
    public static byte[] eventFlags = {1, 1, 0, 0, 0, 0};

    static final int TYPE_COUNT = 43;
    public static String[] entryNames = new String[TYPE_COUNT];
    public static String[] spriteSheetNames = new String[TYPE_COUNT];
    public static String[] partSheetNames = new String[TYPE_COUNT];
    public static String[] animationNames = new String[TYPE_COUNT];
    public static String[] extraImageNames = new String[TYPE_COUNT];
    public static String[] sideImageNames = new String[TYPE_COUNT];
    public static byte[] kinds = new byte[TYPE_COUNT];
    public static byte[] groups = new byte[TYPE_COUNT];
    public static int[] maxHealths = new int[TYPE_COUNT];
    public static int[] speeds = new int[TYPE_COUNT];
    public static int[] cooldowns = new int[TYPE_COUNT];
    public static int[] attackPowers = new int[TYPE_COUNT];
    public static int[] defenses = new int[TYPE_COUNT];
    public static byte[] attackRanges = new byte[TYPE_COUNT];
    public static byte[] randomRanges = new byte[TYPE_COUNT];
    public static int[] baseMoveSteps = new int[TYPE_COUNT];
    public static byte[] soundIds = new byte[TYPE_COUNT];
    public static byte[] hitDelays = new byte[TYPE_COUNT];
    public static byte[] animSpeeds = new byte[TYPE_COUNT];
    public static byte[] jumpHeights = new byte[TYPE_COUNT];
    public static byte[] knockbacks = new byte[TYPE_COUNT];
    public static byte[] flinchFlags = new byte[TYPE_COUNT];
    public static byte[] weights = new byte[TYPE_COUNT];
    public static byte[] experience = new byte[TYPE_COUNT];
    public static byte[] scores = new byte[TYPE_COUNT];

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
            entryNames[t] = spriteSheetNames[t] = partSheetNames[t] = animationNames[t] = extraImageNames[t] = sideImageNames[t] = "";
        }
        for (int row = 0; row < TYPE_NAMES.length; row++) {
            String[] n = TYPE_NAMES[row];
            int[] s = TYPE_STATS[row];
            int t = Integer.parseInt(n[0]);
            entryNames[t] = n[1];
            spriteSheetNames[t] = n[2];
            partSheetNames[t] = n[3];
            animationNames[t] = n[4];
            extraImageNames[t] = n[5];
            sideImageNames[t] = n[6];
            kinds[t] = (byte) s[0];
            groups[t] = (byte) s[1];
            maxHealths[t] = s[2];
            speeds[t] = s[3];
            cooldowns[t] = s[4];
            attackPowers[t] = s[5];
            defenses[t] = s[6];
            attackRanges[t] = (byte) s[7];
            randomRanges[t] = (byte) s[8];
            baseMoveSteps[t] = s[9];
            soundIds[t] = (byte) s[10];
            hitDelays[t] = (byte) s[11];
            animSpeeds[t] = (byte) s[12];
            jumpHeights[t] = (byte) s[13];
            knockbacks[t] = (byte) s[14];
            flinchFlags[t] = (byte) s[15];
            weights[t] = (byte) s[16];
            experience[t] = (byte) s[17];
            scores[t] = (byte) s[18];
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
    public static LevelData phantomAnimation;
    public static Image firstOverlayImage;
    public static Image secondOverlayImage;
    public static Image phantomImage;
    /** The 9-slice frame behind the lists. */
    static Image frameImage;
    /** The special moves' icons, square frames side by side. */
    static Image iconImage;
    /** Four frames of the ring the thunder special leaves. */
    static Image ringImage;
    static Image birdImage;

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
    static SoundPlayer music;
    static Vector effects = new Vector();

    static final byte SCREEN_MENU = 0;
    static final byte SCREEN_SPECIAL = 1;
    static final byte SCREEN_OPTIONS = 2;
    static final byte SCREEN_HELP = 3;
    static final byte SCREEN_ABOUT = 4;
    static final byte SCREEN_PLAY = 5;
    static final byte SCREEN_OVER = 6;
    static final byte SCREEN_CLEAR = 7;
    byte screenId;
    /** Play waits for a key after the screen was hidden. */
    boolean paused;

    /** Where the floor starts on screen, and the range of posY the actors walk in. */
    static final int FLOOR_TOP = 40;
    static final int POS_TOP = 20;
    static final int POS_BOTTOM = 140;
    /** Type, x and y of each unit the level places, in the order the camera reaches them. */
    static final int[][] SPAWNS = {
        {5, 140, 60}, {1, 230, 70}, {4, 260, 120}, {14, 320, 110}, {13, 380, 60},
        {19, 430, 110}, {23, 480, 80}, {1, 530, 60}, {5, 570, 120}, {41, 640, 90},
    };
    int spawnIndex;
    int camX;
    int score;
    /** The direction key held down in play, as an ACTION_* code, or 0. */
    int heldAction;
    /** Fire or game A was pressed; nextAttack starts as soon as the player's action allows it. */
    boolean attackQueued;
    byte nextAttack;
    /** Per lane: hit by the player's current action, and has hit the player in its own. */
    boolean[] struck;
    boolean[] landed;
    /** actionType and patternStep of the player's action, to tell when a new one starts. */
    int playerActionKey;
    /** What the thunder special's burst takes from each enemy on screen. */
    static final int SPECIAL_DAMAGE = 30;
    /** One tick in this many sends birds over the level. */
    static final int BIRD_CHANCE = 200;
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
        phantomAnimation = loadAnimation(coPack, "/ph.ani");
        firstOverlayImage = loadImage(coPack, "/ov1.png");
        secondOverlayImage = loadImage(coPack, "/ov2.png");
        phantomImage = loadImage(coPack, "/phantom.png");
        frameImage = loadImage(coPack, "/frame.png");
        iconImage = loadImage(coPack, "/icons.png");
        ringImage = loadImage(coPack, "/ring.png");
        birdImage = loadImage(coPack, "/bird.png");
        for (int i = 0; i < sounds.length; i++) {
            sounds[i] = new SoundPlayer("/s" + i + ".wav", SoundPlayer.WAV_TYPE, false);
        }
        music = new SoundPlayer("/bgm.mid", SoundPlayer.MIDI_TYPE, true);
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
                showList(SCREEN_OPTIONS, new ScrollList(options, frameImage, 0, 0, 4, 140, 18));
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
                for (int i = 0; i < sounds.length; i++) {
                    sounds[i].close();
                }
                music.close();
                AppMain.quit();
                break;
            }
            break;
        case SCREEN_SPECIAL:
            startPlay(index + 1);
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
        } else if (screenId == SCREEN_PLAY && !paused) {
            updatePlay();
        }
    }

    /** Starts the level with the player's special move pattern 1..3. */
    void startPlay(int pattern) {
        Actor.timeLimit = Actor.DEFAULT_TIME_LIMIT;
        mapPixelW = defaultGameWidth * 4;
        units = new Actor[SPAWNS.length + 1];
        struck = new boolean[units.length];
        landed = new boolean[units.length];
        effects.removeAllElements();
        player = new Actor(0, 0, true, 1);
        player.patternType = pattern;
        player.posX = 16;
        player.posY = 90;
        units[0] = player;
        spawnIndex = 0;
        camX = 0;
        score = 0;
        heldAction = 0;
        attackQueued = false;
        paused = false;
        list = null;
        screenId = SCREEN_PLAY;
        sortLanes();
        music.play();
    }

    void updatePlay() {
        while (spawnIndex < SPAWNS.length && SPAWNS[spawnIndex][1] < camX + defaultGameWidth + 24) {
            int[] row = SPAWNS[spawnIndex++];
            units[spawnIndex] = new Actor(row[0], spawnIndex, false, 0);
            units[spawnIndex].posX = row[1];
            units[spawnIndex].posY = row[2];
        }
        controlPlayer();
        for (int lane = 0; lane < units.length; lane++) {
            Actor actor = units[lane];
            if (actor == null) {
                continue;
            }
            if (lane != 0) {
                think(actor, lane);
            }
            actor.tick();
            // Lunges, dashes and flying bodies: an action moves its actor until it has run out.
            if (actor.actionType >= 3 && actor.actionTicks <= actor.actionLength) {
                moveWithin(actor, actor.direction);
            }
        }
        checkHits();
        for (int i = effects.size() - 1; i >= 0; i--) {
            EnemyGroup effect = (EnemyGroup) effects.elementAt(i);
            effect.update();
            if (effect.finished) {
                effects.removeElementAt(i);
            }
        }
        if (Math.abs(random.nextInt()) % BIRD_CHANCE == 0) {
            addEffect(new EnemyGroup(null, 0, birdImage, camX, 0, birdImage.getWidth(), birdImage.getHeight()));
        }
        camX = Math.max(0, Math.min(mapPixelW - defaultGameWidth, player.posX + player.frameWidth / 2 - defaultGameWidth / 2));
        sortLanes();
        if (player.health == 0 && player.actionType == 12 && player.actionTicks >= player.actionLength) {
            endPlay(SCREEN_OVER);
        } else if (spawnIndex == SPAWNS.length && enemiesLeft() == 0) {
            endPlay(SCREEN_CLEAR);
        }
    }

    void endPlay(byte result) {
        screenId = result;
        heldAction = 0;
        music.stop();
    }

    int enemiesLeft() {
        int count = 0;
        for (int lane = 1; lane < units.length; lane++) {
            if (units[lane] != null && units[lane].kind < 100) {
                count++;
            }
        }
        return count;
    }

    /** Steps an actor by its moveStep, keeping it on the floor of the map. */
    static void moveWithin(Actor actor, int dir) {
        // moveStep counts the way moved in velX (up and down) and velY (sideways).
        actor.velY = actor.posX;
        actor.velX = actor.posY;
        actor.moveStep(dir, 0, POS_TOP, mapPixelW - actor.frameWidth, POS_BOTTOM);
    }

    /** Walks the player with the held key, or starts the queued attack: the chain 3, 4, 5 or 13. */
    void controlPlayer() {
        if (player.health == 0) {
            return;
        }
        if (attackQueued && player.changeState(nextAttack)) {
            attackQueued = false;
        }
        if (player.actionType > 2) {
            return;
        }
        int dir = 0;
        switch (heldAction) {
        case ACTION_DOWN:
            dir = 1;
            break;
        case ACTION_LEFT:
            dir = 2;
            break;
        case ACTION_UP:
            dir = 3;
            break;
        case ACTION_RIGHT:
            dir = 4;
            break;
        }
        if (dir != 0) {
            player.setDirection(dir);
            player.changeState((byte) 1);
            moveWithin(player, dir);
        } else {
            player.changeState((byte) 0);
        }
    }

    /** An enemy walks up beside the player, faces it and attacks in range once its wait is over. */
    void think(Actor unit, int lane) {
        if (unit.kind >= 100 || unit.actionType > 2) {
            return;
        }
        if (player.health == 0) {
            unit.changeState((byte) 0);
            return;
        }
        int dx = player.posX - unit.posX;
        int dy = player.posY - unit.posY;
        int wait = Actor.timeLimit > Actor.DEFAULT_TIME_LIMIT ? Actor.timeLimit : unit.cooldown;
        if (Math.abs(dy) <= 4 && Math.abs(dx) <= unit.attackRange) {
            unit.setDirection(dx < 0 ? 2 : 4);
            if (unit.patternIndex >= wait && unit.changeState((byte) 3)) {
                landed[lane] = false;
            } else {
                unit.changeState((byte) 0);
            }
        } else {
            if (Math.abs(dy) > 4) {
                unit.setDirection(dy > 0 ? 1 : 3);
            } else {
                unit.setDirection(dx < 0 ? 2 : 4);
            }
            unit.changeState((byte) 1);
            moveWithin(unit, unit.direction);
        }
    }

    /** Whether a's current frame parts touch b's body. */
    static boolean strikes(Actor a, Actor b) {
        int frame = a.curFrame;
        for (int n = 0; n < a.partCount[frame]; n++) {
            int part = a.partIds[frame][n] - 1;
            if (rectOverlap(a.posX + a.hitDxCur[frame][n], a.posY + a.hitDy[frame][n], a.partWidth[part], a.partHeight[part],
                    b.posX + b.drawDxCur[b.curFrame], b.posY + b.frameDy[b.curFrame], b.widths[b.curFrame], b.heights[b.curFrame])) {
                return true;
            }
        }
        return false;
    }

    static boolean canBeHit(Actor unit) {
        return unit.actionType != 12 && unit.flinchFlag == 1 && Actor.attackTable[unit.actionType];
    }

    /** Hits by frame parts, once per action and target. */
    void checkHits() {
        int key = player.actionType * 100 + player.patternStep;
        if (key != playerActionKey) {
            playerActionKey = key;
            struck = new boolean[units.length];
        }
        boolean playerStrikes = player.actionType >= 3 && player.actionType <= 5 || player.actionType == 13;
        for (int lane = 1; lane < units.length; lane++) {
            Actor unit = units[lane];
            if (unit == null) {
                continue;
            }
            if (playerStrikes && !struck[lane] && canBeHit(unit) && strikes(player, unit)) {
                struck[lane] = true;
                if (unit.kind == 100) {
                    ++unit.idleTicks;
                    if (unit.actionType != 8) {
                        unit.changeState((byte) 8);
                    }
                } else {
                    damageActor(unit, player.attackPower, player.actionType == 5 ? player.attackMode : 0);
                }
            }
            if (unit.actionType >= 3 && unit.actionType <= 5 && !landed[lane] && strikes(unit, player)) {
                landed[lane] = true;
                playerHit(unit.attackPower, unit);
            }
        }
    }

    /** [0] is the player's lane, then the other live lanes by posY, the order they are drawn in. */
    static void sortLanes() {
        int[] order = new int[units.length];
        int count = 1;
        for (int lane = 1; lane < units.length; lane++) {
            if (units[lane] != null) {
                int at = count++;
                while (at > 1 && units[order[at - 1]].posY > units[lane].posY) {
                    order[at] = order[at - 1];
                    at--;
                }
                order[at] = lane;
            }
        }
        activeIndexList = order;
        unitCount = count;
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
            music.stop();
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
        if (screenId == SCREEN_PLAY) {
            if (paused) {
                paused = false;
                music.play();
            } else if (action == ACTION_A) {
                nextAttack = 13;
                attackQueued = true;
            } else if (action == ACTION_FIRE || action == ACTION_SELECT) {
                if (!attackQueued) {
                    // A press during attack 3 or 4 chains the next one; any other press starts at 3.
                    nextAttack = (byte) (player.actionType == 3 ? 4 : player.actionType == 4 ? 5 : 3);
                }
                attackQueued = true;
            } else {
                heldAction = action;
            }
            return;
        }
        if (screenId >= SCREEN_OVER) {
            showMenu();
        } else if (action == ACTION_UP || action == ACTION_DOWN) {
            list.handleKey(action);
        } else if (action == ACTION_FIRE || action == ACTION_SELECT) {
            select();
        } else if (action == ACTION_B && screenId != SCREEN_MENU) {
            showMenu();
        }
    }

    protected synchronized void keyReleased(int keyCode) {
        if (translateKey(keyCode) == heldAction) {
            heldAction = 0;
        }
    }

    public synchronized void paint(Graphics g) {
        g.setFont(font);
        g.setClip(0, 0, defaultGameWidth, screenHeight);
        g.setColor(0x201010);
        g.fillRect(0, 0, defaultGameWidth, screenHeight);
        if (screenId == SCREEN_PLAY) {
            paintPlay(g);
        } else if (screenId >= SCREEN_OVER) {
            g.setColor(0xffffff);
            g.drawString(screenId == SCREEN_OVER ? "GAME OVER" : "STAGE CLEAR", defaultGameWidth / 2, 80, Graphics.TOP | Graphics.HCENTER);
            g.drawString("Score " + score, defaultGameWidth / 2, 100, Graphics.TOP | Graphics.HCENTER);
            g.drawString("Press a key", defaultGameWidth / 2, 130, Graphics.TOP | Graphics.HCENTER);
        } else {
            list.paint(g);
        }
    }

    void paintPlay(Graphics g) {
        g.setColor(0x303848);
        g.fillRect(0, 0, defaultGameWidth, FLOOR_TOP);
        g.setColor(0x6a5a48);
        g.fillRect(0, FLOOR_TOP, defaultGameWidth, gameHeight - FLOOR_TOP);
        g.setColor(0x5a4a38);
        for (int x = -(camX % 44); x < defaultGameWidth; x += 44) {
            g.drawLine(x, FLOOR_TOP, x, gameHeight - 1);
        }
        // The player goes in among the others by posY, so lower actors stand in front.
        boolean drawn = false;
        for (int u = 1; u < unitCount; u++) {
            Actor actor = units[activeIndexList[u]];
            if (!drawn && actor.posY > player.posY) {
                player.paint(g, -camX, 0);
                drawn = true;
            }
            actor.paint(g, -camX, 0);
        }
        if (!drawn) {
            player.paint(g, -camX, 0);
        }
        for (int i = 0; i < effects.size(); i++) {
            ((EnemyGroup) effects.elementAt(i)).draw(g, -camX, 0);
        }
        g.setClip(0, 0, defaultGameWidth, screenHeight);
        g.setColor(0);
        g.fillRect(0, gameHeight, defaultGameWidth, screenHeight - gameHeight);
        g.setColor(0x404040);
        g.fillRect(4, gameHeight + 8, 80, 6);
        g.setColor(0xe03030);
        g.fillRect(4, gameHeight + 8, player.health * 80 / player.maxHealth, 6);
        g.setColor(0xffffff);
        g.drawString("Score " + score, defaultGameWidth - 4, gameHeight + 5, Graphics.TOP | Graphics.RIGHT);
        if (paused) {
            g.drawString("Paused: press a key", defaultGameWidth / 2, 70, Graphics.TOP | Graphics.HCENTER);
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
            g.setClip(0, 0, defaultGameWidth, screenHeight);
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
        g.setClip(0, 0, defaultGameWidth, screenHeight);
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

    /** Takes damage less defense, at least 1, from health and shows the number. */
    static void hurt(Actor actor, int damage) {
        damage = Math.max(1, damage - actor.defense);
        actor.health = Math.max(0, actor.health - damage);
        actor.showDamage = true;
        actor.damageValue = damage;
        actor.damageTimer = 0;
        // A hit cuts the running action short.
        actor.actionTicks = 999;
    }

    /**
     * Mode 1 stuns, mode 2 stuns and then knocks down; the last blow of the chain knocks the
     * unit flying away from the player; health 0 knocks it down for good.
     */
    public void damageActor(Actor unit, int damage, int mode) {
        hurt(unit, damage);
        if (unit.health == 0) {
            unit.changeState((byte) 12);
        } else if (mode == 1) {
            unit.specialMode = 1;
            unit.changeState((byte) 9);
        } else if (mode == 2) {
            unit.specialMode = 3;
            unit.specialTicks = player.direction;
            unit.changeState((byte) 9);
        } else if (player.lastAction == 5) {
            unit.attacking = true;
            unit.setDirection(player.direction);
            unit.changeState((byte) 10);
        } else {
            unit.changeState((byte) 8);
        }
    }

    /** Hurts the player when it can be hit; at health 0 it is knocked down and play ends. */
    public void playerHit(int damage, Actor attacker) {
        if (!canBeHit(player)) {
            return;
        }
        hurt(player, damage);
        player.changeState((byte) (player.health == 0 ? 12 : 8));
    }

    /** Empties a lane; a broken crate or jar leaves debris (its extra picture) and food. */
    public void removeActor(int lane) {
        Actor unit = units[lane];
        score += unit.score;
        units[lane] = null;
        if (unit.actorType == 5 || unit.actorType == 14) {
            Image food = loadImage(coPack, unit.imagePathSide);
            addEffect(new EnemyGroup(unit, 1, food, unit.posX + 6, unit.posY, food.getWidth(), food.getHeight()));
            addEffect(new EnemyGroup(unit, 0, loadImage(coPack, unit.imagePathExtra), unit.posX + 8, unit.posY + 8, 8, 8));
        }
        sortLanes();
    }

    /** The thunder special's burst: every enemy on screen is hurt, the fallen fly off. */
    public void onSpecialStrike() {
        for (int u = 1; u < unitCount; u++) {
            Actor unit = units[activeIndexList[u]];
            if (unit != null && unit.kind < 100 && canBeHit(unit) && unit.posX + unit.frameWidth > camX && unit.posX < camX + defaultGameWidth) {
                damageActor(unit, SPECIAL_DAMAGE, 0);
                if (unit.actionType == 12) {
                    unit.stateFlag = 13;
                }
            }
        }
        addEffect(new EnemyGroup(player, 0, ringImage, player.posX + player.frameWidth / 2, player.posY + player.frameHeight / 2, 16, 16));
    }
}
