CREATE VIEW AccountView AS SELECT Id, Login, Email FROM Account
GO
