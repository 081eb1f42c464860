package solvitix.logger;

import java.util.logging.Logger;

/**
 * The Class SolviTixLogger, the one logger of the library, writing on java.util.logging.
 */
public class SolviTixLogger {

	/** The instance. */
	private static final SolviTixLogger instance = new SolviTixLogger();

	/** The java.util.logging logger that the messages go to. */
	private final Logger logger = Logger.getLogger("solvitix");

	private SolviTixLogger() {}

	/**
	 * Gets the one logger.
	 *
	 * @return the instance
	 */
	public static SolviTixLogger getInstance() {
		return instance;
	}

	/**
	 * Logs an information message with a value and the line number that logs it.
	 */
	public void info(String message, Object value, int lineNumber) {
		info(message + " " + value + " (line " + lineNumber + ")");
	}

	public void info(String message) {
		logger.info(message);
	}

	/**
	 * Logs an error message with a value and the line number that logs it.
	 */
	public void error(String message, Object value, int lineNumber) {
		error(message + " " + value + " (line " + lineNumber + ")");
	}

	public void error(String message) {
		logger.severe(message);
	}

}
