/*
 * Checks how MessageManager.sendMessage routes a native message to registered modules and which
 * reply it returns. module registers an IModule that records its name plus its error code and
 * answers with that code, or returns null. The After method unregisters every module a test added,
 * so registrations do not carry into the singleton ModuleManager's next test. The cases cover a
 * named target, a broadcast, and no answer at all.
 */
package com.android.thinkive.framework.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.thinkive.framework.module.IModule;
import com.android.thinkive.framework.module.ModuleManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Native → module routing through MessageManager.sendMessage.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {
	private final List<String> received = new ArrayList<String>();
	private final List<String> names = new ArrayList<String>();
	private final List<IModule> modules = new ArrayList<IModule>();

	private IModule module(final String name, final String errorNo) {
		IModule module = new IModule() {
			@Override
			public String onMessageReceive(AppMessage appMessage) {
				// The record joins name and code, for example open0, or silentnull for a module
				// that gives no reply.
				received.add(name + errorNo);
				// The module name becomes the reply's info text, which the broadcast test reads
				// back through error_info.
				return errorNo == null ? null : MessageManager.getInstance(RuntimeEnvironment
						.getApplication()).buildMessageReturn(Integer.parseInt(errorNo), name, null);
			}
		};
		ModuleManager.getInstance().registerModule(name, module);
		names.add(name);
		modules.add(module);
		return module;
	}

	@After
	public void unregister() {
		for (int i = 0; i < modules.size(); i++) {
			// Both name and instance are passed because two modules can share a name, as the two
			// open modules do.
			ModuleManager.getInstance().unRegisterModule(names.get(i), modules.get(i));
		}
	}

	private JSONObject send(AppMessage message) throws Exception {
		return new JSONObject(MessageManager.getInstance(RuntimeEnvironment.getApplication())
				.sendMessage(message));
	}

	@Test
	public void targetModulesAllReceiveAndTheLastReplyWins() throws Exception {
		module("open", "0");
		module("open", "1");
		module("other", "0");
		// Both modules named open receive the message in registration order, other receives
		// nothing, and the reply carries error_no 0.
		JSONObject reply = send(new AppMessage("open", 60098, new JSONObject()));
		assertEquals("[open0, open1]", received.toString());
		assertEquals("0", reply.getString("error_no"));
	}

	@Test
	public void broadcastSkipsTheSenderAndStopsAtTheFirstOne() throws Exception {
		module("open", "1");
		module("ygt", "0");
		module("other", "1");
		module("last", "1");
		// With no target module the message is broadcast; the sender open is skipped, delivery
		// ends after other so last never receives it, and the reply carries error_no 0 with
		// error_info other.
		AppMessage message = new AppMessage(50107, new JSONObject());
		message.setSourceModule("open");
		JSONObject reply = send(message);
		assertEquals("[ygt0, other1]", received.toString());
		assertEquals("0", reply.getString("error_no"));
		assertEquals("other", reply.getString("error_info"));
	}

	@Test
	public void nobodyAnsweringGivesMinusOne() throws Exception {
		// A module that returns null and a target with no module both give -1, and the silent
		// module is still called.
		module("silent", null);
		assertEquals("-1", send(new AppMessage("silent", 1, null)).getString("error_no"));
		assertEquals("-1", send(new AppMessage("nobody", 1, null)).getString("error_no"));
		assertTrue(received.contains("silentnull"));
	}
}
