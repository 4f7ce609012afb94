/*
 * Holds a public threshold and buffer, and a private retry count starting at 5.
 */
package dorteRa;

public final class Settings {
	public int threshold;
	public short[] buffer;
	private int retryCount = 5;
	
	public Settings() {
		retryCount = 5;
	}
}
