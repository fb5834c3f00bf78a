/*
 * Shows queued tips one after another. addTip appends a tip and starts display when nothing is
 * active; update moves the current tip each frame and counts down its timer, and when the timer
 * runs out showStep moves on to the next step. nextStep lets a caller skip ahead the same way, and
 * paint draws whichever tip is current. Kind 5 tips skip the slides and stay still for a time set
 * by text length.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Queue of floating tips shown one at a time. Each tip is {text, kind, x, y}, where x and y anchor
 * kind 5. Step 0 slides in, step 1 holds, step 2 slides out, and step 3 removes the tip and starts
 * the next.
 */
public final class TipQueue {
	private boolean active;
	public Vector tips;
	private int index;
	private int step;
	private int x;
	private int y;
	private int timer;
	private int dx;
	private int dy;
	private String text;
	private int kind;
	
	public TipQueue() {
		this.tips = new Vector();
	}
	
	/**
	 * Steps past 2 remove the current tip; index is never changed in this class, so it is always
	 * the head of the queue.
	 */
	private final void showStep(final int step, final String[] array) {
		this.step = step;
		if (this.step > 2) {
			this.tips.removeElementAt(this.index);
			if (this.tips.size() <= 0) {
				this.clearTips();
				return;
			}
			this.step = 0;
			this.showCurrent();
		} else {
			this.text = array[0];
			this.kind = Integer.parseInt(array[1]);
			if (this.kind == 5) {
				this.startSlide(this.text, Integer.parseInt(array[2]), Integer.parseInt(array[3]));
			} else {
				switch (this.step) {
				case 0: {
					switch (this.kind) {
					case 1: {
						this.x = 120;
						this.y = -40;
						break;
					}
					case 2: {
						this.x = 120;
						this.y = 2 * 160 + 40;
						break;
					}
					case 3: {
						this.x = -120;
						this.y = 160;
						break;
					}
					case 4: {
						this.x = 120 * 3;
						this.y = 160;
						break;
					}
					}
					// The slide starts off screen and covers the distance in equal moves: kind 3
					// starts at x -120, so dx is 30. Because update moves once more when the timer
					// reaches 0, the tip overshoots to 150, and step 1 snaps it back to the
					// centre.
					this.dx = (120 - this.x) / (this.timer = 8);
					this.dy = (160 - this.y) / this.timer;
					break;
				}
				case 1: {
					this.x = 120;
					this.y = 160;
					this.timer = 64;
					break;
				}
				// Step 2 keeps dx and dy, so the tip leaves through the side opposite to where it
				// entered.
				case 2: {
					this.timer = 8;
					break;
				}
				}
			}
		}
	}
	
	public final void showCurrent() {
		if (this.tips != null && this.tips.size() > 0) {
			this.active = true;
			this.showStep(this.step, (String[])this.tips.elementAt(this.index));
		}
	}
	
	public final void clearTips() {
		this.active = false;
		this.tips.removeAllElements();
		this.dx = (this.dy = (this.step = (this.timer = (this.x = (this.y = 0)))));
	}
	
	public final void addTip(final String text, int kind) {
		// Kind 0 picks a random slide direction from kinds 1 to 4.
		if (kind == 0) {
			kind = GameUtils.randomRange(1, 4);
		}
		// Kind 5 is anchored at the screen centre, where the sliding kinds hold.
		this.tips.addElement(new String[] {
			text, String.valueOf(kind), "120", "160"
		});
		// A kind 5 tip is shown at once and goes straight to step 2, and the timer set by
		// startSlide is replaced by 8 frames per character.
		if (kind == 5) {
			this.showCurrent();
			this.timer = 8 * text.length();
			this.step = 2;
		} else if (!this.active) {
			this.showCurrent();
		}
	}
	
	private final void startSlide(final String s, final int x, final int y) {
		this.timer = 4 * s.length();
		this.step = 2;
		this.x = x;
		this.y = y;
	}
	
	public final void nextStep(final int n) {
		if (!this.active || this.tips.size() <= 0) {
			return;
		}
		System.out.println("currTipStep" + this.step);
		this.showStep(this.step + 1, (String[])this.tips.elementAt(this.index));
	}
	
	public final void update() {
		if (!this.active) {
			return;
		}
		if (this.tips.size() <= 0) {
			this.active = false;
		}
		switch (this.step) {
		case 0:
		case 2: {
			this.x += this.dx;
			this.y += this.dy;
			break;
		}
		}
		--this.timer;
		if (this.timer < 0) {
			this.showStep(this.step + 1, (String[])this.tips.elementAt(this.index));
		}
	}
	
	public final void paint(final Graphics graphics) {
		if (!this.active || this.tips.size() <= 0) {
			return;
		}
		if (this.kind == 5) {
			Game.frameRenderer.drawTooltip(graphics, this.text, this.x, this.y, 120 * 2, 0);
		} else {
			Game.frameRenderer.drawBubbleText(graphics, this.text, this.x, this.y, 200, 16777215);
		}
	}
}
