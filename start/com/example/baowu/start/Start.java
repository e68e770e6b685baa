package com.example.baowu.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the module in its host: mvn -q -B test-compile exec:java -Dexec.args="USER|- APPCODE [IPLAT4MCODE]".
 * The run itself is StartRun, under Robolectric; the arguments reach it as system properties.
 */
public class Start {
	public static void main(String[] args) {
		System.setProperty("start.user", args.length > 0 ? args[0] : "-");
		System.setProperty("start.appCode", args.length > 1 ? args[1] : "com.example.granted");
		System.setProperty("start.iplat4mCode", args.length > 2 ? args[2] : "com.renrirex.iplat4mlibrary");
		Result result = JUnitCore.runClasses(StartRun.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
