/*
 * Describes special fight skills that are loaded once from a text table and turned into
 * ActorScript animations. loadAll parses every entry into a static cache. createAction builds the
 * sprite for a skill, addTarget places it relative to a FightActor, and addCommands queues the
 * scripted steps for the acting unit.
 */
package unnamed;

public final class SpecialSkill
{
    /**
     * Filled by the first loadAll call; later calls return this same array.
     */
    private static SpecialSkill[] cache;

    public int skillId;
    public byte mode;
    public String animationImage;
    public String effectFile;
    public int side;
    public byte positionMode;
    public byte hitCount;

    public byte sequence;

    public int followId;

    /**
     * Queues commands by kind n. Kind 1 adds actions for indices 0 and 1, a move ("mto x,y") to
     * the actor's sprite x and center y, then "act" and a wait for the last frame. Kinds 0 and 2
     * queue "act" and the last-frame wait for index 0 only. Kind -1 queues just the wait. Any
     * other n adds nothing.
     */
    public static final void addCommands(final ActorScript actionPlayer, final int n, final FightActor fightActor) {
        switch (n) {
            case 1: {
                actionPlayer.addAction(0, -1, 0);
                actionPlayer.addAction(1, 1, 0);
                actionPlayer.addCommand(new StringBuffer().append("mto ").append(fightActor.getSpriteX()).append(",").append(fightActor.getSpriteCenterY()).toString(), 0, 2);
                actionPlayer.addCommand("act", 1, 9);
                actionPlayer.addCommand("f==fLast", 1, 1);
                break;
            }
            case 0:
            case 2: {
                actionPlayer.addAction(0, 1, 0);
                actionPlayer.addCommand("act", 0, 9);
                actionPlayer.addCommand("f==fLast", 0, 1);
                break;
            }
            case -1: {
                actionPlayer.addAction(0, 1, 0);
                actionPlayer.addCommand("f==fLast", 0, 1);
                break;
            }
        }
    }

    public final ActorScript createAction(final int n) {
        // Both files are read from /res/fight/skill/, with animationImage passed as resource data
        // and effectFile as the image. The sequence is applied before any transform.
        final Sprite2 sprite2 = new Sprite2(GameUtils.readResource(new StringBuffer().append("/res/fight/skill/").append(this.animationImage).toString()), GameUtils.loadImage(new StringBuffer().append("/res/fight/skill/").append(this.effectFile).toString()));
        sprite2.setSequence(this.sequence);
        // Transform 2 is set only when side and n disagree: side 1 with n 2, or side 2 with n 1.
        // Every other pairing keeps the default.
        switch (this.side) {
            case 1: {
                if (n == 2) {
                    sprite2.setTransform(2);
                    break;
                }
                break;
            }
            case 2: {
                if (n == 1) {
                    sprite2.setTransform(2);
                    break;
                }
                break;
            }
        }
        return new ActorScript(sprite2);
    }

    public final void addTarget(final ActorScript actionPlayer, final FightActor fightActor) {
        // Modes 0 to 4 set the position from anchors of the actor's sprite, except that mode 4
        // takes y from FightScreen.laneY[1]. Any mode outside 0 to 5 leaves the position
        // untouched.
        switch (this.positionMode) {
            case 0: {
                actionPlayer.setPosition(fightActor.getSpriteCenterX(), fightActor.getSpriteY());
                break;
            }
            case 1: {
                actionPlayer.setPosition(fightActor.getSpriteCenterX(), fightActor.getSpriteScreenY() + 10);
                break;
            }
            case 2: {
                actionPlayer.setPosition(fightActor.getSpriteCenterX(), fightActor.getSpriteCenterY());
                break;
            }
            case 3: {
                actionPlayer.setPosition(fightActor.getSpriteX(), fightActor.getSpriteCenterY());
                break;
            }
            case 4: {
                actionPlayer.setPosition(fightActor.getSpriteCenterX(), FightScreen.laneY[1]);
                break;
            }
            case 5: {
                // Mode 5 uses placeAt and offsets x by the action's own width: to the right of the
                // sprite x for unit kind 1, and to the left otherwise.
                if (fightActor.unitKind == 1) {
                    actionPlayer.placeAt(fightActor.getSpriteX() + actionPlayer.getWidth(), fightActor.getSpriteCenterY());
                    break;
                }
                actionPlayer.placeAt(fightActor.getSpriteX() - actionPlayer.getWidth(), fightActor.getSpriteCenterY());
                break;
            }
        }
    }

    public static final SpecialSkill[] loadAll() {
        if (SpecialSkill.cache != null) {
            return SpecialSkill.cache;
        }
        final PropertyFile file = PropertyFile.open("/res/fight/speci.txt");
        // Entries are looked up by the keys "0" to count-1. Each entry is a field list read by
        // position, and field 1 is not read.
        SpecialSkill.cache = new SpecialSkill[file.getInt("count")];
        String[] fields = null;
        for (int i = 0; i < SpecialSkill.cache.length; ++i) {
            fields = file.getFields(Integer.toString(i));
            final SpecialSkill specialSkill = new SpecialSkill();
            specialSkill.skillId = Integer.parseInt(fields[0]);
            specialSkill.mode = Byte.parseByte(fields[2]);
            specialSkill.hitCount = Byte.parseByte(fields[3]);
            specialSkill.effectFile = fields[4];
            specialSkill.animationImage = fields[5];
            specialSkill.side = Integer.parseInt(fields[6]);
            specialSkill.positionMode = Byte.parseByte(fields[7]);

            // sequence and followId are optional trailing fields; when they are missing, both stay
            // 0.
            if (fields.length > 8) {
                specialSkill.sequence = Byte.parseByte(fields[8]);
            }
            if (fields.length > 9) {
                specialSkill.followId = Integer.parseInt(fields[9]);
            }
            SpecialSkill.cache[i] = specialSkill;
        }
        file.close();
        // Requests a garbage collection once the table file is closed and its parsed text is no
        // longer referenced.
        Runtime.getRuntime().gc();
        return SpecialSkill.cache;
    }

}
