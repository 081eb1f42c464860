/*
 * Runs DataBaseConnection against a live PostgreSQL server whose settings come from db.properties
 * on the test classpath. A one-time setup rebuilds the test_item table and a set-returning SQL
 * function over it. Before each test the table is reset to the same three rows, so assertions can
 * name exact values and row counts. The tests cover callable and prepared statements with ordered
 * DataBaseParam binding, plain queries and updates, per-instance settings, loading with the
 * properties file hidden, logging that leaves out the password, and array parameters.
 */
package solvitix.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.postgresql.util.PGInterval;

import solvitix.dto.DataBaseParam;

/**
 * Runs DataBaseConnection against the PostgreSQL database named in db.properties (see db/setup.sh).
 */
class DataBaseConnectionTest {

	/**
	 * Loaded once in the setup and read by later tests, which compare the connection settings
	 * against these values.
	 */
	private static final Properties properties = new Properties();

	/**
	 * JUnit makes a new test instance per method by default, so each test gets its own connection
	 * object; the print test shows its settings match db.properties.
	 */
	private final DataBaseConnection dataBaseConnection = new DataBaseConnection();

	@BeforeAll
	static void createTableAndFunction() throws Exception {
		properties.load(DataBaseConnectionTest.class.getClassLoader().getResourceAsStream("db.properties"));
		DataBaseConnection dataBaseConnection = new DataBaseConnection();
		// CASCADE also removes objects that depend on the table, so the drop succeeds when the
		// table is already there.
		dataBaseConnection.executeUpdate("DROP TABLE IF EXISTS test_item CASCADE");
		dataBaseConnection.executeUpdate("CREATE TABLE test_item (id integer PRIMARY KEY, name varchar(50))");
		// CREATE OR REPLACE lets the setup run again without failing; the function returns names
		// with id at least min_id, ordered by id.
		dataBaseConnection.executeUpdate("CREATE OR REPLACE FUNCTION test_item_names_from(min_id integer) RETURNS SETOF varchar"
				+ " AS 'SELECT name FROM test_item WHERE id >= min_id ORDER BY id' LANGUAGE sql");
	}

	@BeforeEach
	void fillTable() throws Exception {
		// Deleting and re-inserting undoes changes from other tests, such as the extra id 4 row or
		// the uppercased names, whatever order the tests run in.
		dataBaseConnection.executeUpdate("DELETE FROM test_item");
		dataBaseConnection.executeUpdate("INSERT INTO test_item VALUES (1, 'one'), (2, 'two'), (3, 'three')");
	}

	/**
	 * Copies the varargs into an ArrayList, the list type the connection methods take; calling it
	 * with no arguments gives an empty list for calls without inputs.
	 */
	private static ArrayList<DataBaseParam> params(DataBaseParam... params) {
		return new ArrayList<DataBaseParam>(List.of(params));
	}

	/**
	 * Asserts that a row exists before reading column 1, so calling it again on the same ResultSet
	 * reads the next row.
	 */
	private static String firstString(ResultSet resultSet) throws SQLException {
		assertTrue(resultSet.next());
		return resultSet.getString(1);
	}

	@Test
	void scalarFunctionWithoutInputs() throws Exception {
		// When a return SQL type is passed, the call yields the function's single value as an
		// Object, here a String.
		Object version = dataBaseConnection.executeCallableStatement("version", params(), Types.VARCHAR);
		assertTrue(((String) version).startsWith("PostgreSQL "), (String) version);
	}

	@Test
	void scalarFunctionWithInputsReturnsAddTdateResult() throws Exception {
		java.sql.Date date = java.sql.Date.valueOf("2024-02-29");
		Object result = dataBaseConnection.executeCallableStatement("add_tdate", params(new DataBaseParam(Types.DATE, date)), Types.DATE);
		assertEquals(date, result);
		// The 30.5 passed as DOUBLE shows up as the half-second fraction of the returned
		// Timestamp.
		assertEquals(Timestamp.valueOf("2015-08-31 13:45:30.5"), dataBaseConnection.executeCallableStatement("make_timestamp", params(new DataBaseParam(Types.INTEGER, 2015),
				new DataBaseParam(Types.INTEGER, 8), new DataBaseParam(Types.INTEGER, 31), new DataBaseParam(Types.INTEGER, 13), new DataBaseParam(Types.INTEGER, 45),
				new DataBaseParam(Types.DOUBLE, 30.5)), Types.TIMESTAMP));
		assertEquals(Time.valueOf("13:45:30"), dataBaseConnection.executeCallableStatement("make_time", params(new DataBaseParam(Types.INTEGER, 13),
				new DataBaseParam(Types.INTEGER, 45), new DataBaseParam(Types.DOUBLE, 30.0)), Types.TIME));
	}

	@Test
	void procedureReturnsResultSet() throws Exception {
		// Without a return type the overload returns a ResultSet: min_id 2 yields "two", then
		// "three", then no more rows.
		ResultSet resultSet = dataBaseConnection.executeCallableStatement("test_item_names_from", params(new DataBaseParam(Types.INTEGER, 2)));
		assertEquals("two", firstString(resultSet));
		assertEquals("three", firstString(resultSet));
		assertFalse(resultSet.next());
		// make_interval's first argument is years, so 1 gives a one-year interval that the driver
		// returns as a PGInterval.
		resultSet = dataBaseConnection.executeCallableStatement("make_interval", params(new DataBaseParam(Types.INTEGER, 1)));
		assertTrue(resultSet.next());
		assertEquals(new PGInterval("1 year"), resultSet.getObject(1));
	}

	@Test
	void preparedQueryBindsParametersInOrder() throws Exception {
		// List order gives placeholder order: "x-" binds the first ? and 3 the second, giving
		// "x-three".
		ResultSet resultSet = dataBaseConnection.executePreparedStatement("SELECT ? || name FROM test_item WHERE id = ?",
				params(new DataBaseParam(Types.VARCHAR, "x-"), new DataBaseParam(Types.INTEGER, 3)));
		assertEquals("x-three", firstString(resultSet));
		// The casts give the placeholders their types; the half-second of the Timestamp must come
		// back unchanged.
		resultSet = dataBaseConnection.executePreparedStatement("SELECT CAST(? AS time), CAST(? AS timestamp), interval '1 day'",
				params(new DataBaseParam(Types.TIME, Time.valueOf("13:45:30")), new DataBaseParam(Types.TIMESTAMP, Timestamp.valueOf("2015-08-31 13:45:30.5"))));
		assertTrue(resultSet.next());
		assertEquals(Time.valueOf("13:45:30"), resultSet.getTime(1));
		assertEquals(Timestamp.valueOf("2015-08-31 13:45:30.5"), resultSet.getTimestamp(2));
		assertEquals(new PGInterval("1 day"), resultSet.getObject(3));
	}

	@Test
	void preparedUpdateInsertsRow() throws Exception {
		// The return value is the update count, 1 for a single inserted row; the plain query below
		// checks that the row was written.
		int affectedRows = dataBaseConnection.executePreparedStatementUpdate("INSERT INTO test_item VALUES (?, ?)",
				params(new DataBaseParam(Types.INTEGER, 4), new DataBaseParam(Types.VARCHAR, "four")));
		assertEquals(1, affectedRows);
		assertEquals("four", firstString(dataBaseConnection.executeQuery("SELECT name FROM test_item WHERE id = 4")));
	}

	@Test
	void plainQueryReturnsRows() throws Exception {
		// ORDER BY inside string_agg makes the joined text follow the ids, so it is always
		// "one,two,three".
		ResultSet resultSet = dataBaseConnection.executeQuery("SELECT string_agg(name, ',' ORDER BY id) FROM test_item");
		assertEquals("one,two,three", firstString(resultSet));
		resultSet = dataBaseConnection.executeQuery("SELECT interval '1 day'");
		assertTrue(resultSet.next());
		assertEquals(new PGInterval("1 day"), resultSet.getObject(1));
		assertEquals("interval", resultSet.getMetaData().getColumnTypeName(1));
	}

	@Test
	void plainUpdateReturnsAffectedRows() throws Exception {
		// Only ids 2 and 3 match id > 1, so two rows change and "one" stays lowercase.
		assertEquals(2, dataBaseConnection.executeUpdate("UPDATE test_item SET name = upper(name) WHERE id > 1"));
		assertEquals("one,TWO,THREE", firstString(dataBaseConnection.executeQuery("SELECT string_agg(name, ',' ORDER BY id) FROM test_item")));
	}

	@Test
	void constructorSettingsApplyToThatInstanceOnly() throws Exception {
		String driver = properties.getProperty("DB_DRIVER"), url = properties.getProperty("DB_URL");
		String user = properties.getProperty("DB_USER"), password = properties.getProperty("DB_PASSWORD");
		String applicationName = "SELECT current_setting('application_name')";
		// The ApplicationName URL parameter is set only for this instance, while the shared
		// instance still reports the driver's default name.
		DataBaseConnection named = new DataBaseConnection(driver, url + "?ApplicationName=constructor_test", user, password);
		assertEquals("constructor_test", firstString(named.executeQuery(applicationName)));
		assertEquals("PostgreSQL JDBC Driver", firstString(dataBaseConnection.executeQuery(applicationName)));
		// Building with a bad password does not throw; the SQLException with PostgreSQL's
		// invalid-password SQLState comes only when a query runs.
		DataBaseConnection wrongPassword = new DataBaseConnection(driver, url, user, password + "-wrong");
		SQLException exception = assertThrows(SQLException.class, () -> wrongPassword.executeQuery("SELECT 1"));
		assertEquals("28P01", exception.getSQLState(), exception.getMessage());
	}

	@Test
	void loadsWithoutPropertiesFileAndRunsOnConstructorSettings() throws Exception {
		ClassLoader parent = getClass().getClassLoader();
		String className = DataBaseConnection.class.getName();
		// This loader defines DataBaseConnection itself and passes every other class to the
		// parent, so that class is loaded and initialized again without db.properties.
		ClassLoader withoutProperties = new ClassLoader(parent) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.equals(className))
					return super.loadClass(name, resolve);
				// Returns the class if already defined, since defining the same name twice in one
				// loader throws LinkageError.
				Class<?> loaded = findLoadedClass(name);
				if (loaded != null)
					return loaded;
				try (InputStream in = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
					byte[] bytes = in.readAllBytes();
					return defineClass(name, bytes, 0, bytes.length);
				} catch (IOException e) {
					throw new ClassNotFoundException(name, e);
				}
			}
			@Override
			public InputStream getResourceAsStream(String name) {
				// Returning null makes db.properties look absent to lookups through this loader,
				// while other resources are found as usual.
				return name.equals("db.properties") ? null : super.getResourceAsStream(name);
			}
		};
		// With initialize set to true, static initialization runs now, so any failure from the
		// missing file shows up here.
		Class<?> dataBaseConnectionClass = Class.forName(className, true, withoutProperties);
		// Reflection is needed because a class from another loader is a different type from the
		// imported DataBaseConnection, so a cast would throw ClassCastException.
		Object connection = dataBaseConnectionClass.getConstructor(String.class, String.class, String.class, String.class).newInstance(properties.getProperty("DB_DRIVER"),
				properties.getProperty("DB_URL"), properties.getProperty("DB_USER"), properties.getProperty("DB_PASSWORD"));
		ResultSet resultSet = (ResultSet) dataBaseConnectionClass.getMethod("executeQuery", String.class).invoke(connection, "SELECT 'runs'");
		assertEquals("runs", firstString(resultSet));
	}

	@Test
	void printLogsSettingsButNotPassword() {
		StringBuilder log = new StringBuilder();
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				log.append(record.getMessage()).append('\n');
			}
			@Override
			public void flush() {}
			@Override
			public void close() {}
		};
		// SolviTixLogger writes to the logger with this name, so the handler collects the messages
		// that print produces.
		Logger logger = Logger.getLogger("solvitix");
		logger.addHandler(handler);
		// The handler is removed in finally so it stops collecting even if print throws.
		try {
			dataBaseConnection.print();
		} finally {
			logger.removeHandler(handler);
		}
		assertTrue(log.indexOf(properties.getProperty("DB_DRIVER")) >= 0, log::toString);
		assertTrue(log.indexOf(properties.getProperty("DB_URL")) >= 0, log::toString);
		// The user name must follow its "userName " label, and the password must not appear
		// anywhere in the log.
		assertTrue(log.indexOf("userName " + properties.getProperty("DB_USER")) >= 0, log::toString);
		assertFalse(log.indexOf(properties.getProperty("DB_PASSWORD")) >= 0, log::toString);
	}

	@Test
	void arrayParametersOfVarcharAndNumericInOneAndTwoDimensions() throws Exception {
		// The cast to text shows the array literal the driver built, and unnest lets sum add up
		// the array elements.
		String text = "SELECT CAST(? AS text)", sum = "SELECT sum(x) FROM unnest(?) AS x";
		// The third argument is the number of dimensions, matching the depth of the Java array,
		// and the fourth is the element SQL type.
		assertEquals("{a,b}", firstString(dataBaseConnection.executePreparedStatement(text,
				params(new DataBaseParam(Types.ARRAY, new String[] {"a", "b"}, 1, Types.VARCHAR)))));
		assertEquals("{{a,b},{c,d}}", firstString(dataBaseConnection.executePreparedStatement(text,
				params(new DataBaseParam(Types.ARRAY, new String[][] {{"a", "b"}, {"c", "d"}}, 2, Types.VARCHAR)))));
		assertEquals("3.5", firstString(dataBaseConnection.executePreparedStatement(sum,
				params(new DataBaseParam(Types.ARRAY, new String[] {"1.5", "2"}, 1, Types.NUMERIC)))));
		// The two-dimensional array is summed as all its elements: 1 + 2 + 3 + 4.5 = 10.5.
		assertEquals("10.5", firstString(dataBaseConnection.executePreparedStatement(sum,
				params(new DataBaseParam(Types.ARRAY, new String[][] {{"1", "2"}, {"3", "4.5"}}, 2, Types.NUMERIC)))));
		// Three dimensions are rejected, and the message ends with the element type code, a colon
		// and the dimension count.
		Exception exception = assertThrows(Exception.class, () -> dataBaseConnection.executePreparedStatement(sum,
				params(new DataBaseParam(Types.ARRAY, new String[][][] {{{"1"}}}, 3, Types.NUMERIC))));
		assertTrue(exception.getMessage().endsWith(Types.NUMERIC + ":3"), exception.getMessage());
	}

}
