package app.launcher;

/**
 * Constant names are matched against upper-cased message types.
 */
public enum OnBoardType {
	/**
	 * toDialogType maps only S and M to their own categories; the rest log as onboard dialogs.
	 */
	SORRY,
	S,
	COOL_APP_INSTALL,
	DEFAULT, 
	M, O
}
