package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// MapView — serialized map format (big-endian). Header: width(2), height(2). Then the tile image table and the entry table (id, type, sprite data and image paths), resources loaded from /res/map/resource/. Then section count(1) and layer count(1), followed by sections: 0 = tile layer (cell = short with bits: low 11 = frame index+1, next 8 = image index), 1 = objects (entry id byte → SpriteEvent, pos offset −500), 2 = collision flags. Frame index 0 = empty. Objects sorted by render priority each frame.
public final class MapView {

    public int mapWidth;
    public int mapHeight;
    public int width;
    public int height;

    private Image[] tileImages;
    private short[][] tileLayers;

    private int layerCount;
    private int cellCount;

    private Widget[] objects;
    private boolean[][] solid;

    public final Viewport camera;
    private Vector entries;

    private Vector groundObjects;
    private final Vector frontObjects;
    private final Vector overlayObjects;

    private boolean backgroundMode;
    private Image background;

    private int firstCol;
    private int firstRow;
    private int endRow;
    private int endCol;

    private int objectCount;

    public static boolean blank;

    private Hashtable imageCache;

    private MapView() {
        tileImages = null;
        tileLayers = null;
        objects = new Widget[10];
        camera = Game.viewport;
        entries = new Vector(5);
        groundObjects = new Vector();
        frontObjects = new Vector(5, 1);
        overlayObjects = new Vector();
        imageCache = new Hashtable();
    }

    // collides, collidesAt — test collision flags vs a Sprite2 bounding box, using grid cells within the last drawn visible tile range.
    public final boolean collides(Widget sprite) {
        return collidesAt(sprite, 0);
    }

    public final boolean collidesAt(Widget sprite, int corner) {
        Sprite2 s = sprite.getSprite();
        int x = s.getBoxX(corner);
        int y = s.getBoxY(corner);
        int w = s.getBoxWidth(corner);
        int h = s.getBoxHeight(corner);
        // Only cells in the range set by the last drawTiles call are tested. Before the first draw
        // the range is empty, so nothing collides. A cell whose solid flag is true counts as a
        // hit.
        for (int row = firstRow; row < endRow; row++)
            for (int col = firstCol; col < endCol; col++)
                if (solid[row][col] && GameUtils.rectsOverlap(x, y, w, h, col * 16, row * 16, 16, 16))
                    return true;

        return false;
    }

    // drawCell — composite all tile layers for one 16×16 cell.
    private final void drawCell(Graphics g, int row, int col, int x, int y) {
        for (int l = 0; l < layerCount; l++) {
            // Low 11 bits hold frame index plus one, the top 5 bits the image index. For example,
            // 0x0803 gives idx 3 and imgIdx 1, which draws frame 2 of tileImages[1]. A value of 0
            // in the low bits leaves the cell empty on this layer.
            short val = tileLayers[l][row * width + col];
            int idx = val & 0x7ff;
            int imgIdx = val >>> 11 & 0x1f;
            if (idx != 0)
                GameUtils.drawImageFrame(g, tileImages[imgIdx], x, y, 16, 16, 0, idx - 1, 0);
        }

    }

    // paint — draw tiles and ground objects, then sorted objects, front objects and overlay objects.
    public final void paint(Graphics g) {
        if (blank) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            return;
        }
        int camX = camera.getX();
        int camY = camera.getY();
        // drawTiles must run first. It sets the visible cell range that collidesAt uses, and it
        // paints ground objects beneath the sorted ones.
        drawTiles(g, camX, camY);
        sortObjects();
        for (int i = 0; i < objectCount; i++) {
            Widget obj = objects[i];
            obj.setOffset(-camX, -camY);
            obj.paint(g);
        }

        for (int i = 0; i < frontObjects.size(); i++) {
            Widget obj = (Widget) frontObjects.elementAt(i);
            obj.setOffset(-camX, -camY);
            obj.paint(g);
        }

        for (int i = 0, s = overlayObjects.size(); i < s; i++) {
            Widget obj = (Widget) overlayObjects.elementAt(i);
            obj.setOffset(-camX, -camY);
            obj.paint(g);
        }

    }

    // sortObjects — update each object with the camera, then order visible objects by getDepth() so larger values are drawn later.
    private final void sortObjects() {
        // updateInView runs for every object, visible or not. Invisible objects keep their slots
        // and are never compared. Each pass leaves the smallest getDepth among the visible objects
        // after i at slot i.
        for (int i = 0; i < objectCount; i++) {
            objects[i].updateInView(camera);
            if (objects[i].isVisible()) {
                for (int j = objectCount - 1; j > i; j--)
                    if (objects[j].isVisible() && objects[i].getDepth() > objects[j].getDepth()) {
                        Widget tmp = objects[i];
                        objects[i] = objects[j];
                        objects[j] = tmp;
                    }

            }
        }

    }

    // drawTiles — compute visible tile range, draw tile grid, then ground objects.
    private final void drawTiles(Graphics g, int originX, int originY) {
        int cw = camera.getWidth();
        int ch = camera.getHeight();
        firstCol = originX / 16;
        firstRow = originY / 16;
        if (firstRow < 0) firstRow = 0;
        if (firstCol < 0) firstCol = 0;
        // The extra column and row cover a partly visible cell when the camera is not aligned to
        // 16. For example, width 240 gives 16 columns and width 250 gives 17. camX 20 gives
        // firstCol 1 and endCol 17, limited to width.
        int tempCols = cw / 16 + 1;
        int tempRows = ch / 16 + 1;
        int visibleCols = cw % 16 == 0 ? tempCols : tempCols + 1;
        int visibleRows = ch % 16 == 0 ? tempRows : tempRows + 1;
        endRow = firstRow + visibleRows;
        endCol = firstCol + visibleCols;
        if (endRow > height) endRow = height;
        if (endCol > width) endCol = width;
        // The range is still computed in background mode so collision keeps working. Tiles and
        // ground objects are skipped.
        if (backgroundMode) {
            g.drawImage(background, -originX, -originY, 0);
            return;
        }
        int x = firstCol * 16;
        int y = firstRow * 16;
        for (int r = firstRow; r < endRow; r++) {
            for (int c = firstCol; c < endCol; c++) {
                drawCell(g, r, c, x - originX, y - originY);
                x += 16;
            }

            x = firstCol * 16;
            y += 16;
        }

        for (int i = 0; i < groundObjects.size(); i++) {
            Widget obj = (Widget) groundObjects.elementAt(i);
            obj.setOffset(-originX, -originY);
            obj.paint(g);
        }

    }

    // loadMapView — read MapView header, tables, and sections from a resource.
    public static final MapView loadMapView(int entryId) {
        try {
            Value entry = BoundsFactory.create(entryId);
            // Object's class resolves the path, so the entry text must be an absolute resource
            // path. A missing resource makes the first readShort throw NullPointerException, which
            // is not caught here.
            DataInputStream stream = new DataInputStream((new Object()).getClass().
                    getResourceAsStream(entry.getText()));
            MapView map = new MapView();
            short w = stream.readShort();
            short h = stream.readShort();
            map.cellCount = w * h;
            map.loadImages(stream);
            map.loadEntries(stream);
            byte opCount = stream.readByte();
            map.layerCount = stream.readByte();
            // Layers are filled in the order tile sections appear. More tile sections than
            // layerCount throws ArrayIndexOutOfBoundsException.
            map.tileLayers = new short[map.layerCount][map.cellCount];
            int layerIdx = 0;
            // A type byte other than 0, 1 or 2 reads no payload.
            for (int i = 0; i < opCount; i++)
                switch (stream.readByte()) {
                    case 0: // tile layers
                        for (int c = 0; c < map.cellCount; c++) map.tileLayers[layerIdx][c] = stream.readShort();

                        layerIdx++;
                        break;

                    case 2: // collision bits
                        // One boolean byte per cell, in row-major order, indexed [row][col].
                        map.solid = new boolean[h][w];
                        for (int r = 0; r < h; r++)
                            for (int c = 0; c < w; c++) map.solid[r][c] = stream.readBoolean();

                        break;

                    case 1: // objects from the entry table
                        short count = stream.readShort();
                        for (int j = 0; j < count; j++) {
                            // The id is a signed byte. It must match an id read by loadEntries,
                            // because findEntry returns null otherwise and build() then throws.
                            int eId = stream.readByte();
                            SpriteEvent spriteEvent = map.findEntry(eId).build();
                            stream.readShort(); // unused
                            spriteEvent.setState(stream.readByte());
                            // Objects with direction 2 carry 11 further bytes, which are read and
                            // discarded to keep the stream aligned.
                            switch (spriteEvent.direction) {
                                case 2: // extra fields, read and skipped
                                    stream.readShort();
                                    stream.readShort();
                                    stream.readByte();
                                    stream.readShort();
                                    stream.readShort();
                                    stream.readByte();
                                    stream.readBoolean();
                                    break;
                            }
                            // Positions are stored with a 500 bias so they can be negative. A
                            // stored value of 480 places the object at -20.
                            int x = stream.readShort() - 500;
                            int y = stream.readShort() - 500;
                            spriteEvent.setPosition(x, y);
                            map.addSprite(spriteEvent);
                        }

                        break;
                }

            map.width = w;
            map.height = h;
            map.mapWidth = w * 16;
            map.mapHeight = h * 16;
            map.camera.setMapSize(map.mapWidth, map.mapHeight);
            // The entry table is only needed while objects are built, so it is dropped once
            // loading ends.
            map.entries.removeAllElements();
            map.entries = null;
            stream.close();
            Runtime.getRuntime().gc();
            return map;
        }
        catch (IOException ioex) {
            ioex.printStackTrace();
        }
        return null;
    }

    private final void loadImages(DataInputStream stream) throws IOException {
        byte count = stream.readByte();
        tileImages = new Image[count];
        for (int i = 0; i < count; i++) {
            String path = "/res/map/resource/" + stream.readUTF();
            tileImages[i] = GameUtils.loadImageFromCache(path);
            imageCache.put(path, tileImages[i]);
        }

    }

    // addSprite — bucket object by type and layer.
    public final void addSprite(Widget obj) {
        // Type 2 goes to the front list whatever its height. Height 0 is drawn with the tiles,
        // height 2 after the front list, and any other height joins the sorted array.
        if (obj.getType() == 2) {
            frontObjects.addElement(obj);
            return;
        }
        switch (obj.getHeight()) {
            case 0:
                groundObjects.addElement(obj);
                return;

            case 2:
                overlayObjects.addElement(obj);
                return;
        }
        if (objectCount == objects.length) {
            // The array grows by 5 slots when full.
            Widget newObjs[] = new Widget[objectCount + 5];
            System.arraycopy(objects, 0, newObjs, 0, objectCount);
            objects = newObjs;
        }
        objects[objectCount] = obj;
        objectCount++;
    }

    // removeSprite — first-match removal and shrink the dynamic list.
    public final void removeSprite(Widget obj) {
        Widget objs[] = objects;
        boolean removed = false;
        for (int i = 0; i < objectCount; i++) {
            Widget entry = objs[i];
            if (removed) {
                objs[i] = objs[i + 1];
            } else if (entry.equals(obj)) {
                removed = true;
                objectCount--;
                // After the match every later slot shifts down one, and the old last slot is
                // cleared below. Only the sorted array is searched, using equals.
                if (i != objectCount) objs[i] = objs[i + 1];

            }
        }

        if (removed) objs[objectCount] = null;
    }

    // loadEntries — each entry stores id and a type code; type 0 also carries the sprite
    //   data path, the image path and a sequence.
    public final void loadEntries(DataInputStream stream) throws IOException {
        byte eCount = stream.readByte();
        for (int i = 0; i < eCount; i++) {
            EventSlot e = new EventSlot();
            e.id = stream.readShort();
            e.type = stream.readByte();
            // Only type 0 carries a sprite data path, an image path and a sequence. Other types
            // hold only id and type.
            if (e.type == 0) {
                String t = stream.readUTF();
                String p = "/res/map/resource/" + stream.readUTF();
                Image img = GameUtils.loadImageFromCache(p);
                imageCache.put(p, img);
                Sprite2 data = new Sprite2(GameUtils.getDataBytes("/res/map/resource/" + t), img);
                e.sequence = stream.readByte();
                e.sprite = data;
            }
            entries.addElement(e);
        }

        // The global cache is replaced by this map's own images only. The loads above may still
        // have been served from the previous cache.
        GameUtils.clearImageCache();
        GameUtils.imageCache = imageCache;
    }

    // findEntry — linear scan by id.
    private final EventSlot findEntry(int id) {
        for (int i = 0; i < entries.size(); i++) {
            EventSlot e = (EventSlot) entries.elementAt(i);
            if (e.id == id) return e;
        }

        return null;
    }

    public final void dispose() {
        tileImages = null;
        imageCache = null;
        if (objects != null) {
            for (int i = 0; i < objectCount; i++) {
                objects[i].reset();
                objects[i] = null;
            }

        }
        objects = null;
        // entries is null after load, hence the guard.
        if (entries != null) entries.removeAllElements();

        solid = null;
        tileLayers = null;
        System.gc();
    }

    public final void clear() {
        // dispose only resets objects in the sorted array. The other three lists are emptied here
        // without reset.
        dispose();
        if (overlayObjects != null) overlayObjects.removeAllElements();
        if (frontObjects != null) frontObjects.removeAllElements();
        if (groundObjects != null) groundObjects.removeAllElements();
    }
}
