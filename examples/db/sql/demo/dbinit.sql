CREATE TABLE Setting (Name NVARCHAR(64) NOT NULL PRIMARY KEY, [Value] NVARCHAR(256))
GO
INSERT INTO Setting (Name, [Value]) VALUES (N'site.name', N'Demo')
GO
