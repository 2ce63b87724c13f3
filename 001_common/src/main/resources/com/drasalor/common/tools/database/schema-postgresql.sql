-- Tables CMDb.loadDbInfo / DatabaseConfigurationHolder read on every JdbcDb login, for PostgreSQL.
-- Statements end with ";" at the end of a line; lines starting with "--" are comments.
CREATE TABLE dbi (dbicodi INT NOT NULL, dbinums INT NOT NULL, dbiflgi INT DEFAULT 0 NOT NULL, dbitxtc VARCHAR(2000) NOT NULL, PRIMARY KEY (dbicodi, dbinums));
CREATE TABLE cnf (cnfnamc VARCHAR(80) NOT NULL, cnfsecc VARCHAR(80) NOT NULL, cnftagc VARCHAR(80) NOT NULL, cnfvalc VARCHAR(2000), PRIMARY KEY (cnfnamc, cnfsecc, cnftagc));
CREATE TABLE dbv (dbvmavi INT NOT NULL, dbvmivi INT NOT NULL);
-- 1 vendor, 2 upper-case user names, 3 upper function
INSERT INTO dbi VALUES (1, 1, 0, 'PostgreSQL');
INSERT INTO dbi VALUES (2, 1, 0, 'N');
INSERT INTO dbi VALUES (3, 1, 0, 'upper');
-- 100 + CMDBICmdId ordinal: command steps; :n is replaced by the n-th parameter
INSERT INTO dbi VALUES (100, 1, 0, 'SELECT CURRENT_TIMESTAMP');
INSERT INTO dbi VALUES (101, 1, -1, 'SELECT usename FROM pg_stat_activity WHERE usename IS NOT NULL');
INSERT INTO dbi VALUES (101, 2, 0, 'usename');
INSERT INTO dbi VALUES (104, 1, 0, 'ALTER USER :1 PASSWORD :5');
INSERT INTO dbi VALUES (105, 1, 0, 'ALTER USER :1 PASSWORD :5');
INSERT INTO dbi VALUES (110, 1, 0, 'SELECT nextval('':1'')');
INSERT INTO dbi VALUES (111, 1, 0, 'SELECT currval('':1'')');
INSERT INTO dbi VALUES (112, 1, 0, 'SELECT pg_backend_pid(), 0, 0');
-- 200 + CMDBIType ordinal: vendor type names
INSERT INTO dbi VALUES (200, 1, 0, 'int2');
INSERT INTO dbi VALUES (201, 1, 0, 'int4');
INSERT INTO dbi VALUES (202, 1, 0, 'float4');
INSERT INTO dbi VALUES (203, 1, 0, 'float8');
INSERT INTO dbi VALUES (204, 1, 0, 'varchar');
INSERT INTO dbi VALUES (205, 1, 0, 'date');
INSERT INTO dbi VALUES (206, 1, 0, 'time');
INSERT INTO dbi VALUES (207, 1, 0, 'timestamp');
INSERT INTO dbi VALUES (208, 1, 0, 'bytea');
INSERT INTO dbi VALUES (209, 1, 0, 'numeric');
-- central configuration
INSERT INTO cnf VALUES ('GLOBAL', 'DATABASE', 'PWCRYPT', 'N');
INSERT INTO cnf VALUES ('LAGO', 'Admin', 'BlobCompression', 'N');
INSERT INTO cnf VALUES ('LAGO', 'Admin', 'BlobCompact', 'N');
INSERT INTO dbv VALUES (1, 0);
-- DataSetTools.updRows compares nullable dates with COALESCE(f, get_default_date())
CREATE FUNCTION get_default_date() RETURNS timestamp AS 'SELECT TIMESTAMP ''1900-01-01 00:00:00''' LANGUAGE sql IMMUTABLE;
