/*
 * An empty final class; DeviceInfo and DeviceRecord constructors take one.
 */
package dorteRa;

public final class Marker {
}
