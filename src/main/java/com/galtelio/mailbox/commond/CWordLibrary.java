/*
 * User-facing English text for the app, kept as public static strings grouped by screen: general
 * errors and update prompts, registration, login, account info, mailbox and order messages, home
 * labels and help text. Some strings carry bracketed tokens such as [time], [orderID],
 * [deviceName], [boxID] and [smsCode], which callers swap for values with String.replace, as
 * CCommondFunc does with ReSendTime. The fields are not final, so any code can replace a text at
 * run time, and every later reader sees the new value.
 */
package com.galtelio.mailbox.commond;

public class CWordLibrary
{
    public static String AppError = "System error. Will exit program shortly.";
    public static String NetError = "No network connection.";
    public static String RestError = "Aquiring server data failed. Please check network connection.";
    public static String OK = "OK";
	public static String PromptTitle = "";
	/**
	 * One of the two texts the update callback in CDataMgr can show as a short toast when no
	 * update is found.
	 */
	public static String PromptWelcome = "Welcome!";
	/**
	 * Message, accept and defer button texts of the update dialog built in CDataMgr, followed by
	 * the message of its download progress dialog.
	 */
	public static String PromptContent_Update = "There is a new version available! Would you like to upgrade now?";
	public static String PromptUpdate = "Update";
	public static String PromptUpdateNext = "Ask me later";
	public static String PromptUpdateIng = "Downloading...";
	/**
	 * Joined directly to the download error text, so the toast reads "Update failed:" followed at
	 * once by the error.
	 */
	public static String PromptUpdateFail = "Update failed:";
	public static String Cancle = "Cancel";
	public static String PromptContent_clearAll = "Are you sure to clear all records?";
	public static String PromptContent_clearAllMail = "Are you sure to clear all letters?";
	public static String PromptContent_clearNotify = "Are you sure to clear all notifys?";
	public static String PromptContent_clearThis = "Are you sure to delete?";
	public static String PromptContent_currentUidExit = "Are you sure to log out?";
	
	//reg
    public static String EmailIsEmtity = "Email is required.";
    /**
     * Shown by CCommondFunc.TextIsEmail whenever the check fails and both a context and a view are
     * given.
     */
    public static String EmailIsError = "Wrong Email";
	public static String PhoneIsEmtity = "Phone number is required.";
    public static String PhoneIsError = "Wrong Mobile No.";
    public static String PasswordIsEmtity = "Password is required.";
    public static String RePasswordIsEmtity = "Confirm password is required.";
    public static String PasswordCheckError = "Inconsistent password.";
    public static String AuthCodeIsEmtity = "verification code is required.";
    public static String CodeError = "Wrong access code.";
    public static String CodeTimeError = "Verification code timeout.";
    
	public static String RegistFail = "Loading [Register] failed.";
    public static String RegistSuccess1 = "SMS Verification code was sent out. Please check.";
    public static String RegistSuccess2 = "Email Verification code was sent out. Please check.";
    public static String ForgetSuccess = "[Forget password] loaded successfully.";
    public static String ForgetFail = "Loading [Forget password] failed.";
    public static String ForgetMessage = "Verification code was sent out. Please check.";
    public static String ForgetError2 = "Cannot aquire verification code. Please check phone number.";
    public static String RegistError1 = "Mobile No. already exists. Please log in or click [Forget password] to get your password.";
    public static String RegistError2 = "Email already exists.";
    /**
     * Label restored on the verification-code button by the countdown handler in CCommondFunc once
     * the count reaches zero.
     */
    public static String AuthCode = "Verification code";
    /**
     * [time] is replaced with the seconds left, so with 42 seconds remaining the button reads
     * "Resend Interval (42)".
     */
    public static String ReSendTime = "Resend Interval ([time])";
 
    //login
    public static String LoginSuccess = "Logged in successfully.";
    public static String LoginFail = "Wrong Account or Password.";
    public static String AccountError = "Wrong Account";

    //MyInfo
    public static String MyInfo1 = "Current Version:";
    public static String UpdatePasswordFail = "Loading [Change password] failed.";
    public static String SecurityError1 = "Your status is no audit";
    public static String SecurityError2 = "Your password has been changed";
    public static String OldPassWordIsEmtity = "Current password is required.";
    public static String NewPassWordIsEmtity = "New password is required.";
    
    public static String IsLastVer = "This is the latest version.";
    public static String NoneVer = "No version information is available.";
    
    //mail my order
    public static String OpenBoxSuccess = "[Open Locker] is in processing. ";
    public static String OpenBoxFail = "[Open Locker] failed.";
    public static String OpenBoxFail_LessMoney = "[Open Locker] Don't have enough money";
    public static String PromptContent_OpenBox = "Please take care of your personal items!";
    /**
     * The escaped quotes put OK and Cancel in double quotes in the shown text.
     */
    public static String PromptContent_OpenBox_Mail = "Only Press \"OK\" If you want to open you Mailbox Now.Otherwise press\"Cancel\".";
    public static String ReloadParcelOK = "Message is sent successfully";
    public static String ReloadParcelError = "Message sent failure";
    public static String MailSelectNone = "No Device or Box is available for this user.";
    public static String MailSelectMultiple = "Check all Devices and Boxes for this user.";
    public static String MailContent1 = "Letter delivered. ";
    public static String MailContent2 = "Letter picked up. ";
    /**
     * [deviceName] and [boxID] are placeholders; replacing them with "Hall" and "0007" gives
     * "Device Name:Hall  Box ID:0007".
     */
    public static String MailTitle = "Device Name:[deviceName]  Box ID:[boxID]";
    public static String MailTitle1 = "Mail Box [boxID]     [deviceName]";
    public static String mailNoManaged = "No booking found.";
    public static String NoApplayAuthCode = "Operation failed. Verification code is not available.";
  
    //order
    public static String OrderHeadTitle1 = "System message";
    /**
     * [time] is a placeholder for the caller to fill in.
     */
    public static String OrderHeadTitle2 = "Message ([time])";
    /**
     * Holds three placeholders, [orderID], [deviceName] and [smsCode]; any the caller does not
     * replace stay in the text literally.
     */
    public static String OrderHeadContent1 = "Parcel: [orderID] was dropped in [deviceName], access code: [smsCode].";
    /**
     * This text and the next three need only [orderID] replaced.
     */
    public static String OrderHeadContent2 = "Parcel: [orderID] was picked up by receipient successfully.";
    public static String OrderHeadContent3 = "Parcel: [orderID] was taken back by courier.";
    public static String OrderHeadContent4 = "Parcel: [orderID] was taken back by administrator.";
    public static String OrderHeadContent5 = "Parcel: [orderID] overdued for depositing.";
    /**
     * Same wording as OrderDetailStatus1 and OrderDetailStatus2, but separate fields, so changing
     * one pair leaves the other as it was.
     */
    public static String OrderHeadUnTake = "Waiting for pickup";
    public static String OrderHeadTaked = "Picked up";
    
    /**
     * Ends with two spaces, which show before any tracking number appended to it.
     */
    public static String OrderSelect0 = "Parcel tracking No.:  ";
    public static String SubmitServerSuccessed = "Submit to server success.";
    public static String SubmitServerFailed = "Submit to server failure.";
    
    public static String OrderSelectNone = "Cannot find this order.";

	public static String OrderSelectTitle = "Please enter tracking number.";
    public static String OrderDetailPickUpTime = "Pickup time";
    public static String OrderDetailStatus1 = "Waiting for pickup";
    public static String OrderDetailStatus2 = "Picked up";
    /**
     * These labels end with a space or colon, so a value appended to them reads as a field.
     */
    public static String OrderSelect1 = "Location: ";
    public static String OrderSelect2 = "Box No.: ";
    public static String OrderSelect3 = "Drop in: ";
    public static String OrderSelect4 = "Pick up: ";
    public static String OrderSelect6 = "Order status:";
    public static String OrderSelect7 = "Access code:";
    /**
     * Status texts numbered 51 to 57; this class does not tie them to any status value.
     */
    public static String OrderSelect51 = "Dropped in by courier";
    public static String OrderSelect52 = "Picked up by recipient";
    public static String OrderSelect53 = "Taken back by courier";
    public static String OrderSelect54 = "Unknown";
    public static String OrderSelect55 = "Personal Deposit";
    public static String OrderSelect56 = "Picked up by Administrator";
    public static String OrderSelect57 = "Parcel overdued for depositing";

    public static String ClearSuccess = "Delete done";

    //main
    public static String HomeButton0 = "My Home";
    public static String HomeButton1 = "My Account";
    public static String HomeButton2 = "My Parcel";
    public static String HomeButton3 = "My MailBox";
    public static String HomeButton5 = "My Info";
    
    //help
    public static String MyHelp = "How to use My Parcel Locker?";
    /**
     * Each help line ends with a newline so the pieces can be joined into one block; HelpMsg4 also
     * has an inner newline that splits it into two lines.
     */
    public static String HelpMsg0 = "Your Parcel delivered securely in 3 easy steps:\n";
    public static String HelpMsg1 = "1. Order your parcel and make sure you inlcude the words Parcel Locker at the start of your address. For example Parcel Locker 1/23 Sample Street Exampleton Old 4000.\n";
    public static String HelpMsg2 = "2. Parcels cannot be delivered to Parcel Locker if you mobile phone number is not on parcel Delivery Instructions.\n";
    public static String HelpMsg3 = "3. If there is a section for Delivery Instructions, write the following note: Please deliver to my Parcel Locker and use my mobile 0400 000000.\n";
    public static String HelpMsg4 = "4. You will receive a 6 Digit Pin Code via SMS as soon as your parcel is delivered.\nGo to you Parcel Locker, select 'Collect' on the screen and use you Pin Code to collect you parcel.\n";
 
}
