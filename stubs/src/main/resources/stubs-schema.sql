-- Stand-in tables of the business platform, read only by the stand-ins.
CREATE TABLE IF NOT EXISTS bos_user (id BIGINT PRIMARY KEY, username VARCHAR(100), name VARCHAR(200));
-- Stand-in table of the analysis engine: tenants' paid storage sizes.
CREATE TABLE IF NOT EXISTS T_QING_TENANT_PAYSIZE (FTENANTID VARCHAR(64) PRIMARY KEY, FPAYSIZE INT);
