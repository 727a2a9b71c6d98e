/*
 * Callback that receives the outcome of an address lookup.
 */
package app.launcher;

public interface AddressResultListener {
	void onAddressResult(LocationAddressAdapter.AddressResult result);
}
