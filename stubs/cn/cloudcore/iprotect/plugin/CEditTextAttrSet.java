// Stand-in for the CloudCore secure input field's settings (cn.cloudcore.iprotect.plugin.CEditTextAttrSet),
// which no registry serves. Read by CEditText.initialize.
package cn.cloudcore.iprotect.plugin;

public class CEditTextAttrSet {

	/** Name of the field. */
	public String name;

	/** Character shown in place of each typed one. */
	public char maskChar = '*';

	/** Fewest characters getValue accepts. */
	public short minLength;

	/** Whether the vendor's own keyboard shuffled its keys (the stand-in uses the system keyboard). */
	public boolean kbdRandom;

	/** Keyboard: 0 all characters, 1 amount, 2 digits. */
	public int softkbdType;
}
