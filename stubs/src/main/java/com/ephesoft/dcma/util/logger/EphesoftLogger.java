// Stand-in for the document-capture host's logger: prints the level and the message parts joined to the console.
package com.ephesoft.dcma.util.logger;

public class EphesoftLogger {

	private final String name;

	public EphesoftLogger(String name) {
		this.name = name;
	}

	public void debug(Object... parts) {
		log("DEBUG", null, parts);
	}

	public void info(Object... parts) {
		log("INFO", null, parts);
	}

	public void warn(Object... parts) {
		log("WARN", null, parts);
	}

	public void warn(Throwable throwable, Object... parts) {
		log("WARN", throwable, parts);
	}

	public void error(Object... parts) {
		log("ERROR", null, parts);
	}

	public void error(Throwable throwable, Object... parts) {
		log("ERROR", throwable, parts);
	}

	private void log(String level, Throwable throwable, Object[] parts) {
		StringBuilder line = new StringBuilder(level).append(" [").append(name).append("] ");
		for (Object part : parts) {
			line.append(part);
		}
		if (throwable != null) {
			line.append(" :: ").append(throwable);
		}
		System.out.println(line);
	}
}
