/*
 * Runs a cutscene script one command at a time and drives the sprites, images, camera, dialogs and
 * screen effects it names. While state is 0, update pulls lines from scriptReader and
 * runScriptLine turns each command word into a commandType and a code, then executes it. Commands
 * that finish at once return true, so several run in the same frame; blocking ones return false
 * and leave state at 1 with a command or drawMode set. update (through command) and draw (through
 * drawMode and overlayEffects) then advance that work each frame until something sets state back
 * to 0. Per-command arguments are always read again from scriptReader.args(), so the reader must
 * stay on the blocking line until it is released.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 脚本执行器: 逐行解析剧情脚本命令, 驱动精灵、图片、镜头等表现。
 */
public final class ScriptRunner {

    // ============================================================
    // 静态字段
    // ============================================================

    /** 屏幕效果: 1=绘制背景, 2=黑屏, 3=红色闪屏。 */
    public static int screenEffect;

    // ============================================================
    // 实例核心字段
    // ============================================================

    private GameWorld game;
    /**
     * Gives the command word and its arguments for the current line; handlers that run over
     * several frames call args() each frame, so they depend on the reader not moving until state
     * returns to 0.
     */
    public FilmScript scriptReader;
    /**
     * Monster objects created by add_npc; each one is also added to the map view, and resetScene
     * takes them out of the map view before clearing this list.
     */
    public Vector sprites;

    /** 状态: 0=继续执行下一条脚本, 1=等待当前命令完成。 */
    private int state;

    /** 当前绘制模式, drawPhase 据此分发。 */
    private int drawMode;

    /** 等待完成的命令码, update 据此分发。 */
    private int command;

    /** 叠加绘制项: [0, 绘制模式]。 */
    private Vector overlayEffects;
    /**
     * Set to {0, mode} while parsing drawFlashFrame, setView or setFilmView; runScriptLine moves
     * it into overlayEffects, so that phase keeps being drawn after later lines reset drawMode.
     */
    private int[] pendingArgs;
    /**
     * Set to 1 when the script runs out of lines or after go_to_sence; the constructor is the only
     * place that sets it to 0.
     */
    public int suspended;

    /** 帧计数器。 */
    private int frameCounter;

    /**
     * Two slots filled by setLinkedSprites from the npcs_walk arguments; command 50 walks slot 0
     * along routes and slot 1 along toRoute.
     */
    private Monster[] linkedSprites;
    /**
     * Waypoints as {x, y}, written both by loadPaths for the hero and by setLinkedSprites for the
     * first linked sprite; walkRoute sets each reached entry to null.
     */
    private int[][] routes;
    /**
     * Waypoints for the second linked sprite; like routes, each entry becomes null once reached.
     */
    private int[][] toRoute;
    /**
     * Built anew by openDialog for each textBox line, drawn by drawSkipButton, and reset when key
     * 18 ends the dialog.
     */
    private DialogBox dialogBox;
    /**
     * When true, update stops reading new lines in state 0, but a command already waiting in state
     * 1 keeps advancing.
     */
    public boolean paused;

    /**
     * Each entry is int[]{id, x, y, shown}; entry i always belongs to image i in images, so the
     * two lists are appended together and cleared together.
     */
    private Vector imageInfo = new Vector(); // 图片信息
    private Vector images = new Vector(); // 图片集合

    /**
     * Each entry is int[]{id, loopCycle, maxCount, count}; entry i belongs to animation i, and
     * count is -1 while hidden, otherwise the number of finished loops.
     */
    private Vector spriteInfo = new Vector(); // 精灵信息

    private Vector animations = new Vector(); // 精灵集合
    /**
     * Entry i is drawn and advanced by updateEffects and matches entry i of effectKeys, which
     * holds {type, targetId}.
     */
    private Vector effectAnims = new Vector(); // 特效
    private Vector effectKeys = new Vector(); // 特效信息
    /**
     * Its update runs at the start of every update call, before the tip and talk checks, so camera
     * and view motion continue while the script is frozen.
     */
    public FilmPlayer filmPlayer;

    /** 命令类别: 0=add/in/go, 1=mov, 2=dra, 3=set, -1=其他。 */
    private int commandType;
    /**
     * Current thickness in pixels of the flashing border drawn by drawFlashBorder.
     */
    private int borderWidth;
    /**
     * Added to borderWidth each frame; starts at 2 and changes sign at the turning points.
     */
    private int borderStep;
    /**
     * Colour chosen by drawFlashBorder; it keeps its last value while the width is between 15 and
     * 20.
     */
    private int borderColor;

    private ActorSprite[] waitTargets;      // 等待移动完成的精灵
    /**
     * Each row is {x, y, step}; row i belongs to waitTargets[i] and is passed to its
     * moveTowardTarget every frame.
     */
    private int[][] waitPositions;          // waitTargets 的目标坐标/速度
    private Hashtable keyedAnims;           // 按 id 缓存的箱子动画

    // ============================================================
    // 静态工具方法
    // ============================================================

    /** 安全清空 Vector: 为 null 时直接返回。 */
    public static final void clearVector(Vector list)
    {
        // Lets callers clear lists that may not have been created yet, without a null check of
        // their own.
        if (list == null)
        {
            return;
        }
        list.removeAllElements();
    }

    // ============================================================
    // 图片资源管理
    // ============================================================

    /** 加载图片并记录 [id, x, y, 是否显示]。 */
    private final void addImageSlot(String[] args, boolean visible)
    {
        // Arguments are id, path, x, y; the path is put after "/res", so a path of /film/a.png
        // loads /res/film/a.png.
        int id = Integer.parseInt(args[0]);
        String path = args[1];
        int x = Integer.parseInt(args[2]);
        int y = Integer.parseInt(args[3]);
        Image image = GameUtils.loadImage("/res" + path);
        // A second initImg with the same id adds another entry rather than replacing the first;
        // show and hide then act on every entry with that id.
        imageInfo.addElement(new int[] {id, x, y, visible ? 1 : 0});
        images.addElement(image);
    }

    /** 设置图片位置并显示。 */
    private final void updateImageSlot(String[] args)
    {
        // Used by drawImg with exactly three arguments (id, x, y) to place and show an image that
        // initImg already loaded.
        int id = Integer.parseInt(args[0]);
        int x = Integer.parseInt(args[1]);
        int y = Integer.parseInt(args[2]);
        // Every entry with the id is updated, not just the first.
        for (int i = 0; i < imageInfo.size(); i++)
        {
            int[] info = (int[]) imageInfo.elementAt(i);
            if (info[0] == id)
            {
                info[1] = x;
                info[2] = y;
                info[3] = 1;
            }
        }
    }

    /** 移动命令: 0=移动图片, 1=移动精灵。 */
    private final void moveObjects(String[] args, int type)
    {
        // Type 0 is reached from update for moveImg (command 16) and type 1 for moveSprite
        // (command 34), once per frame while the command waits.
        switch (type)
        {
            case 0:
                // Arguments are id, target x, target y and step, parsed again on every frame.
                stepImageSlot(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]));
                return;
            case 1:
                moveSprites(args);
                break;
            default:
                break;
        }
    }

    /**
     * Moves one image entry by one step per frame, first along X and only after X matches along Y,
     * clamping at the target. From (0, 0) to (10, 5) with step 4, x goes 4, 8, 10 and then y goes
     * 4, 5, so the image arrives on the fifth frame and the command is released.
     */
    private final void stepImageSlot(int id, int targetX, int targetY, int step)
    {
        if (imageInfo == null)
        {
            return;
        }
        for (int i = 0; i < imageInfo.size(); i++)
        {
            int[] info = (int[]) imageInfo.elementAt(i);
            // Hidden entries are skipped, so moveImg only moves an image that drawImg has shown;
            // the first shown entry with the id is the only one moved.
            if (info[0] != id || info[3] != 1)
            {
                continue;
            }
            if (targetX < info[1])
            {
                info[1] -= step;
                if (info[1] < targetX)
                {
                    info[1] = targetX;
                }
            }
            else if (targetX > info[1])
            {
                info[1] += step;
                if (info[1] > targetX)
                {
                    info[1] = targetX;
                }
            }
            else if (targetY < info[2])
            {
                info[2] -= step;
                if (info[2] < targetY)
                {
                    info[2] = targetY;
                }
            }
            else if (targetY > info[2])
            {
                info[2] += step;
                if (info[2] > targetY)
                {
                    info[2] = targetY;
                }
            }
            // Checked after the step so the command ends on the same frame the image lands on its
            // target.
            if (info[1] == targetX && info[2] == targetY)
            {
                state = 0;
            }
            return;
        }
    }

    /** 开始移动精灵: 按 id 找到精灵并显示。 */
    private final void startSpriteMove(String[] args)
    {
        // Only the id part of each id&x&y&stepX&stepY argument is used here; it shows the sprite
        // and puts it in the sprite layer, and moveSprites does the stepping on later frames.
        for (int i = 0; i < args.length; i++)
        {
            String[] eachInfo = GameUtils.splitString(args[i], "&");
            for (int j = 0; j < spriteInfo.size(); j++)
            {
                int[] info = (int[]) spriteInfo.elementAt(j);
                if (info[0] == Integer.parseInt(eachInfo[0]))
                {
                    // Resets the count, which also clears the -1 hidden mark so drawAnimations
                    // starts handling the sprite.
                    info[3] = 0;
                    sendAnimationEvent((Sprite2) animations.elementAt(j));
                }
            }
        }
    }

    /**
     * 按 id&目标x&目标y&步长x&步长y 移动精灵, 全部到达后结束命令。
     */
    private final void moveSprites(String[] args)
    {
        // end starts true and any sprite still off its target after this frame's step clears it,
        // so the command is released only on the frame every listed sprite is in place. An
        // argument whose id has no sprite does not hold the command.
        int argline = 0;
        int stepx = 0;
        int stepy = 0;
        boolean end = true;
        while (argline < args.length)
        {
            String arg = args[argline];
            String[] eachInfo = GameUtils.splitString(arg, "&");
            int spriteNo = 0;
            while (spriteNo < spriteInfo.size())
            {
                int[] info = (int[]) spriteInfo.elementAt(spriteNo);
                if (info[0] != Integer.parseInt(eachInfo[0]))
                {
                    spriteNo++;
                    continue;
                }
                int targetx = Integer.parseInt(eachInfo[1]);
                int targety = Integer.parseInt(eachInfo[2]);
                stepx = Integer.parseInt(eachInfo[3]);
                stepy = Integer.parseInt(eachInfo[4]);
                Sprite2 sprite = (Sprite2) animations.elementAt(spriteNo);
                // A step that passes the target is undone and the remaining gap is added, so the
                // sprite lands exactly on it: at x 95 with target 100 and step 10 it goes to 105,
                // back to 95, then +5 to 100.
                if (sprite.posX < targetx)
                {
                    sprite.translate(stepx, 0);
                    if (sprite.posX > targetx)
                    {
                        sprite.translate(-stepx, 0);
                        sprite.translate(targetx - sprite.posX, 0);
                    }
                }
                else if (sprite.posX > targetx)
                {
                    sprite.translate(-stepx, 0);
                    if (sprite.posX < targetx)
                    {
                        sprite.translate(stepx, 0);
                        sprite.translate(targetx - sprite.posX, 0);
                    }
                }
                // Y is handled on its own, so both axes move in the same frame, unlike
                // stepImageSlot which moves one axis at a time.
                if (sprite.posY < targety)
                {
                    sprite.translate(0, stepy);
                    if (sprite.posY > targety)
                    {
                        sprite.translate(0, -stepy);
                        sprite.translate(0, targety - sprite.posY);
                    }
                }
                else if (sprite.posY > targety)
                {
                    sprite.translate(0, -stepy);
                    if (sprite.posY < targety)
                    {
                        sprite.translate(0, stepy);
                        sprite.translate(0, targety - sprite.posY);
                    }
                }
                if (sprite.posX != targetx || sprite.posY != targety)
                {
                    end = false;
                }
                // Only the first animation with the id is moved for each argument.
                break;
            }
            argline++;
        }
        if (end)
        {
            state = 0;
        }
    }

    /** 绘制所有显示中的图片。 */
    private final void drawImageSlots(Graphics graphics)
    {
        /** 显示静态图 */
        if (imageInfo != null)
        {
            // Images are drawn in the order they were added, so later ones appear on top; anchor 0
            // is treated by MIDP as top-left.
            for (int i = 0; i < imageInfo.size(); i++)
            {
                int[] info = (int[]) imageInfo.elementAt(i);
                if (info[3] == 1)
                {
                    // Image positions are world coordinates. They are shifted by the window offset
                    // that set_window stores in cameraX and cameraY.
                    graphics.drawImage((Image) images.elementAt(i), info[1] - GameWorld.cameraX, info[2] - GameWorld.cameraY, 0);
                }
            }
        }
    }

    /** 按 id 隐藏图片。 */
    private final void hideImageSlot(String[] args)
    {
        // Only the shown flag is cleared; the image stays loaded, so drawImg with three arguments
        // can show it again.
        int id = Integer.parseInt(args[0]);
        for (int i = 0; i < imageInfo.size(); i++)
        {
            int[] info = (int[]) imageInfo.elementAt(i);
            if (info[0] == id)
            {
                info[3] = 0;
            }
        }
    }

    // ============================================================
    // 精灵/动画生命周期管理
    // ============================================================

    /** 加载精灵动画, 不显示。 */
    private final void addSpriteSimple(String[] args)
    {
        // Arguments are id, loopCycle, data path, image path, x, y, action and maxCount; visible
        // is false, so the count is -1 and drawAnimations skips the sprite until drawSprite shows
        // it.
        addAnimationFromFile(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2], args[3], Integer.parseInt(args[4]), Integer.parseInt(args[5]), Integer.parseInt(args[6]), Integer.parseInt(args[7]), false);
    }

    /** 加载精灵动画; 没有动画数据文件时按行列等分图片。 */
    private final void addAnimation(int id, int loopCycle, String dataPath, String imagePath, int x, int y, int action, int columns, int rows, int maxCount, boolean visible)
    {
        // 去重: 已存在相同 id 的动画则先移除
        for (int i = 0; i < spriteInfo.size(); i++)
        {
            int[] info = (int[]) spriteInfo.elementAt(i);
            if (info[0] == id)
            {
                removeAnimationAt(i);
                // The old sprite is removed before the new one is added, so each id has at most
                // one entry after this call.
                System.out.println("注意：已收录ID：" + id + "的精灵!");
                break;
            }
        }

        Sprite2 sprite = null;

        // A cached path containing the given path is tried first; the direct "/res" paths below
        // are used only when no cached path is found.
        String imagePaths = GameUtils.findCachedPathContaining(imagePath);
        // Zero columns or rows count as 1 so the frame size never divides by zero; a 96x32 image
        // with 3 columns and 0 rows gives 32x32 frames.
        int columnCount = columns == 0 ? 1 : columns;
        int rowCount = rows == 0 ? 1 : rows;
        if (imagePaths != null)
        {
            String dataPaths = GameUtils.findDataKeyContaining(dataPath);
            Image image = GameUtils.loadImage(imagePaths);
            // The literal string "null" as data path means there is no animation data file, so the
            // image is cut into equal grid cells instead.
            if (!dataPath.equals("null"))
            {
                sprite = new Sprite2(GameUtils.readResource(dataPaths), image);
            }
            else
            {
                sprite = new Sprite2(image, image.getWidth() / columnCount, image.getHeight() / rowCount);
            }
        }
        // The direct "/res" paths are used only when findCachedPathContaining gives null.
        if (sprite == null)
        {
            if (!dataPath.equals("null"))
            {
                sprite = new Sprite2(GameUtils.readResource("/res" + dataPath), GameUtils.loadImage("/res" + imagePath));
                // With a data file the action picks a sequence; in the grid case below it picks a
                // single frame.
                sprite.setSequence(action);

            }
            else
            { // 没有动画数据文件时按行列等分图片
                Image image = GameUtils.loadImage("/res" + imagePath);
                sprite = new Sprite2(image, image.getWidth() / columnCount, image.getHeight() / rowCount);
                sprite.setFrameIndex(action);
            }
        }
        switch (loopCycle)
        {
            // Neither loop mode 1 nor 2 blocks the script.
            case 2:
            case 1:
                // Modes 1 and 2 release the script at once; with drawSprite, which returns false,
                // the next line then runs on the next frame, while other modes wait for
                // drawAnimations.
                state = 0;
                break;
            default:
                break;
        }
        sprite.setPosition(x, y);
        // Mode 2 sprites are not put in the sprite layer because drawAnimations paints them
        // itself.
        if (visible && loopCycle != 2)
        {
            sendAnimationEvent(sprite);
        }
        // [id, loopCycle, maxCount, 0=可见; -1=不可见]
        spriteInfo.addElement(new int[] {id, loopCycle, maxCount, visible ? 0 : -1});
        // Added right after its spriteInfo entry so index i in both lists stays the same sprite.
        animations.addElement(sprite);
    }

    /**
     * 显示精灵动画: 参数不足4个时显示已有精灵(可带新坐标), 否则加载新精灵。
     */
    private final void showAnimation(String[] args)
    {
        // With fewer than four arguments, args[0] is the id of a sprite already loaded and an
        // optional x, y follow; otherwise the eight arguments of initSprite describe a new sprite.
        if (args.length < 4)
        {
            for (int i = 0; i < spriteInfo.size(); i++)
            {
                int[] info = (int[]) spriteInfo.elementAt(i);
                if (info[0] == Integer.parseInt(args[0]))
                {
                    info[3] = 0;
                    Sprite2 sprite = (Sprite2) animations.elementAt(i);
                    // With a new position the sprite is only moved and made visible, not added to
                    // the sprite layer again; with the id alone it is sent to the layer at its
                    // current position.
                    if (args.length == 3)
                    {
                        sprite.setPosition(Integer.parseInt(args[1]), Integer.parseInt(args[2]));
                        sprite.setVisible(true);
                    }
                    else
                    {
                        sendAnimationEvent(sprite);
                    }
                    // Loop modes 1 and 2 release the script now; other modes keep drawSprite
                    // waiting until drawAnimations sees every sprite finished.
                    if (info[1] == 1 || info[1] == 2)
                    {
                        state = 0;
                    }
                    return;
                }
            }
        }
        else
        {
            // Loads the sprite the same way initSprite does, but visible.
            addAnimationFromFile(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2], args[3], Integer.parseInt(args[4]), Integer.parseInt(args[5]), Integer.parseInt(args[6]), Integer.parseInt(args[7]), true);
        }
    }

    /** 按 id 列表移除精灵动画。 */
    private final void removeNpcs(String[] args)
    {
        // endSprite takes a list of ids; each matching entry is taken out of both parallel lists
        // and hidden.
        for (int i = 0; i < args.length; i++)
        {
            int id = Integer.parseInt(args[i]);

            for (int j = 0; j < spriteInfo.size(); j++)
            {
                int[] info = (int[]) spriteInfo.elementAt(j);
                // Skips empty slots so the id comparison below never reads a null entry.
                if (info == null)
                {
                    continue;
                }
                else if (info[0] == id)
                {
                    System.out.println("移除ID:" + id + "的NPC成功!");
                    removeAnimationAt(j);
                }
            }
        }
    }

    /**
     * 按下标移除精灵动画并隐藏。
     */
    private final Sprite2 removeAnimationAt(int index)
    {
        // Both parallel lists shift down by one, so any index a caller held above this one now
        // points to the next sprite; the sprite is only hidden, and the event sendAnimationEvent
        // added to the map view is not removed here.
        Sprite2 sprite = (Sprite2) animations.elementAt(index);
        spriteInfo.removeElementAt(index);
        animations.removeElementAt(index);
        sprite.setVisible(false);
        return sprite;
    }

    /**
     * 按 id 移除精灵动画。
     */
    private final void removeAnimationById(int id)
    {

        // Does nothing when no sprite has the id.
        int index = indexOfId(id, spriteInfo);
        if (index == -1)
        {
            return;
        }
        removeAnimationAt(index);
    }

    /** 在 [id, ...] 数组列表中查找 id 的下标, 未找到返回 -1。 */
    private final int indexOfId(int id, Vector list)
    {
        // Returns the first match, so with duplicate ids only the earliest entry is found.
        if (list == null)
        {
            return -1;
        }
        for (int i = 0; i < list.size(); i++)
        {
            int[] info = (int[]) list.elementAt(i);
            if (info[0] == id)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Loads a sprite that always has an animation data file, with action as its sequence;
     * initSprite calls it hidden and drawSprite with eight arguments calls it visible. Unlike
     * addAnimation it has no grid fallback.
     */
    private final void addAnimationFromFile(int id, int loopCycle, String dataPath, String imagePath, int x, int y, int action, int maxCount, boolean visible)
    {
        int index = indexOfId(id, spriteInfo);
        if (index != -1)
        { // 已存在相同 id
            removeAnimationAt(index);
            System.out.println("注意：已收录ID：" + id + "的精灵!");
        }
        Sprite2 sprite = null;

        // As in addAnimation, the cached path lookup wins over the direct "/res" path.
        String imagePaths = GameUtils.findCachedPathContaining(imagePath);
        if (imagePaths != null)
        {
            String dataPaths = GameUtils.findDataKeyContaining(dataPath);
            sprite = new Sprite2(GameUtils.readResource(dataPaths), GameUtils.loadImage(imagePaths));
        }
        if (sprite == null)
        {
            sprite = new Sprite2(GameUtils.readResource("/res" + dataPath), GameUtils.loadImage("/res" + imagePath));
        }
        // The action is applied as the sequence in both branches.
        sprite.setSequence(action);

        switch (loopCycle)
        {
            // As in addAnimation, loopCycle 2 releases the script the same as loopCycle 1.
            case 2:
            case 1:
                state = 0;
                break;
            default:
                break;
        }
        sprite.setPosition(x, y);
        // Mode 2 sprites stay out of the sprite layer because drawAnimations paints them.
        if (visible && loopCycle != 2)
        {
            sendAnimationEvent(sprite);
        }
        // [id, loopCycle, maxCount, 0=可见; -1=不可见]
        spriteInfo.addElement(new int[] {id, loopCycle, maxCount, visible ? 0 : -1});
        animations.addElement(sprite);
    }

    /**
     * 显示精灵并加入场景精灵层。
     */
    private final void sendAnimationEvent(Sprite2 sprite)
    {
        sprite.setVisible(true);
        // The event takes the sprite's current position, so callers set the position before this
        // call, as addAnimation and addBoxAnim do.
        SpriteEvent event = new SpriteEvent();
        event.sprite = sprite;
        event.setPosition(sprite.posX, sprite.posY);
        // The event is given state 1 before it is added to the map view.
        event.setState(1);
        game.mapView.addSprite(event);
    }

    /**
     * Draws and advances the script animations each frame. num counts sprites that are hidden or
     * on their last frame, and end is set when a sprite reaches its play limit and is removed or a
     * mode 4 sprite finishes. For example, with one hidden sprite and one mode 0 sprite with
     * maxCount 1 on its last frame, the count becomes 1, the sprite is removed, num is 2 and the
     * list size is 1, so a waiting drawSprite (command 11) is released.
     */
    private final void drawAnimations(Graphics graphics)
    {
        int num = 0;
        int end = 0;
        if (animations != null)
        {
            for (int i = 0; i < animations.size(); i++)
            {
                // The entry at the same index describes this animation.
                int[] info = (int[]) spriteInfo.elementAt(i);
                // 不可见
                if (info[3] == -1)
                {
                    num++;
                    continue;
                }
                Sprite2 sprite = (Sprite2) animations.elementAt(i);
                switch (info[1])
                {
                    // Modes 2 and 3 are painted here. Modes 0, 1 and 4 are not, because the sprite
                    // layer draws them.
                    case 2:
                    case 3:
                        sprite.paint(graphics);
                        break;
                    default:
                        break;
                }
                // 播放到最后一帧
                if (sprite.frameIndex >= sprite.getFrameCount() - 1)
                {
                    num++;
                    switch (info[1])
                    {

                        case 0:
                        case 2:
                        case 3: // 播放次数+1, 达到上限则移除
                            // The count starts at 0 when the sprite is shown and goes up by one
                            // per finished loop; a maxCount of -1 never removes the sprite.
                            info[3]++;
                            if (info[2] != -1 && info[3] >= info[2])
                            {
                                removeAnimationById(info[0]);
                                end = 1;
                            }
                            break;
                        case 4:
                            // Mode 4 plays once and is then hidden, but it stays in both lists.
                            end = 1;
                            sprite.setVisible(false);
                            break;
                        default:
                            break;
                    }
                }
                // Every shown animation advances one frame per draw, whatever its loop mode.
                sprite.nextFrame();
            }

            // The script is released only while drawSprite is the waiting command and every sprite
            // is hidden or on its last frame.
            if (end != 0 && num > 0 && num >= animations.size() && command == 11)
            {
                state = 0;
            }
        }
    }

    // ============================================================
    // 特效动画
    // ============================================================

    private final void startEffects(String[] args)
    {
        // Each argument is type&targetId with optional &x&y; missing coordinates are 0.
        for (int i = 0; i < args.length; i++)
        {
            String[] cont = GameUtils.splitString(args[i], "&");
            addEffect(Integer.parseInt(cont[0]), Integer.parseInt(cont[1]), cont.length > 2 ? Integer.parseInt(cont[2]): 0, cont.length > 3 ? Integer.parseInt(cont[3]): 0);
        }
    }

    /** 在目标精灵处播放闪光特效, 可同时移动目标。 */
    private final void addEffect(int type, int targetId, int x, int y)
    {
        // All three types use the same sprite file; types 0 and 2 play sequence 4 and type 1 plays
        // sequence 5.
        Sprite2 sprite = new Sprite2(GameUtils.readResource("/res/film/shanMore.sprite"),GameUtils.loadImage("/res/film/shanMore.png"));
        // Type 0 moves the target and flashes on it, type 1 flashes at the target's old place then
        // moves and hides it, and type 2 moves it, flashes and hides it; updateEffects shows the
        // target again only for types 0 and 2.
        switch (type)
        {
            case 0:
            {
                sprite.setSequence(4);
                Monster monster = findSprite(targetId);
                if (monster != null)
                {
                    monster.setPosition(x, y);
                    // 特效移动到精灵中间
                    sprite.setPosition(monster.getScreenX() + sprite.getWidth() / 2,monster.getScreenY() + sprite.getHeight() / 2);
                    // For sprites that are not fight sprites the flash is lowered by half the
                    // target's height.
                    if (!monster.fightSprite)
                    {
                        sprite.setPosition(sprite.posX, sprite.posY+ monster.getHeight() / 2);
                    }
                }
                else
                {
                    // With no script sprite of that id, 1000 or the hero's roleId target the hero;
                    // in this type the hero is not moved to x, y.
                    if (targetId == 1000 || targetId == GameWorld.hero.data.roleId)
                    {
                        sprite.setPosition(GameWorld.hero.getScreenX() + sprite.getWidth(), GameWorld.hero.getScreenY() + GameWorld.hero.getHeight());
                    }
                }
                effectAnims.addElement(sprite);
                // effectKeys is appended in step with effectAnims so updateEffects finds the key
                // at the same index.
                effectKeys.addElement(new int[]{type, targetId});
            }
                break;
            case 1:
            {
                sprite.setSequence(5);
                Monster monster = findSprite(targetId);
                if (monster != null)
                {
                    // 特效移动到精灵中间
                    sprite.setPosition(monster.getScreenX() + sprite.getWidth() / 2,monster.getScreenY() + sprite.getHeight() / 2);

                    // The flash is placed before the move, so in type 1 it appears where the
                    // target was.
                    monster.setPosition(x, y);
                    if (!monster.fightSprite)
                    {
                        sprite.setPosition(sprite.posX - sprite.getWidth(), sprite.posY+ monster.getHeight() / 2);
                    }
                    // Type 1 leaves the target hidden; updateEffects does not show it again.
                    monster.setVisible(false);
                }
                else
                {
                    if (targetId == 1000 || targetId == GameWorld.hero.data.roleId)
                    {
                        sprite.setPosition(GameWorld.hero.getScreenX() + sprite.getWidth(), GameWorld.hero.getScreenY() + GameWorld.hero.getHeight());
                        // The hero is hidden here as a script sprite would be.
                        GameWorld.hero.setVisible(false);
                    }
                }
                effectAnims.addElement(sprite);
                effectKeys.addElement(new int[]{type, targetId});
            }
                break;
            case 2:
            {
                sprite.setSequence(4);
                Monster monster = findSprite(targetId);
                if (monster != null)
                {
                    monster.setPosition(x, y);
                    // 特效移动到精灵中间
                    sprite.setPosition(monster.getScreenX() + sprite.getWidth() / 2,monster.getScreenY() + sprite.getHeight() / 2);

                    if (!monster.fightSprite)
                    {
                        sprite.setPosition(sprite.posX, sprite.posY+ monster.getHeight() / 2);
                    }
                    // Direction 2 shifts the flash left by the target's width and down by another
                    // half of its height.
                    if(monster.direction==2)
                    {
                        sprite.setPosition(sprite.posX - monster.getWidth(), sprite.posY+ monster.getHeight() / 2);
                    }
                    monster.setVisible(false);
                }
                else
                {
                    if (targetId == 1000 || targetId == GameWorld.hero.data.roleId)
                    {
                        // In type 2 the hero is moved to x, y before the flash is placed.
                        GameWorld.hero.setPosition(x, y);
                        sprite.setPosition(GameWorld.hero.getScreenX() + sprite.getWidth(), GameWorld.hero.getScreenY() + GameWorld.hero.getHeight());
                    }
                }
                effectAnims.addElement(sprite);
                effectKeys.addElement(new int[]{type, targetId});

            }
                break;
            default:
                break;
        }
    }

    /** 绘制并推进特效, 播完后移除并恢复目标显示; 没有特效时返回 true。 */
    private final boolean updateEffects(Graphics graphics)
    {

        // count counts the effects visited this frame; the method returns true only when the list
        // was empty, which lets drawPhase 5 end moveNpc.
        int count = 0;
        for (int i = 0; i < effectAnims.size(); i++)
        {
            Sprite2 effectsprite = (Sprite2) effectAnims.elementAt(i);

            // The frame is painted before the end check, so the last frame is still drawn once.
            effectsprite.paint(graphics);
            // 完成后删除
            if (effectsprite.frameIndex >= effectsprite.getFrameCount() - 1)
            {

                effectsprite.setVisible(false);

                // Both parallel lists lose index i, keeping them aligned.
                effectAnims.removeElementAt(i);
                effectsprite = null;
                int[] key = (int[]) effectKeys.elementAt(i);
                // Types 0 and 2 show the target again when the effect ends. The hero is matched by
                // 1000 or its profile id; any other id shows its script sprite, if there is one.
                switch (key[0])
                {
                    case 0:
                    case 2:
                        if (key[1] == 1000 || key[1] == GameWorld.hero.data.roleId)
                        {
                            GameWorld.hero.setVisible(true);
                        }
                        else
                        {
                            Monster monster = findSprite(key[1]);
                            if (monster != null)
                            {
                                monster.setVisible(true);
                            }
                        }
                        break;
                    default:
                        break;
                }
                effectKeys.removeElementAt(i);
            }
            // A removed effect is not advanced.
            if (effectsprite != null)
            {
                effectsprite.nextFrame();
            }
            count++;
        }
        if (count == 0)
        {
            return true;
        }

        return false;
    }

    /** 重置场景: 移除脚本精灵, 清空所有列表, 主角恢复状态 4。 */
    public final void resetScene()
    {
        // Clearing screenEffect stops the black or red fill in drawBackground.
        screenEffect = 0;
        if (sprites != null)
        {
            for (int i = 0; i < sprites.size(); i++)
            {
                // Script sprites are taken out of the map view before the list is cleared, since
                // the list is the only record of which ones were added here.
                game.mapView.removeSprite((Monster) sprites.elementAt(i));
            }
        }
        clearVector(overlayEffects);
        clearVector(sprites);
        clearVector(spriteInfo);
        clearVector(animations);
        clearVector(imageInfo);
        clearVector(images);
        clearVector(effectAnims);
        // The hero is put in state 4, as role_stop does.
        GameWorld.hero.setState((byte) 4);
    }

    // ============================================================
    // 构造与对外接口
    // ============================================================

    public ScriptRunner(GameWorld game, int index)
    {
        // Every field is set explicitly before the game and reader are attached.
        state = 0;
        drawMode = 0;
        command = 0;
        overlayEffects = null;
        pendingArgs = null;
        suspended = 0;
        linkedSprites = null;
        routes = null;

        filmPlayer = null;
        commandType = -1;
        borderWidth = 0;
        // The border starts growing by 2 pixels per frame.
        borderStep = 2;
        waitTargets = null;
        waitPositions = null;
        keyedAnims = null;

        this.game = game;
        // The reader gets the script index and this runner.
        scriptReader = new FilmScript(index, this);
        this.sprites = new Vector();
        // Two slots for the pair walked by npcs_walk.
        this.linkedSprites = new Monster[2];
        // The player is obtained from FilmPlayer.getInstance with the game and this runner.
        filmPlayer = FilmPlayer.getInstance(game, this);
        // Created here so draw can call size() without a null check.
        overlayEffects = new Vector();
    }

    /** 查找动画: id 为 1/1000 时返回主角; type 0=脚本动画, 1=脚本精灵。 */
    private final Sprite2 findAnimation(int type, int id)
    {
        // Ids 1 and 1000 always mean the hero, whatever the type.
        if (id == 1 || id == 1000)
        {
            return GameWorld.hero;
        }
        // Type 0 searches script animations, type 1 script sprites; any other type finds nothing.
        if (type == 0)
        { // 获取动画
            int index = indexOfId(id, spriteInfo);
            if (index != -1)
            {
                return (Sprite2) animations.elementAt(index);
            }
        }
        else if (type == 1)
        { // 获取精灵
            for (int i = 0; i < sprites.size(); i++)
            {
                Monster sprite = (Monster) sprites.elementAt(i);
                if (sprite.getId() == id)
                {
                    return sprite;
                }
            }
        }
        return null;
    }

    /** 当前帧; 已播到最后一帧返回 -1, 未找到返回 -100。 */
    public final int getAnimFrame(int type, int id)
    {
        // -1 is returned on the last frame so it cannot be mistaken for a frame index: with 6
        // frames, index 5 gives -1 and index 3 gives 3; -100 means no sprite was found.
        Sprite2 sprite = findAnimation(type, id);
        if (sprite != null)
        {
            if (sprite.frameIndex >= sprite.getFrameCount() - 1)
            {
                return -1;
            }
            else
            {
                return sprite.frameIndex;
            }
        }
        else
        {
            return -100;
        }
    }

    /**
     * Returns -1 when no sprite is found.
     */
    public final int getAnimSequence(int type, int id)
    {
        Sprite2 sprite = findAnimation(type, id);
        if (sprite != null)
        {
            return sprite.sequenceIndex;
        }
        else
        {
            return -1;
        }
    }

    /** 结束当前命令, 继续执行脚本。 */
    public final void endCommand()
    {
        // Public so other objects can release a command that is waiting in state 1.
        state = 0;
    }

    /**
     * Called once per frame. In state 0 it reads and runs lines; in state 1 it advances the
     * waiting command chosen by command.
     */
    public final void update() throws IOException
    {
        filmPlayer.update();
        // While a tip or a talk is showing, the script neither reads lines nor advances its
        // waiting command.
        if (game.showingTip)
        {
            return;
        }
        if (game.talking)
        {
            return;
        }
        switch (state)
        {
            case 0:
            {
                if (paused)
                {
                    return;
                }
                // A nextLine that fails is treated the same as the end of the script.
                if (scriptReader.hasNext())
                {
                    if (scriptReader.nextLine())
                    {
                        // Lines keep running in this frame as long as each returns true; the first
                        // one returning false ends the run until a later frame.
                        while (runScriptLine(scriptReader.command))
                        {
                            // 获取下一段命令
                            if (!scriptReader.hasNext())
                            {
                                // Running out of lines inside the loop suspends the script and
                                // finishes the reader.
                                suspended = 1;
                                scriptReader.finish();
                                return;
                            }
                            scriptReader.nextLine();
                        }
                    }
                    else
                    {
                        suspended = 1;
                        scriptReader.finish();
                        return;
                    }
                }
                else
                {
                    suspended = 1;
                    scriptReader.finish();
                    return;
                }
            }
                break;
            // command is set by the executors; commands whose work happens in drawPhase leave it
            // at 0 and land in the default case.
            case 1:
                switch (command)
                {
                    case 16: // 移动图片
                        moveObjects(scriptReader.args(), 0);
                        return;
                    case 26:
                        filmPlayer.advance();
                        return;
                    case 27:
                        // The arguments are action type and frame count; movePet reset
                        // frameCounter when it started.
                        playTimedAction(Integer.parseInt(scriptReader.args()[0]), Integer.parseInt(scriptReader.args()[1]));
                        return;
                    case 29: // 延时
                        // frameCounter is reset by delay and compared before it is incremented, so
                        // delay 3 ends on the fifth update (values 0 to 3 fail, 4 passes).
                        if (frameCounter++ > Integer.parseInt(scriptReader.args()[0]))
                        {
                            state = 0;
                            return;
                        }
                        return;
                    case 34: // 移动精灵
                        moveObjects(scriptReader.args(), 1);
                        return;
                    case 35:
                        filmPlayer.moveTowardTarget();
                        return;
                    case 36:
                        walkPlayer();
                        return;
                    case 37:
                    {
                        // Each argument is id|subType|headId.
                        String[] faces = scriptReader.args();

                        // Each row has three slots, one per field of an argument.
                        int[][] emotions = new int[faces.length][3];
                        for (int i = 0; i < faces.length; i++)
                        {
                            String[] face = GameUtils.splitString(faces[i], "|");
                            for (int j = 0; j < face.length; j++)
                            {
                                emotions[i][j] = Integer.parseInt(face[j]);
                            }
                        }
                        // The emotions are set once and drawMode moves to 37. From then on
                        // hideEmotions ends the command from draw, and command 0 keeps update idle.
                        showEmotions(emotions);
                        command = 0;
                        drawMode = 37;
                        return;
                    }
                    case 44:
                        lookAround(Integer.parseInt(scriptReader.args()[0]), Integer.parseInt(scriptReader.args()[1]));
                        return;
                    case 46:
                        // Steps every walkNpc target toward its point each frame.
                        placeSprites();
                        return;
                    case 50:
                        // Both linked sprites step on every frame, and the command ends once both
                        // have walked all their points.
                        if (walkRoute(linkedSprites[0], routes) & walkRoute(linkedSprites[1], toRoute))
                        {
                            state = 0;
                        }
                        return;
                    case 53:
                        // Clears the game's transition timer and releases the script.
                        game.transitionTimer = 0;
                        state = 0;
                        return;
                    case 79:
                        // The first argument is split on "&" into the message texts.
                        sendMessageEvent(GameUtils.splitString(scriptReader.args()[0], "&"));
                        return;
                    case 179:
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Draws the background effect, script animations and images first, then the phase for
     * drawMode, then each overlay phase on top.
     */
    public final void draw(Graphics g)
    {
        drawBackground(g);
        drawPhase(g, drawMode);
        if (overlayEffects.size() > 0)
        {
            Enumeration enu = overlayEffects.elements();
            while (enu.hasMoreElements())
            {
                int[] e = (int[]) enu.nextElement();
                // Every overlay entry added here has 0 in its first slot.
                if (e[0] == 0)
                {
                    drawPhase(g, e[1]);
                }
            }
        }
    }

    /** 按绘制模式分发绘制。 */
    private final void drawPhase(Graphics g, int phase)
    {
        // Runs the per-frame work of blocking draw commands; the same phase can run both from
        // drawMode and from an overlay.
        switch (phase)
        {
            case 5:
                if (updateEffects(g))
                {
                    // The keys are cleared along with the empty effect list before moveNpc is
                    // released.
                    effectKeys.removeAllElements();
                    state = 0;
                    return;
                }
                break;
            case 17:
                drawSkipButton(g);
                return;
            case 30:
            {
                // The arguments c1, c2 and frequency are parsed again on every frame.
                String[] data1 = scriptReader.args();
                drawFlashScreen(g, GameUtils.parseIntOrHex(data1[0]),GameUtils.parseIntOrHex(data1[1]), GameUtils.parseIntOrHex(data1[2]));
                // The counter is compared before it increments, so the flash lasts 51 draws;
                // drawFlashScreen reads the same counter to pick its colour.
                if (frameCounter++ == 50)
                {
                    state = 0;
                    return;
                }
                break;
            }
            case 31:
            {
                String[] data = scriptReader.args();
                // The arguments are the two border colours.
                drawFlashBorder(g, GameUtils.parseIntOrHex(data[0]), GameUtils.parseIntOrHex(data[1]));
                // While drawMode is still 31 this phase also runs from the overlay, so the counter
                // can rise twice per frame; after later lines reset drawMode the overlay keeps the
                // border flashing until the count reaches 50.
                if (frameCounter++ == 50)
                {
                    removeOverlay(31);
                    state = 0;
                }
                break;
            }
            case 32:
                // The flash frames loaded by drawFlashImg are shown for about 6 draws.
                filmPlayer.drawFrames(g);
                if (frameCounter++ == 5)
                {
                    state = 0;
                    return;
                }
                break;
            case 37:
                hideEmotions(g);
                return;
            case 69:
                // Once the view stops being active, the setViewEnd and setFilmView overlays are
                // dropped; while it is active this case falls through to the transition drawing
                // below.
                if (!filmPlayer.viewActive)
                {
                    removeOverlay(69);
                    removeOverlay(70);
                    return;
                }
            // The view transition is updated and its masks drawn on every frame for as long as the
            // overlay stays in the list.
            case 49:
            case 70:
                filmPlayer.updateTransition();
                filmPlayer.drawMasks(g);
                return;
            default:
                break;
        }
    }

    private final void openDialog()
    {
        // Parts of args[0] split on "&" become lines: "a&b" gives "a\nb\n", while a single part is
        // used without a newline.
        String s = "";
        String[] textLine = GameUtils.splitString(scriptReader.args()[0].trim(),"&");
        if (textLine.length == 1)
        {
            s = textLine[0];
        }
        else
        {
            for (int i = 0; i < textLine.length; i++)
            {
                s += textLine[i] + "\n";
            }
        }
        dialogBox = new DialogBox();
        // With more arguments, the next four are passed to setText in place of the defaults 10,
        // 10, 210, 270.
        if (scriptReader.args().length > 1)
        {
            dialogBox.setText(s, GameUtils.defaultFont, Integer.parseInt(scriptReader.args()[1]),
                    Integer.parseInt(scriptReader.args()[2]),
                    Integer.parseInt(scriptReader.args()[3]),
                    Integer.parseInt(scriptReader.args()[4]));
            return;
        }
        dialogBox.setText(s, GameUtils.defaultFont, 10, 10, 210, 270);
    }

    /** 执行一行脚本; 返回 true 表示可以继续执行下一行。 */
    public final boolean runScriptLine(String line)
    {
        // state is set to 1 first, so any command that does not release it leaves the script
        // waiting; drawMode and command are cleared so the previous line's phase stops.
        state = 1;
        drawMode = 0;
        command = 0;
        // parseLine also sets commandType, which executeCommand reads next, so the two calls must
        // stay in this order.
        int soleCmd = parseLine(line);
        if (soleCmd != -1)
        {
            System.out.println("dealKey:--" + line + "--");
        }
        else
        {
            System.out.println("error key :---" + line + "---error-----");
        }
        // pendingArgs is set during parseLine; an older overlay with the same mode is removed
        // first, so the list never holds two entries for one mode.
        if (pendingArgs != null)
        {
            removeOverlay(pendingArgs[1]);
            overlayEffects.addElement(pendingArgs);
            pendingArgs = null;
        }
        // 命令响应
        return executeCommand(soleCmd);
    }

    private final int parseLine(String line)
    {
        // Lines starting with "//" return 0 before commandType is reset; code 0 matches no case in
        // any executor, so such a line does nothing and the script continues.
        if (line.startsWith("//"))
        {
            return 0;
        }
        // The argument is the command word alone, and its first three characters choose the
        // family.
        String cmdType = line.substring(0, 3);// 获取前缀
        commandType = -1;
        // The checks test containment in the prefix and run in this order: "bind_film" has the
        // prefix "bin", which contains "in", so it is handled as an add command; "hide_role"
        // matches none of them and goes to the misc table.
        if (cmdType.indexOf("in",0) != -1)
        {
            commandType = 0;
        }
        else if (cmdType.indexOf("add",0) != -1)
        {
            commandType = 0;
        }
        else if (cmdType.indexOf("go",0) != -1)
        {
            commandType = 0;
        }
        else if (cmdType.indexOf("mov",0) != -1)
        {
            commandType = 1;
        }
        else if (cmdType.indexOf("dra",0) != -1)
        {
            commandType = 2;
        }
        else if (cmdType.indexOf("set",0) != -1)
        {
            commandType = 3;
        }
        switch (commandType)
        {
            case 0:
                return addCommandCode(line);
            case 1:
                return moveCommandCode(line);
            case 2:
                return drawCommandCode(line);
            case 3:
                return setCommandCode(line);
            default:
                return miscCommandCode(line);
        }
    }

    private final boolean executeCommand(int code)
    {
        // commandType comes from the parseLine call for the same line.
        switch (commandType)
        {
            case 0:
                return executeAddCommand(code);
            case 1:
                return executeMoveCommand(code);
            case 2:
                return executeDrawCommand(code);
            case 3:
                return executeSetCommand(code);
            default:
                return executeMiscCommand(code);
        }
    }

    // 0
    private final int addCommandCode(String line)
    {

        // Exact word matches; any other word gives -1, which the executor ignores and the script
        // continues.
        if (line.equals("add_npc"))
        {
            return 3;

        }
        else if (line.equals("initSprite"))
        {
            return 8;
        }
        else if (line.equals("add_money"))
        {
            return 54;

        }
        else if (line.equals("add_things"))
        {
            return 23;
        }
        else if (line.equals("addBox"))
        {
            return 21;
        }
        else if (line.equals("in_team"))
        {
            return 66;
        }
        else if (line.equals("initImg"))
        {
            return 7;
        }
        else if (line.equals("addTrick"))
        {
            return 59;

        }
        else if (line.equals("add_eq"))
        {
            return 61;
        }
        else if (line.equals("gotoUI"))
        {
            return 42;
        }
        else if (line.equals("go_to_sence"))
        {
            return 43;
        }
        else
        {
            if (line.equals("bind_film"))
            {
                return 41;

            }
            else if (line.equals("addSprite"))
            {
                return 71;
            }
        }
        return -1;
    }

    private final boolean executeAddCommand(int code)
    {

        // Every add command returns true except go_to_sence, so several of them can run in the
        // same frame.
        switch (code)
        {
            // Arguments are type, id, x, y, action, name, mode and option.
            case 3:// 添加 NPC
                addNpc(Integer.parseInt(scriptReader.args()[0]), Integer.parseInt(scriptReader.args()[1]), Integer.parseInt(scriptReader.args()[2]),Integer.parseInt(scriptReader.args()[3]), Integer.parseInt(scriptReader.args()[4]), scriptReader.args()[5], Integer.parseInt(scriptReader.args()[6]), Integer.parseInt(scriptReader.args()[7]));
                break;
            case 7:
                addImageSlot(scriptReader.args(), false);
                break;
            case 8:
                addSpriteSimple(scriptReader.args());
                break;
            case 21:
                addBoxAnim(scriptReader.args());
                break;
            case 23:
                addItem(Integer.parseInt(scriptReader.args()[0]), Integer.parseInt(scriptReader.args()[1]), Integer.parseInt(scriptReader.args()[2]));
                break;
            case 41:
                bindFilm(Integer.parseInt(scriptReader.args()[0]));
                break;
            case 42:
                // Opens UI screen 2 with the argument as its sub-value.
                game.navigate(2, Integer.parseInt(scriptReader.args()[0]), 0);
                break;
            case 43:
            {
                String[] ss = scriptReader.args();
                // One argument sets only the x position; otherwise y, direction and map id follow,
                // and the game is reset.
                GameWorld.savedPosX = Integer.parseInt(ss[0]);
                if (ss.length != 1)
                {
                    GameWorld.savedPosY = Integer.parseInt(ss[1]);
                    GameWorld.savedDirection = Integer.parseInt(ss[2]);
                    GameWorld.mapId = Integer.parseInt(ss[3]);
                }
                game.game.resetGame();
                suspended = 1;
                // Returning false after suspending stops the line loop in update for this frame.
                return false;
            }
            case 54:
                game.game.inventory.addMoney(Integer.parseInt(scriptReader.args()[0]));
                break;
            case 59:
            {
                // Arguments are the role id and the skill ids joined by "|"; each skill is learned
                // in order.
                String[] ids = GameUtils.splitString(scriptReader.args()[1], "|");
                Role role = Game.teamData.findMember(Integer.parseInt(scriptReader.args()[0]));
                for (int j = 0; j < ids.length; j++)
                {
                    role.learnSkill(Integer.parseInt(ids[j]));
                }
                break;
            }
            case 61:
                addEquipment(Integer.parseInt(scriptReader.args()[0]),Integer.parseInt(scriptReader.args()[1]), Integer.parseInt(scriptReader.args()[2]),Integer.parseInt(scriptReader.args()[3]), Integer.parseInt(scriptReader.args()[4]));
                break;
            case 66:
                Game.teamData.addMemberById(Integer.parseInt(scriptReader.args()[0]), game);
                break;
            case 71:
            {
                String[] args = scriptReader.args();
                // addSprite takes ten arguments and shows the sprite at once, cutting a grid when
                // the data path is "null".
                addAnimation(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2], args[3],Integer.parseInt(args[4]),Integer.parseInt(args[5]),Integer.parseInt(args[6]),Integer.parseInt(args[7]),Integer.parseInt(args[8]),Integer.parseInt(args[9]),true);
                break;
            }
            default:
                break;
        }
        return true;
    }

    // 1

    private final int moveCommandCode(String line)
    {

        // Exact word matches for the move family; anything else gives -1.
        if (line.equals("moveNpc"))
        {
            return 5;
        }
        else if (line.equals("moveSprite"))
        {
            return 34;
        }
        else if (line.equals("moveImg"))
        {
            return 16;
        }
        else if (line.equals("move_window"))
        {
            return 26;
        }
        else if (line.equals("movePet"))
        {
            return 27;
        }
        return -1;
    }

    private final boolean executeMoveCommand(int code)
    {
        // command is set before the switch so update dispatches to it on the next frame; cases
        // that finish now set it back to 0.
        command = code;
        switch (code)
        {
            case 5:
                // moveNpc is carried out by the flash effects: it waits on drawMode 5, which ends
                // when updateEffects has nothing left.
                startEffects(scriptReader.args());
                command = 0;
                drawMode = 5;
                return false;
            case 16: // 移动图片
                // All of moveImg runs in update through moveObjects, one step per frame.
                return false;
            case 26:
            {
                String[] args = scriptReader.args();
                // Arguments are target x, target y, speed and mode; update calls
                // filmPlayer.advance each frame while the command waits.
                filmPlayer.setMoveTarget(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
                filmPlayer.speed = Integer.parseInt(args[2]);
                filmPlayer.mode = Integer.parseInt(args[3]);
                return false;
            }
            case 27:
                // Flight mode is opened only once; frameCounter is reset because playTimedAction
                // counts frames with it.
                if (!GameWorld.inFlight)
                {
                    GameWorld.inFlight = true;
                    game.openFlightMode();
                }
                frameCounter = 0;
                return false;
            case 34:
                // Shows the listed sprites now; moveSprites steps them on later frames.
                startSpriteMove(scriptReader.args());
                return false;
            default:
                command = 0;
                return true;
        }
    }

    // 2

    private final int drawCommandCode(String line)
    {

        // drawFlashFrame also registers overlay 31 at parse time, so the border keeps drawing
        // after later lines.
        if (line.equals("draw_flash_screen"))
        {
            return 30;
        }
        else if (line.equals("drawFlashFrame"))
        {
            pendingArgs = new int[]{0, 31};
            return 31;
        }
        else if (line.equals("drawFlashImg"))
        {
            return 32;
        }
        else if (line.equals("drawSprite"))
        {
            return 11;
        }
        else if (line.equals("drawImg"))
        {
            return 15;
        }
        return -1;
    }

    private final boolean executeDrawCommand(int code)
    {
        switch (code)
        {
            // drawSprite waits unless showAnimation or addAnimationFromFile release it for loop
            // modes 1 and 2.
            case 11:
                command = 11;
                showAnimation(scriptReader.args());
                return false;
            case 15:
                // Three arguments place and show an image already loaded; otherwise a new image is
                // loaded and shown.
                if (scriptReader.args().length == 3)
                {
                    updateImageSlot(scriptReader.args());
                    break;
                }
                addImageSlot(scriptReader.args(), true);
                break;
            case 30:
                // The flash runs in drawPhase 30, counting from 0.
                frameCounter = 0;
                drawMode = 30;
                return false;
            case 31:
                drawMode = 31;
                frameCounter = 0;
                return false;
            case 32:
                // The flash image is loaded before drawMode 32 starts drawing it.
                filmPlayer.loadFrames("/res/film/shanimg.png");
                drawMode = 32;
                frameCounter = 0;
                return false;
            default:
                break;
        }
        return true;
    }

    // 3

    private final int setCommandCode(String line)
    {

        // setView and setFilmView also register overlays at parse time so their masks keep
        // drawing.
        if (line.equals("setView"))
        {
            pendingArgs = new int[]{0, 49};
            return 49;
        }
        else if (line.equals("set_talk"))
        {
            return 4;
        }
        else if (line.equals("set_window"))
        {
            return 53;
        }
        else if (line.equals("set_all_face"))
        {
            return 37;
        }
        else if (line.equals("set_player_pos"))
        {
            return 22;// 主角位置
        }
        else if (line.equals("set_npcs_pos"))
        {
            return 19;
        }
        else if (line.equals("set_player_pos_ex"))
        {
            // set_player_pos_ex acts while parsing: it hides the hero and moves it to x, y, then
            // returns -1 so nothing more happens.
            GameWorld.hero.setVisible(false);
            GameWorld.hero.setPosition(Integer.parseInt(scriptReader.args()[0]), Integer.parseInt(scriptReader.args()[1]));
        }
        else
        {
            if (line.equals("setViewEnd"))
            {
                return 69;
            }
            else if (line.equals("setFilmView"))
            {
                pendingArgs = new int[]{0, 70};
                return 70;
            }
        }
        return -1;
    }

    private final boolean executeSetCommand(int code)
    {
        switch (code)
        {
            case 4:
                // The talk starts and state goes back to 0, but returning false ends this frame's
                // line loop; update then stays idle while the game is talking.
                startTalk(Integer.parseInt(scriptReader.args()[0]));
                state = 0;
                return false;
            case 19:
                setNpcPositions();
                break;
            case 22:// 设定主角的xy
                GameWorld.hero.setVisible(true);
                // Translating by the difference puts the hero exactly at the given x, y.
                GameWorld.hero.translate(Integer.parseInt(scriptReader.args()[0]) - GameWorld.hero.posX, Integer.parseInt(scriptReader.args()[1]) - GameWorld.hero.posY);
                break;
            case 37:
                // The emotions are read and shown by update on the next frame.
                command = 37;
                return false;
            case 49:
            {
                String[] args = scriptReader.args();
                // The first four arguments give the view; a fifth is the speed and makes the view
                // active, so the script waits, while without it the script is released at once.
                filmPlayer.setView(Integer.parseInt(args[0]),Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]));

                if (args.length > 4)
                {
                    filmPlayer.viewActive = true;
                    filmPlayer.rectSpeed = Integer.parseInt(args[4]);

                }
                else
                {
                    filmPlayer.viewActive = false;
                    state = 0;
                }
                return false;
            }
            case 53:
                // The camera offset is stored in GameWorld, where drawImageSlots also reads it,
                // and passed to the film player.
                GameWorld.cameraX = Integer.parseInt(scriptReader.args()[0]);
                GameWorld.cameraY = Integer.parseInt(scriptReader.args()[1]);
                filmPlayer.setCameraPosition(GameWorld.cameraX, GameWorld.cameraY);
                break;
            case 69:
                // Marks the view active at phase 1 and leaves the script waiting in state 1.
                removeOverlay(code);
                filmPlayer.viewActive = true;
                filmPlayer.phase = 1;
                return false;
            case 70:
                // setFilmView uses the fixed area 0, 80, 240, 160 and takes its speed from the
                // only argument.
                filmPlayer.setView(0, 80, 240, 160);
                filmPlayer.rectSpeed = Integer.parseInt(scriptReader.args()[0]);
                filmPlayer.viewActive = true;
                return false;
            default:
                break;
        }
        return true;
    }

    // 杂类
    private final int miscCommandCode(String line)
    {

        // Several words act here during parsing and return -1; the rest return a code for
        // executeMiscCommand.
        if (line.equals("syn"))
        {
            return 10;
        }
        if (line.equals("while"))
        {
            return 48;
        }
        if (line.equals("playSpriteAction"))
        {
            return 13;
        }
        if (line.equals("blankScreen"))
        {
            return 14;
        }
        if (line.equals("endSprite"))
        {
            return 33;
        }
        if (line.equals("endImg"))
        {
            return 18;
        }
        if (line.equals("endBox"))
        {
            // endBox hides the box animations at parse time and returns -1.
            hideBoxAnims(scriptReader.args());
        }
        else
        {
            if (line.equals("player_walk_to"))
            {
                return 36;
            }
            else if (line.equals("role_stop"))
            {
                return 55;
            }
            else if (line.equals("tip"))
            {
                return 20;
            }
            else if (line.equals("textBox"))
            {
                return 17;
            }
            else if (line.equals("shake_window"))
            {
                return 24;
            }
            else if (line.equals("close_shake"))
            {
                return 58;
            }
            else if (line.equals("see_around"))
            {
                return 44;
            }
            else if (line.equals("role_turn"))
            {
                return 2;
            }
            else if (line.equals("accept_main_mission"))
            {
                return 56;
            }
            else if (line.equals("walkNpc"))
            {
                return 46;
            }
            else if (line.equals("hide_role"))
            {
                // hide_role hides at parse time, while hide_all_role below does the same work
                // through code 60 at execution.
                setSpriteVisible(scriptReader.args(), false);
            }
            else
            {
                if (line.equals("hide_all_role"))
                {
                    return 60;
                }
                else if (line.equals("hide_all_mapNpc"))
                {
                    // Hides every map monster the game holds, when it has any.
                    if (game.monsters != null)
                    {
                        for (int i = 0; i < game.monsters.length; i++)
                        {
                            game.monsters[i].setVisible(false);
                        }
                    }
                }
                else if (line.equals("hideAllMapEnemy"))
                {
                    // These four words only switch the GameWorld flags trapsEnabled and
                    // npcsEnabled.
                    GameWorld.trapsEnabled = false;
                }
                else if (line.equals("hideAllPoint"))
                {
                    GameWorld.npcsEnabled = false;
                }
                else if (line.equals("showAllMapEnemy"))
                {
                    GameWorld.trapsEnabled = true;
                }
                else if (line.equals("showAllMapPoint"))
                {
                    GameWorld.npcsEnabled = true;
                }
                else if (!line.equals("openBox"))
                {
                    if (line.equals("removeGoods"))
                    {
                        return 45;
                    }
                    else if (line.equals("delay"))
                    {
                        return 29;
                    }
                    else if (line.equals("over_mission"))
                    {
                        return 57;
                    }
                    else if (line.equals("npcs_walk"))
                    {
                        return 50;
                    }
                    else if (line.equals("roles_turn"))
                    {
                        return 40;
                    }
                    else if (line.equals("load_pet"))
                    {
                        // load_pet opens flight mode at parse time, even when it is already open.
                        GameWorld.inFlight = true;
                        game.openFlightMode();
                    }
                    else if (line.equals("closePet"))
                    {
                        game.closeFlightMode();
                    }
                    else
                    {
                        if (line.equals("show_npcs"))// 显示角色
                        {
                            return 1;
                        }
                        else if (line.equals("out_team"))
                        {
                            return 65;
                        }
                        else if (line.equals("open_pet"))
                        {
                            return 62;
                        }
                        else if (line.equals("back_menu")) // 返回菜单
                        {
                            return 39;
                        }
                        else if (line.equals("auto_boss"))
                        {
                            return 52;
                        }
                        else if (line.equals("autoMoveWindow"))
                        {
                            return 35;
                        }
                        // 不知道的就直接跳过
                        System.out.println("///////////////////");
                        System.out.println("error key " + line);
                        System.out.println("///////////////////");
                    }
                }
            }
        }
        return -1;
    }

    private final boolean executeMiscCommand(int code)
    {

        switch (code)
        {
            // Most misc commands return true and let the next line run in the same frame; the ones
            // below that return false either wait or release for the next frame.
            case 1:
                setSpriteVisible(scriptReader.args(), true);
                break;
            case 2:
                setSpriteDirection(Integer.parseInt(scriptReader.args()[0]), Integer.parseInt(scriptReader.args()[1]));
                break;
            case 10: { //同步执行一组命令
                // The reader steps back one line and reads the block; each line is run through
                // runScriptLine, and the block returns true only if every line did. Each call
                // clears drawMode and command, so only the last blocking line keeps them: for a
                // block of drawImg then delay, the delay holds the script.
                scriptReader.seek(-1);
                String[] block = scriptReader.readBlock(1);

                boolean end = true;
                for (int k = 0; k < block.length; k++) {
                    scriptReader.parseLine(block[k]);
                    if (!runScriptLine(scriptReader.command)) {
                        end = false;
                    }
                }
                return end;
            }
            case 13: {
                // Arguments are lookup type, id and sequence; the script is released and the next
                // line runs on the next frame.
                Sprite2 sprite = findAnimation(Integer.parseInt(scriptReader.args()[0]), Integer.parseInt(scriptReader.args()[1]));
                if (sprite != null)
                {
                    sprite.setSequence(Integer.parseInt(scriptReader.args()[2]));
                }
                endCommand();
            } return false;
            case 14:
                // Value 2 also turns the black-screen flag on, 3 releases the script for the next
                // frame, and any other value turns the flag off.
                screenEffect = Integer.parseInt(scriptReader.args()[0]);
                if (screenEffect == 2)
                {
                    SceneType.blackScreen = true;
                    break;
                }
                if (screenEffect == 3)
                {
                    state = 0;
                    return false;
                }
                SceneType.blackScreen = false;
                break;
            case 17:
                // The dialog stays up until onKeyPressed sees key 18.
                openDialog();
                drawMode = 17;
                return false;
            case 18:
                hideImageSlot(scriptReader.args());
                break;
            case 20:
                // The tip is shown and the script waits with command 20, which update does not
                // handle itself.
                sendTalkEvent(scriptReader.args());
                command = 20;
                return false;
            case 24:
            {
                String[] ss = scriptReader.args();
                // close_shake (code 58) clears the running flag again.
                filmPlayer.running = true;
                filmPlayer.start(Integer.parseInt(ss[0]), Integer.parseInt(ss[1]), Integer.parseInt(ss[2]));
                break;
            }
            case 29:
                // The wait is counted in update with frameCounter from 0.
                command = 29;
                frameCounter = 0;
                return false;
            case 33:
                removeNpcs(scriptReader.args());
                break;
            case 35:
            {
                String[] data = scriptReader.args();
                // Arguments are target x, target y and speed; update calls moveTowardTarget each
                // frame.
                filmPlayer.setMoveTarget(Integer.parseInt(data[0]), Integer.parseInt(data[1]));
                filmPlayer.speed = Integer.parseInt(data[2]);
                command = 35;
                return false;
            }
            case 36:
                // The route is loaded once, and walkPlayer follows it every frame.
                loadPaths();
                command = 36;
                return false;
            case 39:
                // Clears the scene before the menu opens.
                resetScene();
                GameCanvasScreen.openMenu();
                return false;
            case 40:
            {
                // Each argument is id|direction, applied in order.
                String[] arg = scriptReader.args();
                for (int i = 0; i < arg.length; i++)
                {
                    String[] eachArg = GameUtils.splitString(arg[i], "|");
                    setSpriteDirection(Integer.parseInt(eachArg[0]), Integer.parseInt(eachArg[1]));
                }
                break;
            }
            case 44:
                // lookAround counts frames from 0.
                frameCounter = 0;
                command = 44;
                return false;
            case 45:
                removeItem(Integer.parseInt(scriptReader.args()[0]), Integer.parseInt(scriptReader.args()[1]), Integer.parseInt(scriptReader.args()[2]));
                break;
            case 46:
                // The targets are set once here; placeSprites moves them every frame until all
                // arrive.
                startWaitTargets(scriptReader.args());
                command = 46;
                return false;
            case 48:
                // The reader steps back one line and runs the loop itself, then the script is
                // released for the next frame.
                scriptReader.seek(-1);
                scriptReader.runWhile();
                endCommand();
                return false;
            case 50:
                // The two sprites and their routes are read once; update walks them every frame.
                setLinkedSprites();
                command = 50;
                return false;
            case 52:
                startAutoBoss();
                break;
            case 55:
                // Arguments are type (0 hero, 1 script sprites) and id.
                setSpriteState(Integer.parseInt(scriptReader.args()[0]), Integer.parseInt(scriptReader.args()[1]));
                break;
            case 56:
                // Starts the task with the id in the argument, passing 0 as the second value.
                game.game.taskLog.startTask(Integer.parseInt(scriptReader.args()[0]), 0);
                break;
            case 57:
                game.game.taskLog.completeTask(Integer.parseInt(scriptReader.args()[0]));
                break;
            case 58:
                filmPlayer.running = false;
                break;
            case 60:
                setSpriteVisible(scriptReader.args(), false);
                break;
            case 62:
                // Only sets the flight-unlocked flag.
                Game.flightUnlocked = true;
                break;
            case 65:
                // Removes the team member with the id in the argument.
                Game.teamData.removeMember(Integer.parseInt(scriptReader.args()[0]));
                break;
            default:
                break;
        }
        return true;
    }

    /** 主角沿 routes 行走, 到达后结束命令。 */
    private final void walkPlayer()
    {

        // The hero is unlocked (no collision) and put in motion 5 on every frame before following
        // routes. The command ends when followPath reports the route is done.
        GameWorld.hero.setLocked(false);
        GameWorld.hero.setState((byte) 5);
        // routes here is the array loadPaths built from the player_walk_to arguments.
        if (GameWorld.hero.followPath(routes))
        {
            state = 0;
        }
    }

    /**
     * 进入战斗: 敌人等级 = 队伍最高等级 + 队伍人数*3, 再加随机偏移。
     */
    private final void startAutoBoss()
    {
        // The level used is the highest level in the team.
        int[] team = Game.teamData.memberIds;
        int lv = 0;
        // A single member's level is used directly; an empty team leaves the level at 0.
        if (team.length == 1)
        {
            lv = Game.teamData.findMember(team[0]).getLevel();
        }
        else
        {
            // The first pass takes the larger of the first two members and each later pass
            // compares the next one, giving the maximum: levels 12, 15, 9 give 15, and with three
            // members the base is 15 + 9 = 24.
            for (int i = 0; i < team.length - 1; i++)
            {
                if (i != 0)
                {
                    lv = Math.max(Game.teamData.findMember(team[i + 1]).getLevel(), lv);
                }
                else
                {
                    lv = Math.max(Game.teamData.findMember(team[i]).getLevel(), Game.teamData.findMember(team[i + 1]).getLevel());
                }
            }
        }
        int baseLevel = (lv + team.length * 3);

        for (int i = 0; i < scriptReader.args().length; i++)
        {
            int rand = GameUtils.randomRange(1, 2);
            // Each enemy gets base - r + i*r with r drawn again per enemy from randomRange(1, 2).
            // For a base of 21, the first enemy gets 20 or 19 and the second gets 21.
            FightScreen.appendEnemy(Integer.parseInt(scriptReader.args()[i]), baseLevel - (rand) + i * (rand));
        }
        // The fight screen is marked ready before the scene switches to 3.
        FightScreen.recordsReady = true;
        GameCanvasScreen.setScene(3);
    }

    /** 表情显示 10 帧后关闭主角和脚本精灵的表情, 结束命令。 */
    private final void hideEmotions(Graphics g)
    {
        // showEmotion reset the counter, which is compared before it increments, so heads are
        // hidden on the twelfth draw.
        if (frameCounter++ > 10)
        {
            if (GameWorld.hero.showHead)
            {
                GameWorld.hero.setHeadVisible(false, -1);
            }

            for (int i = 0; i < sprites.size(); i++)
            {
                Monster sprite = (Monster) sprites.elementAt(i);
                if (sprite.showHead)
                {
                    sprite.setHeadVisible(false, -1);
                }
            }

            command = 0;
            state = 0;
            return;
        }
    }

    // 按键输入
    public final void onKeyPressed(int code)
    {
        // Keys only matter while a textBox dialog (drawMode 17) is waiting; key code 18 closes it
        // and releases the script.
        switch (state)
        {
            case 1:
                switch (drawMode)
                {
                    case 17:
                        if (code == 18)
                        {
                            // 结束对话
                            dialogBox.reset();
                            drawMode = 0;
                            state = 0;
                        }
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /** 添加脚本精灵到场景。 */
    private final void addNpc(int type, int id, int x, int y, int action, String name, int mode, int option)
    {
        // Type picks how the sprite is built; every type adds it to the map view and to sprites
        // and releases the script.
        Monster sprite = null;
        switch (type)
        {
            // One image from /res/npc/ with mode and option.
            case 0:// 单图
                sprite = new Monster(game, id, x, y, action, 0,GameUtils.loadImage("/res/npc/" + name), mode, option, null, null, 0, 0, null);
                break;
            case 1:// 图片+动画数据
            {
                String[] info = GameUtils.splitString(name,"|");
                // The name is image|data, both loaded from /res/npc/.
                sprite = new Monster(game, id, x, y, action, 0, GameUtils.loadImage("/res/npc/" + info[0]), GameUtils.readResource("/res/npc/"+ info[1]), null, null, 0, 0, null);
            }
                break;
            case 2:// 自定义路径, name 形如 图片|动画数据
            {
                String[] data = GameUtils.splitString(name,"|");
                // The image and data paths are used as given, without a /res prefix.
                sprite = new Monster(game, id, x, y, action,GameUtils.loadImage(data[0]), GameUtils.readResource(data[1]));
                sprite.setSequence(0);
            }

                break;
            case 3:// 战斗角色
                // Loads name.png and name.sprite from /res/fight/hero/; the fightSprite flag makes
                // direction changes use sequences instead of frames.
                sprite = new Monster(game, id, x, y, GameUtils.loadImage("/res/fight/hero/" + name + ".png"), GameUtils.readResource("/res/fight/hero/" + name + ".sprite"));

                sprite.fightSprite = true;
                sprite.setSequence(action);
                break;
            default:
                break;
        }
        // Added to the map view for drawing and to sprites so later commands can find it by id.
        game.mapView.addSprite(sprite);
        sprites.addElement(sprite);

        state = 0;
    }

    /** 角色停止: 设为状态 4。 */
    private final void setSpriteState(int type, int id)
    {
        // Type 0 only acts for ids 1 and 1000; type 1 changes every script sprite with the id.
        switch (type)
        {
            case 0:
                if (id == 1 || id == 1000)
                {
                    GameWorld.hero.setState((byte) 4);
                }
                break;
            case 1:
                for (int i = 0; i < sprites.size(); i++)
                {
                    if (((Monster) sprites.elementAt(i)).getId() == id)
                    {
                        ((Monster) sprites.elementAt(i)).setState((byte) 4);
                    }

                }
                break;
            default:
                break;
        }
        state = 0;
    }

    // 提示对话
    private final void sendTalkEvent(String[] textLine)
    {
        // Dialog type 1 shows the arguments as texts; the script waits with command 20.
        Dialog dialog = new Dialog();
        dialog.texts = textLine;
        dialog.type = 1;
        game.showDialog(dialog);
    }

    // 消息对话
    private final void sendMessageEvent(String[] s)
    {
        // Dialog type 5 shows the texts and the script is released right away.
        Dialog dialog = new Dialog();
        dialog.texts = s;
        dialog.type = 5;
        game.showDialog(dialog);
        state = 0;
    }

    // 加载路径
    private final void loadPaths()
    {
        // Each argument is one x|y waypoint, such as "120|80", parsed into an int array.
        String[] arg = scriptReader.args();
        int[][] path = new int[arg.length][];
        for (int i = 0; i < arg.length; i++)
        {
            path[i] = GameUtils.splitToInts(arg[i], "|");
        }
        routes = path;
        // The hero walks the scripted route through obstacles until followPath reaches the last
        // waypoint and sets collide back to true.
        GameWorld.hero.collide = false;
    }

    // 绘制跳过按钮
    private final void drawSkipButton(Graphics graphics)
    {
        // The background is repainted unless the screen is black, then the label is drawn at the
        // bottom right of the 240x320 screen and the dialog text in white.
        if (!SceneType.blackScreen)
        {
            Game.frameRenderer.paintBackground(graphics, 0, 0, 240, 320);
        }
        graphics.setColor(0xffffff);
        graphics.drawString("跳过", 235, 315, Graphics.BOTTOM | Graphics.RIGHT);
        dialogBox.drawText(graphics, 0xffffff);
    }

    private final void drawFlashBorder(Graphics graphics, int from, int to)
    {
        // Traced from width 0 and step 2: the width climbs 2, 4, and so on in the "from" colour
        // until 14, holds the colour at 16 to 20, and at 22 turns round in the "to" colour;
        // falling back below 15 restores "from", and at 4 it turns upward again, so the border
        // swings between 4 and 22.
        int c = graphics.getColor();
        // The border width moves by borderStep each frame. It reverses above 20 and turns positive
        // again below 5. It uses the "to" colour after passing 20 and the "from" colour below 15,
        // and between them keeps the last colour.
        borderWidth += borderStep;
        if (borderWidth > 20)
        {
            borderStep = -borderStep;
            borderColor = to;
        }
        else if (borderWidth < 15)
        {
            if (borderWidth < 5 && borderStep < 0)
            {
                borderStep = -borderStep;
            }
            borderColor = from;
        }
        graphics.setColor(borderColor);
        // The four bars are the top, bottom, left and right edges of the 240x320 screen.
        graphics.fillRect(0, 0, 240, borderWidth);
        graphics.fillRect(0, 320 - borderWidth, 240, borderWidth);
        graphics.fillRect(0, 0, borderWidth, 320);
        graphics.fillRect(240 - borderWidth, 0, borderWidth, 320);
        // The caller's colour is restored.
        graphics.setColor(c);
    }

    private final void drawFlashScreen(Graphics graphics, int c1, int c2,int frequency)
    {
        int c = graphics.getColor();
        // With frequency 3, c1 fills the screen when the counter is 0, 3, 6 and so on, and c2 on
        // the other frames.
        if (frameCounter % frequency == 0)
        {
            graphics.setColor(c1);
        }
        else
        {
            graphics.setColor(c2);
        }
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(c);
    }

    private final void playTimedAction(int type, int time)
    {
        // Types 0 to 3 become actions 14, 13, 15 and 16; any other value is passed on unchanged.
        switch (type)
        {
            case 0:
                type = 14;
                break;
            case 1:
                type = 13;
                break;
            case 2:
                type = 15;
                break;
            case 3:
                type = 16;
                break;
        }
        GameWorld.fightLayer.playAction(type);
        // The action is played on every frame until the counter passes the time, then the script
        // is released.
        if (frameCounter++ > time)
        {
            endCommand();
        }
    }

    /** 环顾四周: 主角每 10 帧转一次方向, 45 帧后结束。 */
    private final void lookAround(int id, int sub)
    {
        // The counter increments first, so the hero turns to frames 3, 2, 0 and 1 on frames 10,
        // 20, 30 and 40, and the command ends on frame 45.
        frameCounter++;
        switch (sub)
        {
            case 0:
                if (id == 1 || id == 1000)
                {
                    switch (frameCounter)
                    {
                        case 10:
                            GameWorld.hero.selectFrame(3);
                            break;
                        case 20:
                            GameWorld.hero.selectFrame(2);
                            break;
                        case 30:
                            GameWorld.hero.selectFrame(0);
                            break;
                        case 40:
                            GameWorld.hero.selectFrame(1);
                            break;
                    }
                }

                if (frameCounter >= 45)
                {
                    state = 0;
                }

                break;
        }
    }

    private final void setSpriteDirection(int id, int dir)
    {
        // Ids 1 and 1000 turn the hero; other ids try the game's map monsters first and only then
        // the script sprites.
        if (id == 1 || id == 1000)
        {
            GameWorld.hero.selectFrame(dir);
        }
        else
        {
            Monster sprite = game.findMonster(id);
            if (sprite == null)
            {
                for (int i = 0; i < sprites.size(); i++)
                {
                    sprite = (Monster) sprites.elementAt(i);
                    if (sprite.getId() == id)
                    {
                        if (sprite.fightSprite)
                        {
                            // Fight sprites turn by changing sequence, others by selecting a
                            // frame.
                            sprite.setSequence(dir);
                        }
                        else
                        {
                            sprite.selectFrame(dir);
                        }
                        break;
                    }
                }
            }
            else
            {
                sprite.selectFrame(dir);
            }
        }
        // Each call releases the script.
        state = 0;

    }

    // 绑定过场
    private final void bindFilm(int id)
    {
        // The viewport follows the hero and the scene data for the id is stored in
        // CharacterSprite.refSprite.
        Game.viewport.follow(GameWorld.hero);
        CharacterSprite.refSprite = SceneType.load(id);
        state = 0;
        // Asks the VM to collect garbage after loading.
        System.gc();
    }

    /** 显示表情。 */
    private final void showEmotion(int id, int subType, int headId)
    {
        // Resetting the counter makes hideEmotions time its 10 frames from the last emotion shown.
        frameCounter = 0;
        switch (subType)
        {
            case 0:
                // Subtype 0 affects one sprite: the hero for ids 1 and 1000.
                if (id == 1 || id == 1000)
                {
                    GameWorld.hero.setHeadVisible(true, headId);
                }
                else
                {
                    // Other ids take the first script sprite with that id; subType 1 takes them all.
                    findSprite(id).setHeadVisible(true, headId);
                }
                break;
            // Subtype 1 shows the head on every script sprite with the id.
            case 1:
                for (int i = 0; i < sprites.size(); i++)
                {
                    if (((Monster) sprites.elementAt(i)).getId() == id)
                    {
                        ((Monster) sprites.elementAt(i)).setHeadVisible(true,headId);
                    }
                }
                break;
        }
    }

    private final void showEmotions(int[][] emotions)
    {
        for (int i = 0; i < emotions.length; i++)
        {
            showEmotion(emotions[i][0], emotions[i][1], emotions[i][2]);
        }
    }

    private final void startTalk(int talkId)
    {
        game.choose(talkId, 1);
    }

    /** 脚本背景绘制: 1=背景, 2=黑屏, 3=红色闪屏; 然后绘制动画和图片。 */
    private final void drawBackground(Graphics g)
    {
        // Values 1 and 2 repaint the whole screen; 3 paints red over it; 0 draws no background
        // here.
        switch (screenEffect)
        {
            case 1:
                FrameRenderer.drawBackground(g);
                break;
            case 2:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                break;
            case 3:
                // The counter goes up on each draw, so the red fill shows on two of every three
                // frames (skipped when the counter is divisible by 3).
                frameCounter++;
                if (frameCounter % 3 != 0)
                {
                    g.setColor(0xff0000);
                    g.fillRect(0, 0, 240, 320);
                }
                break;
        }
        // Animations are drawn before images, so images appear on top of them.
        drawAnimations(g);
        drawImageSlots(g);
    }

    /** 按 id 查找脚本精灵。 */
    private final Monster findSprite(int spriteId)
    {
        // Returns the first script sprite with the id, or null.
        for (int i = 0; i < sprites.size(); i++)
        {
            Monster sprite = (Monster) sprites.elementAt(i);
            if (sprite.getId() == spriteId)
            {
                return (Monster) sprites.elementAt(i);
            }
        }
        return null;
    }

    /** 推进等待移动的精灵, 全部到达后结束命令。 */
    private final void placeSprites()
    {
        // With no targets, end stays true and the command ends at once.
        boolean end = true;
        if (waitTargets != null)
        {
            for (int i = 0; i < waitTargets.length; i++)
            {
                // moveTowardTarget returns true once a target is in place. The command ends only when all
                // targets report arrival in the same frame, and then the lists are dropped.
                if (!waitTargets[i].moveTowardTarget(waitPositions[i]))
                {
                    end = false;
                }
            }
        }
        if (end)
        {
            waitTargets = null;
            waitPositions = null;
            endCommand();
        }
    }

    // 精灵开始走路: id|x|y|速度
    private final void startWaitTargets(String[] arg)
    {
        // Each walkNpc argument is id|x|y|speed.
        waitTargets = new ActorSprite[arg.length];
        waitPositions = new int[arg.length][3];
        for (int i = 0; i < arg.length; i++)
        {
            String[] data = GameUtils.splitString(arg[i], "|");
            int id = Integer.parseInt(data[0]);
            // Ids 1 and 1000 make the hero a target; other ids are looked up among the script
            // sprites.
            if (id != 1 && id != 1000)
            {
                waitTargets[i] = findSprite(Integer.parseInt(data[0]));
            }
            else
            {
                waitTargets[i] = GameWorld.hero;
            }
            // Each target is unlocked before it is given its step.
            waitTargets[i].setLocked(false);
            // The fourth field is both the sprite's speed and the third slot of the target that
            // moveTowardTarget receives.
            waitTargets[i].moveStep = Integer.parseInt(data[3]);

            waitPositions[i][0] = Integer.parseInt(data[1]);
            waitPositions[i][1] = Integer.parseInt(data[2]);
            waitPositions[i][2] = Integer.parseInt(data[3]);
        }
    }

    // 设置连接精灵
    private final void setLinkedSprites()
    {
        // Both arguments have to be present; the first gives the sprite walking routes and the
        // second the one walking toRoute.
        String[] arg = scriptReader.args();
        String a1 = arg[0];
        String a2 = arg[1];

        String[] fromParts = GameUtils.splitString(a1, "#");
        String[] toParts = GameUtils.splitString(a2, "#");
        int fromId = Integer.parseInt(fromParts[0]);
        int toId = Integer.parseInt(toParts[0]);
        // Each argument has the form id#x|y#x|y...; the first part is the id and each later part
        // is a point. Each linked sprite walks its own points, and both are taken from the script
        // sprites.
        int[][] fromLocation = new int[fromParts.length - 1][2];
        int[][] toLocation = new int[toParts.length - 1][2];

        for (int i = 1; i < fromParts.length; i++)
        {
            String[] ff = GameUtils.splitString(fromParts[i], "|");
            fromLocation[i - 1][0] = Integer.parseInt(ff[0]);
            fromLocation[i - 1][1] = Integer.parseInt(ff[1]);
        }
        for (int j = 1; j < toParts.length; j++)
        {
            String[] tt = GameUtils.splitString(toParts[j], "|");
            toLocation[j - 1][0] = Integer.parseInt(tt[0]);
            toLocation[j - 1][1] = Integer.parseInt(tt[1]);
        }
        // 获得2精灵
        for (int i = 0; i < sprites.size(); i++)
        {
            Monster sprite = (Monster) sprites.elementAt(i);
            if (sprite.getId() == fromId)
            {
                // Each slot takes the last script sprite found with that id.
                linkedSprites[0] = sprite;
            }
            else if (sprite.getId() == toId)
            {
                linkedSprites[1] = sprite;
            }
        }
        // This replaces any route player_walk_to left in routes.
        routes = fromLocation;
        toRoute = toLocation;
    }

    /** 精灵依次走向路点, 到达的路点置空; 全部走完返回 true。 */
    private final boolean walkRoute(ActorSprite sprite, int[][] route)
    {
        // Only the first point not yet reached is walked each frame. With two points, the first is
        // set to null on arrival, the second is walked next, and true is returned on the call
        // after the last point becomes null.
        for (int i = 0; i < route.length; i++)
        {
            if (route[i] != null)
            {
                // As in walkNpc, the step is also the tolerance. Unlocking lets moveTowardTarget
                // walk on after the lock it sets on each arrival.
                sprite.setLocked(false);
                if (sprite.moveTowardTarget(new int[] {route[i][0], route[i][1], sprite.moveStep}))
                {
                    route[i] = null;
                }
                return false;
            }
        }
        return true;
    }

    /** 设置脚本精灵位置: id|x|y。 */
    private final void setNpcPositions()
    {
        // Each argument is id|x|y; only the first script sprite with the id is moved.
        String[] arg = scriptReader.args();
        for (int i = 0; i < arg.length; i++)
        {
            String[] eachArg = GameUtils.splitString(arg[i], "|");
            for (int j = 0; j < sprites.size(); j++)
            {
                if (((Monster) sprites.elementAt(j)).getId() == Integer.parseInt(eachArg[0]))
                {
                    ((Monster) sprites.elementAt(j)).setPosition(Integer.parseInt(eachArg[1]), Integer.parseInt(eachArg[2]));
                    break;
                }
            }
        }
        // The script is released after all positions are set.
        state = 0;
    }

    /** 显示或隐藏角色: id 为 1/1000 时是主角, 否则查找脚本精灵和地图 NPC。 */
    private final void setSpriteVisible(String[] ids, boolean visible)
    {
        // A null list releases nothing and leaves the script waiting.
        if (ids == null)
        {
            return;
        }
        for (int i = 0; i < ids.length; i++)
        {
            int id = Integer.parseInt(ids[i]);
            // Other ids change every matching script sprite and every matching map monster.
            if (id != 1 && id != 1000)
            {
                if (sprites != null && sprites.size() > 0)
                {
                    for (int j = 0; j < sprites.size(); j++)
                    {
                        Monster sprite = (Monster) sprites.elementAt(j);
                        if (sprite.getId() == id)
                        {
                            sprite.setVisible(visible);
                        }
                    }
                }
                if (game.monsters != null)
                {
                    for (int j = 0; j < game.monsters.length; j++)
                    {
                        if (game.monsters[j].getId() == id)
                        {
                            game.monsters[j].setVisible(visible);
                        }
                    }
                }
            }
            else
            {
                GameWorld.hero.setVisible(visible);
            }
        }
        // The script is released after all ids are handled.
        state = 0;
    }

    private final void addEquipment(int a, int b, int c, int d, int e)
    {
        // Passes the five script values straight to the inventory.
        game.game.inventory.addEquipment(a, b, c, d, e);
    }

    private final void addItem(int a, int b, int c)
    {
        // Passes the three script values straight to the inventory.
        game.game.inventory.addItem(a, b, c);
    }

    private final void removeItem(int a, int b, int c)
    {
        // Removes items of the given type through the inventory, using the three script values.
        game.game.inventory.removeItemOfType(a, b, c);
    }

    /** 移除指定绘制模式的叠加项。 */
    private final void removeOverlay(int mode)
    {
        // Only the first entry with the mode is removed; runScriptLine keeps one entry per mode,
        // so one is enough.
        if (overlayEffects.size() == 0)
        {
            return;
        }
        for (int i = 0; i < overlayEffects.size(); i++)
        {
            int[] e = (int[]) overlayEffects.elementAt(i);
            if (e[1] == mode)
            {
                overlayEffects.removeElementAt(i);
                return;
            }
        }
    }

    /** 添加箱子动画: id x y 图片名 动画数据名 帧宽 帧高。 */
    private final void addBoxAnim(String[] args)
    {
        // The table is created the first time addBox runs.
        if (keyedAnims == null)
        {
            keyedAnims = new Hashtable();
        }
        // Each entry is keyed by a new int[] holding the id, and Hashtable compares arrays by
        // identity. Lookups must therefore go through the keys, as hideBoxAnims does.
        int key = Integer.parseInt(args[0]);
        Sprite2 sprite = null;
        // Arguments are id, x, y, image name, data name and, for grid frames, frame width and
        // height; the files come from /res/map/misc/.
        Image image = GameUtils.loadImage("/res/map/misc/" + args[3]);
        // A data name of "null" cuts the image into frames of the given width and height.
        if (!args[4].equals("null"))
        {
            sprite = new Sprite2(GameUtils.readResource("/res/map/misc/" + args[4]),image);
            sprite.setSequence(0);
        }
        else
        {
            sprite = new Sprite2(image,Integer.parseInt(args[5]), Integer.parseInt(args[6]));
        }
        sprite.setPosition(Integer.parseInt(args[1]),Integer.parseInt(args[2]));
        keyedAnims.put(new int[]{key}, sprite);
        // Shown at once by putting it in the sprite layer at its position.
        sendAnimationEvent(sprite);
    }

    /** 按 id 隐藏箱子动画。 */
    private final void hideBoxAnims(String[] numArr)
    {
        // endBox with no arguments does nothing.
        if (numArr == null)
        {
            return;
        }
        for (int i = 0; i < numArr.length; i++)
        {
            int key = Integer.parseInt(numArr[i]);
            // All keys are scanned for each id because every key is a separate array; all matching
            // sprites are hidden.
            Enumeration enumeration = keyedAnims.keys();
            while (enumeration.hasMoreElements())
            {
                int[] keys = (int[]) enumeration.nextElement();
                if (keys[0] == key)
                {
                    Sprite2 sprite = (Sprite2) keyedAnims.get(keys);
                    if (sprite != null)
                        sprite.setVisible(false);
                }
            }
        }
    }
}
