-- DB2 table of DynaProp (com.melbevan.it.properties.dynamic), as /fjf/dynaprop-config.xml names it:
-- TableName DYNAPROP, ColumnPrefix DYN. One row per namespace; its property-group XML is in DYN_XMLDATA_X.
CREATE TABLE DYNAPROP (
    DYN_NAMESPACE_N  VARCHAR(128) NOT NULL PRIMARY KEY,
    DYN_NAMESPACE_X  VARCHAR(254),
    DYN_VERSION_R    INTEGER      NOT NULL,
    DYN_HDYNAMIC_F   CHAR(1)      NOT NULL,
    DYN_SRCHPARNT_F  CHAR(1)      NOT NULL,
    DYN_XMLDATA_X    CLOB(1M),
    DYN_CREATED_C    VARCHAR(64),
    DYN_CREATED_S    DATE,
    DYN_MODIFIED_C   VARCHAR(64),
    DYN_MODIFIED_S   DATE
);
