/*
 * Runs SQL against a database over JDBC, using one short-lived connection per call. Each public
 * execute method opens a connection from the instance's driver, URL, user and password, binds a
 * list of DataBaseParam values to positional placeholders, executes, and closes the connection in
 * a finally block. Settings come from db.properties on the classpath, loaded once into a shared
 * static Properties, unless the four-argument constructor supplies them. Query results are copied
 * into a CachedRowSet before the close so callers can still iterate them, while function calls
 * return a single value read by its SQL type. The private helpers share only the connection field,
 * so array binding needs open to have run first.
 */
package solvitix.model;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import solvitix.dto.DataBaseParam;
import solvitix.logger.SolviTixLogger;

/**
 * The Class DataBaseConnection.
 */
public class DataBaseConnection {
	
	/** The logger. */
	private static SolviTixLogger logger = SolviTixLogger.getInstance();
	
	/** The properties. */
	private static Properties properties = new Properties();		
	
	/** The db driver. */
	private String DB_DRIVER = properties.getProperty("DB_DRIVER");
 
	/** The db connection. */
	private String DB_CONNECTION = properties.getProperty("DB_URL");
 
	/** The db user. */
	private String DB_USER = properties.getProperty("DB_USER");
 
	/** The db password. */
	private String DB_PASSWORD = properties.getProperty("DB_PASSWORD");
	
	
	//Load connection parameters
	static{
	// Runs once when the class loads, before any constructor, so the instance field initializers
	// above read the loaded values. If db.properties is not on the classpath, getResourceAsStream
	// yields null and load throws NullPointerException, which is caught here. The properties then
	// stay empty and every setting read from them is null.
	try {				
			properties.load(DataBaseConnection.class.getClassLoader().getResourceAsStream("db.properties"));
			logger.info("properties file is loaded successfully",logger,Thread.currentThread().getStackTrace()[1].getLineNumber());			
	    } catch (IOException | NullPointerException e) {
			// Logs and prints the failure without rethrowing, so the class still loads and the
			// error shows up only later, when open is called.
			logger.error("DataBaseConnection: Exception raised when getting DB Connection properties.", e.getMessage(), Thread.currentThread().getStackTrace()[1].getLineNumber());
			e.printStackTrace();
	    }
	}
	
	/** The connection. */
	private Connection connection;
	
	/**
 * Instantiates a new data base connection.
 */
public DataBaseConnection(){}
	
	/**
	 * Instantiates a new data base connection.
	 *
	 * @param databaseDriver the database driver
	 * @param databaseConnection the database connection
	 * @param databaseUsername the database username
	 * @param databasePassword the database password
	 */
	public DataBaseConnection(String databaseDriver, String databaseConnection, String databaseUsername, String databasePassword){
		// These settings apply to this instance only, in place of those read from db.properties.
		DB_DRIVER = databaseDriver;
		DB_CONNECTION = databaseConnection;
		DB_USER = databaseUsername;
		DB_PASSWORD = databasePassword;
	}
	

	/**
	 * Open the database connection
	 *
	 * @return true, if successful
	 * @throws ClassNotFoundException the class not found exception
	 * @throws SQLException the SQL exception
	 */
	private boolean open() throws ClassNotFoundException, SQLException{
		logger.info("start openConnection()", getClass().getName(),Thread.currentThread().getStackTrace()[1].getLineNumber());
		
		try {
			// Loading the driver class by name makes it available to DriverManager; a missing
			// class throws ClassNotFoundException out of open. A failed getConnection is logged
			// and its SQLException is thrown out of open.
			Class.forName(DB_DRIVER);
			// Stores the new connection in the instance field that close, the array binders and
			// finalize all read.
			connection = DriverManager.getConnection(DB_CONNECTION,DB_USER,DB_PASSWORD);
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		}		
		logger.info("connection opened successfully", getClass().getName(),Thread.currentThread().getStackTrace()[1].getLineNumber());
		// Returns true whenever it returns at all; failures reach the caller only as exceptions.
		return true;
	}
	
	/**
	 * Close the database connection
	 *
	 * @return true, if successful
	 * @throws SQLException the SQL exception
	 */
	private boolean close() throws SQLException{		
		try {
			logger.info("start closeConnection()", getClass().getName(),Thread.currentThread().getStackTrace()[1].getLineNumber());
			// The field is null only if open has never succeeded on this instance, and then
			// nothing is closed. The field is not cleared after closing.
			if (connection != null)
				connection.close();
			return true;
		} catch (SQLException e) {
			logger.error("exception raised while closing the connection", getClass().getName(),Thread.currentThread().getStackTrace()[1].getLineNumber());
			throw e;
		}
	}
	
	/**
	 * Add input parameters to the PreparedStatement object
	 *
	 * @param preparedStatement the prepared statement
	 * @param inputParamsDTOList the input params dto list
	 * @param startIndex the start index
	 * @return true, if successful
	 * @throws SQLException the SQL exception
	 * @throws Exception the exception
	 */
	private boolean setInputParams(PreparedStatement preparedStatement, ArrayList<DataBaseParam> inputParamsDTOList, int startIndex) throws SQLException, Exception
	{
		logger.info("start setInputParams()", getClass().getName(),Thread.currentThread().getStackTrace()[1].getLineNumber());
		int inType = 0;
		int inArrayElemType = 0;
		int inArrayElemDim = 0;
		Object objParamValue = null;
		// Binds each DataBaseParam in list order to consecutive placeholders starting at
		// startIndex, so startIndex 2 with three params fills positions 2, 3 and 4. An empty list
		// binds nothing and still returns true.
		int variablePosition = startIndex;
		int paramsSize = inputParamsDTOList.size();
		for(int i=0; i<paramsSize; i++)
		{
			//get variable Data Type,Value
			inType = inputParamsDTOList.get(i).getSqlType();
			inArrayElemType = inputParamsDTOList.get(i).getArrayElementType();
			inArrayElemDim = inputParamsDTOList.get(i).getArrayDimension();
			objParamValue = inputParamsDTOList.get(i).getValueObject();
			
			// ARRAY parameters go to the array binder, which needs the element type and dimension.
			// Every other type goes to the scalar binder, which uses only the type code and value.
			if (inType == Types.ARRAY)
				preparedStatement = setInputParrametersArray(preparedStatement, inArrayElemType, inArrayElemDim, objParamValue, variablePosition);
			else
				preparedStatement = setInputParameters(preparedStatement, inType, objParamValue, variablePosition);
		
			// Advances even when a parameter's type was not bound, so each position stays tied to
			// its place in the list.
			variablePosition++;
		}
		return true;
	}
	
	
	/**
	 * Adds ARRAY input parameters to the CallableStatement; other types are skipped.
	 */
	private boolean setInputParams2(CallableStatement callableStatement, ArrayList<DataBaseParam> inputParamsDTOList, int startIndex) throws SQLException, Exception
	{
		System.out.println("jdoe--------------setInputParams2");
		logger.info("start setInputParams2()", getClass().getName(),Thread.currentThread().getStackTrace()[1].getLineNumber());
		int inType = 0;
		int inArrayElemType = 0;
		int inArrayElemDim = 0;
		Object objParamValue = null;
		int variablePosition = startIndex;
		int paramsSize = inputParamsDTOList.size();
		for(int i=0; i<paramsSize; i++)
		{
			//get variable Data Type,Value
			inType = inputParamsDTOList.get(i).getSqlType();
			inArrayElemType = inputParamsDTOList.get(i).getArrayElementType();
			inArrayElemDim = inputParamsDTOList.get(i).getArrayDimension();
			objParamValue = inputParamsDTOList.get(i).getValueObject();
			
			// Only ARRAY parameters are bound here; any other parameter is printed and skipped,
			// but its position is still counted.
			if (inType == Types.ARRAY)
				callableStatement = setInputParrametersArray2(callableStatement, inArrayElemType, inArrayElemDim, objParamValue, variablePosition);			
			else
				System.out.println("----Not array");
		
			variablePosition++;
		}
		return true;
	}
	
	/**
	 * Adds ARRAY input parameters to callableStatement
	 */
	private CallableStatement setInputParrametersArray2(CallableStatement callableStatement, int inputArrayType, int inputArrayDimention, Object inputTypeValue, int variablePosition) throws Exception
	{
		System.out.println("jdoe--------------setInputParrametersArray2");
		logger.info("start innerSetInputParams()",getClass().getName(),Thread.currentThread().getStackTrace()[1].getLineNumber());		
		logger.info("parameter CallableStatement : ", callableStatement, Thread.currentThread().getStackTrace()[1].getLineNumber());
		logger.info("parameter inputArrayElementType",inputArrayType,Thread.currentThread().getStackTrace()[1].getLineNumber());
		logger.info("parameter inputArrayElementDimension",inputArrayDimention,Thread.currentThread().getStackTrace()[1].getLineNumber());
	 	logger.info("parameter objectParamValue",  inputTypeValue , Thread.currentThread().getStackTrace()[1].getLineNumber());
	 	
	 
	 	// Uses the same branching as setInputParrametersArray, applied to a CallableStatement; the
	 	// supported element types and dimensions are described there.
	 	if(inputArrayType == Types.VARCHAR)
	 	{
	 		if(inputArrayDimention == 1)
	 		{
	 			String[] values = (String[])inputTypeValue;
	  			Array arrdata = connection.createArrayOf("varchar", values);
	  			callableStatement.setArray(variablePosition,arrdata);
	 		}
	 		else if(inputArrayDimention == 2)
	 		{
	 			String[][] values = (String[][])inputTypeValue;
	  			Array arrdata = connection.createArrayOf("varchar", values);
	  			callableStatement.setArray(variablePosition,arrdata);
	 		}
	 		
	 	}
	 	else if(inputArrayType == Types.NUMERIC)
	 	{
	 		if(inputArrayDimention == 1)
	 		{
	 			String[] values = (String[])inputTypeValue;
	  			Array arrdata = connection.createArrayOf("numeric", values);
	  			callableStatement.setArray(variablePosition,arrdata);
	 		}
	 		else if(inputArrayDimention == 2)
	 		{
	 			String[][] values = (String[][])inputTypeValue;
	  			Array arrdata = connection.createArrayOf("numeric", values);
	  			callableStatement.setArray(variablePosition,arrdata);
	 		}
	 		else
			{
	 			logger.error("Specified element parameter type and array dimension in ARRAY parameter not yet supported by WebGISDBCore library(Supported element types are varchar and numeric in 1 and 2 dimensions):", getClass().getName(), Thread.currentThread().getStackTrace()[1].getLineNumber());
				throw new Exception("Specified element parameter type and array dimension in ARRAY parameter not yet supported by pgcore library(Supported element types are varchar and numeric in 1 and 2 dimensions): "+ inputArrayType+":"+inputArrayDimention);
			}
	 	}
	 	return callableStatement;
	}
	 	
	
	
	/**
	 * Adds the input parameters to preparedStatement
	 *
	 * @param preparedStatement the prepared statement
	 * @param inputType the input type
	 * @param inputTypeValue the input type value
	 * @param variablePosition the variable position
	 * @return the prepared statement
	 * @throws Exception the exception
	 */
	private PreparedStatement setInputParameters(PreparedStatement preparedStatement, int inputType, Object inputTypeValue, int variablePosition) throws Exception
	{
		//Add variable into PreparedStatement
		switch(inputType)
		{
			// LONGNVARCHAR, CHAR, VARCHAR and LONGVARCHAR all take a String; a value of any other
			// class throws ClassCastException.
			case Types.LONGNVARCHAR:
				preparedStatement.setString(variablePosition,(String)inputTypeValue);
				break;
			// TINYINT expects a Short, the same as SMALLINT, and not a Byte.
			case Types.TINYINT:
				preparedStatement.setShort(variablePosition,(Short)inputTypeValue);
				break;
			case Types.SMALLINT:
				preparedStatement.setShort(variablePosition,(Short)inputTypeValue);
				break;
			// A null value for INTEGER, the other whole-number types, the floating types or
			// BOOLEAN throws NullPointerException, because the cast value is unboxed for the
			// primitive setter.
			case Types.INTEGER:
				preparedStatement.setInt(variablePosition,(Integer)inputTypeValue);
				break;
			case Types.BIGINT:
				preparedStatement.setLong(variablePosition,(Long)inputTypeValue);
				break;
			// FLOAT is bound as a double, the same as DOUBLE, while REAL takes a Float.
			case Types.FLOAT:
				preparedStatement.setDouble(variablePosition,(Double)inputTypeValue);
				break;
			case Types.REAL:
				preparedStatement.setFloat(variablePosition,(Float)inputTypeValue);
				break;
			case Types.DOUBLE:
				preparedStatement.setDouble(variablePosition,(Double)inputTypeValue);
				break;
			// NUMERIC and DECIMAL both take a BigDecimal.
			case Types.NUMERIC:
				preparedStatement.setBigDecimal(variablePosition,(BigDecimal)inputTypeValue);
				break;
			case Types.DECIMAL:
				preparedStatement.setBigDecimal(variablePosition,(BigDecimal)inputTypeValue);
				break;
								
			case Types.CHAR:
				preparedStatement.setString(variablePosition,(String)inputTypeValue);
				break;
			case Types.VARCHAR:
				preparedStatement.setString(variablePosition,(String)inputTypeValue);
				break;
			case Types.LONGVARCHAR:
				preparedStatement.setString(variablePosition,(String)inputTypeValue);
				break;
				
			case Types.DATE:
				// Accepts any java.util.Date, including a java.sql.Date, because only getTime is
				// used and the millisecond value is wrapped again as java.sql.Date. A null value
				// throws NullPointerException at getTime.
				Date javaDate = (Date)inputTypeValue;
				java.sql.Date sqlDate = new java.sql.Date(javaDate.getTime());
				preparedStatement.setDate(variablePosition,sqlDate);
				break;
			case Types.TIME:
				// TIME and TIMESTAMP need the java.sql classes themselves; no conversion is done.
				preparedStatement.setTime(variablePosition,(Time)inputTypeValue);
				break;
			case Types.TIMESTAMP:
				preparedStatement.setTimestamp(variablePosition,(Timestamp)inputTypeValue);
				break;
				
			case Types.BOOLEAN:
				preparedStatement.setBoolean(variablePosition,(Boolean)inputTypeValue);
				break;
			
			// Any other type code is logged and its position is left unbound, without an
			// exception.
			default:
				logger.error("Specified parameter type not yet supported by WebGISDBCore library:",inputType,Thread.currentThread().getStackTrace()[1].getLineNumber());
				break;
		}
		return preparedStatement;
	}
	
	/**
	 * Adds ARRAY input parameters to preparedStatement 
	 *
	 * @param preparedStatement the prepared statement
	 * @param inputArrayType the input array type
	 * @param inputArrayDimention the input array dimention
	 * @param inputTypeValue the input type value
	 * @param variablePosition the variable position
	 * @return the prepared statement
	 * @throws Exception the exception
	 */
	
	private PreparedStatement setInputParrametersArray(PreparedStatement preparedStatement, int inputArrayType, int inputArrayDimention, Object inputTypeValue, int variablePosition) throws Exception
	{
		logger.info("start innerSetInputParams()",getClass().getName(),Thread.currentThread().getStackTrace()[1].getLineNumber());		
		logger.info("parameter preparedStatement : ", preparedStatement, Thread.currentThread().getStackTrace()[1].getLineNumber());
		logger.info("parameter inputArrayElementType",inputArrayType,Thread.currentThread().getStackTrace()[1].getLineNumber());
		logger.info("parameter inputArrayElementDimension",inputArrayDimention,Thread.currentThread().getStackTrace()[1].getLineNumber());
	 	logger.info("parameter objectParamValue",  inputTypeValue , Thread.currentThread().getStackTrace()[1].getLineNumber());
	 	
	 
	 	// createArrayOf is called on the connection field, so open must have run on this instance.
	 	// The VARCHAR element type takes a String[] for dimension 1 or a String[][] for dimension
	 	// 2. Any other VARCHAR dimension binds nothing and throws nothing.
	 	if(inputArrayType == Types.VARCHAR)
	 	{
	 		if(inputArrayDimention == 1)
	 		{
	 			String[] values = (String[])inputTypeValue;
	  			Array arrdata = connection.createArrayOf("varchar", values);
	  			preparedStatement.setArray(variablePosition,arrdata);
	 		}
	 		else if(inputArrayDimention == 2)
	 		{
	 			String[][] values = (String[][])inputTypeValue;
	  			Array arrdata = connection.createArrayOf("varchar", values);
	  			preparedStatement.setArray(variablePosition,arrdata);
	 		}
	 		
	 	}
	 	else if(inputArrayType == Types.NUMERIC)
	 	{
	 		// NUMERIC arrays are also supplied as Strings, as a String[] or String[][], and are
	 		// built under the numeric element type name.
	 		if(inputArrayDimention == 1)
	 		{
	 			String[] values = (String[])inputTypeValue;
	  			Array arrdata = connection.createArrayOf("numeric", values);
	  			preparedStatement.setArray(variablePosition,arrdata);
	 		}
	 		else if(inputArrayDimention == 2)
	 		{
	 			String[][] values = (String[][])inputTypeValue;
	  			Array arrdata = connection.createArrayOf("numeric", values);
	  			preparedStatement.setArray(variablePosition,arrdata);
	 		}
	 		else
			{
	 			// Only a NUMERIC element type with a dimension other than 1 or 2 reaches this
	 			// throw. An element type other than VARCHAR or NUMERIC skips both branches and
	 			// binds nothing.
	 			logger.error("Specified element parameter type and array dimension in ARRAY parameter not yet supported by WebGISDBCore library(Supported element types are varchar and numeric in 1 and 2 dimensions):",getClass().getName(), Thread.currentThread().getStackTrace()[1].getLineNumber());
				throw new Exception("Specified element parameter type and array dimension in ARRAY parameter not yet supported by pgcore library(Supported element types are varchar and numeric in 1 and 2 dimensions): "+ inputArrayType+":"+inputArrayDimention);
			}
	 	}
	 	// Returns the same statement object it was given; callers reassign it, but the object does
	 	// not change.
	 	return preparedStatement;
	}
		
	/**
	 * Calls a database function and returns its single result value.
	 */
	public Object executeCallableStatement(String procedureName,ArrayList<DataBaseParam> inputParamsDTOList, int outputParamType) throws Exception{
		logger.info("start"+getClass().getMethods()+" ", getClass().getName(),Thread.currentThread().getStackTrace()[1].getLineNumber());
		logger.info("parameter procedureName", procedureName, Thread.currentThread().getStackTrace()[1].getLineNumber());
		logger.info("parameter inputParamsDTOList", inputParamsDTOList, Thread.currentThread().getStackTrace()[1].getLineNumber());
		logger.info("parameter outputParamType", outputParamType, Thread.currentThread().getStackTrace()[1].getLineNumber());
		
		Object outputParam = null;
		
		CallableStatement callableStatement = null;
	
		String procargs="";

		// Adds one placeholder for each input after the first, because the first is written as
		// "(?" below. Three inputs give ",?,?" and the call text {? = call name(?,?,?)}. With an
		// empty list the loop runs zero times, since size minus one is -1.
		for (int j=0; j< inputParamsDTOList.size()-1; j++){
			procargs=procargs+",?";
		}

		try {
			// Opened inside the try so that the finally block closes the connection on both
			// success and failure.
			open();			
			
			// An empty list needs the no-argument call form; otherwise "(?" would add a
			// placeholder that nothing binds.
			if (inputParamsDTOList.size()>0) {

				// The procedure name is joined into the call text as given, not bound as a
				// parameter.
				callableStatement = connection.prepareCall("{? = call " + procedureName + "(?" + procargs + ")}");
				// Placeholder 1 is registered as an OUT parameter with the caller's SQL type, and
				// setOutputData reads it back with the getter for that same type.
				callableStatement.registerOutParameter(1, outputParamType);
				//ADDED THE SECOND PARAMETER AS 2 AS 1 INEX ALREADY USED BY OUTPUT PARAMETER
	            setInputParams(callableStatement, inputParamsDTOList,2);
		   } else {
			   callableStatement = connection.prepareCall("{? = call " + procedureName + "()}");
			   callableStatement.registerOutParameter(1, outputParamType);
		   }
			callableStatement.execute();		
			// setOutputData receives the null outputParam and returns the value to keep. The value
			// is read here, before the finally block closes the connection.
			outputParam = setOutputData(callableStatement, outputParam, outputParamType);			
		} catch (Exception e) {
			logger.info("PGDBConn: Exception raised when executing function "+procedureName+". "+e.getMessage());
			throw e;
		}
		finally{
			// If close throws here, its SQLException replaces any exception already thrown from
			// the try block.
			close();
		}		
		return outputParam;
	}	
	
	/**
	 * Reads the function result at index 1 according to its SQL type.
	 */
	private Object setOutputData(CallableStatement callableStatement, Object outputParam, int outputParamType) throws SQLException {
		
		//Get output parameters of the defined function
		switch(outputParamType)
		{
			// Getters mirror the input binder. TINYINT and SMALLINT give a Short, INTEGER an
			// Integer, BIGINT a Long, FLOAT and DOUBLE a Double, REAL a Float, and NUMERIC and
			// DECIMAL a BigDecimal, each boxed into the Object result.
			case Types.LONGNVARCHAR:
				outputParam = callableStatement.getString(1);
				break;
			case Types.TINYINT:
				outputParam = callableStatement.getShort(1);
				break;
			case Types.SMALLINT:
				outputParam = callableStatement.getShort(1);
				break;
			// For SQL NULL the primitive getters return 0 or false, not null, while getString,
			// getBigDecimal and the date and time getters return null.
			case Types.INTEGER:
				outputParam = callableStatement.getInt(1);
				break;
			case Types.BIGINT:
				outputParam = callableStatement.getLong(1);
				break;
			case Types.FLOAT:
				outputParam = callableStatement.getDouble(1);
				break;
			case Types.REAL:
				outputParam = callableStatement.getFloat(1);
				break;
			case Types.DOUBLE:
				outputParam = callableStatement.getDouble(1);
				break;
			case Types.NUMERIC:
				outputParam = callableStatement.getBigDecimal(1);
				break;
			case Types.DECIMAL:
				outputParam = callableStatement.getBigDecimal(1);
				break;
								
			case Types.CHAR:
				outputParam = callableStatement.getString(1);
				break;
			case Types.VARCHAR:
				outputParam = callableStatement.getString(1);
				break;
			case Types.LONGVARCHAR:
				outputParam = callableStatement.getString(1);
				break;
				
			// DATE yields a java.sql.Date, which main casts the result to.
			case Types.DATE:
				outputParam = callableStatement.getDate(1);
				break;
			case Types.TIME:
				outputParam = callableStatement.getTime(1);
				break;
			case Types.TIMESTAMP:
				outputParam = callableStatement.getTimestamp(1);
				break;
				
			case Types.BOOLEAN:
				outputParam = callableStatement.getBoolean(1);
				break;
			// ARRAY yields the driver's java.sql.Array object as it is, without reading its
			// elements.
			case Types.ARRAY:
				outputParam = callableStatement.getArray(1);
				break;
			// Any other type code is read as a String rather than failing.
			default:				
				logger.info("Casting unknown outparameter type to string:",outputParamType,Thread.currentThread().getStackTrace()[1].getLineNumber());
				outputParam = callableStatement.getString(1);
				break;
		}
		logger.info("end of innerExecuteCallableStatement()", getClass().getName(),Thread.currentThread().getStackTrace()[1].getLineNumber());
		return outputParam;
	}


	/**
	 * Calls a database procedure and returns its result set.
	 */
	public ResultSet executeCallableStatement(String procedureName,ArrayList<DataBaseParam> inputParamsDTOList) throws Exception {
		logger.info("start executeCallableStatement", getClass().getName(),Thread.currentThread().getStackTrace()[1].getLineNumber());
		logger.info("parameter procedureName", procedureName, Thread.currentThread().getStackTrace()[1].getLineNumber());
		logger.info("parameter inputParamsDTOList", inputParamsDTOList, Thread.currentThread().getStackTrace()[1].getLineNumber());
		
		ResultSet resultSet = null;

		CallableStatement callableStatement = null;

		String procargs="";

		// Uses the same placeholder count as the function form but has no return slot, so inputs
		// start at position 1: two inputs give {call name(?,?)}.
		for (int j=0; j<(inputParamsDTOList.size()-1); j++){
			procargs=procargs+",?";
		}


		try {
			open();	
			if (inputParamsDTOList.size()>0) {
				callableStatement = connection.prepareCall("{call " + procedureName + "(?" + procargs + ")}");
	            setInputParams(callableStatement, inputParamsDTOList,1);
		   } else {
			   	callableStatement = connection.prepareCall("{call " + procedureName + "()}");
		   }
			callableStatement.execute();		
			// getResultSet returns null when the call produced no result set; cacheResultSet then
			// returns null, so callers must check before iterating. The copy is needed because
			// closing the connection in finally also ends the original result set.
			resultSet = cacheResultSet(callableStatement.getResultSet()); 
		} catch (Exception e) {
			logger.error("DataBaseConnection: Exception raised when executing function " + procedureName, e.getMessage(), Thread.currentThread().getStackTrace()[1].getLineNumber());
			throw e;
		}
		finally{
			close();
			logger.info("connection closed successfully in finally block", getClass().getName(),Thread.currentThread().getStackTrace()[1].getLineNumber());
		}		
		return resultSet;
		
	}
	
	
	/**
	 * Copies the rows of a result set, so that they can be read after its connection is closed.
	 */
	private ResultSet cacheResultSet(ResultSet resultSet) throws SQLException {
		// A null input, such as a call that returned no rows object, passes straight through as
		// null.
		if (resultSet == null)
			return null;
		// populate reads every row into memory, so the returned set no longer depends on the
		// statement or connection, and a large result is held in full.
		CachedRowSet cachedRowSet = RowSetProvider.newFactory().createCachedRowSet();
		cachedRowSet.populate(resultSet);
		return cachedRowSet;
	}
	
	/**
	 * Runs a parameterized query and returns its result set.
	 */
	public ResultSet executePreparedStatement(String preparedQuery,ArrayList<DataBaseParam> inputParamsDTOList) throws Exception {
		logger.info("start executePreparedStatement()", getClass().getName(),Thread.currentThread().getStackTrace()[1].getLineNumber());
		logger.info("parameter preparedQuery", preparedQuery, Thread.currentThread().getStackTrace()[1].getLineNumber());
		logger.info("parameter inputParamsDTOList", inputParamsDTOList, Thread.currentThread().getStackTrace()[1].getLineNumber());
		
		ResultSet resultSet = null;
		PreparedStatement preparedStatement = null;		
		try{			
			open();
			preparedStatement = connection.prepareStatement(preparedQuery);
			// Unlike the callable forms, the query text must already hold one placeholder for each
			// list element, and they are filled starting from 1.
			setInputParams(preparedStatement, inputParamsDTOList,1);
			// There is no catch, so a failure in binding or executing propagates to the caller
			// after the finally block closes the connection.
			resultSet = cacheResultSet(preparedStatement.executeQuery());
		} finally {
			close();
		}		
		logger.info("end of executePreparedStatement().. returns ", resultSet, Thread.currentThread().getStackTrace()[1].getLineNumber());
		return resultSet;
	}
	
	/**
	 * Runs a parameterized update and returns the number of affected rows.
	 */
	public int executePreparedStatementUpdate(String preparedQuery,ArrayList<DataBaseParam> inputParamsDTOList) throws Exception {
		logger.info("start executePreparedStatementUpdate()", getClass().getName(),Thread.currentThread().getStackTrace()[1].getLineNumber());
		
		int iAffectedRows = 0;
		PreparedStatement preparedStatement = null;
		
		try {
			open();
			preparedStatement = connection.prepareStatement(preparedQuery);
			setInputParams(preparedStatement, inputParamsDTOList, 1);				
			// Returns the driver's update count, for example 0 when no row matched. There is no
			// catch, so exceptions propagate after the connection is closed.
			iAffectedRows = preparedStatement.executeUpdate();

		} finally {
			close();		
		}		
		logger.info("end of executePreparedStatementUpdate() returns number of effected rows  ", iAffectedRows, Thread.currentThread().getStackTrace()[1].getLineNumber());
		return iAffectedRows;		
	}
		
	/**
	 * Runs a plain SQL query and returns its result set.
	 */
	public ResultSet executeQuery(String sqlQuery) throws Exception{
		logger.info("start executeQuery() ", getClass().getName(),Thread.currentThread().getStackTrace()[1].getLineNumber());
		logger.info("parameter sqlQuery", sqlQuery, Thread.currentThread().getStackTrace()[1].getLineNumber());
		ResultSet resultSet = null;
		Statement statement = null;
		
		try{
			open();
			statement = connection.createStatement();
			// The SQL text runs as given, with no parameters bound, and its rows are copied before
			// the finally block closes the connection.
			resultSet = cacheResultSet(statement.executeQuery(sqlQuery));
			logger.info("statement executed successfully", resultSet, Thread.currentThread().getStackTrace()[1].getLineNumber());
		}finally{
			close();
			logger.info("connection is closed in finally block ", getClass().getName(),Thread.currentThread().getStackTrace()[1].getLineNumber());
		}
		logger.info("end of executeQuery() returns resultSet", resultSet, Thread.currentThread().getStackTrace()[1].getLineNumber());
		return resultSet;
	}
	
	/**
	 * Runs a plain SQL update and returns the number of affected rows.
	 */
	public int executeUpdate(String sqlQuery) throws Exception {
		logger.info("start executeUpdate() ", getClass().getName(),Thread.currentThread().getStackTrace()[1].getLineNumber());
		logger.info("parameter sqlQuery", sqlQuery, Thread.currentThread().getStackTrace()[1].getLineNumber());
		
		int iAffectedRows = 0;
		Statement statement = null;
		
		try {
			open();
			statement = connection.createStatement();
			// The count comes straight from the driver, and the connection is closed before it is
			// returned.
			iAffectedRows = statement.executeUpdate(sqlQuery);
			logger.info("query executed successfully and returns the number of effected rows ,",iAffectedRows,Thread.currentThread().getStackTrace()[1].getLineNumber());
		
		} finally {
			close();
			logger.info("connection is closed in finally block ", getClass().getName(),Thread.currentThread().getStackTrace()[1].getLineNumber());
		}		
		return iAffectedRows;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize() throws Throwable 
	{
		logger.info("start finalize()", getClass().getName(),Thread.currentThread().getStackTrace()[1].getLineNumber());
        super.finalize();            
        // The public methods already close the connection in their finally blocks. Closing a
        // Connection that is already closed has no effect under JDBC, so this only matters for a
        // connection still open.
        if(connection != null)
        	connection.close(); 
        logger.info("end of finalize()", getClass().getName(),Thread.currentThread().getStackTrace()[1].getLineNumber());
    }
	

	/**
	 * Logs the connection settings.
	 */
	public void print() {
		logger.info("start print()", getClass().getName(),Thread.currentThread().getStackTrace()[1].getLineNumber());
		logger.info("driver name ", DB_DRIVER, Thread.currentThread().getStackTrace()[1].getLineNumber());
		logger.info("connection url", DB_CONNECTION, Thread.currentThread().getStackTrace()[1].getLineNumber());
		logger.info("userName", DB_USER, Thread.currentThread().getStackTrace()[1].getLineNumber());
		// The password is always logged as a fixed mask and never as its value.
		logger.info("password", "********", Thread.currentThread().getStackTrace()[1].getLineNumber());
		logger.info("end of print()", getClass().getName(),Thread.currentThread().getStackTrace()[1].getLineNumber());
	}
	
	/**
	 * Manual test of the database calls.
	 */
	public static void main(String args[]) throws Exception {
		ArrayList<DataBaseParam> inputParams = new ArrayList<DataBaseParam>();	
		// Uses the no-argument constructor, so the settings come from db.properties.
		DataBaseConnection databaseConnectionObject = new DataBaseConnection();  
		
		inputParams.clear();
		// Calls version as a procedure with no inputs and prints the first column of each row it
		// returns.
		ResultSet resultSet = databaseConnectionObject.executeCallableStatement("version", inputParams);
		while(resultSet.next())
		{
			System.out.println(resultSet.getString(1));
		}
		
		
		inputParams.clear();
		// Calls the same routine as a function with a VARCHAR result, which setOutputData reads
		// with getString.
		String version = (String)databaseConnectionObject.executeCallableStatement("version", inputParams, Types.VARCHAR);
		System.out.println(version);
		
		inputParams.clear();
		
		//convert String date to Java Date 
		String sDate = "2015-08-31";   
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// parse throws ParseException if the text does not match the pattern; main declares
		// Exception, so that ends the run.
		Date javaDate = simpleDateFormat.parse(sDate);
		System.out.println("using java date "+javaDate);
		//converting java.util.date to sql.date
		java.sql.Date sqlDate = new java.sql.Date(javaDate.getTime());
		
		// Calls the routine twice, first with a java.util.Date and then with a java.sql.Date. Both
		// pass through the DATE branch of setInputParameters, which uses only getTime.
		inputParams.add(0,new DataBaseParam(Types.DATE, javaDate));
		java.sql.Date javaDateTest = (java.sql.Date)databaseConnectionObject.executeCallableStatement("add_tdate", inputParams, Types.DATE);
		System.out.println("using java date "+javaDateTest);
		
		inputParams.clear();
		inputParams.add(0,new DataBaseParam(Types.DATE, sqlDate));
		java.sql.Date sqlDateTest = (java.sql.Date)databaseConnectionObject.executeCallableStatement("add_tdate", inputParams, Types.DATE);
		System.out.println("using sql date "+sqlDateTest);
		
	}
	
}
