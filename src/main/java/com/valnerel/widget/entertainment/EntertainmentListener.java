/*
 * Receives commands as a CommandInfo that pairs a command string with an untyped payload.
 */
package com.valnerel.widget.entertainment;

public interface EntertainmentListener {
	void CommandRequest(final CommandInfo cmdInfo);

	class CommandInfo {
		public String cmd;
		public Object obj;
	}
}
