/*
 * Holds a name, short data and a Marker behind a private constructor.
 */
package dorteRa;

public final class DeviceRecord {
	private String name;
	
	private short[] data;
	
	private Marker token;
	
	private DeviceRecord(Marker m) {
	}
}
