/*
 * An enemy on the map that wanders near a home point, chases the hero once it notices it, and
 * starts a fight when they touch. loadEnemies builds a map's traps from its data file. update then
 * runs a state machine each tick: 0 wanders and watches, 1 chases, 2 fights, and 3 walks home
 * while GameWorld.inFlight is set. Enemy levels are fixed in init from the highest team member
 * level, and queueEnemies passes them to FightScreen. Kind 1 traps use sprite data, move faster,
 * wander wider and watch the area ahead; kind 0 traps use an image strip and notice the hero by
 * distance.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Trap extends Sprite2 implements Widget {
    /**
     * The current step of update's state machine, starting at 0.
     */
    private int state;
    private GameWorld world;
    /**
     * Created in init and reused for both the chase and the walk home.
     */
    private HeadingCalculator pathFinder;
    /**
     * Home point: the spawn position that wander stays near and state 3 returns to.
     */
    private int targetX;
    private int targetY;
    private int speed;
    private int direction;
    public int index;
    private int[] enemyIds;
    /**
     * One level per possible enemy; queueEnemies reads up to three of them.
     */
    private int[] enemyLevels = new int[3];
    /**
     * 1 for sprite-data traps and 0 for image-strip traps.
     */
    private int kind = 0;
    private int frameTick = 0;
    /**
     * The number of counted steps before a kind 1 trap may reverse at the edge of its range. It
     * stays 0 for kind 0 traps, so they reverse on their first step past the edge.
     */
    private int maxTurns;
    /**
     * Counts every wander call since the last reversal, whether the trap moved or idled.
     */
    private int turnCount = 0;

    /**
     * Places the trap at its home point and fixes its enemy levels. The loop compares the first
     * pair of members at i 0 and each later member at i+1, so every member is counted: levels 5, 8
     * and 6 give 8.
     */
    public final void init(GameWorld g, int targetX, int targetY, int index, int[] enemyIds, int minLevel, int maxLevel) {
        this.world = g;
        this.pathFinder = new HeadingCalculator();
        this.setPosition(targetX, targetY);
        this.speed = 3;
        this.targetX = targetX;
        this.targetY = targetY;
        this.index = index;
        this.enemyIds = enemyIds;
        int[] members = Game.teamData.memberIds;
        int highest = 0;
        if (members.length == 1) {
            highest = Game.teamData.findMember(members[0]).getLevel();
        } else {
            for (int i = 0; i < members.length - 1; ++i) {
                if (i != 0) {
                    highest = Math.max(highest, Game.teamData.findMember(members[i + 1]).getLevel());
                } else {
                    highest = Math.max(Game.teamData.findMember(members[i]).getLevel(),
                            Game.teamData.findMember(members[i + 1]).getLevel());
                }
            }
        }

        // each value is the highest one lowered by up to 2, kept within [minLevel, maxLevel]
        for (int i = 0; i < this.enemyLevels.length; ++i) {
            int value;
            // With a highest level of 8 and a range of 3 to 7, a roll of -2 gives 6, while a roll
            // of 0 gives 8, which is clamped to 7.
            if ((value = highest + GameUtils.randomRange(-2, 0)) < minLevel) {
                this.enemyLevels[i] = minLevel;
            } else if (value > maxLevel) {
                this.enemyLevels[i] = maxLevel;
            } else {
                this.enemyLevels[i] = value;
            }
        }

    }

    public Trap(GameWorld g, int targetX, int targetY, int index, int[] enemyIds, int minLevel, int maxLevel, Image image,
                int frameWidth, int frameHeight) {
        super(image, frameWidth, frameHeight);
        this.init(g, targetX, targetY, index, enemyIds, minLevel, maxLevel);
    }

    /**
     * Sprite-data traps get kind 1 and a random turn limit. speed is set after init because init
     * resets it to 3.
     */
    public Trap(GameWorld g, int targetX, int targetY, int index, int[] enemyIds, int minLevel, int maxLevel, Image image,
                byte[] spriteData) {
        super(spriteData, image);
        this.kind = 1;
        this.maxTurns = GameUtils.randomRange(40, 50);
        this.init(g, targetX, targetY, index, enemyIds, minLevel, maxLevel);
        this.speed = 4;
    }

    public final void update() {
        this.frameTick++;
        if (this.frameTick > 99) {
            this.frameTick = 0;
        }

        this.nextFrame();
        switch (this.state) {
            case 0:
                // Kind 1 wanders up to 20 pixels from home and kind 0 up to 10.
                this.wander(this.kind == 1 ? 20 : 10);
                // The trap can notice the hero only when both are visible.
                if (GameWorld.hero.visible && this.visible) {
                    switch (this.kind) {
                        case 1: {
                            // ahead is the hero's distance in the facing direction, which is the
                            // way wander moves: direction 0 goes toward increasing y, 1 toward
                            // decreasing y, 2 to the left and 3 to the right. side is the hero's
                            // offset across that line.
                            int ahead = 0;
                            int side = 0;
                            switch (this.direction) {
                                case 0:
                                    ahead = GameWorld.hero.getBoxY(0) - this.posY;
                                    side = Math.abs(GameWorld.hero.getBoxX(0) - this.getBoxX(0));
                                    break;
                                case 1:
                                    ahead = this.posY - GameWorld.hero.getBoxY(0);
                                    side = Math.abs(GameWorld.hero.getBoxX(0) - this.getBoxX(0));
                                    break;
                                case 2:
                                    ahead = this.posX - GameWorld.hero.getBoxX(0);
                                    side = Math.abs(GameWorld.hero.getBoxY(0) - this.getBoxY(0));
                                    break;
                                case 3:
                                    ahead = GameWorld.hero.getBoxX(0) - this.posX;
                                    side = Math.abs(GameWorld.hero.getBoxY(0) - this.getBoxY(0));
                                    break;
                                default:
                                    break;
                            }

                            // Chases when the hero is 0 to 20 pixels ahead and no more than 20 to
                            // the side. For example, facing 3 with the hero 15 to the right and 5
                            // off the axis starts the chase.
                            if (ahead >= 0 && ahead <= 20 && side <= 20) {
                                this.state = 1;
                                break;
                            }
                            return;
                        }
                        default: {
                            int dx = Math.abs(GameWorld.hero.getBoxX(0) - this.getBoxX(0));
                            // Measures to the hero's box point moved up by half its bounds height,
                            // and chases when that distance is 40 pixels or less.
                            int dy = Math.abs(GameWorld.hero.getBoxY(0) - GameWorld.hero.getBoundsHeight() / 2 - this.getBoxY(0));
                            int distance = HeadingCalculator.magnitude(dx, dy);
                            if (distance <= 40) {
                                this.state = 1;
                            }
                            break;
                        }
                    }
                    return;
                }
                break;
            case 1:
                // Each chase tick steps from the trap's box point toward the hero's. setSize gets
                // speed shifted left by 2: 12 for kind 0 and 16 for kind 1.
                this.pathFinder.setEnd(GameWorld.hero.getBoxX(0), GameWorld.hero.getBoxY(0));
                this.pathFinder.setStart(this.getBoxX(0), this.getBoxY(0));
                this.pathFinder.setSize(this.speed << 2, this.speed << 2);
                this.pathFinder.updateTurn(this.pathFinder.getSlopeIndex());
                this.translate(this.pathFinder.getStepX(), this.pathFinder.getStepY());
                // On contact, the counter at this trap's index is set to 1 before the fight is
                // queued and started.
                if (!GameWorld.inFlight && GameWorld.hero.intersects(this)) {
                    this.world.game.counters[this.index] = 1;
                    this.state = 2;
                    this.queueEnemies();
                    this.world.game.startFight();
                }

                // While GameWorld.inFlight is set, the trap stops chasing and walks home.
                if (GameWorld.inFlight) {
                    this.state = 3;
                    return;
                }
                break;
            // State 2 queues enemies and calls startFight on each update that finds the trap in
            // that state.
            case 2:
                this.queueEnemies();
                this.world.game.startFight();
                return;
            case 3:
                // Within 10 pixels of home the trap snaps exactly onto the point, which is the
                // condition wander needs to pick a new random direction.
                if (HeadingCalculator.magnitude(this.targetX - this.posX, this.targetY - this.posY) <= 10) {
                    this.setPosition(this.targetX, this.targetY);
                    this.state = 0;
                    return;
                }

                this.pathFinder.setEnd(this.targetX, this.targetY);
                this.pathFinder.setStart(this.getBoxX(0), this.getBoxY(0));
                // The walk home uses speed plus 2, which is 5 or 6 and smaller than the chase
                // step.
                this.pathFinder.setSize(this.speed + 2, this.speed + 2);
                this.pathFinder.updateTurn(this.pathFinder.getSlopeIndex());
                this.translate(this.pathFinder.getStepX(), this.pathFinder.getStepY());
                // Touching the hero on the way home only sets state 2; the fight starts on the
                // next update.
                if (!GameWorld.inFlight && GameWorld.hero.collidesWith(this, 0, 1, 1)) {
                    this.state = 2;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Picks a random direction only when exactly at home. Otherwise it moves speed pixels per call
     * until it is more than radius past home in its direction. It then idles on sequence 4 until
     * turnCount reaches maxTurns, reverses and resets the count. A kind 1 trap with speed 4 and
     * radius 20 heading in direction 0 reaches an offset of 24 after six steps, then waits until
     * its 40 to 50 counted steps have passed.
     */
    private void wander(int radius) {
        if (this.posY == this.targetY && this.posX == this.targetX) {
            this.direction = GameUtils.randomRange(0, 3);
        }

        switch (this.direction) {
            case 0:
                if (this.posY - this.targetY > radius) {
                    if (this.turnCount >= this.maxTurns) {
                        this.direction = 1;
                        this.setSequence(2);
                        this.turnCount = 0;
                    } else {
                        this.setSequence(4);
                        ++this.turnCount;
                    }
                } else {
                    this.setSequence(1);
                    this.translate(0, this.speed);
                    ++this.turnCount;
                }
                break;
            case 1:
                if (this.targetY - this.posY > radius) {
                    if (this.turnCount >= this.maxTurns) {
                        this.direction = 0;
                        this.setSequence(0);
                        this.turnCount = 0;
                    } else {
                        this.setSequence(4);
                        ++this.turnCount;
                    }
                } else {
                    this.setSequence(3);
                    this.translate(0, -this.speed);
                    ++this.turnCount;
                }
                break;
            case 2:
                if (this.targetX - this.posX > radius) {
                    if (this.turnCount >= this.maxTurns) {
                        this.direction = 3;
                        this.setSequence(4);
                        this.turnCount = 0;
                    } else {
                        this.setSequence(4);
                        ++this.turnCount;
                    }
                } else {
                    this.setSequence(5);
                    this.translate(-this.speed, 0);
                    ++this.turnCount;
                }
                break;
            case 3:
                if (this.posX - this.targetX > radius) {
                    if (this.turnCount >= this.maxTurns) {
                        this.direction = 2;
                        this.setSequence(6);
                        this.turnCount = 0;
                    } else {
                        this.setSequence(4);
                        ++this.turnCount;
                    }
                } else {
                    this.setSequence(7);
                    this.translate(this.speed, 0);
                    ++this.turnCount;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Adds one to three enemies, or exactly one on maps 20 to 26. Enemy i gets a random id from
     * enemyIds and the level enemyLevels[i], so the count must not exceed that array's three
     * entries.
     */
    public final void queueEnemies() {
        int count = GameUtils.randomRange(1, 3);
        if (20 <= GameWorld.mapId && GameWorld.mapId <= 26) {
            count = 1;
        }

        for (int i = 0; i < count; ++i) {
            FightScreen.appendEnemy(this.enemyIds[GameUtils.randomRange(0, this.enemyIds.length - 1)],
                    this.enemyLevels[i]);
        }

    }

    /**
     * Reads /res/emeny/<mapId>.txt: a count, the id list, a level pair used as minimum and
     * maximum, an optional type, and rows e0, e1 and so on holding home x, home y and the counter
     * index. Type 1 builds sprite-data traps from the shared hunghung image and data. Any other or
     * missing type splits the effect image into four equal frames across. A count of 0 returns
     * null; a NullPointerException while reading, such as from a file that cannot be opened, also
     * returns null and prints the map id.
     */
    public static Trap[] loadEnemies(GameWorld g, int mapId) {
        try {
            PropertyFile file;
            int count;
            if ((count = (file = PropertyFile.open((new StringBuffer()).append("/res/emeny/").append(mapId).append(".txt").toString()))
                    .getInt("count")) == 0) {
                return null;
            }

            Trap[] traps = new Trap[count];
            int[] ids = file.getIntArray("id");
            int[] levels = file.getIntArray("level");
            String typeText = file.getString("type");
            int type = -1;
            if (typeText != null) {
                type = Integer.parseInt(typeText);
            }

            switch (type) {
                case 1: {
                    Image image = GameUtils.getCachedImage("/res/npc/hunghung.png");
                    byte[] spriteData = GameUtils.getDataBytes("/res/npc/hunghung.sprite");

                    for (int i = 0; i < traps.length; ++i) {
                        int[] data = file.getIntArray((new StringBuffer()).append("e").append(i).toString());
                        traps[i] = new Trap(g, data[0], data[1], data[2], ids, levels[0], levels[1], image, spriteData);
                    }
                    break;
                }
                default: {
                    Image image = GameUtils.getCachedImage("/res/map/eff/effect2.png");

                    for (int i = 0; i < traps.length; ++i) {
                        int[] data = file.getIntArray((new StringBuffer()).append("e").append(i).toString());
                        traps[i] = new Trap(g, data[0], data[1], data[2], ids, levels[0], levels[1], image,
                                image.getWidth() >> 2, image.getHeight());
                    }
                    break;
                }
            }

            return traps;
        } catch (NullPointerException ex) {
            System.out.println((new StringBuffer()).append("地图：").append(mapId).append("，找到匹配的数据或数据出错").toString());
            return null;
        }
    }

    /**
     * Reports 0 for kind 1 traps and 2 for all others.
     */
    public final byte getType() {
        switch (this.kind) {
            case 1:
                return 0;
            default:
                return 2;
        }
    }

    public final int getHeight() {
        return 1;
    }

    public final boolean isVisible() {
        return super.visible;
    }

    public final int getHeight2() {
        return 0;
    }

    public final void reset() {
    }

    /**
     * Does no work for traps.
     */
    public final void updateInView(Viewport v) {
        if (!super.visible) {
            return;
        }
    }

    public final Sprite2 getSprite() {
        return this;
    }
}
