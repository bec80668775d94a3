/*
 * Models one animated combatant: the constructor copies its stats from GameScreen's per-type
 * tables indexed by actorType, loads its sprite sheet, part sheet and animation data, then calls
 * reset and tick. Every game step calls tick, which first runs updateFrame to pick the frame
 * sequence, offset tables and timing from lastAction and direction, then advances the counters,
 * ends timed actions and applies per-action vertical motion. changeState is the single gate for
 * new actions and only accepts one once actionTicks has reached actionLength. paint reads the
 * tables and frame chosen by updateFrame, so tick must have run at least once before painting. The
 * static prev* arrays are shared by every instance and hold the last two poses of actor type 0 for
 * afterimages.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor
{

    /**
     * Slot number handed to AppMain.screen.removeActor when this actor finishes dying or an
     * animSpeed 101 object ends action 8.
     */
    int lane;
    String spriteName;
    /**
     * Each path gets a leading "/" in the constructor, so an empty table entry becomes just "/"
     * and the trimmed length check there skips loading it.
     */
    String imagePathMain;
    String imagePathAlt;
    String framePath;
    String imagePathExtra;
    String imagePathSide;
    byte actorType;
    /**
     * kind >= 100 sends updateFrame down its two-sequence branch; kind == 100 exactly also changes
     * how tick ends action 8 and stops paint from drawing blood.
     */
    byte kind;
    byte group;
    int health;
    int maxHealth;
    int pauseTimer;
    int speed;
    int cooldown;
    int attackPower;
    int defense;
    byte attackRange;
    /**
     * When nonzero, reset seeds patternIndex with a random value from 0 to randomRange - 1; zero
     * leaves it at 0.
     */
    byte randomRange;
    int moveStep;
    /**
     * moveStep is overwritten per action in updateFrame; baseMoveStep is the value it returns to
     * when a timed action ends in tick.
     */
    int baseMoveStep;
    byte soundId;
    byte hitDelay;
    /**
     * Only read in tick: for a kind 100 actor ending action 8, the value 101 removes it from the
     * screen instead of returning it to state 1.
     */
    byte animSpeed;
    byte jumpHeight;
    byte knockback;
    /**
     * The action 12 arcs in tick set this to 1 while airOffset is still changing and back to 0 on
     * the remaining ticks.
     */
    byte flinchFlag;
    byte weight;
    byte experience;
    byte score;
    Image spriteSheet;
    Image partImage;
    /**
     * loadFrame copies this object's array references into the fields below, so they share storage
     * with it rather than holding copies.
     */
    LevelData frameSet;
    byte frameTotal;
    int frameOffsetX;
    int frameOffsetY;
    int frameWidth;
    int frameHeight;
    /**
     * Per-frame source rectangle in spriteSheet, indexed by the 0-based curFrame.
     */
    int srcX[];
	int srcY[];
	byte srcW[];
	byte srcH[];
    /**
     * Horizontal draw offset of the body per frame; altOffsets is the matching set used when the
     * frame is mirrored.
     */
    byte defaultOffsets[];
    byte offsetY[];
    byte altOffsets[];
    byte widths[];
    byte heights[];
    byte frameDx[];
    byte frameDy[];
    byte altDx[];
    byte anchorWidth[];
    byte anchorHeight[];
    byte anchorX[];
    byte anchorY[];
    byte altAnchorX[];
    boolean mirrorFlags[];
    /**
     * Per frame, how many overlay parts from partImage are drawn and their 1-based ids, which is
     * why paint subtracts 1 before indexing partSrcX and the other part tables.
     */
    byte partCount[];
    byte partIds[][];
    byte hitDx[][];
    byte hitDy[][];
    byte altHitDx[][];
    byte animCount;
    /**
     * Each sequence lists 1-based frame numbers; animDurations holds how many entries of the
     * sequence are played.
     */
    byte animFrames[][];
    byte animDurations[];
    byte partTotal;
    int partSrcX[];
	int partSrcY[];
	byte partWidth[];
	byte partHeight[];
    /**
     * The sequence and length chosen by updateFrame for the current action and facing.
     */
    byte curFrames[];
    int curFrameCount;
    /**
     * Position inside curFrames; updateFrame advances and clamps it and derives curFrame from it.
     */
    int frameStep;
    int curFrame;
    /**
     * Transform passed to drawTransformed: 2 when direction is 2 (mirrored), otherwise 0.
     */
    int facingFlip;
    /**
     * Working offset tables: updateFrame points these at the base or mirrored arrays, and paint
     * must use them so mirrored frames line up.
     */
    byte drawDx[];
    byte drawDxCur[];
    byte anchorXCur[];
    byte hitDxCur[][];
    /**
     * Set through setDirection to 1-8; tick maps 1 to moveDown, 2 to moveLeft, 3 to moveUp and 4
     * to moveRight, and stepDirection moves posY up for 1 and down for 3.
     */
    byte direction;
    int speedLevel;
    /**
     * Two-element pair written by setDirectionByIndex for indices 5-8; indices 1-4 leave it as it
     * was.
     */
    byte frameRange[] = new byte[2];
    long tickCount;
    int velY;
    int velX;
    int posX;
    int posY;
    int targetX;
    int targetY;
    boolean isPlayer;
    int team;
    public static final byte STATE_IDLE = 0;
    public static final byte STATE_MOVE = 1;
    public static final byte STATE_ATTACK = 2;
    int effectTimer;
    public static final byte FACING_LEFT = 0;
    public static final byte FACING_RIGHT = 1;
    public byte actionMode;
    public static final byte DIR_UP = 0;
    public static final byte DIR_DOWN = 1;
    public static final byte DIR_SIDE = 2;
    public byte actionType;
    public byte lastAction;
    public static final byte ACT_0 = 0;
    public static final byte ACT_1 = 1;
    public static final byte ACT_2 = 2;
    public static final byte ACT_3 = 3;
    public static final byte ACT_4 = 4;
    public static final byte ACT_5 = 5;
    public static final byte ACT_6 = 6;
    public static final byte ACT_7 = 7;
    public static final byte ACT_8 = 8;
    public static final byte ACT_9 = 9;
    public static final byte ACT_10 = 10;
    public static final byte ACT_11 = 11;
    public static final byte ACT_12 = 12;
    public static final byte ACT_13 = 13;
    /**
     * Each table has 14 entries, one per action 0-13; changeState reads stopTable to reset
     * patternIndex when entering actions 3, 4, 5, 6 and 13.
     */
    public static boolean canMoveTable[] = {
        true, true, true, false, false, false, false, false, false, false, 
        false, false, false, true
    };
    public static boolean stopTable[] = {
        false, false, false, true, true, true, true, false, false, false, 
        false, false, false, true
    };
    public static boolean attackTable[] = {
        true, true, true, true, true, true, true, true, true, true, 
        false, false, false, false
    };
    /**
     * actionTicks counts ticks since the current timed action began; changeState refuses a new
     * action until it reaches actionLength.
     */
    int actionTicks;
    int actionLength;
    int patternIndex;
    boolean canMove;
    /**
     * True makes frames advance every tick and actionLength equal to the sequence length; false
     * advances every second tick and doubles actionLength.
     */
    boolean hitActive;
    boolean faceTarget;
    /**
     * In paint, parts with index below hitLimit are drawn before the optional body redraw and the
     * rest after it; updateFrame raises it to 2 for some actor types.
     */
    int hitLimit;
    int idleTicks;
    int patternType;
    int patternStep;
    int attackMode;
    int specialMode;
    int specialTicks;
    boolean attacking;
    boolean moveUp;
    boolean moveDown;
    boolean moveRight;
    boolean moveLeft;
    /**
     * Vertical draw offset added to the body's y; negative values lift the sprite, and the shadow
     * subtracts it again so it stays on the ground.
     */
    int airOffset;
    int stateFlag;
    public static final int frameLimit = 50;
    public static final int DEFAULT_TIME_LIMIT = 60;
    /**
     * Static, so shared by every actor: changeState raises it to 120 on action 13 and endAction
     * restores DEFAULT_TIME_LIMIT.
     */
    public static int timeLimit = DEFAULT_TIME_LIMIT;
    /**
     * tick wraps this back to 0, together with globalCounter, once it exceeds 50.
     */
    int globalTimer;
    int globalCounter;
    int phase;
    /**
     * Two-slot history of actor type 0 poses shared by all instances: slot 0 is the older entry,
     * slot 1 the newer, and paint replays both as afterimages.
     */
    static int prevPosX[] = new int[2];
    static int prevPosY[] = new int[2];
    static int prevFrame[] = new int[2];
    static int prevFacing[] = new int[2];
    /**
     * Set by the action 10 and 12 landing code in tick; paint then plays two frames of landing
     * dust, counting with flashCount, and clears it.
     */
    boolean flashFlag;
    int flashCount;
    boolean hitFlash;
    /**
     * When set, paint draws damageValue for six paints while raising it, then clears the flag.
     */
    boolean showDamage;
    int damageValue;
    int damageTimer;
    boolean controlsEnabled;
    public static final byte BASE_HEIGHT = 20;

    /**
     * Missing table entries or a failed load are caught and logged, so an actor is still created,
     * with null images or frame tables in that case.
     */
    public Actor(int type, int lane, boolean player, int team)
    {
        canMove = true;
        faceTarget = true;
        hitLimit = 1;
        specialMode = -1;
        controlsEnabled = true;
        actorType = (byte)type;
        this.lane = lane;
        isPlayer = player;
        this.team = team;
        spriteName = GameScreen.entryNames[actorType];
        imagePathMain = "/" + GameScreen.spriteSheetNames[actorType];
        imagePathAlt = "/" + GameScreen.partSheetNames[actorType];
        framePath = "/" + GameScreen.animationNames[actorType];
        imagePathExtra = "/" + GameScreen.extraImageNames[actorType];
        imagePathSide = "/" + GameScreen.sideImageNames[actorType];
        kind = GameScreen.kinds[actorType];
        group = GameScreen.groups[actorType];
        maxHealth = GameScreen.maxHealths[actorType];
        health = maxHealth;
        pauseTimer = 0;
        speed = GameScreen.speeds[actorType];
        cooldown = GameScreen.cooldowns[actorType];
        attackPower = GameScreen.attackPowers[actorType];
        defense = GameScreen.defenses[actorType];
        attackRange = GameScreen.attackRanges[actorType];
        randomRange = GameScreen.randomRanges[actorType];
        baseMoveStep = GameScreen.baseMoveSteps[actorType];
        moveStep = baseMoveStep;
        soundId = GameScreen.soundIds[actorType];
        hitDelay = GameScreen.hitDelays[actorType];
        animSpeed = GameScreen.animSpeeds[actorType];
        jumpHeight = GameScreen.jumpHeights[actorType];
        knockback = GameScreen.knockbacks[actorType];
        flinchFlag = GameScreen.flinchFlags[actorType];
        weight = GameScreen.weights[actorType];
        experience = GameScreen.experience[actorType];
        score = GameScreen.scores[actorType];
        try
        {
            if(imagePathMain.trim().length() > 1)
            {
                // Images are looked up in imagePack first, when it exists, and fall back to coPack
                // if that gives nothing.
                if(GameScreen.imagePack != null)
                    spriteSheet = GameScreen.loadImage(GameScreen.imagePack, imagePathMain);
                if(spriteSheet == null)
                    spriteSheet = GameScreen.loadImage(GameScreen.coPack, imagePathMain);
            }
            if(imagePathAlt.trim().length() > 1)
            {
                if(GameScreen.imagePack != null)
                    partImage = GameScreen.loadImage(GameScreen.imagePack, imagePathAlt);
                if(partImage == null)
                    partImage = GameScreen.loadImage(GameScreen.coPack, imagePathAlt);
            }
            if(framePath.trim().length() > 1)
            {
                if(GameScreen.imagePack != null)
                    frameSet = GameScreen.loadAnimation(GameScreen.imagePack, framePath);
                if(frameSet == null)
                    frameSet = GameScreen.loadAnimation(GameScreen.coPack, framePath);
            }
            // Runs even when frameSet stayed null; loadFrame then leaves every frame table unset.
            loadFrame(frameSet);
        }
        catch(Exception exception)
        {
            GameScreen.logException(exception);
        }
        // reset puts the actor into state 1 and tick runs updateFrame, so curFrame and the offset
        // tables are set before the first paint.
        reset();
        tick();
    }

    /**
     * Copies only references from the LevelData; a null argument leaves all current tables
     * untouched.
     */
    public void loadFrame(LevelData levelData)
    {
        if(levelData != null)
        {
            frameTotal = levelData.frameCount;
            frameOffsetX = levelData.originX;
            frameOffsetY = levelData.originY;
            frameWidth = levelData.boxWidth;
            frameHeight = levelData.boxHeight;
            srcX = levelData.partSrcX;
            srcY = levelData.partSrcY;
            srcW = levelData.partSrcWidth;
            srcH = levelData.partSrcHeight;
            defaultOffsets = levelData.partLeft;
            offsetY = levelData.partTop;
            altOffsets = levelData.partLeftFlipped;
            widths = levelData.partClipWidth;
            heights = levelData.partClipHeight;
            frameDx = levelData.partClipX;
            frameDy = levelData.partClipY;
            altDx = levelData.partClipXFlipped;
            anchorWidth = levelData.partAnchorWidth;
            anchorHeight = levelData.partAnchorHeight;
            anchorX = levelData.partAnchorX;
            anchorY = levelData.partAnchorY;
            altAnchorX = levelData.partAnchorXFlipped;
            mirrorFlags = levelData.partMirrored;
            partCount = levelData.subPartCount;
            partIds = levelData.subPartIds;
            altHitDx = levelData.subPartDxFlipped;
            hitDx = levelData.subPartDx;
            hitDy = levelData.subPartDy;
            animCount = levelData.sequenceCount;
            animFrames = levelData.sequences;
            animDurations = levelData.sequenceLengths;
            partTotal = levelData.subPartTotal;
            partSrcX = levelData.subPartPosX;
            partSrcY = levelData.subPartPosY;
            partWidth = levelData.subPartWidth;
            partHeight = levelData.subPartHeight;
        }
    }

    /**
     * Clears position and velocity, faces direction 1 and picks a starting patternIndex. For team
     * 0 while eventFlags[1] is 0 the stats are halved with integer division, e.g. maxHealth 75
     * becomes 37 and attackRange 5 becomes 2, and this repeats on each call.
     */
    public void reset()
    {
        velX = 0;
        velY = 0;
        posY = 0;
        posX = 0;
        direction = 1;
        if(randomRange != 0)
            patternIndex = Math.abs(GameCanvas.random.nextInt()) % randomRange;
        else
            patternIndex = 0;
        if(GameScreen.eventFlags[1] == 0 && team == 0)
        {
            health /= 2;
            maxHealth /= 2;
            attackPower /= 2;
            defense /= 2;
            attackRange /= 2;
        }
        // On a new actor actionTicks and actionLength are both 0, so this first request is always
        // accepted.
        changeState((byte)1);
    }

    /**
     * Returns false and changes nothing while a timed action is still running. Actions 0-2 only
     * swap the looping action without restarting counters; every other action plays its sound,
     * restarts actionTicks and frameStep, and runs updateFrame so actionLength matches the new
     * sequence before the next tick compares it.
     */
    public boolean changeState(byte newState)
    {
        if(actionTicks >= actionLength)
        {
            switch(newState)
            {
            case 0: // '\0'
            case 1: // '\001'
            case 2: // '\002'
                lastAction = newState;
                actionType = newState;
                actionMode = 0;
                break;

            default:
                handleCommand(newState);
                if(newState == 13)
                {
                    // Action 13 uses actionMode 2, which gives a fixed length of 80 ticks in
                    // updateFrame; other timed actions use mode 1 and last as long as their
                    // sequence.
                    actionMode = 2;
                    timeLimit = 120;
                } else
                {
                    actionMode = 1;
                }
                if(newState == 5)
                {
                    attackMode = 0;
                    if(actorType == 0)
                    {
                        // Roll 0-99: below 30 gives mode 1 and 30-44 gives mode 2; 45-59 gives
                        // mode 2 only while eventFlags[4] is 1, so with that flag set modes 1 and
                        // 2 each get 30 of 100 rolls.
                        int roll = Math.abs(GameCanvas.random.nextInt()) % 100;
                        if(roll < 30)
                            attackMode = 1;
                        else
                        if(roll < 45)
                            attackMode = 2;
                        else
                        if(roll < 60 && GameScreen.eventFlags[4] == 1)
                            attackMode = 2;
                    }
                }
                actionType = newState;
                lastAction = newState;
                actionTicks = 0;
                frameStep = 0;
                if(stopTable[newState])
                    patternIndex = 0;
                updateFrame();
                break;
            }
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Only actor type 0 requests sounds: actions 3 and 13 request sound 0, 4 requests 1 and 5
     * requests 2. Nothing plays while controlsEnabled is false. tick also calls this for each step
     * of the action 13 pattern.
     */
    public void handleCommand(int action)
    {
        if(!controlsEnabled)
            return;
        switch(actorType)
        {
        case 0: // '\0'
            switch(action)
            {
            case 3: // '\003'
            case 13: // '\r'
                GameScreen.requestSound(0);
                break;

            case 4: // '\004'
                GameScreen.requestSound(1);
                break;

            case 5: // '\005'
                GameScreen.requestSound(2);
                break;
            }
            break;
        }
    }

    /**
     * Resets the per-frame flags, picks base or mirrored tables, chooses the sequence and moveStep
     * from actor type, lastAction and direction, derives actionLength from actionMode, then
     * advances and clamps frameStep. tick calls it once per step before bumping actionTicks, and
     * changeState calls it right after restarting an action.
     */
    public void updateFrame()
    {
        hitActive = false;
        faceTarget = true;
        canMove = true;
        drawDx = defaultOffsets;
        drawDxCur = frameDx;
        anchorXCur = anchorX;
        hitDxCur = hitDx;
        facingFlip = 0;
        // dirIndex folds direction 4 into 2, so right and left share sequences and left is drawn
        // mirrored. Sequences come in groups of three columns: for actor type 0, action 1 facing
        // 1, 2 or 3 uses sequences 3, 4 or 5.
        byte dirIndex = direction;
        if(direction == 4)
            dirIndex = 2;
        // Direction 2 switches every offset table to its mirrored set and sets the flip passed to
        // drawTransformed. Paint must read drawDx, drawDxCur, anchorXCur and hitDxCur, not the base
        // tables, or mirrored frames go out of place.
        if(direction == 2)
        {
            facingFlip = 2;
            drawDx = altOffsets;
            drawDxCur = altDx;
            anchorXCur = altAnchorX;
            hitDxCur = altHitDx;
        }
        // Objects with kind >= 100 only use sequence 0, or sequence 1 for action 8, and always get
        // faceTarget false.
        if(kind >= 100)
        {
            switch(lastAction)
            {
            case 1: // '\001'
                curFrames = animFrames[0];
                curFrameCount = animDurations[0];
                moveStep = baseMoveStep;
                break;

            case 8: // '\b'
                curFrames = animFrames[1];
                curFrameCount = animDurations[1];
                moveStep = baseMoveStep;
                break;

            default:
                curFrames = animFrames[0];
                curFrameCount = animDurations[0];
                moveStep = baseMoveStep;
                break;
            }
            switch(actorType)
            {
            case 15: // '\017'
                switch(lastAction)
                {
                case 1: // '\001'
                    faceTarget = false;
                    hitActive = true;
                    break;

                case 8: // '\b'
                    faceTarget = false;
                    break;

                default:
                    faceTarget = false;
                    break;
                }
                break;

            default:
                switch(lastAction)
                {
                case 1: // '\001'
                    faceTarget = false;
                    break;

                case 8: // '\b'
                    hitActive = true;
                    faceTarget = false;
                    break;

                default:
                    faceTarget = false;
                    break;
                }
                break;
            }
        } else
        if(actorType == 0)
        {
            // Example: action 5 facing direction 3 uses sequence 3 + 14 = 17, while action 6
            // always uses sequence 18 regardless of facing.
            switch(lastAction)
            {
            case 0: // '\0'
                curFrames = animFrames[dirIndex - 1];
                curFrameCount = animDurations[dirIndex - 1];
                moveStep = baseMoveStep;
                if(direction != 3)
                    canMove = false;
                hitActive = true;
                break;

            case 1: // '\001'
                curFrames = animFrames[dirIndex + 2];
                curFrameCount = animDurations[dirIndex + 2];
                moveStep = baseMoveStep;
                if(direction != 3)
                    canMove = false;
                break;

            case 2: // '\002'
                curFrames = animFrames[dirIndex + 5];
                curFrameCount = animDurations[dirIndex + 5];
                moveStep = 7;
                if(direction != 3)
                    canMove = false;
                hitActive = true;
                break;

            case 3: // '\003'
                curFrames = animFrames[dirIndex + 8];
                curFrameCount = animDurations[dirIndex + 8];
                moveStep = 2;
                if(direction == 3)
                    canMove = false;
                break;

            case 4: // '\004'
                curFrames = animFrames[dirIndex + 11];
                curFrameCount = animDurations[dirIndex + 11];
                moveStep = 6;
                break;

            case 5: // '\005'
                curFrames = animFrames[dirIndex + 14];
                curFrameCount = animDurations[dirIndex + 14];
                moveStep = 4;
                if(direction == 3)
                    canMove = false;
                break;

            case 6: // '\006'
                curFrames = animFrames[18];
                curFrameCount = animDurations[18];
                moveStep = 0;
                break;

            case 8: // '\b'
                curFrames = animFrames[dirIndex + 18];
                curFrameCount = animDurations[dirIndex + 18];
                moveStep = 0;
                if(direction == 3)
                    canMove = false;
                break;

            case 9: // '\t'
                curFrames = animFrames[dirIndex + 24];
                curFrameCount = animDurations[dirIndex + 24];
                moveStep = 0;
                if(direction == 3)
                    canMove = false;
                break;

            case 10: // '\n'
            case 12: // '\f'
                curFrames = animFrames[dirIndex + 21];
                curFrameCount = animDurations[dirIndex + 21];
                moveStep = baseMoveStep;
                break;
            }
        } else
        {
            // Example: action 4 facing direction 1 uses sequence 24; actor type 3 plays sequence
            // 27 for action 5 in every direction.
            switch(lastAction)
            {
            case 0: // '\0'
                curFrames = animFrames[dirIndex - 1];
                curFrameCount = animDurations[dirIndex - 1];
                break;

            case 1: // '\001'
                curFrames = animFrames[dirIndex + 2];
                curFrameCount = animDurations[dirIndex + 2];
                break;

            case 3: // '\003'
                curFrames = animFrames[dirIndex + 5];
                curFrameCount = animDurations[dirIndex + 5];
                break;

            case 4: // '\004'
                curFrames = animFrames[dirIndex + 23];
                curFrameCount = animDurations[dirIndex + 23];
                break;

            case 5: // '\005'
                if(actorType == 3)
                {
                    curFrames = animFrames[27];
                    curFrameCount = animDurations[27];
                } else
                {
                    curFrames = animFrames[dirIndex + 26];
                    curFrameCount = animDurations[dirIndex + 26];
                }
                break;

            case 8: // '\b'
                curFrames = animFrames[dirIndex + 8];
                curFrameCount = animDurations[dirIndex + 8];
                break;

            case 9: // '\t'
                curFrames = animFrames[dirIndex + 17];
                curFrameCount = animDurations[dirIndex + 17];
                break;

            case 10: // '\n'
                curFrames = animFrames[dirIndex + 11];
                curFrameCount = animDurations[dirIndex + 11];
                break;

            case 11: // '\013'
                curFrames = animFrames[dirIndex + 14];
                curFrameCount = animDurations[dirIndex + 14];
                break;

            case 12: // '\f'
                curFrames = animFrames[dirIndex + 20];
                curFrameCount = animDurations[dirIndex + 20];
                break;
            }
            // Per-type overrides; an action left out of a type's switch keeps whatever moveStep it
            // already had.
            switch(actorType)
            {
            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
            case 32: // ' '
            case 34: // '"'
                switch(lastAction)
                {
                case 0: // '\0'
                    moveStep = baseMoveStep;
                    break;

                case 1: // '\001'
                    moveStep = baseMoveStep;
                    break;

                case 3: // '\003'
                    moveStep = 1;
                    faceTarget = false;
                    break;

                case 4: // '\004'
                    faceTarget = false;
                    break;

                case 5: // '\005'
                    moveStep = 0;
                    hitActive = true;
                    faceTarget = false;
                    break;

                case 8: // '\b'
                    moveStep = 0;
                    break;

                case 9: // '\t'
                    moveStep = 0;
                    break;

                case 10: // '\n'
                    moveStep = baseMoveStep;
                    break;

                case 11: // '\013'
                    moveStep = 0;
                    break;
                }
                break;

            case 4: // '\004'
            case 21: // '\025'
            case 22: // '\026'
            case 31: // '\037'
            case 33: // '!'
            case 35: // '#'
                faceTarget = false;
                if(actorType == 21 || actorType == 31 || actorType == 22)
                    hitLimit = 2;
                switch(lastAction)
                {
                case 0: // '\0'
                    moveStep = baseMoveStep;
                    if(direction == 3)
                        canMove = false;
                    break;

                case 1: // '\001'
                    moveStep = baseMoveStep;
                    if(direction == 3)
                        canMove = false;
                    break;

                case 3: // '\003'
                    moveStep = 1;
                    faceTarget = true;
                    if(direction == 3)
                        canMove = false;
                    break;

                case 8: // '\b'
                case 9: // '\t'
                    moveStep = 0;
                    if(direction == 3)
                        canMove = false;
                    break;

                case 10: // '\n'
                    moveStep = baseMoveStep;
                    break;

                case 11: // '\013'
                    moveStep = 0;
                    if(direction == 3)
                        canMove = false;
                    break;
                }
                break;

            case 13: // '\r'
            case 16: // '\020'
                faceTarget = false;
                switch(lastAction)
                {
                case 0: // '\0'
                    moveStep = baseMoveStep;
                    if(direction == 3)
                        canMove = false;
                    break;

                case 1: // '\001'
                    moveStep = baseMoveStep;
                    if(direction == 3)
                        canMove = false;
                    break;

                case 3: // '\003'
                case 4: // '\004'
                    moveStep = 2;
                    if(direction == 3)
                        canMove = false;
                    faceTarget = true;
                    break;

                case 5: // '\005'
                    moveStep = 8;
                    hitActive = true;
                    faceTarget = false;
                    break;

                case 8: // '\b'
                case 9: // '\t'
                    moveStep = 0;
                    if(direction == 3)
                        canMove = false;
                    break;

                case 10: // '\n'
                    moveStep = baseMoveStep;
                    break;

                case 11: // '\013'
                    moveStep = 0;
                    if(direction == 3)
                        canMove = false;
                    break;
                }
                break;

            case 19: // '\023'
                faceTarget = false;
                switch(lastAction)
                {
                case 0: // '\0'
                    moveStep = baseMoveStep;
                    break;

                case 1: // '\001'
                    moveStep = baseMoveStep;
                    break;

                case 3: // '\003'
                    moveStep = 0;
                    faceTarget = false;
                    hitActive = true;
                    if(direction == 3)
                        canMove = false;
                    break;

                case 8: // '\b'
                case 9: // '\t'
                    moveStep = 0;
                    break;

                case 10: // '\n'
                    moveStep = baseMoveStep;
                    break;

                case 11: // '\013'
                    moveStep = 0;
                    break;
                }
                break;

            case 23: // '\027'
            case 41: // ')'
            case 42: // '*'
                hitLimit = 2;
                faceTarget = false;
                switch(lastAction)
                {
                case 0: // '\0'
                    moveStep = baseMoveStep;
                    if(direction == 3)
                        canMove = false;
                    break;

                case 1: // '\001'
                    moveStep = baseMoveStep;
                    if(direction == 3)
                        canMove = false;
                    break;

                case 3: // '\003'
                case 4: // '\004'
                    moveStep = 2;
                    if(direction == 3)
                        canMove = false;
                    faceTarget = true;
                    break;

                case 8: // '\b'
                case 9: // '\t'
                    moveStep = 0;
                    if(direction == 3)
                        canMove = false;
                    break;

                case 10: // '\n'
                    moveStep = baseMoveStep;
                    break;

                case 11: // '\013'
                    moveStep = 0;
                    if(direction == 3)
                        canMove = false;
                    break;
                }
                break;
            }
        }
        // Example for mode 1: a 4-frame sequence without hitActive lasts 8 ticks; action 9 doubles
        // that to 16 and specialMode 3 quarters it back to 4. Mode 0 gives 0, so changeState
        // accepts any request during looping actions.
        switch(actionMode)
        {
        case 0: // '\0'
            actionLength = 0;
            break;

        case 1: // '\001'
            if(hitActive)
                actionLength = curFrameCount;
            else
                actionLength = curFrameCount << 1;
            if(actionType == 9)
            {
                actionLength <<= 1;
                switch(specialMode)
                {
                default:
                    break;

                case 3: // '\003'
                    actionLength >>= 2;
                    break;
                }
            } else
            if(actionType == 10 && attacking)
                actionLength <<= 1;
            break;

        case 2: // '\002'
            actionLength = 80;
            break;
        }
        // actionTicks has not been incremented yet when tick calls this, so no step happens on the
        // tick where an action starts.
        if(hitActive)
        {
            if(actionTicks != 0)
                frameStep++;
        } else
        if(actionTicks != 0 && (actionTicks & 1) == 0)
            frameStep++;
        // A frameStep of -1, set by the action 13 pattern, restarts at 0; past the end it holds
        // the last frame in timed modes and loops back to 0 in mode 0.
        if(frameStep < 0)
            frameStep = 0;
        else
        if(frameStep >= curFrameCount)
            if(actionMode != 0)
                frameStep = curFrameCount - 1;
            else
                frameStep = 0;
        // Sequences store 1-based frame numbers, so curFrame becomes the 0-based index used by
        // every per-frame table.
        curFrame = curFrames[frameStep] - 1;
    }

    /**
     * Actions with actionMode 0 return right after the bookkeeping; timed ones either end here or
     * run their per-tick motion and effects.
     */
    public void tick()
    {
        updateFrame();
        actionTicks++;
        patternIndex++;
        globalTimer++;
        if(globalTimer > 50)
        {
            globalTimer = 0;
            globalCounter = 0;
        }
        // The arrays are static, so each type 0 actor writes to the same history; slot 1 moves to
        // slot 0 before the new pose is stored.
        if(actorType == 0)
        {
            prevPosX[0] = prevPosX[1];
            prevPosY[0] = prevPosY[1];
            prevFrame[0] = prevFrame[1];
            prevFacing[0] = prevFacing[1];
            prevPosX[1] = posX;
            prevPosY[1] = posY;
            prevFrame[1] = curFrame;
            prevFacing[1] = facingFlip;
        }
        if(actionMode == 0)
            return;
        if(actionTicks >= actionLength)
        {
            moveStep = baseMoveStep;
            // For kind 100, only action 8 has an end step; its other timed actions stay put with
            // actionTicks past actionLength, where changeState will accept the next request.
            if(kind == 100)
            {
                if(actionType == 8)
                    if(animSpeed == 101)
                        AppMain.screen.removeActor(lane);
                    else
                        changeState((byte)1);
            } else
            {
                switch(actionType)
                {
                default:
                    endAction();
                    break;

                // When specialMode is 3, once action 9 has ended the actor is turned to
                // specialTicks, its health is set to 0 and it is forced into action 12; endAction
                // left actionTicks at 999, so that request is accepted.
                case 9: // '\t'
                    endAction();
                    if(specialMode == 3)
                    {
                        setDirection(specialTicks);
                        health = 0;
                        changeState((byte)12);
                    }
                    break;

                case 10: // '\n'
                    attacking = false;
                    // setDirectionByIndex reverses the facing here: 1 and 3 swap, as do 2 and 4,
                    // before action 11 starts.
                    setDirectionByIndex(direction);
                    changeState((byte)11);
                    break;

                case 12: // '\f'
                    attacking = false;
                    // Actor type 0 is not removed and stays in action 12 after it ends; every
                    // other type leaves the screen.
                    if(actorType != 0)
                        AppMain.screen.removeActor(lane);
                    break;
                }
            }
        } else
        if(actorType == 0)
        {
            if(direction <= 4)
            {
                moveLeft = false;
                moveRight = false;
                moveDown = false;
                moveUp = false;
                switch(direction)
                {
                case 1: // '\001'
                    moveDown = true;
                    break;

                case 2: // '\002'
                    moveLeft = true;
                    break;

                case 3: // '\003'
                    moveUp = true;
                    break;

                case 4: // '\004'
                    moveRight = true;
                    break;
                }
            }
            switch(actionType)
            {
            case 5: // '\005'
                // Triggers only on tick 1 of action 5, while eventFlags[5] is 1, with a 30 in 100
                // chance.
                if(GameScreen.eventFlags[5] == 1 && Math.abs(GameCanvas.random.nextInt()) % 100 < 30 && actionTicks == 1)
                    GameScreen.addEffect(new EnemyGroup(this, 2, null, posX, posY, 0, 0));
                break;

            case 12: // '\f'
                flinchFlag = 1;
                // Each tick t below 10 subtracts 10 - 2t, so airOffset runs -8, -14, -18, -20,
                // -20, -18, -14, -8, 0 and lands back where it started at tick 9. Ticks 11-13 then
                // subtract 4, 0 and -4 for a small bounce, and ticks 10 and 14 start the landing
                // dust.
                if(actionTicks < 10)
                    airOffset -= 10 - (actionTicks << 1);
                else
                if(actionTicks > 10 && actionTicks < 14)
                    airOffset -= 4 - (actionTicks - 10 << 1) << 1;
                else
                    flinchFlag = 0;
                if(actionTicks == 10 || actionTicks == 14)
                    flashFlag = true;
                break;

            case 13: // '\r'
                // special move: plays a sequence of actions chosen by patternType
                byte pattern[] = new byte[10];
                // Steps are sub-actions: each one except 6 lasts 6 ticks, then frameStep is set to
                // -1 so its sequence restarts and the next step's sound plays. A step 6 waits for
                // its sequence's last frame instead and calls onSpecialStrike on frameStep 1.
                // Pattern 1 therefore ends after 30 ticks.
                if(patternType == 1)
                    pattern = (new byte[] {
                        3, 3, 4, 4, 5
                    });
                else
                if(patternType == 2)
                    pattern = (new byte[] {
                        3, 4, 5, 3, 4, 
                        5
                    });
                else
                if(patternType == 3)
                    pattern = (new byte[] {
                        3, 4, 5, 6
                    });
                int interval = 6;
                if(pattern[patternStep] != 6)
                {
                    if(actionTicks != 0 && actionTicks % interval == 0)
                    {
                        frameStep = -1;
                        patternStep++;
                        if(patternStep < pattern.length)
                            handleCommand(pattern[patternStep]);
                    }
                } else
                {
                    if(frameStep == 1)
                        AppMain.screen.onSpecialStrike();
                    if(frameStep == curFrameCount - 1)
                        patternStep++;
                }
                if(patternStep >= pattern.length)
                {
                    endAction();
                } else
                {
                    // actionType stays 13 while lastAction is set to the current step, so the next
                    // updateFrame plays that step's sequence.
                    lastAction = pattern[patternStep];
                    switch(patternType)
                    {
                    case 1: // '\001'
                        // Pattern 1 spawns a type 1 effect at the middle of the current frame's
                        // box, one tick into each action 5 step; pattern 2 spawns type 2 effects
                        // at the actor's position on ticks 1 and 5 of each slot.
                        if(lastAction == 5 && actionTicks % interval == 1)
                            GameScreen.addEffect(new EnemyGroup(this, 1, null, posX + drawDxCur[curFrame] + (widths[curFrame] >> 1), posY + frameDy[curFrame] + (heights[curFrame] >> 1), 0, 0));
                        break;

                    case 2: // '\002'
                        if(lastAction == 5 && (actionTicks % interval == 1 || actionTicks % interval == 5))
                            GameScreen.addEffect(new EnemyGroup(this, 2, null, posX, posY, 0, 0));
                        break;

                    case 3: // '\003'
                        if(lastAction == 6)
                            setDirection(1);
                        break;
                    }
                }
                break;
            }
        } else
        if(actionType == 12)
        {
            if(stateFlag == 13)
            {
                // Subtracts the ticks still left each time, so the lift is largest at first; e.g.
                // with a length of 16, tick 1 raises airOffset by 15 and tick 2 by 14.
                airOffset -= actionLength - actionTicks;
            } else
            {
                flinchFlag = 1;
                // Shorter arc than type 0's: ticks 1-5 subtract 8, 4, 0, -4, -8, giving -8, -12,
                // -12, -8, 0. Ticks 7-9 bounce by 4, 0, -4, and ticks 6 and 10 start the landing
                // dust.
                if(actionTicks < 6)
                    airOffset -= 6 - (actionTicks << 1) << 1;
                else
                if(actionTicks > 6 && actionTicks < 10)
                    airOffset -= 4 - (actionTicks - 6 << 1) << 1;
                else
                    flinchFlag = 0;
                if(actionTicks == 6 || actionTicks == 10)
                    flashFlag = true;
            }
        } else
        if(actionType == 10)
        {
            // Parabola -20 + 2t²: ticks 1-3 give -18, -12 and -2, and tick 4 gives 12, which is
            // clamped to ground level and also stops horizontal travel by zeroing moveStep.
            airOffset = -20 + actionTicks * actionTicks * 2;
            if(airOffset > 0)
            {
                airOffset = 0;
                moveStep = 0;
            }
            if(actionTicks == 4)
                flashFlag = true;
        } else
        if(actionType == 3 && (actorType == 23 || actorType == 41 || actorType == 42) && actionTicks == 3)
        {
            // On tick 3 the projectile is spawned from the first part of sequence 23 + column,
            // with that part's size from the parts sheet.
            byte dirIndex = direction;
            if(direction == 4)
                dirIndex = 2;
            GameScreen.addEffect(new EnemyGroup(this, 0, partImage, posX + hitDxCur[23 + dirIndex][0], posY + hitDy[23 + dirIndex][0], partWidth[partIds[23 + dirIndex][0] - 1], partHeight[partIds[23 + dirIndex][0] - 1]));
        }
    }

    /**
     * Draws in layers: shadow, health bars, blood behind the body, afterimages, body with its
     * parts, action overlays, more afterimages, then the damage number. tickCount goes up on each
     * paint, not each tick, and drives every blink and effect frame cycle below.
     */
    public void paint(Graphics g, int viewX, int viewY)
    {
        tickCount++;
        // Actor type 41 is hidden on paints 2, 4, 6 and 8, so it flickers as it appears.
        if(actorType == 41 && tickCount < 10L && (tickCount & 1L) == 0L)
            return;
        // baseX/baseY are the screen position of the actor's origin; bodyX/bodyY are the top-left
        // corner of the current frame's clip box.
        int baseX = posX + viewX;
        int baseY = posY + viewY + airOffset;
        int bodyX = baseX + drawDxCur[curFrame];
        int bodyY = baseY + frameDy[curFrame];
        // airOffset is negative while airborne, so the shadow shrinks as the actor rises: facing
        // sideways at airOffset -18, shrink is -3, giving a 12 high by 18 wide ellipse, and facing
        // 1 or 3 gives 22 high by 14 wide. Neither side goes below 4.
        int shrink = airOffset / 6;
        int shadowH = 4;
        int shadowW = 4;
        g.setColor(0);
        if(lastAction == 12 || lastAction == 10)
        {
            if(direction != 1 && direction != 3)
            {
                shadowH = 15 + shrink;
                shadowW = (shadowH * 3) / 2;
            } else
            {
                shadowH = 25 + shrink;
                shadowW = (shadowH * 2) / 3;
            }
            if(shadowW < 4)
                shadowW = 4;
            if(shadowH < 4)
                shadowH = 4;
            g.setClip(baseX + frameOffsetX + (frameWidth - shadowW) / 2, baseY + frameOffsetY - airOffset + (frameHeight - shadowH) / 2, shadowW, shadowH);
            g.fillArc(baseX + frameOffsetX + (frameWidth - shadowW) / 2, baseY + frameOffsetY - airOffset + (frameHeight - shadowH) / 2, shadowW, shadowH, 0, 360);
        }
        if(team == 2)
        {
            // A 20-pixel bar centred over the frame; with a frame width of 12 it starts 4 pixels
            // left of bodyX, and health 30 of 60 fills 10 pixels.
            int barX = bodyX - (20 - widths[curFrame] >> 1);
            int barY = bodyY;
            g.setClip(barX - 1, barY - 10, 22, 5);
            g.setColor(0xffff00);
            g.fillRect(barX, barY - 9, (health * 20) / maxHealth, 3);
            g.setColor(0);
            g.drawRect(barX - 1, barY - 10, 21, 4);
            // While effectTimer is 1 the icon shows during the first 40 paints, three paints out
            // of every four.
            if(effectTimer == 1 && tickCount < 40L && (tickCount & 3L) < 3L)
            {
                int width = GameScreen.sldImage.getWidth();
                int height = GameScreen.sldImage.getHeight();
                int iconX = bodyX - (width - widths[curFrame] >> 1);
                int iconY = bodyY - height - 10;
                g.setClip(iconX, iconY, width, height);
                g.drawImage(GameScreen.sldImage, iconX, iconY, 20);
            }
        }
        if(actorType == 41)
        {
            int barX = bodyX - (20 - widths[curFrame] >> 1);
            int barY = bodyY;
            g.setClip(barX - 1, barY - 10, 22, 5);
            g.setColor(0xff0000);
            g.fillRect(barX, barY - 9, (health * 20) / maxHealth, 3);
            g.setColor(0);
            g.drawRect(barX - 1, barY - 10, 21, 4);
        }
        // Drawn before the body so that, when facing direction 3, the blood sits behind the
        // sprite; the frame switches after the first two ticks of the action.
        if(kind != 100 && actionType == 8 && direction == 3)
        {
            int bloodX = bodyX + widths[curFrame] / 2 - 28;
            int bloodY = bodyY - 20;
            g.setClip(bloodX, bloodY, 28, 28);
            int frame;
            if(actionTicks < 3)
                frame = 0;
            else
                frame = 1;
            GameScreen.drawFrame(g, GameScreen.bloodImage, bloodX, bloodY, frame, 28, 28, 2);
        }
        // afterimages from the two previous frames
        if((actionType == 13 || GameScreen.eventFlags[4] == 1) && actorType == 0 && direction != 3)
        {
            // Each ghost uses its own recorded frame, flip and position, with the base or mirrored
            // offset table picked by the recorded flip; slot 0, the older, is drawn first.
            for(int n = 0; n < 2; n++)
            {
                byte offsets[] = defaultOffsets;
                if(prevFacing[n] == 2)
                    offsets = altOffsets;
                GameScreen.drawTransformed(g, spriteSheet, srcX[prevFrame[n]], srcY[prevFrame[n]], srcW[prevFrame[n]], srcH[prevFrame[n]], prevFacing[n], prevPosX[n] + viewX + offsets[prevFrame[n]], prevPosY[n] + viewY + airOffset + offsetY[prevFrame[n]]);
            }

        }
        GameScreen.drawTransformed(g, spriteSheet, srcX[curFrame], srcY[curFrame], srcW[curFrame], srcH[curFrame], facingFlip, baseX + drawDx[curFrame], baseY + offsetY[curFrame]);
        // Parts below hitLimit are drawn first; when canMove is false the body is redrawn over
        // them so they appear behind it. The remaining parts come last and blink on odd paints
        // while faceTarget is true.
        if(partCount[curFrame] != 0)
        {
            for(int n = 0; n < hitLimit; n++)
                if(n < partCount[curFrame])
                {
                    int part = partIds[curFrame][n] - 1;
                    GameScreen.drawTransformed(g, partImage, partSrcX[part], partSrcY[part], partWidth[part], partHeight[part], facingFlip, baseX + hitDxCur[curFrame][n], baseY + hitDy[curFrame][n]);
                }

            if(!canMove)
                GameScreen.drawTransformed(g, spriteSheet, srcX[curFrame], srcY[curFrame], srcW[curFrame], srcH[curFrame], facingFlip, baseX + drawDx[curFrame], baseY + offsetY[curFrame]);
            for(int n = hitLimit; n < partCount[curFrame]; n++)
                if(faceTarget && (tickCount & 1L) == 0L || !faceTarget)
                {
                    int part = partIds[curFrame][n] - 1;
                    GameScreen.drawTransformed(g, partImage, partSrcX[part], partSrcY[part], partWidth[part], partHeight[part], facingFlip, baseX + hitDxCur[curFrame][n], baseY + hitDy[curFrame][n]);
                }

        }
        switch(actionType)
        {
        case 5: // '\005'
            // The mark appears only on the second frame of a type 0 action 5 whose roll in
            // changeState chose mode 1 or 2.
            if(actorType == 0 && frameStep == 1 && attackMode != 0)
            {
                Image mark = GameScreen.attackMarkImage;
                if(attackMode == 2)
                    mark = GameScreen.strongAttackMarkImage;
                g.drawImage(mark, bodyX + (widths[curFrame] - mark.getWidth() >> 1), bodyY + (heights[curFrame] - mark.getHeight() >> 1), 20);
            }
            break;

        case 8: // '\b'
            if(kind != 100 && direction != 3)
            {
                int bloodX = 0;
                int bloodY = 0;
                int transform = 0;
                int frame;
                if(actionTicks < 3)
                    frame = 0;
                else
                    frame = 1;
                // Direction 2 places the blood left of the body and mirrors it; directions 1 and 4
                // place it at the centre or right edge unmirrored.
                switch(direction)
                {
                case 1: // '\001'
                    bloodX = bodyX + widths[curFrame] / 2;
                    bloodY = bodyY - 16;
                    transform = 0;
                    break;

                case 2: // '\002'
                    bloodX = bodyX - 28;
                    bloodY = bodyY - 16;
                    transform = 2;
                    break;

                case 4: // '\004'
                    bloodX = bodyX + widths[curFrame];
                    bloodY = bodyY - 16;
                    transform = 0;
                    break;
                }
                g.setClip(bloodX, bloodY, 28, 28);
                GameScreen.drawFrame(g, GameScreen.bloodImage, bloodX, bloodY, frame, 28, 28, transform);
            }
            break;

        case 9: // '\t'
            // specialMode 1 shows a steady status image and 3 a blinking one; any other value
            // cycles the 33x16 star strip through three frames.
            switch(specialMode)
            {
            case 1: // '\001'
                {
                    int markX = bodyX - (GameScreen.statusImage.getWidth() - widths[curFrame] >> 1);
                    int markY = bodyY - (GameScreen.statusImage.getHeight() - heights[curFrame] >> 1);
                    g.setClip(markX, markY, GameScreen.statusImage.getWidth(), GameScreen.statusImage.getHeight());
                    g.drawImage(GameScreen.statusImage, markX, markY, 20);
                }
                break;

            case 3: // '\003'
                if((tickCount & 1L) == 0L)
                {
                    int markX = bodyX - (GameScreen.fatalStatusImage.getWidth() - widths[curFrame] >> 1);
                    int markY = bodyY - (GameScreen.fatalStatusImage.getHeight() - heights[curFrame] >> 1);
                    g.setClip(markX, markY, GameScreen.fatalStatusImage.getWidth(), GameScreen.fatalStatusImage.getHeight());
                    g.drawImage(GameScreen.fatalStatusImage, markX, markY, 20);
                }
                break;

            default:
                {
                    int starsX = bodyX - (33 - widths[curFrame] >> 1);
                    int starsY = bodyY - 16;
                    g.setClip(starsX, starsY, 33, 16);
                    GameScreen.drawFrame(g, GameScreen.dizzyStarsImage, starsX, starsY, (int)tickCount % 3, 33, 16, 0);
                }
                break;
            }
            break;

        case 10: // '\n'
        case 12: // '\f'
            if(flashFlag)
            {
                // Centres the 44x18 dust frames on the shadow box; flashCount selects the frame
                // and both are reset after two paints.
                int dustDx = (shadowW - 44) / 2;
                int dustDy = (shadowH - 18) / 2;
                GameScreen.drawFrame(g, GameScreen.landingDustImage, baseX + frameOffsetX + (frameWidth - shadowW) / 2 + dustDx, baseY + frameOffsetY - airOffset + (frameHeight - shadowH) / 2 + dustDy, flashCount, 44, 18, 0);
                flashCount++;
                if(flashCount == 2)
                {
                    flashFlag = false;
                    flashCount = 0;
                }
            }
            if(attacking)
            {
                // Three 14x13 sparks are spread down the left edge when facing 1 or 3 and along
                // the top edge when facing sideways, each alternating between two frames per
                // paint.
                if(direction != 2 && direction != 4)
                {
                    for(int n = 0; n < 3; n++)
                        GameScreen.drawFrame(g, GameScreen.sparkImage, bodyX + ((n & 1) << 2), bodyY + heights[curFrame] * n / 3, (int)(tickCount + n) & 1, 14, 13, 0);

                } else
                {
                    for(int n = 0; n < 3; n++)
                        GameScreen.drawFrame(g, GameScreen.sparkImage, bodyX + widths[curFrame] * n / 3, bodyY + ((n & 1) << 2), (int)(tickCount + n) & 1, 14, 13, 0);

                }
            }
            break;

        case 13: // '\r'
            // When facing direction 3 the ghosts are drawn after the body, newer slot first, so
            // they end up on top of the body.
            if(direction == 3)
            {
                for(int n = 1; n >= 0; n--)
                {
                    byte offsets[] = defaultOffsets;
                    if(prevFacing[n] == 2)
                        offsets = altOffsets;
                    GameScreen.drawTransformed(g, spriteSheet, srcX[prevFrame[n]], srcY[prevFrame[n]], srcW[prevFrame[n]], srcH[prevFrame[n]], prevFacing[n], prevPosX[n] + viewX + offsets[prevFrame[n]], prevPosY[n] + viewY + airOffset + offsetY[prevFrame[n]]);
                }

            }
            // During the step for sub-action 4, both overlay sequences use column dirIndex - 1 and
            // alternate between their first two parts on each paint, mirrored like the body when
            // facing direction 2.
            if(lastAction == 4)
            {
                byte dirIndex = direction;
                byte firstDx[][] = GameScreen.firstOverlay.subPartDx;
                if(direction == 4)
                    dirIndex = 2;
                if(direction == 2)
                    firstDx = GameScreen.firstOverlay.subPartDxFlipped;
                int firstSeq = dirIndex - 1;
                if(GameScreen.firstOverlay.subPartCount[firstSeq] != 0)
                {
                    int n = (int)tickCount % 2;
                    int part = GameScreen.firstOverlay.subPartIds[firstSeq][n] - 1;
                    GameScreen.drawTransformed(g, GameScreen.firstOverlayImage, GameScreen.firstOverlay.subPartPosX[part], GameScreen.firstOverlay.subPartPosY[part], GameScreen.firstOverlay.subPartWidth[part], GameScreen.firstOverlay.subPartHeight[part], facingFlip, baseX + firstDx[firstSeq][n], baseY + GameScreen.firstOverlay.subPartDy[firstSeq][n]);
                }
                byte secondDx[][] = GameScreen.secondOverlay.subPartDx;
                if(direction == 2)
                    secondDx = GameScreen.secondOverlay.subPartDxFlipped;
                int secondSeq = dirIndex - 1;
                if(GameScreen.secondOverlay.subPartCount[secondSeq] != 0)
                {
                    int n = (int)tickCount % 2;
                    int part = GameScreen.secondOverlay.subPartIds[secondSeq][n] - 1;
                    GameScreen.drawTransformed(g, GameScreen.secondOverlayImage, GameScreen.secondOverlay.subPartPosX[part], GameScreen.secondOverlay.subPartPosY[part], GameScreen.secondOverlay.subPartWidth[part], GameScreen.secondOverlay.subPartHeight[part], facingFlip, baseX + secondDx[secondSeq][n], baseY + GameScreen.secondOverlay.subPartDy[secondSeq][n]);
                }
            }
            // From frameStep 4 of sub-action 6, images are placed in pairs mirrored around the
            // body's centre: frames 4-5 flicker image 0, later frames keep image 1 and flicker
            // image 2 whole on frame 6 or as a narrow strip after that.
            if(lastAction == 6 && frameStep > 3)
            {
                int centerX = baseX + drawDx[curFrame] + (srcW[curFrame] >> 1);
                int topY = baseY + offsetY[curFrame];
                if(frameStep < 6)
                {
                    if((actionTicks & 1) == 0)
                    {
                        GameScreen.drawImageWithTransform(g, GameScreen.specialEffectImages[0], centerX - GameScreen.specialEffectImages[0].getWidth(), topY + 20, 0);
                        GameScreen.drawImageWithTransform(g, GameScreen.specialEffectImages[0], centerX, topY + 20, 2);
                    }
                } else
                {
                    GameScreen.drawImageWithTransform(g, GameScreen.specialEffectImages[1], centerX - (GameScreen.specialEffectImages[1].getWidth() >> 1), topY + 26, 0);
                    if((actionTicks & 1) == 0)
                    {
                        if(frameStep == 6)
                        {
                            GameScreen.drawImageWithTransform(g, GameScreen.specialEffectImages[2], centerX - GameScreen.specialEffectImages[2].getWidth(), topY - 16, 0);
                            GameScreen.drawImageWithTransform(g, GameScreen.specialEffectImages[2], centerX, topY - 16, 2);
                        } else
                        {
                            int clipX = 0;
                            int clipY = 21;
                            int clipW = 3;
                            int clipH = 28;
                            if(frameStep == 7)
                            {
                                clipX = 0;
                                clipY = 13;
                                clipW = 5;
                                clipH = 37;
                            }
                            GameScreen.drawTransformed(g, GameScreen.specialEffectImages[2], clipX, clipY, clipW, clipH, 0, centerX - clipW, topY - 16 + clipY);
                            GameScreen.drawTransformed(g, GameScreen.specialEffectImages[2], clipX, clipY, clipW, clipH, 2, centerX, topY - 16 + clipY);
                        }
                    }
                }
            }
            break;
        }
        // Facing direction 3 outside action 13, the eventFlags[4] ghosts are drawn here after the
        // body; case 13 above covers that direction during action 13.
        if(actionType != 13 && GameScreen.eventFlags[4] == 1 && actorType == 0 && direction == 3)
        {
            for(int n = 1; n >= 0; n--)
            {
                byte offsets[] = defaultOffsets;
                if(prevFacing[n] == 2)
                    offsets = altOffsets;
                GameScreen.drawTransformed(g, spriteSheet, srcX[prevFrame[n]], srcY[prevFrame[n]], srcW[prevFrame[n]], srcH[prevFrame[n]], prevFacing[n], prevPosX[n] + viewX + offsets[prevFrame[n]], prevPosY[n] + viewY + airOffset + offsetY[prevFrame[n]]);
            }

        }
        if(showDamage)
        {
            // The box is one 7-pixel glyph plus 5 pixels per digit, so 23 is 17 pixels wide and
            // centred on the frame; it rises 2 pixels per paint.
            int numberX = baseX + drawDxCur[curFrame] + (widths[curFrame] - (String.valueOf(damageValue).length() * 5 + 7) >> 1);
            int numberY = baseY + frameDy[curFrame] + heights[curFrame] - 7 - (damageTimer << 1);
            GameScreen.drawTransformed(g, GameScreen.numberImage, 50, 0, 7, 7, 0, numberX, numberY);
            GameScreen.drawNumber(g, GameScreen.numberImage, String.valueOf(damageValue), numberX + 7, numberY, 5, 0);
            damageTimer++;
            if(damageTimer > 5)
            {
                showDamage = false;
                damageTimer = 0;
            }
        }
    }

    /**
     * Setting actionTicks to 999 makes the changeState(1) below pass whatever actionLength is;
     * that call leaves actionTicks at 999, so any later request is accepted at once.
     */
    public void endAction()
    {
        if(actionType == 13)
        {
            timeLimit = DEFAULT_TIME_LIMIT;
            patternStep = 0;
        }
        attacking = false;
        actionTicks = 999;
        changeState((byte)1);
        moveLeft = false;
        moveRight = false;
        moveDown = false;
        moveUp = false;
    }

    /**
     * Direction 1 adds to posY and 3 subtracts; 2 and 4 move posX. Above speedLevel 4 the vertical
     * step is halved with integer division, e.g. 7 becomes 3, while the horizontal cases use
     * moveStep unchanged.
     */
    public void stepDirection(int dir)
    {
        int step = moveStep;
        if(speedLevel > 4)
            step /= 2;
        switch(dir)
        {
        case 1: // '\001'
            posY += step;
            break;

        case 2: // '\002'
            posX -= moveStep;
            break;

        case 3: // '\003'
            posY -= step;
            break;

        case 4: // '\004'
            posX += moveStep;
            break;
        }
    }

    /**
     * Moves only while the matching counter is inside its bound: directions 1 and 3 push velX
     * toward maxVelX or minVelX, and 2 and 4 push velY. With maxVelX 20 and step 6, a counter at
     * 18 passes and becomes 24, and the next call is refused.
     */
    public void moveStep(int dir, int minVelY, int minVelX, int maxVelY, int maxVelX)
    {
        int step = moveStep;
        if(speedLevel > 4)
            step /= 2;
        switch(dir)
        {
        case 1: // '\001'
            if(velX < maxVelX)
            {
                velX += step;
                stepDirection(dir);
            }
            break;

        case 2: // '\002'
            if(velY > minVelY)
            {
                velY -= moveStep;
                stepDirection(dir);
            }
            break;

        case 3: // '\003'
            if(velX > minVelX)
            {
                velX -= step;
                stepDirection(dir);
            }
            break;

        case 4: // '\004'
            if(velY < maxVelY)
            {
                velY += moveStep;
                stepDirection(dir);
            }
            break;
        }
    }

    /**
     * Accepts 1-8 only; any other value leaves direction unchanged.
     */
    public void setDirection(int dir)
    {
        switch(dir)
        {
        case 1: // '\001'
            direction = 1;
            break;

        case 2: // '\002'
            direction = 2;
            break;

        case 3: // '\003'
            direction = 3;
            break;

        case 4: // '\004'
            direction = 4;
            break;

        case 5: // '\005'
            direction = 5;
            break;

        case 6: // '\006'
            direction = 6;
            break;

        case 7: // '\007'
            direction = 7;
            break;

        case 8: // '\b'
            direction = 8;
            break;
        }
    }

    /**
     * Sets the opposite facing: 1 and 3 swap, as do 2 and 4, while 5-8 map to 8-5 and also fill
     * frameRange with a pair of values.
     */
    public void setDirectionByIndex(int index)
    {
        switch(index)
        {
        case 1: // '\001'
            setDirection(3);
            break;

        case 2: // '\002'
            setDirection(4);
            break;

        case 3: // '\003'
            setDirection(1);
            break;

        case 4: // '\004'
            setDirection(2);
            break;

        case 5: // '\005'
            setDirection(8);
            frameRange[0] = 1;
            frameRange[1] = 4;
            break;

        case 6: // '\006'
            setDirection(7);
            frameRange[0] = 1;
            frameRange[1] = 2;
            break;

        case 7: // '\007'
            setDirection(6);
            frameRange[0] = 3;
            frameRange[1] = 4;
            break;

        case 8: // '\b'
            setDirection(5);
            frameRange[0] = 3;
            frameRange[1] = 2;
            break;
        }
    }
}
