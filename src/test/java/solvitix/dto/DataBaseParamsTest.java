/*
 * Checks that DataBaseParams keeps SQL-type and value pairs in insertion order, and that set
 * replaces an existing index but cannot append.
 */
package solvitix.dto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Types;

import org.junit.jupiter.api.Test;

class DataBaseParamsTest {

	@Test
	void addSetGetFirstAndLast() {
		DataBaseParams params = new DataBaseParams();
		assertThrows(IndexOutOfBoundsException.class, params::getLastParam);

		params.add(Types.INTEGER, 7);
		params.add(Types.VARCHAR, "two");
		params.set(1, Types.BIGINT, 8L);
		// Index 2 equals the size here, so set rejects it instead of growing the list.
		assertThrows(IndexOutOfBoundsException.class, () -> params.set(2, Types.VARCHAR, "three"));

		assertEquals(2, params.size());
		assertEquals(7, params.getFirstParam().getValueObject());
		assertEquals(Types.BIGINT, params.getLastParam().getSqlType());
		assertEquals(Types.INTEGER, params.getType(0));
		assertEquals("8", params.getValueString(1));
	}

}
