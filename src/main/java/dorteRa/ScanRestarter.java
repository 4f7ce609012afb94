/*
 * Posted by startLeScan; while scanning is set, it stops and restarts the scan.
 */
package dorteRa;

final class ScanRestarter implements Runnable {
	private BleManager manager;
	
	ScanRestarter(BleManager manager){
		this.manager = manager;
	}
	
	@Override
	public final void run() {
		if(BleManager.scanning){
			manager.stopLeScan();
			manager.startLeScan();
		}
	}
}
