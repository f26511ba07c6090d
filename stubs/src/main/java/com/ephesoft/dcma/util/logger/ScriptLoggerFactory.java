// Stand-in for the document-capture host's logger factory; not the host's code.
package com.ephesoft.dcma.util.logger;

public class ScriptLoggerFactory {

	public static EphesoftLogger getLogger(Class<?> loggingClass) {
		return new EphesoftLogger(loggingClass.getSimpleName());
	}
}
