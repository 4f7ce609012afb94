package dorteRa;

/**
 * Forwards one changed characteristic value to the native layer on its own thread.
 */
final class CharacteristicNotifier implements Runnable
{
	private GattCallback owner;

	private final int handle;
	private final byte[] value;

	CharacteristicNotifier(GattCallback owner, int handle, byte[] value)
	{
		this.owner = owner;
		this.handle = handle;
		this.value = value;
	}

	@Override
	public void run()
	{
		// forward the changed value for this handle to the native layer
		owner.owner.notifyAttributeValue(owner.owner.connection, handle, value);
	}
}
