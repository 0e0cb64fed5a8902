-- Stand-in tables of the business platform, read only by the stand-ins.
CREATE TABLE IF NOT EXISTS bos_user (id BIGINT PRIMARY KEY, username VARCHAR(100), name VARCHAR(200));
-- Stand-in tables of the analysis engine: tenants' paid storage sizes and preset dataspaces.
CREATE TABLE IF NOT EXISTS T_QING_TENANT_PAYSIZE (FTENANTID VARCHAR(64) PRIMARY KEY, FPAYSIZE INT);
CREATE TABLE IF NOT EXISTS T_QING_DW_DATASPACE (FID VARCHAR(64) PRIMARY KEY, FNAME VARCHAR(200), FCREATETIME TIMESTAMP);
