/*
 * Installs a recording lambda as the default handler before calling init, so init keeps it as the
 * handler to forward to. A thread that throws must then reach the lambda once and leave a crash-
 * file in MyConfig.path.
 */
package com.task.data;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.AppTestBase;
import com.util.MyConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** An uncaught exception leaves its log in MyConfig.path and goes on to the earlier handler. */
public class CrashHandlerTest extends AppTestBase {

	@Test
	public void crashLeavesLog() throws Exception {
		// The crash handler is already the default before this test changes anything.
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		List<Throwable> before = new ArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler((th, e) -> before.add(e));
		// init has to follow the lambda's installation, because it takes the current default as
		// the one to forward to.
		CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
		Thread t = new Thread(() -> {
			throw new IllegalStateException("手表数据异常");
		});
		t.start();
		// join waits until the handler has run on the crashing thread.
		t.join();
		assertTrue(before.size() == 1 && "手表数据异常".equals(before.get(0).getMessage()));
		String log = null;
		// Picks the crash- file that holds this exception's line, ignoring other files in the
		// directory.
		for (File f : new File(MyConfig.path).listFiles()) {
			String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			if (f.getName().startsWith("crash-") && text.contains("java.lang.IllegalStateException: 手表数据异常"))
				log = text;
		}
		assertTrue(log.startsWith("时间："));
		// The log contains the stack trace, which includes this test's frames.
		assertTrue(log.contains("at com.task.data.CrashHandlerTest"));
	}
}
