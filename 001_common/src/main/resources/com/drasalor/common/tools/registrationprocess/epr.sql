-- Process registry read and written by JdbcProcessRegistrationDataAccessor: one row per registered process.
-- Keys come from the sequence epr_seq (the dbi NextSequence command with :1 = epr_seq) or, with
-- cnf Global/Database/KeyMgr = 'svw', from the counter row svwtabc = 'epr' of table svw.
CREATE TABLE epr (
  eprkeyi INTEGER NOT NULL PRIMARY KEY, -- process id
  epraidi INTEGER NOT NULL,             -- application id (ApplicationId)
  eprbezc VARCHAR(255),                 -- display name
  eprverc VARCHAR(64),                  -- application version
  eprsvnc VARCHAR(255),                 -- service name
  eprurlc VARCHAR(255),                 -- service url
  eprinfc VARCHAR(255),                 -- additional info
  eprlgdd TIMESTAMP,                    -- registered at
  eprupdd TIMESTAMP,                    -- last update
  eprrfgs SMALLINT DEFAULT 0 NOT NULL,  -- status (ProcessRegistrationFlagsEnum)
  eprlf1i INTEGER DEFAULT 0 NOT NULL,   -- number user fields 1-5
  eprlf2i INTEGER DEFAULT 0 NOT NULL,
  eprlf3i INTEGER DEFAULT 0 NOT NULL,
  eprlf4i INTEGER DEFAULT 0 NOT NULL,
  eprlf5i INTEGER DEFAULT 0 NOT NULL,
  eprvf1c VARCHAR(255),                 -- message description
  eprvf2c VARCHAR(255),                 -- string user fields 2-5
  eprvf3c VARCHAR(255),
  eprvf4c VARCHAR(255),
  eprvf5c VARCHAR(255)
);
CREATE SEQUENCE epr_seq;
