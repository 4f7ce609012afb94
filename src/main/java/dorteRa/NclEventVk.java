/*
 * Holds a device handle, a 64-char vk array and a 16-char id array.
 */
package dorteRa;

public class NclEventVk {
    public int nymiHandle;
    private int NCL_VK_SIZE = 64;
    public static int NCL_VK_ID_SIZE = 16;

    public char [] vk = new char[NCL_VK_SIZE];

    public char [] id = new char[NCL_VK_ID_SIZE];
}
