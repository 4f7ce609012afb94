/*
 * Describes one event subscription: a target given either as a location string or as an object, a
 * method name, an event type stored as its ordinal, and a device handle. It also carries user
 * data, which Ncl.init attaches before registering it.
 */
package dorteRa;

public class NclCallback {
    /**
     * Default handle for the constructors that take no handle argument.
     */
    public static int NCL_NYMI_HANDLE_ANY = -1;

    public String location;
    public String name;
    public Object obj;

    public int eventType;
    public int nymiHandle;

    public Object userData;

    public NclCallback(String location, String name, NclEventType eventType){
        // Location-based constructors leave obj null, and object-based ones leave location null.
        this.obj = null;
        this.location = location;
        this.name = name;
        // Stored as an ordinal, so the enum's declaration order defines this int.
        this.eventType = eventType.ordinal();
        nymiHandle = NCL_NYMI_HANDLE_ANY;
    }

    public NclCallback(String location, String name, NclEventType eventType, int handle){
        this.obj = null;
        this.location = location;
        this.name = name;
        this.eventType = eventType.ordinal();
        nymiHandle = handle;
    }

    public NclCallback(Object obj, String name, NclEventType eventType){
        this.obj = obj;
        this.location = null;
        this.name = name;
        this.eventType = eventType.ordinal();
        nymiHandle = NCL_NYMI_HANDLE_ANY;
    }

    public NclCallback(Object obj, String name, NclEventType eventType, int handle){
        this.obj = obj;
        this.location = null;
        this.name = name;
        this.eventType = eventType.ordinal();
        nymiHandle = handle;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }
}
