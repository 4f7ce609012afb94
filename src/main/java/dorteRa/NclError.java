package dorteRa;

/**
 * Seven error kinds as plain enum constants, with no fields or methods.
 */
public enum NclError {
	NCL_ERROR_NULL,
	NCL_ERROR_NOT_INITED,
	NCL_ERROR_FAILED,
	NCL_ERROR_INVALID_HANDLE,
	NCL_ERROR_BUSY,
	NCL_ERROR_GAP,
	NCL_ERROR_WRONG_STATE;
}
