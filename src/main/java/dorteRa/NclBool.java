/*
 * Two-valued flag whose ordinal, 0 or 1, is what Ncl sends to native code.
 */
package dorteRa;

public enum NclBool {
    NCL_FALSE,
    NCL_TRUE
}
