-- The project's schema, loaded by db/setup.sh; each statement can run again.

CREATE TABLE IF NOT EXISTS tdate (tdate date);

-- Stores the date that it is given and returns it; DataBaseConnection.main calls it.
CREATE OR REPLACE FUNCTION add_tdate(p_date date) RETURNS date AS $$
	INSERT INTO tdate (tdate) VALUES (p_date) RETURNING tdate;
$$ LANGUAGE sql;
