-- Schema of the backend stand-in (stubs/MailServiceStub.java), in place of the real server's
-- database: the tables and columns that the app's SQL names, and the queue of pushed records.
CREATE TABLE tb_DeviceUser (RowID INT IDENTITY PRIMARY KEY, UserID VARCHAR(50), UserPwd VARCHAR(50),
    Email VARCHAR(100), Contact VARCHAR(50), Contact2 VARCHAR(50), Contact3 VARCHAR(50), Contact4 VARCHAR(50),
    UserType VARCHAR(10));
CREATE TABLE tb_AppUser (Phone VARCHAR(50) PRIMARY KEY, SmsCode VARCHAR(10), RegistTime DATETIME,
    Password VARCHAR(50), UserStatus INT DEFAULT 0);
CREATE TABLE tb_Device (DeviceID VARCHAR(50) PRIMARY KEY, DeviceName VARCHAR(100));
CREATE TABLE tb_Order (RowID INT IDENTITY PRIMARY KEY, OrderID VARCHAR(32), OrderStatus INT, DeliverID VARCHAR(50),
    Contact VARCHAR(50), SmsCode VARCHAR(10), DeliverTime DATETIME, PickUpTime DATETIME, DeviceID VARCHAR(50),
    BoxID VARCHAR(20));
CREATE TABLE tb_BoxUserMap (DeviceID VARCHAR(50), BoxID VARCHAR(20), UserID INT);
CREATE TABLE tb_AppVersion (SoftType INT, VersionCode INT, UpdateFilePath VARCHAR(200));
-- Record: "order|device|mail|notify#fields..." as FragmentPage0.UpdateMsg reads it after the timestamp
CREATE TABLE tb_PushQueue (RowID INT IDENTITY PRIMARY KEY, Phone VARCHAR(50), Record VARCHAR(2000),
    CreateTime DATETIME DEFAULT getdate());
