/*
 * Scene record loaded from a film resource file. load reads twelve values by key and passes them
 * to the constructor, which stores only the script id, map id, rect, level, film id and buyGame;
 * the type, specific, mission, goods and npc values are read and dropped. blackScreen is a static
 * flag shared by every instance.
 */
package unnamed;

public final class SceneType {
    public int id;
    public int scriptId;
    public int mapId;
    public int[]  bounds;
    public int minLevel;
    public int buyGame;
    public static boolean blackScreen;

    public SceneType(final int type, final int scriptId, final int specificId, final int mapId, final int getMissionID, final int completeMissionID, final int[] rect, final int level, final int id, final int[] goods, final int buyGame, final int talkScriptId) {
        // bounds is set to null and then straight to rect, so a null rect leaves it null.
        this.bounds = null;
        this.scriptId = scriptId;
        // load fills mapId from the senceID key.
        this.mapId = mapId;
        this.bounds = rect;
        this.minLevel = level;
        this.id = id;
        this.buyGame = buyGame;
    }

    /**
     * Reads "film<n>.txt" from the film resources. The film id is n itself, not a value from the
     * file.
     */
    public static final SceneType load(final int n) {
        final PropertyFile propertyFile;

        final int type = (propertyFile = PropertyFile.open("/res/film/film" + n + ".txt")).getInt("type");
        final int scriptId = propertyFile.getInt("scriptID");
        final int specificId = propertyFile.getInt("specificID");
        final int mapId = propertyFile.getInt("senceID");
        final int getMissionId = propertyFile.getInt("getMissionID");
        final int completeId = propertyFile.getInt("completeID");
        final int[] rect = propertyFile.getIntArray("rect");
        final int level = propertyFile.getInt("level");
        final int[] goods = propertyFile.getIntArray("goods");
        final int buyGame = propertyFile.getInt("buyGame");
        final int npc = propertyFile.getInt("npc");
        return new SceneType(type, scriptId, specificId, mapId, getMissionId, completeId, rect, level, n, goods, buyGame, npc);
    }
}
