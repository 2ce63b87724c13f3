-- Tables CMDb.loadDbInfo / DatabaseConfigurationHolder read on every JdbcDb login, for H2.
-- H2 URLs need ";MODE=Oracle" (dbi vendor 'H2' counts as Oracle: DUAL, <seq>.nextval).
-- Statements end with ";" at the end of a line; lines starting with "--" are comments.
CREATE TABLE dbi (dbicodi INT NOT NULL, dbinums INT NOT NULL, dbiflgi INT DEFAULT 0 NOT NULL, dbitxtc VARCHAR(2000) NOT NULL, PRIMARY KEY (dbicodi, dbinums));
CREATE TABLE cnf (cnfnamc VARCHAR(80) NOT NULL, cnfsecc VARCHAR(80) NOT NULL, cnftagc VARCHAR(80) NOT NULL, cnfvalc VARCHAR(2000), PRIMARY KEY (cnfnamc, cnfsecc, cnftagc));
CREATE TABLE dbv (dbvmavi INT NOT NULL, dbvmivi INT NOT NULL);
-- 1 vendor, 2 upper-case user names, 3 upper function
INSERT INTO dbi VALUES (1, 1, 0, 'H2');
INSERT INTO dbi VALUES (2, 1, 0, 'Y');
INSERT INTO dbi VALUES (3, 1, 0, 'UPPER');
-- 4 error translation: flags = vendor code, text = internal code (1111 uniqueness violation)
INSERT INTO dbi VALUES (4, 1, 23505, '1111');
-- 100 + CMDBICmdId ordinal: command steps; :n is replaced by the n-th parameter
INSERT INTO dbi VALUES (100, 1, 0, 'SELECT LOCALTIMESTAMP FROM DUAL');
INSERT INTO dbi VALUES (101, 1, -1, 'SELECT USER_NAME FROM INFORMATION_SCHEMA.SESSIONS');
INSERT INTO dbi VALUES (101, 2, 0, 'USER_NAME');
INSERT INTO dbi VALUES (104, 1, 0, 'ALTER USER :1 SET PASSWORD :5');
INSERT INTO dbi VALUES (105, 1, 0, 'ALTER USER :1 SET PASSWORD :5');
INSERT INTO dbi VALUES (110, 1, 0, 'SELECT :1.nextval FROM DUAL');
INSERT INTO dbi VALUES (111, 1, 0, 'SELECT :1.currval FROM DUAL');
INSERT INTO dbi VALUES (112, 1, 0, 'SELECT SESSION_ID(), 0, 0 FROM DUAL');
-- 200 + CMDBIType ordinal: vendor type names
INSERT INTO dbi VALUES (200, 1, 0, 'SMALLINT');
INSERT INTO dbi VALUES (201, 1, 0, 'INTEGER');
INSERT INTO dbi VALUES (202, 1, 0, 'REAL');
INSERT INTO dbi VALUES (203, 1, 0, 'DOUBLE PRECISION');
INSERT INTO dbi VALUES (204, 1, 0, 'VARCHAR');
INSERT INTO dbi VALUES (205, 1, 0, 'DATE');
INSERT INTO dbi VALUES (206, 1, 0, 'TIME');
INSERT INTO dbi VALUES (207, 1, 0, 'TIMESTAMP');
INSERT INTO dbi VALUES (208, 1, 0, 'BLOB');
INSERT INTO dbi VALUES (209, 1, 0, 'NUMERIC');
-- central configuration
INSERT INTO cnf VALUES ('GLOBAL', 'DATABASE', 'PWCRYPT', 'N');
INSERT INTO cnf VALUES ('LAGO', 'Admin', 'BlobCompression', 'N');
INSERT INTO cnf VALUES ('LAGO', 'Admin', 'BlobCompact', 'N');
INSERT INTO dbv VALUES (1, 0);
