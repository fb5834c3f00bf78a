package unnamed;

/**
 * Checks the pending scene triggers and starts the first one that is ready.
 */
public final class StoryAutoAdvance
{
    public SelectionListener screen;

    private final boolean isAvailable(final SceneType scene) {
        // The checks short-circuit, so onTaskStart runs only after the first two checks pass.
        return this.screen.isTaskValid(scene) && this.screen.onTaskCheck(scene) && this.screen.onTaskStart(scene);
    }

    public final boolean tryAutoAdvance() {
        // The secondary trigger has priority; at most one trigger is handled per call.
        if (CharacterSprite.secondarySprite != null && this.isAvailable(CharacterSprite.secondarySprite)) {
            this.screen.onTaskDone(CharacterSprite.secondarySprite);
            this.screen.switchMenuType(3, -1, -1);
            return true;
        }
        if (CharacterSprite.refSprite != null && this.isAvailable(CharacterSprite.refSprite)) {
            // Outside the full version, films whose buyGame chapter is above Game.gameMode show a
            // prompt and queue action 9 instead of starting. The call still returns true.
            if (!Game.fullVersion && CharacterSprite.refSprite.buyGame > Game.gameMode) {
                final GameWorld gameWorld = (GameWorld)this.screen;
                gameWorld.showMessage(new String[] { "游稚究竟有什么秘密？豪门富二代司马柔与蚁族唐文能擦出火花吗？三人命运与仙书铁卷隐隐相连，仙书铁卷究竟隐藏了什么惊天阴谋？是否开通后续剧情？" }, (byte)6);
                gameWorld.dialogQueue.setAnswers(new int[] { 9 });
            }
            else {
                this.screen.onTaskDone(CharacterSprite.refSprite);
                this.screen.switchMenuType(3, -1, -1);
            }
            return true;
        }
        return false;
    }
}
