package cc.zuv.service.support;

import cc.zuv.ZuvException;

/**
 * The ZuvException a call throws; the test fails when it throws none.
 */
public class Failures {

	public static ZuvException failure(Runnable call) {
		try {
			call.run();
		} catch (ZuvException e) {
			return e;
		}
		throw new AssertionError("no ZuvException");
	}

}
