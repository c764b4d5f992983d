/*
 * Writes current VM and native heap figures to the verbose log; logMemory chooses which of the two
 * to write from the static logLevel, which no code here changes.
 */
package com.cyrarix.elementdefense.debug;

import android.os.Debug;
import android.util.Log;

public class MemoryLogger {

	private static final String tag = MemoryLogger.class.getName();
	
	private static int logLevel = 3;//1:VM, 2:native heap

	public static int logCount = 0;
	public static int bitmapLogFlag = 0;	
	
	public static void logVmHeap(){
		Log.v(tag, "VM Heap Size (Total, Used, Free): " + Runtime.getRuntime().maxMemory() + ", " + 
				(Runtime.getRuntime().totalMemory()) + 
				", " + Runtime.getRuntime().freeMemory());
	}
	
	public static void logNativeHeap(){
		Log.v(tag, "Native Heap (Total, Used, Free): " + Debug.getNativeHeapSize() + ", " + 
				(Debug.getNativeHeapAllocatedSize()) + 
				", " + Debug.getNativeHeapFreeSize());
	}
	
	public static void logMemory(){
		// Level 0 writes both, 1 writes only the VM line and 2 writes only the native line; any
		// other value writes neither.
		if(logLevel == 0 || logLevel == 2)
			logNativeHeap();
		if(logLevel == 0 || logLevel == 1)
			logVmHeap();
	}
	
}
