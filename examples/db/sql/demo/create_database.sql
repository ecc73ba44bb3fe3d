-- Database {0} with login {3} on the SQL Server stand-in, where a database is an H2 schema
-- (the data and log paths, {1} and {2}, have no use there).
CREATE USER IF NOT EXISTS {3} PASSWORD '{4}'
GO
CREATE SCHEMA [{0}] AUTHORIZATION {3}
GO
CREATE TABLE [{0}].Version (Info NVARCHAR(16) NOT NULL)
GO
INSERT INTO [{0}].Version (Info) VALUES (N'0.0')
GO
