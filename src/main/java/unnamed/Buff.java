/*
 * Changes a FightActor through three entry points: applyOnce for one-off effects, guarded by
 * applied so it acts once per Buff object; addTo, which hands the actor copies of the buff that
 * groupId names; and applyStat, which adds or subtracts amount in the actor's stats bonus fields.
 * copyWith builds those copies with applied false and no effectPlayer, so each copy runs its own
 * one-off effect and spawns its own animation through spawnEffect. That animation is an
 * ActorScript placed in the actor's scene layers.
 */
package unnamed;

/**
 * A status effect on a FightActor. id selects what the applyOnce, addTo and applyStat switches
 * do, and id values not listed there do nothing.
 */
public final class Buff extends TextItem implements IntListener {
    public int    amount;
    public int    sign;           // 0 negates the amount in applyStat
    public int    duration;
    public int    level;
    public int    slot;
    public int    effectId;
    public boolean  percent;
    public boolean  flag;
    public int    stacks;
    public int    groupId;
    /**
     * Set by applyOnce after its first run; copies made by copyWith start false.
     */
    public boolean  applied;
    public int    trigger;
    public int    category;
    public int    blockedType;
    /**
     * Animation started by spawnEffect, kept so that later calls do not start another.
     */
    public ActorScript effectPlayer;

    public Buff() {
        this.amount = 0;
        this.sign = 0;
        this.duration = 0;
        this.level = 0;
        this.slot = 0;
        this.effectId = 0;
        this.percent = false;
        this.flag = false;
        this.stacks = 0;
        this.groupId = 0;
        this.applied = false;
        this.effectPlayer = null;
    }

    /**
     * Copies the descriptive fields and takes sign and amount from the arguments; slot, flag and
     * the run state are not copied, so the copy starts unapplied with no effectPlayer.
     */
    public final Buff copyWith(final int sign, final int amount) {
        final Buff buff;
        (buff = new Buff()).sign = sign;
        buff.id = this.id;
        buff.kind = this.kind;
        buff.effectId = this.effectId;
        buff.amount = amount;
        buff.rank = this.rank;
        buff.percent = this.percent;
        buff.duration = this.duration;
        buff.level = this.level;
        buff.stacks = this.stacks;
        buff.groupId = this.groupId;
        buff.trigger = this.trigger;
        buff.category = this.category;
        buff.blockedType = this.blockedType;
        return buff;
    }

    public final void applyOnce(final FightActor fightActor) {
        int value = this.amount;
        if (this.applied) {
            return;
        }
        switch (this.id) {
            case 1: {
                fightActor.actionState[1] = -1;
                break;
            }
            case 3: {
                if (this.percent) {
                    // Percent amounts scale from maximum HP with integer division: maxHp 500 and
                    // amount 10 give 500 * 10 / 100 = 50.
                    value = fightActor.stats.getMaxHp() * this.amount / 100;
                }
                fightActor.showDamage(value);
                break;
            }
            case 4: {
                if (this.percent) {
                    value = fightActor.stats.getMaxMp() * this.amount / 100;
                }
                fightActor.showHeal(value);
                break;
            }
            case 5:
            case 36:
            case 38:
            case 40: {
                // These ids pass the negated amount and ignore percent.
                fightActor.showDamage(-this.amount);
                break;
            }
            case 14:
            case 34: {
                // Leaves actionState[1] alone when it is already -1 or 3; otherwise resets it to
                // 0.
                if (fightActor.actionState[1] == -1 || fightActor.actionState[1] == 3) {
                    break;
                }
                fightActor.actionState[1] = 0;
                break;
            }
        }
        // The effect spawns and applied is set for every id, including ids the switch does not
        // handle.
        this.spawnEffect(fightActor);
        this.applied = true;
    }

    /**
     * Values reported to this listener are ignored.
     */
    public final void onIntChanged(final int sign) {
    }

    public final void addTo(FightActor fightActor) {
        switch (this.id) {
            case 2: {
                // Id 2 adds the buff only when the roll on amount succeeds, and the added copy
                // gets amount 0; the other ids pass their own amount on.
                if (GameUtils.rollPercent(this.amount)) {
                    fightActor.addBuff(FightScreen.findBuffById(this.groupId).copyWith(this.sign, 0));
                }
                break;
            }
            case 19: {
                fightActor.addBuff(FightScreen.findBuffById(this.groupId).copyWith(this.sign, this.amount));
                break;
            }
            case 26: {
                fightActor.addBuff(FightScreen.findBuffById(this.groupId).copyWith(this.sign, this.amount));
                break;
            }
            case 27: {
                fightActor.addBuff(FightScreen.findBuffById(this.groupId).copyWith(this.sign, this.amount));
                break;
            }
            case 28: {
                fightActor.addBuff(FightScreen.findBuffById(this.groupId).copyWith(this.sign, this.amount));
                break;
            }
            case 35: {
                fightActor.addBuff(FightScreen.findBuffById(this.groupId).copyWith(this.sign, this.amount));
                break;
            }
            case 37: {
                fightActor.addBuff(FightScreen.findBuffById(this.groupId).copyWith(this.sign, this.amount));
                break;
            }
            case 39: {
                fightActor.addBuff(FightScreen.findBuffById(this.groupId).copyWith(this.sign, this.amount));
                break;
            }
        }
    }

    /**
     * amount is rewritten in place: with sign 0 each call flips it, and the percent cases replace
     * it with the computed value, so a second call starts from the changed number. For example,
     * sign 0, amount 20 and id 9 add -20 to attackBonus and leave amount at -20.
     */
    public final void applyStat(final FightActor fightActor) {
        if (sign == 0)
            amount = -amount;
        switch (this.id) {
            case 9: {
                // Percent amounts scale from a current stat with integer division: getCurrent(5)
                // of 300 and amount 10 give 30.
                if (this.percent) {
                    this.amount = fightActor.stats.getCurrent(5) * this.amount / 100;
                }
                fightActor.stats.attackBonus += this.amount;
                return;
            }
            case 10: {
                if (this.percent) {
                    this.amount = fightActor.stats.getCurrent(4) * this.amount / 100;
                }
                fightActor.stats.defenseBonus += this.amount;
                return;
            }
            case 16: {
                fightActor.stats.dodgeBonus += this.amount;
                return;
            }
            case 17: {
                fightActor.stats.critBonus += this.amount;
                return;
            }
            // Ids 23, 24, 25, 29 and 46 subtract, so an amount negated by sign 0 raises the stat
            // instead.
            case 23: {
                if (this.percent) {
                    this.amount = fightActor.stats.getCurrent(4) * this.amount / 100;
                }
                fightActor.stats.defenseBonus -= this.amount;
                return;
            }
            case 24: {
                if (this.percent) {
                    this.amount = fightActor.stats.getCurrent(5) * this.amount / 100;
                }
                fightActor.stats.attackBonus -= this.amount;
                return;
            }
            case 25: {
                fightActor.stats.critBonus -= this.amount;
                return;
            }
            case 29: {
                fightActor.stats.dodgeBonus -= this.amount;
                return;
            }
            case 41: {
                fightActor.stats.immortalAttackBonus += this.amount;
                return;
            }
            case 42: {
                fightActor.stats.immortalDefenseBonus += this.amount;
                return;
            }
            case 43: {
                fightActor.stats.hpBonus += this.amount;
                return;
            }
            case 44: {
                fightActor.stats.mpBonus += this.amount;
                return;
            }
            case 45: {
                fightActor.stats.speedBonus += this.amount;
                return;
            }
            case 46: {
                if (this.percent) {
                    this.amount = fightActor.stats.getCurrent(11) * this.amount / 100;
                }
                fightActor.stats.speedBonus -= this.amount;
                return;
            }
        }
    }

    /**
     * Starts the animation only for a positive effectId and only while effectPlayer is null, so
     * repeated calls spawn one animation per Buff. The step added plays sequence 0 forward in mode
     * 2, which in ActorScript finishes and hides the script when it ends on the last step.
     */
    public final void spawnEffect(final FightActor fightActor) {
        if (effectId > 0) {
            System.out.println("Buff--setSpeci     spiceID: " + effectId);
            if (effectPlayer == null) {
                final SpecialSkill skill = FightScreen.findSkillById(effectId);
                effectPlayer = skill.createAction(this.kind);
                skill.addTarget(effectPlayer, fightActor);
                effectPlayer.addAction(0, 2, 0);
                fightActor.scene.layers.addEffect(effectPlayer);
            }
        }
    }
}
