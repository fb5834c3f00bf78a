package unnamed;

/**
 * Static map table. Map ids are 1-based: map id n is row n - 1 of mapNames and mapPaths, so
 * getMapCount() is also the highest valid map id. To add a map, append its name and the resource
 * path of its map binary (format read by MapView.loadMapView) to both arrays.
 */
public final class BoundsFactory {
   // Ids 3..19 and 21..30 are unused (null). Id 20 is the fairy land the sacred item's "仙境" use
   // sends the hero to (MapMenuScreen.confirm); id 31 is where a fall from its edge lands
   // (Npc.tryEnter). Both are laid on map 1's binary.
   private static final String[] mapNames = new String[]{"地图1", "地图2", null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, "仙境", null, null, null, null, null, null, null, null, null, null, "凡间"};
   /**
    * Must keep the same length as mapNames. It has 31 entries, so the valid ids are 1..31.
    */
   private static final String[] mapPaths = new String[]{"/res/map/1.map", "/res/map/2.map", null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, "/res/map/1.map", null, null, null, null, null, null, null, null, null, null, "/res/map/1.map"};

   public static final int getMapCount() {
      return mapPaths.length;
   }

   public static final String getMapName(int mapId) {
      // Id 0 or any id above 31 throws ArrayIndexOutOfBoundsException. An unused id returns null.
      return mapNames[mapId - 1];
   }

   // The entry for one map; its text is the map binary's resource path.
   public static final Value create(int mapId) {
      // An unused id gives a StringItem whose text is null.
      return new StringItem(mapPaths[mapId - 1]);
   }

   // The view rectangle: origin 0,0 and the 240x320 screen size.
   public static final Bounds create() {
      return new Bounds(0, 0, 240, 320);
   }
}
