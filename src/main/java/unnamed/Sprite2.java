/*
 * Holds an animated sprite in one of two forms and answers drawing, animation and collision
 * queries for it. A frame sprite is filled by loadData from a binary resource with source
 * rectangles, per-frame part records and sequences of frame ids. A grid sprite, made by the
 * image-cell constructor, cuts one image into equal cells and keeps up to three optional lists in
 * frames. Most methods branch on type and on disabled, which makes them return neutral values, and
 * animation advances through nextFrame or previousFrame, directly or through the timed play
 * methods.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite2 extends Sprite {

	// sprite types
	private final static byte TYPE_FRAME = 0;
	private final static byte TYPE_SPRITE = 1;
	// transform
	public static final int TRANSFORM_TABLE[][] = {
			{ 0, 1, 2, 3, 4, 5, 6, 7 },
			{ 1, 0, 3, 2, 5, 4, 7, 6 },
			{ 2, 3, 0, 1, 6, 7, 4, 5 },
			{ 3, 2, 1, 0, 7, 6, 5, 4 },
			{ 4, 6, 5, 7, 0, 2, 1, 3 },
			{ 5, 7, 4, 6, 1, 3, 0, 2 },
			{ 6, 4, 7, 5, 2, 0, 3, 1 },
			{ 7, 5, 6, 4, 3, 1, 2, 0 } };
	/**
	 * Frame sprite: one row per sequence holding [0] row length, [1] frame count, [2] packed flag,
	 * [3] sequence transform, then frame entries from slot 4. Grid sprite: three slots, [0] cell
	 * order, [1] durations, [2] hit box, each possibly null.
	 */
	public short[][] frames;
	public int sequenceCount;
	/**
	 * One row per frame: [0] length, [1] part count, [2] box count, [3] pair count, [4..7] top,
	 * bottom, left, right offsets, then 4-short parts, 4-short boxes and 2-short pairs.
	 */
	public short[][] partData;
	public int totalFrames;
	public short[] sourceRects;
	public int sequenceIndex;
	public int frameIndex;
	public javax.microedition.lcdui.Image image;
	// Animation
	public long lastFrameTime;
	public boolean frameDirty;
	public boolean paused;
	public boolean disabled;
	public int mode;
	public int numberValue;
	public boolean hasBeenSet;
	private byte type;
	private int gridFrame;
	private int transform;
	private int offsetX;
	private int offsetY;
	/**
	 * Position within frames[0] for a grid sprite with an order list; frameIndex then holds the
	 * cell named there.
	 */
	private int sequenceFrame;
	private int anchor = 20;

	public Sprite2() {
		type = TYPE_FRAME;
	}

	public Sprite2(String path, String imagePath) {
		this(path, GameUtils.loadImage(imagePath));
	}

	public Sprite2(String path, Image image) {
		this(GameUtils.readResource(path), image);
	}

	public Sprite2(Sprite2 sprite) {
		copyFrom(sprite);
	}

	/**
	 * mode picks how drawFrame draws each part: 1 draws numberValue, 2 draws grid cell gridFrame,
	 * any other value draws the part's source rectangle.
	 */
	public Sprite2(byte[] data, Image image, int mode) {
		this(data, image);
		this.mode = mode;
	}

	public Sprite2(byte[] data, Image image) {
		loadData(data, image);
	}

	/**
	 * Image, source rectangles and part data are shared, but each sequence row is copied using the
	 * length in its slot 0, so setTransform on the copy leaves the source untouched.
	 */
	public final void copyFrom(Sprite2 sprite) {
		sequenceCount = sprite.sequenceCount;
		totalFrames = sprite.totalFrames;
		sourceRects = sprite.sourceRects;
		partData = sprite.partData;
		image = sprite.image;
		// A grid sprite has no sequences, only its three optional lists, which are shared.
		frames = sprite.type != TYPE_FRAME ? new short[][] { sprite.frames[0], sprite.frames[1], sprite.frames[2] }
				: new short[sequenceCount][];
		for (int i = 0; i < sequenceCount; i++) {
			short dataLength = sprite.frames[i][0];
			frames[i] = new short[dataLength];
			System.arraycopy(sprite.frames[i], 0, frames[i], 0, dataLength);
		}
		sequenceIndex = sprite.sequenceIndex;
		frameIndex = sprite.frameIndex;
		posX = sprite.posX;
		type = sprite.type;
		posY = sprite.posY;
		active = sprite.active;
		collidable = sprite.collidable;
		width = sprite.width;
		disabled = sprite.disabled;
		mode = sprite.mode;
		numberValue = sprite.numberValue;
		height = sprite.height;
		lastFrameTime = sprite.lastFrameTime;
		frameDirty = sprite.frameDirty;
		paused = sprite.paused;
	}

	// load sprite data
	public final void loadData(byte[] data, Image image) {
		// Values are read in a fixed order with DataInputStream, which is big-endian. A null array
		// leaves the sprite unloaded. A read error is printed and swallowed, leaving whatever was
		// filled so far, and active is set only once the whole stream has been read.
		try {
			if (data == null) return;
			DataInputStream stream = GameUtils.openDataStream(data);
			stream.readInt();
			stream.readByte();
			stream.readByte();
			short count = (short) stream.readInt();
			// Without an image the rectangles are still read so that the stream stays aligned, but
			// they are not stored.
			if (image != null) {
				this.image = image;
				sourceRects = new short[count * 4];
				int i = 0;
				for (short j = 0; j < count; j++) {
					sourceRects[i + 0] = stream.readShort();
					sourceRects[i + 1] = stream.readShort();
					sourceRects[i + 2] = stream.readShort();
					sourceRects[i + 3] = stream.readShort();
					i += 4;
				}
			} else {
				for (short j = 0; j < count; j++) {
					stream.readShort();
					stream.readShort();
					stream.readShort();
					stream.readShort();
				}
			}
			// Frame and sequence counts are narrowed to byte, so values above 127 do not keep
			// their value.
			totalFrames = (byte) stream.readInt();
			partData = new short[totalFrames][];
			for (short i = 0; i < totalFrames; i++) {
				short numA = (short) stream.readInt();
				short numB = (short) stream.readInt();
				short numC = (short) stream.readInt();
				// Example: 2 parts, 1 box and 3 pairs give 8 + 8 + 4 + 6 = 26 shorts.
				short dataSize = (short) (8 + numA * 4 + numB * 4 + numC * 2);
				partData[i] = new short[dataSize];
				partData[i][0] = dataSize;
				partData[i][1] = numA;
				partData[i][2] = numB;
				partData[i][3] = numC;
				partData[i][4] = stream.readShort();
				partData[i][5] = stream.readShort();
				partData[i][6] = stream.readShort();
				partData[i][7] = stream.readShort();
				short pos = 8;
				for (short j = 0; j < numA; j++) {
					partData[i][0 + pos] = stream.readShort();
					partData[i][1 + pos] = stream.readShort();
					partData[i][2 + pos] = stream.readShort();
					partData[i][3 + pos] = stream.readShort();
					pos += 4;
				}
				for (short j = 0; j < numB; j++) {
					partData[i][0 + pos] = stream.readShort();
					partData[i][1 + pos] = stream.readShort();
					partData[i][2 + pos] = stream.readShort();
					partData[i][3 + pos] = stream.readShort();
					pos += 4;
				}
				for (short j = 0; j < numC; j++) {
					partData[i][0 + pos] = stream.readShort();
					partData[i][1 + pos] = stream.readShort();
					pos += 2;
				}
			}
			sequenceCount = (byte) stream.readInt();
			frames = new short[sequenceCount][];
			for (short i = 0; i < sequenceCount; i++) {
				byte frameCount = (byte) stream.readInt();
				byte packed = stream.readByte();
				short dataSize;
				if (packed == 1) {
					// Packed rows keep three slots per frame (frame id, then two slots summed as
					// its duration), so 5 frames give 4 + 15 = 19 slots.
					dataSize = (short) (4 + frameCount * 3);
				} else {
					dataSize = (short) (4 + frameCount);
				}
				frames[i] = new short[dataSize];
				frames[i][0] = dataSize;
				frames[i][1] = (short) frameCount;
				frames[i][2] = (short) packed;
				frames[i][3] = (short) (byte) stream.readInt();
				short pos = 4;
				if (packed == 1) {
					// Only the first two slots of each frame are read; the third stays 0, so the
					// duration is the second value alone.
					for (short j = 0; j < frameCount; j++) {
						frames[i][pos] = stream.readShort();
						frames[i][pos + 1] = stream.readShort();
						pos += 3;
					}
				} else {
					for (short j = 0; j < frameCount; j++) {
						frames[i][pos] = (short) (byte) stream.readShort();
						pos++;
					}
				}
			}
			active = true;
			stream.close();
		} catch (java.lang.Exception error) {
			error.printStackTrace();
		}
	}

	// sprite cut into equal cells of an image
	public Sprite2(Image image, int frameWidth, int frameHeight) {
		type = TYPE_SPRITE;
		this.image = image;
		width = frameWidth;
		height = frameHeight;
		totalFrames = (image.getWidth() / width) * (image.getHeight() / height);
		active = true;
		frames = new short[3][];
	}

	/**
	 * Any exception, such as from a null image or a zero cell size, is ignored and the old
	 * totalFrames is kept.
	 */
	public final void setImage(Image image) {
		this.image = image;
		try {
			totalFrames = (image.getWidth() / width) * (image.getHeight() / height);
		} catch (java.lang.Exception e) {
		}
	}

	public final void setImageGrid(Image image, int w, int h, int frame) {
		this.image = image;
		width = w;
		height = h;
		gridFrame = frame;
	}

	private final boolean isActive() {
		return !paused;
	}

	/**
	 * Ignored for grid or disabled sprites. Reselecting the current sequence keeps its frame, so
	 * calling this on every tick does not restart the animation.
	 */
	public final void setSequence(int index) {
		if (type == TYPE_FRAME && !disabled) {
			if (index < 0 || index >= sequenceCount) throw new IndexOutOfBoundsException();
			if (index != sequenceIndex) {
				sequenceIndex = index;
				frameIndex = 0;
				frameDirty = false;
			}
		}
	}

	public final void setFrameIndex(int index) {
		if (index < 0 || index >= getFrameCount()) throw new IndexOutOfBoundsException();
		frameIndex = index;
		sequenceFrame = 0;
		frameDirty = false;
	}

	/**
	 * For a frame sprite the transform lives in the current sequence row, so each sequence keeps
	 * its own value.
	 */
	public final void setTransform(int mirror) {
		if (disabled) return;
		if (mirror < 0 || mirror > 7) throw new IllegalArgumentException();
		if (type == TYPE_FRAME) {
			frames[sequenceIndex][3] = (short) mirror;
		} else {
			transform = mirror;
		}
	}

	public final void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	public final int getTransform() {
		if (disabled) return 0;
		if (type != TYPE_FRAME) return transform;
		return frames[sequenceIndex][3];
	}

	/**
	 * Clearing frameDirty makes the next timed update restart its clock on the new frame. A grid
	 * sprite with an order list steps through that list, wrapping at totalFrames, so the list
	 * needs at least that many entries.
	 */
	public void nextFrame() {
		if (type == TYPE_FRAME || frames[0] == null) {
			frameIndex = (frameIndex + 1) % getFrameCount();
			frameDirty = false;
			return;
		}
		sequenceFrame = (sequenceFrame + 1) % getFrameCount();
		frameIndex = frames[0][sequenceFrame];
		frameDirty = false;
	}

	public final void previousFrame() {
		if (disabled) return;
		if (type == TYPE_FRAME || frames[0] == null) {
			if (frameIndex == 0) {
				frameIndex = getFrameCount() - 1;
			} else {
				frameIndex--;
			}
			frameDirty = false;
			return;
		}
		if (sequenceFrame == 0) {
			sequenceFrame = getFrameCount() - 1;
		} else {
			sequenceFrame--;
		}
		frameIndex = frames[0][sequenceFrame];
		frameDirty = false;
	}

	/**
	 * Packed animation is timed. The first call after a frame change records currentTime, and the
	 * frame moves only once the duration has passed. Example: start 1000, duration 100; a call at
	 * 1099 does nothing, and one at 1100 moves the frame and restarts at 1100. Unpacked animation
	 * moves on every call, and direction 0 is forward.
	 */
	private final void updateAnimation(long currentTime, int direction) {
		if (!isActive() || disabled) return;
		if (isPacked()) {
			if (!frameDirty) {
				frameDirty = true;
				lastFrameTime = currentTime;
			}
			int duration = getFrameDuration();
			if (currentTime - lastFrameTime >= duration) {
				if (direction == 0) {
					nextFrame();
				} else {
					previousFrame();
				}
				lastFrameTime = currentTime;
			}
		} else {
			if (direction == 0) {
				nextFrame();
			} else {
				previousFrame();
			}
		}
	}

	public final void playForward() {
		if (isActive() && !disabled) {
			updateAnimation(System.currentTimeMillis(), 0);
		}
	}

	public final void playBackward() {
		if (isActive() && !disabled) {
			updateAnimation(System.currentTimeMillis(), 1);
		}
	}

	/**
	 * In packed rows, frame n of a sequence sits at 4 + 3n. The -1 returned for grid or disabled
	 * sprites makes callers fall back to posX/posY.
	 */
	private final int getFrameId(int sequence, int index) {
		if (type != TYPE_FRAME || disabled) return -1;
		if (isPacked()) {
			return frames[sequence][4 + index * 3];
		}
		return frames[sequence][4 + index];
	}

	private final int getCurrentFrame() {
		if (type != TYPE_FRAME || disabled) return -1;
		if (isPacked()) {
			return frames[sequenceIndex][4 + frameIndex * 3];
		}
		return frames[sequenceIndex][4 + frameIndex];
	}

	public final int getFrameCount() {
		if (type != TYPE_FRAME || disabled) return totalFrames;
		return frames[sequenceIndex][1];
	}

	/**
	 * A grid sprite counts as packed when it has a duration list, and a frame sprite when its
	 * sequence's packed flag is set.
	 */
	private final boolean isPacked() {
		if (type != TYPE_FRAME) {
			if (frames[1] != null) {
				return true;
			}
			return false;
		}
		if (frames[sequenceIndex][2] == 1) {
			return true;
		}
		return false;
	}

	private final int getFrameDuration() {
		if (type != TYPE_FRAME) return frames[1][sequenceFrame];
		return frames[sequenceIndex][4 + frameIndex * 3 + 1] + frames[sequenceIndex][4 + frameIndex * 3 + 2];
	}

	/**
	 * Boxes follow the part records, so box n starts at 8 + 4 * partCount + 4n; example: with 2
	 * parts, box 1 starts at 20. An out-of-range index returns 0, not posX, and the Y, width and
	 * height readers add 1, 2 and 3 to the same offset.
	 */
	private final int getPartX(int frameId, int index) {
		if (disabled) return 0;
		if (index < 0 || index >= partData[frameId][2]) return 0;
		int pos = 8 + partData[frameId][1] * 4 + index * 4;
		return partData[frameId][pos] + posX;
	}

	private final int getPartY(int frameId, int index) {
		if (disabled) return 0;
		if (index < 0 || index >= partData[frameId][2]) return 0;
		int pos = 8 + partData[frameId][1] * 4 + index * 4 + 1;
		return partData[frameId][pos] + posY;
	}

	private final int getPartWidth(int frameId, int index) {
		if (disabled) return 0;
		if (index < 0 || index >= partData[frameId][2]) return 0;
		int pos = 8 + partData[frameId][1] * 4 + index * 4 + 2;
		return partData[frameId][pos];
	}

	private final int getPartHeight(int frameId, int index) {
		if (disabled) return 0;
		if (index < 0 || index >= partData[frameId][2]) return 0;
		int pos = 8 + partData[frameId][1] * 4 + index * 4 + 3;
		return partData[frameId][pos];
	}

	/**
	 * Offsets are relative to posX/posY; the box getters read them only for grid sprites.
	 */
	public final void setHitBox(int x, int y, int width, int height) {
		if (disabled) return;
		short[] hitbox = new short[4];
		hitbox[0] = (short) x;
		hitbox[1] = (short) y;
		hitbox[2] = (short) width;
		hitbox[3] = (short) height;
		frames[2] = hitbox;
	}

	/**
	 * A grid sprite returns its hit box or, lacking one, the whole cell; a frame sprite reads box
	 * index of its current frame.
	 */
	public final int getBoxX(int index) {
		if (disabled) return 0;
		if (type != TYPE_FRAME) {
			if (frames[2] != null) return frames[2][0] + posX;
			return posX;
		}
		return getPartX(getCurrentFrame(), index);
	}

	/**
	 * Reads the first frame of the given sequence rather than the current frame.
	 */
	public final int getBoxXAt(int sequence, int index) {
		if (disabled) return 0;
		if (type != TYPE_FRAME) {
			if (frames[2] != null) return frames[2][0] + posX;
			return posX;
		}
		return getPartX(getFrameId(sequence, 0), index);
	}

	public final int getBoxY(int index) {
		if (disabled) return 0;
		if (type != TYPE_FRAME) {
			if (frames[2] != null) return frames[2][1] + posY;
			return posY;
		}
		return getPartY(getCurrentFrame(), index);
	}

	public final int getBoxYAt(int sequence, int index) {
		if (disabled) return 0;
		if (type != TYPE_FRAME) {
			if (frames[2] != null) return frames[2][1] + posY;
			return posY;
		}
		return getPartY(getFrameId(sequence, 0), index);
	}

	public final int getBoxWidth(int index) {
		if (disabled) return 0;
		if (type != TYPE_FRAME) {
			if (frames[2] != null) return frames[2][2];
			return width;
		}
		return getPartWidth(getCurrentFrame(), index);
	}

	public final int getBoxWidthAt(int sequence, int index) {
		if (disabled) return 0;
		if (type != TYPE_FRAME) {
			if (frames[2] != null) return frames[2][2];
			return width;
		}
		return getPartWidth(getFrameId(sequence, 0), index);
	}

	public final int getBoxHeight(int index) {
		if (disabled) return 0;
		if (type != TYPE_FRAME) {
			if (frames[2] != null) return frames[2][3];
			return height;
		}
		return getPartHeight(getCurrentFrame(), index);
	}

	public final int getPartCount() {
		if (type != TYPE_FRAME || disabled) return 1;
		return partData[getCurrentFrame()][2];
	}

	/**
	 * other must be active and not disabled, and this sprite collidable and not disabled. Only
	 * collisionMode 1, rectangle overlap, is handled; any other mode throws ArithmeticException.
	 */
	public final boolean collidesWith(Sprite2 other, int partIndex, int ownPartIndex, int collisionMode) {
		if (!other.active || other.disabled) return false;
		return checkCollision(other.getBoxX(partIndex), other.getBoxY(partIndex), other.getBoxWidth(partIndex),
				other.getBoxHeight(partIndex), ownPartIndex, collisionMode);
	}

	private final boolean checkCollision(int otherX, int otherY, int otherW, int otherH, int ownPartIndex,
			int collisionMode) {
		if (!collidable || disabled) return false;
		int myX = getBoxX(ownPartIndex);
		int myY = getBoxY(ownPartIndex);
		int myW = getBoxWidth(ownPartIndex);
		int myH = getBoxHeight(ownPartIndex);
		if (collisionMode == 1) return GameUtils.rectsOverlap(myX, myY, myW, myH, otherX, otherY, otherW, otherH);
		throw new ArithmeticException();
	}

	/**
	 * A frame with no boxes never intersects, so box 0 is read only when both sprites have one.
	 */
	public final boolean intersects(Sprite2 other) {
		if (getPartCount() == 0 || other.getPartCount() == 0) return false;
		return collidesWith(other, 0, 0, 1);
	}

	/**
	 * Example: a bounds left of 10 and a width of 21 give 10 + 10 = 20; grid sprites use posX and
	 * the cell width.
	 */
	public final int getCenterX() {
		if (disabled) return 0;
		int frameId = getCurrentFrame();
		int left = 0;
		if (frameId == -1) {
			left = posX;
		} else {
			left = getBoundsLeft();
		}
		return left + (getBoundsWidth() >> 1);
	}

	public final int getFirstCenterX() {
		if (disabled) return 0;
		int frameId = getFrameId(0, 0);
		int left = 0;
		if (frameId == -1) {
			left = posX;
		} else {
			left = getSubLeft(0, 0);
		}
		return left + (getSubWidth(0, 0) >> 1);
	}

	public final int getFirstCenterY() {
		if (disabled) return 0;
		int frameId = getCurrentFrame();
		int top = 0;
		if (frameId == -1) {
			top = posY;
		} else {
			top = getSubTop(0, 0);
		}
		return top + (getSubHeight(0, 0) >> 1);
	}

	public final void translate(int x, int y) {
		posX += x;
		posY += y;
	}

	public final int getHitCenterX() {
		return getBoxXAt(0, 0) + getHitWidth() / 2;
	}

	public final int getHitY() {
		return getBoxYAt(0, 0);
	}

	public final int getHitWidth() {
		return getBoxWidthAt(0, 0);
	}

	/**
	 * Grid or disabled sprites use posX/posY and the cell size, while frame sprites add the
	 * current frame's slot 4 to 7 offsets.
	 */
	public final int getBoundsTop() {
		if (type != TYPE_FRAME || disabled) return posY;
		return partData[getCurrentFrame()][4] + posY;
	}

	public final int getBoundsBottom() {
		if (type != TYPE_FRAME || disabled) return posY + height;
		return partData[getCurrentFrame()][5] + posY;
	}

	public final int getBoundsLeft() {
		if (type != TYPE_FRAME || disabled) return posX;
		return partData[getCurrentFrame()][6] + posX;
	}

	public final int getBoundsRight() {
		if (type != TYPE_FRAME || disabled) return width + posX;
		return partData[getCurrentFrame()][7] + posX;
	}

	public final int getBoundsWidth() {
		if (type != TYPE_FRAME || disabled) return width;
		return getBoundsRight() - getBoundsLeft();
	}

	public final int getBoundsHeight() {
		if (type != TYPE_FRAME || disabled) return height;
		return getBoundsBottom() - getBoundsTop();
	}

	/**
	 * No type or disabled check is made here, so callers check first.
	 */
	private final int getSubTop(int sequence, int index) {
		return partData[getFrameId(sequence, index)][4] + posY;
	}

	private final int getSubBottom(int sequence, int index) {
		return partData[getFrameId(sequence, index)][5] + posY;
	}

	private final int getSubLeft(int sequence, int index) {
		return partData[getFrameId(sequence, index)][6] + posX;
	}

	private final int getSubRight(int sequence, int index) {
		return partData[getFrameId(sequence, index)][7] + posX;
	}

	public final int getSubWidth(int sequence, int index) {
		if (type != TYPE_FRAME || disabled) return width;
		return getSubRight(sequence, index) - getSubLeft(sequence, index);
	}

	public final int getSubHeight(int sequence, int index) {
		if (type != TYPE_FRAME || disabled) return height;
		return getSubBottom(sequence, index) - getSubTop(sequence, index);
	}

	/**
	 * Frame sprites draw at position plus offset; grid sprites draw cell frameIndex with their
	 * single transform.
	 */
	public void paint(Graphics graphics) {
		if (!active) return;
		switch (type) {
		default:
			break;
		case TYPE_FRAME:
			drawFrame(graphics, posX + offsetX, posY + offsetY);
			return;
		case TYPE_SPRITE:
			drawSprite(graphics);
			break;
		}
	}

	/**
	 * Subtracts the viewport origin to get screen coordinates; grid sprites are not drawn here.
	 */
	public final void paintCentered(Graphics graphics) {
		if (!active) return;
		switch (type) {
		default:
			break;
		case TYPE_FRAME:
			drawFrame(graphics, posX - Game.viewport.getX(), posY - Game.viewport.getY());
			break;
		}
	}

	private final void drawSprite(Graphics graphics) {
		GameUtils.drawImageFrame(graphics, image, posX + offsetX, posY + offsetY, width, height, transform, frameIndex,
				anchor);
	}

	public static final void drawRegionTo(Graphics graphics, Image image, int x, int y, int w, int h, int transform,
			int destX, int destY, int anchor) {
		graphics.drawRegion(image, x, y, w, h, transform, destX, destY, anchor);
	}

	/**
	 * Walks the current frame's part records (rectangle index, dx, dy, transform). With a sequence
	 * transform, each part's transform goes through TRANSFORM_TABLE and its offset is mirrored
	 * around the base point. Example for transform 2: a part at dx 5 and width 10 spans baseX+5 to
	 * baseX+15 and moves to span baseX-15 to baseX-5.
	 */
	private final void drawFrame(Graphics graphics, int baseX, int baseY) {
		short w = 1;
		short h = 1;
		short x = 0;
		short y = 0;
		int frameId = getCurrentFrame();
		short partCount = partData[frameId][1];
		int pos = 8;
		int flipValue = getTransform();
		for (int i = 0; i < partCount; i++) {
			short rectIndex = partData[frameId][0 + pos];
			int partX = partData[frameId][1 + pos] + baseX;
			int partY = partData[frameId][2 + pos] + baseY;
			transform = partData[frameId][3 + pos];
			if (sourceRects != null) {
				int rectPos = rectIndex * 4;
				x = sourceRects[rectPos];
				y = sourceRects[rectPos + 1];
				w = sourceRects[rectPos + 2];
				h = sourceRects[rectPos + 3];
			}
			if (flipValue != 0) {
				int diffX = baseX - partX;
				int diffY = baseY - partY;
				transform = TRANSFORM_TABLE[transform][flipValue];
				switch (flipValue) {
				default:
					break;
				case 1:
					partY = baseY - (h - diffY);
					break;
				case 2:
					partX = baseX - (w - diffX);
					break;
				case 3:
					partX = baseX - (w - diffX);
					partY = baseY - (h - diffY);
					break;
				case 4:
					partX = baseX - diffY;
					partY = baseY - diffX;
					break;
				case 5:
					partX = baseX - (h - diffY);
					partY = baseY - diffX;
					break;
				case 6:
					partX = baseX - diffY;
					partY = baseY - (w - diffX);
					break;
				case 7:
					partX = baseX - (h - diffY);
					partY = baseY - (w - diffX);
					break;
				}
			}
			switch (mode) {
			case 1:
				GameUtils.drawNumberCentered(graphics, image, numberValue, partX, partY, 10, 3);
				break;
			case 2:
				GameUtils.drawImageFrame(graphics, image, partX, partY, width, height, transform, gridFrame, 3);
				break;
			default:
				drawRegionTo(graphics, image, x, y, w, h, transform, partX, partY, 0);
				break;
			}
			pos += 4;
		}
	}

	/**
	 * hasBeenSet is raised even when the sprite is disabled and nothing else changes.
	 */
	public final void setAllTransforms(int mirror) {
		hasBeenSet = true;
		if (disabled) return;
		if (mirror < 0 || mirror > 7) throw new IllegalArgumentException();
		if (type == TYPE_FRAME) {
			for (int i = 0; i < frames.length; i++) {
				frames[i][3] = (short) mirror;
			}
		} else {
			transform = mirror;
		}
	}
}
