// Stand-in for the push service's error holder: k.e is the checked exception that its alias calls
// declare.
package com.umeng.message.proguard;

public class k {

	public static class e extends Exception {
	}
}
