/*
 * Callback interface with one method taking an int value.
 */
package unnamed;

public interface IntListener {
	void onIntChanged(int value);
}
