/*
 * Stores the app's local data in one SQLite file of 28 tables: catalog, staff, dealers,
 * distributors, routes, tours, orders, payments, visits and the login profile of each user kind. A
 * DBAdapter built from a Context owns a private SQLiteOpenHelper, which creates the whole schema
 * on first open and rebuilds two tables when the stored version is lower. Callers must call open()
 * before any table method, because every query and write goes through the db field that open()
 * fills, and call close() when finished. Most tables get the same set of methods: an insert that
 * maps its parameters onto named columns, a fetch that returns a Cursor over a fixed projection,
 * and a delete that clears rows. A few generic helpers take table and column names from the caller
 * and copy one column into a list.
 */
package com.wellerix.dcsm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Holds the schema as string constants and wraps a single SQLiteDatabase handle. The create
 * statements spell their column names out literally instead of building them from the KEY_
 * constants, so renaming a column means editing both the constant and the create string by hand.
 * Otherwise inserts and queries would name a column the table does not have.
 */
public class DBAdapter {

	/**
	 * Log tag, used only by the upgrade warning in DatabaseHelper.onUpgrade.
	 */
	static final String TAG = "DBAdapter";
	// ///////SSLOGIN TABLE
	static final String SSLOGIN_TABLE = "sslogintable";
	/**
	 * Each table's first key names its integer primary key autoincrement column. SQLite fills it
	 * on insert and no insert method here sets it, so it counts up from 1 in each table.
	 */
	static final String KEY_SSLOGINID = "_ssloginid";
	/**
	 * compid and branchid are the same strings in all four login tables and in KEY_COMPID. That
	 * makes KEY_SSCOMPID, KEY_DISTCOMPID, KEY_PROMCOMPID and KEY_DEALERCOMPID interchangeable,
	 * which is why sslogin_insert can write this table through the KEY_DIST constants.
	 */
	static final String KEY_SSCOMPID = "compid";
	static final String KEY_SSBRANCHID = "branchid";
	static final String KEY_SSID = "ssid";
	static final String KEY_SSNAME = "ssname";
	/**
	 * pricelistid is one column name shared by sslogintable, distlogintable, promoterlogintable,
	 * dealerlogintable and emptable, so any of the five PRICELISTID constants addresses it.
	 */
	static final String KEY_SSPRICELISTID = "pricelistid";

	// ////DISTRIBUTOR FROM LOGIN TABLE
	static final String DISTLOGIN_TABLE = "distlogintable";
	static final String KEY_DISTLOGINID = "_distloginid";
	static final String KEY_DISTPRICELISTID = "pricelistid";
	/**
	 * distributorid is also the column name used by promoterlogintable, distributortable and
	 * distinventorytable, so KEY_DISTRIBUTOR, KEY_PROMDISTID and KEY_DISTRIBUTORID all resolve to
	 * the same text.
	 */
	static final String KEY_DISTRIBUTOR = "distributorid";
	static final String KEY_DISTRIBUTORNAME = "distributorname";
	static final String KEY_DISTCOMPID = "compid";
	static final String KEY_DISTBRANCHID = "branchid";
	/**
	 * distributortable has a column of this same name, and distributor_insert writes it there
	 * through KEY_EMPDISTSSID.
	 */
	static final String KEY_DISTSSID = "distssid";

	// ////PROMOTER FROM LOGIN TABLE
	static final String PROMOTERLOGIN_TABLE = "promoterlogintable";
	static final String KEY_PROMLOGINID = "_promloginid";
	static final String KEY_PROMCOMPID = "compid";
	static final String KEY_PROMBRANCHID = "branchid";
	static final String KEY_PROMDISTID = "distributorid";
	static final String KEY_PROMOTERID = "promoterid";
	static final String KEY_PROMPRICELISTID = "pricelistid";
	static final String KEY_PROMDEALERID = "dealerid";

	// Table Dealer fromm login.
	static final String DLRLOGIN_TABLE = "dealerlogintable";
	static final String KEY_DLRLOGINID = "_dlrloginid";
	static final String KEY_DEALERID = "dealerid";
	static final String KEY_DEALERNAME = "dealername";
	static final String KEY_DEALERBRANCHID = "branchid";
	/**
	 * This column links a dealer login row to a distributor. It is named dealerdistid here, while
	 * the dealer tables use dlrdist.
	 */
	static final String KEY_DEALERDISTID = "dealerdistid";
	static final String KEY_DEALEREMPID = "dealerempid";
	/**
	 * DB_CREATE_DLRLOGINTABLE declares routeid without a type. SQLite keeps each value in whatever
	 * type it is bound with, and dealerlogin_insert always binds a String or null.
	 */
	static final String KEY_DEALERROUTEID = "routeid";
	static final String KEY_DEALERDISCOUNT = "discount";
	static final String KEY_DEALERCOMPID = "compid";
	static final String KEY_DEALERPRICELISTID = "pricelistid";

	// /////PAYMENT TABLE
	static final String PRIMARYPAYMENT_TABLE = "primarypaymenttable";
	static final String KEY_PRIMARYPAYMENTID = "_ppaymentid";
	static final String KEY_PRIMARYPAYMENTAMOUNT = "ppaymentamount";
	static final String KEY_PRIMARYPAYMENTMODE = "ppaymentmode";
	static final String KEY_PRIMARYPAYMENTLONG = "ppaymentlong";
	static final String KEY_PRIMARYPAYMENTLAT = "ppaymentlat";
	/**
	 * Holds the distributor id of a primary payment, with its name kept alongside in
	 * ppaymentdistname, so the name can be read without a lookup in distributortable.
	 */
	static final String KEY_PRIMARYPAYMENTDIST = "ppaymentdist";
	static final String KEY_PRIMARYPAYMENTDISTNAME = "ppaymentdistname";
	static final String KEY_PRIMARYPAYMENTEMPID = "ppaymentempid";
	/**
	 * Sales-staff id of the payment row; fetchAllPrimaryPayment returns it, together with amount,
	 * mode and location.
	 */
	static final String KEY_PRIMARYPAYMENTSSID = "ppaymentssid";

	/**
	 * ///////PRIMARY ORDER TABLE
	 */
	static final String PRIMARYORDER_TABLE = "primaryordertable";
	/**
	 * Autoincrement key of primaryordertable. primaryupdateorder and deletePrimaryorder select
	 * rows by it, but fetchAllPrimaryorders does not return it.
	 */
	static final String KEY_POID = "_poid";
	static final String KEY_PRIMARYORDERNOTE = "pordernote";
	static final String KEY_PRIMARYORDERDESC = "porderdesc";
	static final String KEY_PRIMARYORDERSTAT = "porderstatus";
	static final String KEY_PRIMARYORDERSSID = "porderssid";
	static final String KEY_PRIMARYORDERLONG = "porderlong";
	static final String KEY_PRIMARYORDERLAT = "porderlat";
	/**
	 * Each of porderprodids, porderprodnames, porderqtys and porderprices holds one string for the
	 * whole order. This adapter stores and returns them unchanged and never splits them, so how
	 * several products are packed into each string is fixed only by the callers.
	 */
	static final String KEY_PRIMARYORDERPRODIDS = "porderprodids";
	static final String KEY_PRIMARYORDERPRODNAMES = "porderprodnames";
	static final String KEY_PRIMARYORDERQTYS = "porderqtys";
	static final String KEY_PRIMARYORDERPRICES = "porderprices";
	static final String KEY_PRIMARYORDERAMT = "porderamt";
	static final String KEY_PRIMARYORDERDISTID = "porderdistid";
	static final String KEY_PRIMARYORDERDISTNAME = "porderdistname";
	static final String KEY_PRIMARYORDEREMPID = "porderempid";
	/**
	 * Holds the text yes or no, derived from the Boolean passed to primaryorder_insert and
	 * primaryupdateorder.
	 */
	static final String KEY_PRIMARYORDERTELEPHONIC = "pordertelephonic";

	static final String EMP_TABLE = "emptable";
	static final String KEY_EID = "_eid";
	static final String KEY_EMPNAME = "empname";
	static final String KEY_EMPID = "empid";
	/**
	 * _distid is the autoincrement key declared in DB_CREATE_DISTRIBUTORTABLE. The emp table has
	 * no column by this name; its distributor reference is the distid column behind KEY_DISTID.
	 */
	static final String KEY_EMPDISTID = "_distid";
	static final String KEY_EMPDISTRIBUTORID = "distributorid";
	static final String KEY_EMPDISTRIBUTORNAME = "distributorname";
	static final String KEY_BRANCH = "branch";
	static final String KEY_DESIGNATION = "designation";
	/**
	 * emp_insert writes the employee's distributor reference to this column and fetchAllEmp reads
	 * it back.
	 */
	static final String KEY_DISTID = "distid";
	static final String KEY_EMAIL = "email";
	static final String KEY_MOBILE = "mobile";
	static final String KEY_ACCESSLEVEL = "accesslevel";
	static final String KEY_EMPDISTSSID = "distssid";
	static final String KEY_COMPID = "compid";
	static final String KEY_PRICELISTID = "pricelistid";

	/**
	 * ///////DEALER TABLE
	 */
	static final String DEALER_TABLE = "dealertable";
	/**
	 * Both dealertable and alldealertable name their key _did, and KEY_ALLDID is the same string.
	 */
	static final String KEY_DID = "_did";
	static final String KEY_DLRNAME = "dlrname";
	static final String KEY_DLRID = "dlrid";
	static final String KEY_DLREMPID = "dlrempid";
	static final String KEY_DLRMOB = "dlrmobile";
	static final String KEY_DLREMAIL = "dlremail";
	static final String KEY_DLRSTAT = "dlrstatus";
	static final String KEY_DLRPERSON = "dlrperson";
	static final String KEY_DLRADD = "dlraddress";
	/**
	 * The column is spelled dlroute, not dlrroute. deleteDealer and deleteDealerfromAllDealer
	 * select rows on it.
	 */
	static final String KEY_DLRROUTE = "dlroute";
	static final String KEY_DLRDIST = "dlrdist";
	static final String KEY_NOTE = "note";
	static final String KEY_DISCOUNT = "discount";
	static final String KEY_VISITDAY = "visitday";

	/**
	 * ///////DISTRIBUTOR TABLE
	 */

	static final String DISTRIBUTOR_TABLE = "distributortable";
	/**
	 * distributor_insert writes the distributor id here, and distinventory_insert reuses the same
	 * constant for the distributorid column of the inventory table.
	 */
	static final String KEY_DISTRIBUTORID = "distributorid";
	static final String KEY_DISTRIBUTORMOB = "distributormobile";
	static final String KEY_DISTRIBUTORADD = "distributoraddress";
	static final String KEY_DISTRIBUTORPERSON = "distributorperson";
	static final String KEY_DISTRIBUTOREMAIL = "distributoremail";

	/**
	 * ///////ALL DEALER TABLE
	 */
	static final String ALLDEALER_TABLE = "alldealertable";
	/**
	 * Every KEY_ALL dealer constant equals its KEY_ dealer counterpart, because alldealertable
	 * repeats dealertable's columns exactly. alldlr_insert and fetchAllDealerfromAllDealer
	 * therefore use the plain dealer keys against ALLDEALER_TABLE.
	 */
	static final String KEY_ALLDID = "_did";
	static final String KEY_ALLDLRNAME = "dlrname";
	static final String KEY_ALLDLRID = "dlrid";
	static final String KEY_ALLDLREMPID = "dlrempid";
	static final String KEY_ALLDLRMOB = "dlrmobile";
	static final String KEY_ALLDLREMAIL = "dlremail";
	static final String KEY_ALLDLRSTAT = "dlrstatus";
	static final String KEY_ALLDLRPERSON = "dlrperson";
	static final String KEY_ALLDLRADD = "dlraddress";
	static final String KEY_ALLDLRROUTE = "dlroute";
	static final String KEY_ALLDLRDIST = "dlrdist";
	static final String KEY_ALLNOTE = "note";
	static final String KEY_ALLDISCOUNT = "discount";
	static final String KEY_ALLVISITDAY = "visitday";

	/*****
	 * //////ALL ROUTE TABLE
	 */
	static final String ALLROUTE_TABLE = "allroutetable";
	/**
	 * _rtd is the key of both route tables, so KEY_ROUTEIDAUTO and KEY_ALLROUTEIDAUTO are the same
	 * string.
	 */
	static final String KEY_ALLROUTEIDAUTO = "_rtd";
	static final String KEY_ALLROUTEID = "routeid";
	static final String KEY_ALLROUTENAME = "routename";
	static final String KEY_ALLROUTEDESC = "routedesc";
	static final String KEY_ALLROUTEDAY = "routeday";
	static final String KEY_ALLROUTEDISTID = "routedistid";
	static final String KEY_ALLROUTEDISTNAME = "routedistname";
	static final String KEY_ALLROUTEEMPID = "routeempid";

	/**
	 * ///////SETTINGS TABLE
	 */
	static final String SETTINGS_TABLE = "settingstable";
	/**
	 * Key of settingstable. fetchSettings leaves it out, so callers see only the six value
	 * columns.
	 */
	static final String KEY_SETTINGSID = "_settingsid";
	static final String KEY_LOGO = "logo";
	static final String KEY_COMPANY = "company";
	static final String KEY_ADDRESS = "address";
	static final String KEY_PHNO = "phno";
	static final String KEY_WEBSITE = "website";
	static final String KEY_CURRENCY = "currency";
	/**
	 * //////PURPOSE TABLE
	 */
	static final String VISITPURPOSE_TABLE = "purposetable";

	/**
	 * _pid is also KEY_SPID; each names the autoincrement key of its own table, purposetable here
	 * and subprodtable there.
	 */
	static final String KEY_PURPOSE = "_pid";
	static final String KEY_PURPOSEID = "purposeid";
	static final String KEY_PURPOSENAME = "purposename";
	/**
	 * //////ROUTE TABLE
	 */
	static final String ROUTE_TABLE = "routetable";
	static final String KEY_ROUTEIDAUTO = "_rtd";
	static final String KEY_ROUTEID = "routeid";
	static final String KEY_ROUTENAME = "routename";
	static final String KEY_ROUTEDESC = "routedesc";
	static final String KEY_ROUTEDAY = "routeday";
	static final String KEY_ROUTEDISTID = "routedistid";
	static final String KEY_ROUTEDISTNAME = "routedistname";
	static final String KEY_ROUTEEMPID = "routeempid";
	/**
	 * //////MYTOUR TABLE
	 */
	static final String MYTOUR_TABLE = "mytourtable";

	static final String KEY_MYTOURID = "_mytourid";
	static final String KEY_MYTOURTITLE = "mytourtitle";
	static final String KEY_MYTOURDESC = "mytourdesc";
	/**
	 * mytourdate, mytourmonth and mytouryear are integer columns holding the parts of a tour day
	 * separately. The date-only queries below match this column alone, ignoring month and year.
	 */
	static final String KEY_MYTOURDATE = "mytourdate";
	static final String KEY_MYTOURMONTH = "mytourmonth";
	static final String KEY_MYTOURYEAR = "mytouryear";
	static final String KEY_MYTOURSTATUS = "mytourstatus";
	/**
	 * //////DISTRIBUTOR VISIT TABLE
	 */
	static final String DISTVISIT_TABLE = "distvisittable";

	static final String KEY_DISTVISITID = "_distvisitid";
	static final String KEY_DISTVISITPURPOSE = "distvisitpurpose";
	static final String KEY_DISTVISITNOTE = "distvisitnote";
	static final String KEY_DISTVISITLONG = "distvisitlong";
	static final String KEY_DISTVISITLAT = "distvisitlat";
	/**
	 * Distributor id of a distributor visit. visitdist_insert fills it from its dist parameter,
	 * and fetchAllVisitdist returns it.
	 */
	static final String KEY_VISITDISTID = "visitdistid";
	/**
	 * //////DEALER VISIT TABLE
	 */
	static final String VISIT_TABLE = "visittable";

	static final String KEY_VISITID = "_visitid";
	static final String KEY_VISITDLR = "visitdealer";
	static final String KEY_VISITPURPOSE = "visitpurpose";
	static final String KEY_VISITNOTE = "visitnote";
	static final String KEY_VISITLONG = "visitlong";
	static final String KEY_VISITLAT = "visitlat";
	static final String KEY_VISITDIST = "visitdist";
	/**
	 * /////////ORDER TABLE
	 */
	static final String ORDER_TABLE = "ordertable";

	/**
	 * Autoincrement key of ordertable. updateorder and deleteOrder select on it, while
	 * fetchAllOrders does not return it.
	 */
	static final String KEY_OID = "_oid";
	static final String KEY_ORDERDLRID = "orderdlrid";
	static final String KEY_ORDERDLRNAME = "orderdlrname";
	static final String KEY_ORDERSTAT = "orderstatus";
	static final String KEY_ORDERDESC = "orderdesc";
	static final String KEY_ORDERLONG = "orderlong";
	static final String KEY_ORDERLAT = "orderlat";
	static final String KEY_ORDERDIST = "orderdist";
	static final String KEY_ORDERAMT = "orderamt";
	static final String KEY_ORDERQTYS = "orderqtys";
	static final String KEY_ORDERPRICES = "orderprices";
	static final String KEY_ORDERPRODIDS = "orderprodids";
	static final String KEY_ORDERPRODNAMES = "orderprodnames";
	static final String KEY_ORDERNOTE = "ordernote";
	static final String KEY_ORDEREMPID = "orderempid";
	/**
	 * Holds yes or no, set from the Boolean telephonic argument of order_insert and updateorder.
	 */
	static final String KEY_ORDERTELEPHONIC = "ordertelephonic";

	/**
	 * //////PAYMENT TABLE
	 */
	static final String PAYMENT_TABLE = "paymenttable";

	static final String KEY_PAYMENTID = "_paymentid";
	static final String KEY_PAYMENTDLR = "paymentdealer";
	static final String KEY_PAYMENTDLRNAME = "paymentdealername";
	static final String KEY_PAYMENTAMOUNT = "paymentamount";
	static final String KEY_PAYMENTMODE = "paymentmode";
	static final String KEY_PAYMENTLONG = "paymentlong";
	static final String KEY_PAYMENTLAT = "paymentlat";
	static final String KEY_PAYMENTDIST = "paymentdist";
	static final String KEY_PAYMENTEMPID = "paymentempid";

	/**
	 * //////TOUR TABLE
	 */
	static final String TOUR_TABLE = "tourtable";
	static final String KEY_TOURID = "_trid";
	static final String KEY_TOURPLANID = "tourplanid";
	static final String KEY_TOURDATE = "tourdate";
	static final String KEY_TOURDETAILS = "tourdetails";
	static final String KEY_TOURROUTE = "tourroute";
	/**
	 * DB_CREATE_TOURTABLE declares tourstartdate and tourenddate without a type, so they keep the
	 * Strings tour_insert binds, unlike the integer date columns of the reward, target and scheme
	 * tables.
	 */
	static final String KEY_TOURSTARTDATE = "tourstartdate";
	static final String KEY_TOURENDDATE = "tourenddate";

	/**
	 * //////CATEGORY TABLE
	 */
	static final String CAT_TABLE = "cattable";
	/**
	 * cattable is the only table whose key is named _id, and fetchAllCat is the only fetch here
	 * that returns its key under that name.
	 */
	static final String KEY_ID = "_id";
	static final String KEY_CATID = "catid";
	static final String KEY_CATNAME = "catname";
	static final String KEY_CATDESC = "catdesc";

	/**
	 * //////////REWARD TABLE
	 */
	static final String REWARD_TABLE = "rewardtable";
	static final String KEY_RWDID = "_rwdid";
	static final String KEY_REWARDID = "rewardid";
	static final String KEY_REWARDTITLE = "rewardtitle";
	static final String KEY_REWARDDESC = "rewarddesc";
	static final String KEY_REWARDTARGET = "rewardtarget";
	/**
	 * rewardstart and rewardend are integer columns, filled from the Integer arguments of
	 * reward_insert.
	 */
	static final String KEY_REWARDSTART = "rewardstart";
	static final String KEY_REWARDEND = "rewardend";
	static final String KEY_REWARDDISC = "rewarddiscount";

	/**
	 * //////////TARGET TABLE
	 */
	static final String TARGET_TABLE = "targettable";
	static final String KEY_TID = "_tgtid";
	static final String KEY_TARGETID = "targetid";
	static final String KEY_TARGETCAT = "targetcat";
	static final String KEY_TARGETQTY = "targetqty";
	static final String KEY_TARGETDESC = "targetdesc";
	static final String KEY_TARGETSTART = "targetstart";
	static final String KEY_TARGETEND = "targetend";

	/**
	 * //////DISTRIBUTOR INVENTORY TABLE
	 */
	static final String DISTINVENTORY_TABLE = "distinventorytable";
	static final String KEY_DSTID = "_dstid";
	static final String KEY_DSTINVENTORYID = "dstinventoryid";
	static final String KEY_DSTPNAME = "dstprodname";
	static final String KEY_DSTPID = "dstprodid";
	/**
	 * Quantity kept as text. update_inventory changes only this column of a matched row.
	 */
	static final String KEY_DSTPQTY = "dstprodqty";

	/**
	 * //////SCHEME TABLE
	 */
	static final String SCHEME_TABLE = "schemetable";
	static final String KEY_SCHID = "_scid";
	static final String KEY_SCHEMEID = "schemeid";
	static final String KEY_SCHEMENAME = "schemename";
	static final String KEY_SCHPRODID = "schprodid";
	/**
	 * schstartdt and schenddt are integer columns, written from the Integer arguments of
	 * sch_insert.
	 */
	static final String KEY_SCHSTARTDT = "schstartdt";
	static final String KEY_SCHENDDT = "schenddt";
	static final String KEY_SCHDESC = "schdesc";
	static final String KEY_SCHSTAT = "schstatus";

	/**
	 * //////SUBCAT AND SUBPROD TABLES
	 */
	static final String SUBCAT_TABLE = "subcattable";
	/**
	 * The keys that follow serve both subcattable and subprodtable. Which table a key belongs to
	 * shows only from the create statements below.
	 */
	static final String SUBPROD_TABLE = "subprodtable";
	static final String KEY_SPID = "_pid";
	static final String KEY_SPRODID = "spid";
	static final String KEY_SPRODNAME = "spname";
	static final String KEY_SPRODPRICE = "spprice";
	static final String KEY_SPRODCOLOR = "color";
	static final String KEY_SPRODDLRPRICE = "spdlrprice";
	static final String KEY_SPRODSKU = "sku";
	static final String KEY_SPRODIMG = "spimg";
	static final String KEY_SPROD_SHDESC = "spsdesc";
	static final String KEY_SPROD_LNDESC = "spldesc";
	/**
	 * subcattable's link to its parent category. subcat_insert fills it, and deleteSubCat deletes
	 * by it.
	 */
	static final String KEY_CATEGORY = "category";
	static final String KEY_SUBCATID = "subcatid";
	static final String KEY_SUBCATNAME = "subcatname";
	static final String KEY_SUBCATDESC = "subcatdesc";
	/**
	 * subprodtable's link to a subcategory. subcatprod_insert fills it, and deleteProd deletes by
	 * it.
	 */
	static final String KEY_SUBCATEGORY = "subcategory";
	static final String KEY_SPRODSIZE = "size";
	static final String KEY_SPRODPACKING = "packing";
	/**
	 * Autoincrement key of subcattable.
	 */
	static final String KEY_SID = "_sid";

	/**
	 * //////CREATE TABLE STATEMENTS
	 */
	static final String DB_CREATE_SSLOGINTABLE = "create table sslogintable(_ssloginid integer primary key autoincrement, compid text, branchid text, ssid text, ssname text, pricelistid text);";
	
	/**
	 * The distributor login profile; onUpgrade drops this table and creates it again, so its rows
	 * do not survive a version change.
	 */
	static final String DB_CREATE_DISTLOGINTABLE = "create table distlogintable(_distloginid integer primary key autoincrement,"
			+ " compid text, branchid text, distributorid text, distributorname text, pricelistid text, distssid text);";
	
	static final String DB_CREATE_PROMLOGINTABLE = "create table promoterlogintable(_promloginid integer primary key autoincrement, compid text, branchid text, distributorid text, promoterid text, pricelistid text, dealerid text);";
	
	/**
	 * The column order here differs from the order in which primaryorder_insert puts values. That
	 * is harmless, because ContentValues pairs each value with its column by name.
	 */
	static final String DB_CREATE_PRIMARYORDERTABLE = "create table primaryordertable (_poid integer primary key autoincrement, pordernote text, porderdesc text, porderstatus text, porderlong text, porderlat text,"
			+ "porderprodids text, porderprodnames text, porderqtys text, porderprices text, porderamt text, porderdistid text, porderdistname text, porderempid text, pordertelephonic text, porderssid text);";
	
	
	static final String DB_CREATE_PRIMARYPAYMENTTABLE = "create table primarypaymenttable(_ppaymentid integer primary key autoincrement,"
			+ " ppaymentamount text, ppaymentmode text, ppaymentlong text, ppaymentlat text,"
			+ " ppaymentdist text, ppaymentdistname text, ppaymentempid text, ppaymentssid text);";

	/**
	 * The other table that onUpgrade drops and recreates, so its rows do not survive a version
	 * change either.
	 */
	static final String DB_CREATE_DISTRIBUTORTABLE = "create table distributortable("
			+ "_distid integer primary key autoincrement,"
			+ " distributorid text, distributorname text,"
			+ " distributormobile text,distributoraddress text,"
			+ " distributorperson text, distributoremail text, distssid text);";

	/**
	 * routeid is the one column in this statement left without a type.
	 */
	static final String DB_CREATE_DLRLOGINTABLE = "create table dealerlogintable(_dlrloginid"
			+ " integer primary key autoincrement,"
			+ " dealerid text, dealername text, dealerdistid text, dealerempid text,"
			+ " branchid text, routeid, compid text, discount text, pricelistid text);";

	static final String DB_CREATE_ALLDLRTABLE = "create table alldealertable"
			+ " (_did integer primary key autoincrement, dlrid text,"
			+ " dlrname text, dlrmobile text, dlraddress "
			+ "text, dlrperson text, dlrstatus text,"
			+ " dlremail text, visitday text, dlroute text, dlrdist text, dlrempid"
			+ " text, discount text, note text);";

	static final String DB_CREATE_ALLROUTETABLE = "create table allroutetable"
			+ " (_rtd integer primary key autoincrement,"
			+ " routeid text, routename text, routedesc text,"
			+ " routeday text, routedistid text, routedistname text, routeempid text);";

	static final String DB_CREATE_DISTVISITTABLE = "create table distvisittable"
			+ "(_distvisitid integer primary key autoincrement, distvisitpurpose text,"
			+ " distvisitnote text, distvisitlong text, distvisitlat text, visitdistid text);";

	static final String DB_CREATE_VISITTABLE = "create table visittable"
			+ "(_visitid integer primary key autoincrement,"
			+ " visitdealer text, visitpurpose text, visitnote text,"
			+ " visitlong text, visitlat text, visitdist text);";

	/**
	 * The visit plan table has no KEY_ constants and no insert, fetch or delete method in this
	 * adapter; only onCreate refers to this statement.
	 */
	static final String DB_CREATE_VISITPLANTABLE = "create table visitplantable"
			+ " (_vid integer primary key autoincrement,"
			+ " vday text, vdealers text);";

	static final String DB_CREATE_TOURTABLE = "create table tourtable"
			+ "(_trid integer primary key autoincrement,"
			+ " tourplanid text, tourdate text, tourdetails text, tourroute text,"
			+ " tourstartdate, tourenddate);";

	/**
	 * The day, month and year columns are integers, so the equality filters in fetchMytour,
	 * fetchMyTourTitle and getTourCount compare numbers.
	 */
	static final String DB_CREATE_MYTOURTABLE = "create table mytourtable"
			+ " (_mytourid integer primary key autoincrement, mytourtitle text,"
			+ " mytourdesc text, mytourdate integer, mytourmonth integer,"
			+ " mytouryear integer, mytourstatus text);";

	static final String DB_CREATE_ROUTETABLE = "create table routetable"
			+ " (_rtd integer primary key autoincrement, routeid text,"
			+ " routename text, routedesc text, routeday text, routedistid text,"
			+ " routedistname text, routeempid text);";

	static final String DB_CREATE_REWARDTABLE = "create table rewardtable"
			+ " (_rwdid integer primary key autoincrement, rewardid text,"
			+ " rewardtitle text, rewarddesc text, rewardtarget text,"
			+ " rewarddiscount text, rewardstart integer, rewardend integer);";

	static final String DB_CREATE_TARGETTABLE = "create table targettable"
			+ " (_tgtid integer primary key autoincrement, targetid text,"
			+ " targetcat text, targetqty text, targetdesc text,"
			+ " targetstart integer, targetend integer);";

	static final String DB_CREATE_ORDERTABLE = "create table ordertable"
			+ " (_oid integer primary key autoincrement,"
			+ " orderdlrid text, orderdlrname text, ordernote text, orderdesc text, orderstatus text,"
			+ " orderlong text, orderlat text,orderprodids text, orderprodnames text,"
			+ " orderqtys text, orderprices text, orderamt text, orderdist text,"
			+ " orderempid text, ordertelephonic text);";

	static final String DB_CREATE_PAYMENTTABLE = "create table paymenttable"
			+ "(_paymentid integer primary key autoincrement, paymentdealer text,"
			+ " paymentdealername text, paymentamount text, paymentmode text,"
			+ " paymentlong text, paymentlat text, paymentdist text, paymentempid text);";

	static final String DB_CREATE_VISITPURPOSETABLE = "create table purposetable"
			+ "(_pid integer primary key autoincrement, purposeid text, purposename text);";

	static final String DB_CREATE_CATTABLE = "create table cattable"
			+ " (_id integer primary key autoincrement, catid text, catname"
			+ " text, catdesc text);";

	static final String DB_CREATE_SCHTABLE = "create table schemetable"
			+ " (_scid integer primary key autoincrement, schemeid text," 
			+ " schemename text, schprodid text, schstartdt integer, schenddt integer,"
			+ " schdesc text, schstatus text);";

	static final String DB_CREATE_DLRTABLE = "create table dealertable"
			+ " (_did integer primary key autoincrement, dlrid text," 
			+ " dlrname text, dlrmobile text, dlraddress "
			+ "text, dlrperson text, dlrstatus text," 
			+ " dlremail text, visitday text, dlroute text, dlrdist text, dlrempid"
			+ " text, discount text, note text);";

	/**
	 * subprodtable is the product table. Its link to a subcategory is the text column subcategory,
	 * not a foreign key, so deleting a subcategory leaves its products in place unless deleteProd
	 * is called.
	 */
	static final String DB_CREATE_SUBPRODTABLE = "create table subprodtable"
			+ " (_pid integer primary key autoincrement, subcategory text," 
			+ " spid text,"
			+ " spname text, sku text, spdlrprice text, spprice text, spimg text,"
			+ " spsdesc text," + " spldesc text, size text, color text, packing text);";

	/**
	 * The distributorid column lets deleteDistributorInventory remove one distributor's stock
	 * while keeping everyone else's.
	 */
	static final String DB_CREATE_DISTINVENTORYTABLE = "create table distinventorytable"
			+ " (_dstid integer primary key autoincrement, dstinventoryid text,"
			+ " dstprodid text, dstprodname text, dstprodqty text, distributorid text);";

	static final String DB_CREATE_SUBCATTABLE = "create table subcattable"
			+ " (_sid integer primary key autoincrement, category text, subcatid text,"
			+ " subcatname text, subcatdesc text);";

	static final String DB_CREATE_EMPTABLE = "create table emptable"
			+ " (_eid integer primary key autoincrement, empname text, empid text,"
			+ " compid text, branch text, designation text, accesslevel text, distid text,"
			+ " email text, mobile text, pricelistid text);";

	/**
	 * Nothing in the schema limits this table to one row: each settings_insert call adds another
	 * row.
	 */
	static final String DB_CREATE_SETTINGTABLE = "create table settingstable"
			+ " (_settingsid integer primary key autoincrement, company text,"
			+ "logo text, address text,"
			+ "phno text, website text, currency text);";

	// //DATABASE NAME AND VERSION
	static final String DATABASE_NAME = "Rsmdb";
	/**
	 * Stored inside the database file. When the stored number is lower, the helper calls onUpgrade
	 * on the next open. Lowering it makes opening fail, because SQLiteOpenHelper's default
	 * onDowngrade throws.
	 */
	static final int DATABASE_VERSION = 6;

	/**
	 * Passed to the helper to locate the database file, and used by every Toast call. Those calls
	 * must run on a thread that has a Looper, such as the main thread.
	 */
	final Context context;

	/**
	 * Opens and caches the connection. close() closes the connection through this helper.
	 */
	DatabaseHelper DBHelper;
	/**
	 * Stays null until open() runs, so calling any table method before open() throws
	 * NullPointerException. After close() it still refers to the closed database, so open() must
	 * be called again before further use.
	 */
	SQLiteDatabase db;

	public DBAdapter(Context ctx) {
		this.context = ctx;
		// Only builds the helper; no database file is opened or created until open() is called.
		DBHelper = new DatabaseHelper(context);
	}

	/**
	 * A static nested class, so it holds no reference to the adapter and reads only the static
	 * schema constants.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			// A null CursorFactory gives the default cursors, and DATABASE_VERSION decides whether
			// onCreate or onUpgrade runs on first open.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The helper calls onCreate only when the file has no stored version yet. The
			// statements run in order, and the first SQLException skips all the statements after
			// it. Because the exception is caught, opening carries on and the database is recorded
			// at this version, so later opens do not run onCreate again and do not create the
			// skipped tables.
			try {
				db.execSQL(DB_CREATE_CATTABLE);
				db.execSQL(DB_CREATE_SUBCATTABLE);
				db.execSQL(DB_CREATE_SUBPRODTABLE);
				db.execSQL(DB_CREATE_EMPTABLE);
				db.execSQL(DB_CREATE_DLRTABLE);
				db.execSQL(DB_CREATE_DISTRIBUTORTABLE);
				db.execSQL(DB_CREATE_ALLDLRTABLE);
				db.execSQL(DB_CREATE_SCHTABLE);
				db.execSQL(DB_CREATE_DISTINVENTORYTABLE);
				db.execSQL(DB_CREATE_VISITPLANTABLE);
				db.execSQL(DB_CREATE_ORDERTABLE);
				db.execSQL(DB_CREATE_SETTINGTABLE);
				db.execSQL(DB_CREATE_PAYMENTTABLE);
				db.execSQL(DB_CREATE_PRIMARYPAYMENTTABLE);
				db.execSQL(DB_CREATE_VISITTABLE);
				db.execSQL(DB_CREATE_DISTVISITTABLE);
				db.execSQL(DB_CREATE_TOURTABLE);
				db.execSQL(DB_CREATE_MYTOURTABLE);
				db.execSQL(DB_CREATE_VISITPURPOSETABLE);
				db.execSQL(DB_CREATE_ROUTETABLE);
				db.execSQL(DB_CREATE_ALLROUTETABLE);
				db.execSQL(DB_CREATE_REWARDTABLE);
				db.execSQL(DB_CREATE_TARGETTABLE);
				db.execSQL(DB_CREATE_SSLOGINTABLE);
				db.execSQL(DB_CREATE_DISTLOGINTABLE);
				db.execSQL(DB_CREATE_PROMLOGINTABLE);
				db.execSQL(DB_CREATE_PRIMARYORDERTABLE);
				db.execSQL(DB_CREATE_DLRLOGINTABLE);
			} catch (SQLException e) {
				// The exception is only printed, so the caller of open() gets no error.
				e.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Runs in place of onCreate when the file already exists with a lower stored version,
			// for example 5 when DATABASE_VERSION is 6.
			Log.w(TAG, "Upgrading database from version" + oldVersion + "to"
					+ newVersion + ", which will destroy all old data");

			// Only the distributor and distributor-login tables are dropped here, and only they are
			// created again: every other table keeps its rows and already exists, so onCreate would
			// stop at its first statement.
			db.execSQL("DROP TABLE IF EXISTS " + DISTRIBUTOR_TABLE);
			// Each drop must come before its create, because a plain create table statement fails
			// while a table of that name still exists.
			db.execSQL("DROP TABLE IF EXISTS " + DISTLOGIN_TABLE);
			db.execSQL(DB_CREATE_DISTRIBUTORTABLE);
			db.execSQL(DB_CREATE_DISTLOGINTABLE);
		}
	}

	// //OPENS THE DATABASE
	public DBAdapter open() throws SQLException {
		// SQLiteOpenHelper returns a writable database from getReadableDatabase unless the file
		// can only be opened read-only, so the inserts, updates and deletes below all go through
		// this handle. The first call also triggers onCreate or onUpgrade.
		db = DBHelper.getReadableDatabase();
		return this;
	}

	// //CLOSE THE DATABASE
	public void close() {
		// Closing the helper closes its database; cursors already returned by the fetch methods
		// belong to that database.
		DBHelper.close();
	}

	// SETTINGS TABLE
	public long settings_insert(String company, String logo, String address,
			String phno, String website, String currency) {
		// Each insert method builds ContentValues keyed by column name, so the order of the put
		// calls does not matter. SQLiteDatabase.insert returns the new row's key, or -1 if the
		// insert failed; a null argument is stored as NULL.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_LOGO, logo);
		initialValues.put(KEY_COMPANY, company);
		initialValues.put(KEY_ADDRESS, address);
		initialValues.put(KEY_PHNO, phno);
		initialValues.put(KEY_WEBSITE, website);
		initialValues.put(KEY_CURRENCY, currency);
		return db.insert(SETTINGS_TABLE, null, initialValues);
	}

	public Cursor fetchSettings() {
		// A null selection returns every row, and a null orderBy leaves the row order to SQLite,
		// so a caller that keeps only the first row picks an arbitrary one once several settings
		// rows exist.
		return db.query(SETTINGS_TABLE, new String[] { KEY_LOGO, KEY_COMPANY,
				KEY_ADDRESS, KEY_PHNO, KEY_WEBSITE, KEY_CURRENCY }, null, null,
				null, null, null);
	}

	public void deleteSettings() {
		// A null where clause makes delete remove every row in the table.
		db.delete(SETTINGS_TABLE, null, null);
	}

	// CATEGORY TABLE
	public long cat_insert(String catid, String catname, String catdesc) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_CATID, catid);
		initialValues.put(KEY_CATNAME, catname);
		initialValues.put(KEY_CATDESC, catdesc);
		return db.insert(CAT_TABLE, null, initialValues);
	}

	public Cursor fetchAllCat() {
		// Unlike most fetches here, this one includes the autoincrement key, under the name _id.
		return db.query(CAT_TABLE, new String[] { KEY_ID, KEY_CATID,
				KEY_CATNAME, KEY_CATDESC }, null, null, null, null, null);
	}

	public void deleteAllCat() {
		db.delete(CAT_TABLE, null, null);
	}

	// SUB-CAT TABLE
	public long subcat_insert(String scatid, String scatname, String scatdesc,
			String categoryid) {
		// The categoryid argument goes into the category column, which deleteSubCat later matches
		// against.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_SUBCATID, scatid);
		initialValues.put(KEY_SUBCATNAME, scatname);
		initialValues.put(KEY_SUBCATDESC, scatdesc);
		initialValues.put(KEY_CATEGORY, categoryid);
		return db.insert(SUBCAT_TABLE, null, initialValues);
	}

	public void deleteSubCat(String catid) {
		// catid is bound as a parameter, so its text is never spliced into the SQL, and every
		// subcategory whose category equals it is removed.
		db.delete(SUBCAT_TABLE, KEY_CATEGORY + "=?", new String[] { catid });
	}

	public void deleteAllSubCat() {
		db.delete(SUBCAT_TABLE, null, null);
	}

	// PRODUCT TABLE
	public long subcatprod_insert(String spid, String spname, String sku,
			String spdlrprice, String spprice, String spimg, String spsdesc,
			String spldesc, String subcatid, String size, String color,
			String packing) {
		// Arguments are matched by position: spdlrprice comes before spprice in the parameter
		// list. A call that swaps them stores the dealer price and the list price in each other's
		// columns.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_SPRODID, spid);
		initialValues.put(KEY_SPRODNAME, spname);
		initialValues.put(KEY_SPRODSKU, sku);
		initialValues.put(KEY_SPRODPRICE, spprice);
		initialValues.put(KEY_SPRODDLRPRICE, spdlrprice);
		initialValues.put(KEY_SPRODIMG, spimg);
		initialValues.put(KEY_SPROD_SHDESC, spsdesc);
		initialValues.put(KEY_SPROD_LNDESC, spldesc);
		initialValues.put(KEY_SUBCATEGORY, subcatid);
		initialValues.put(KEY_SPRODSIZE, size);
		initialValues.put(KEY_SPRODCOLOR, color);
		initialValues.put(KEY_SPRODPACKING, packing);
		return db.insert(SUBPROD_TABLE, null, initialValues);
	}

	public Cursor fetchAllSubCatProd() {
		// Returns key, id, name, list price, image and both descriptions; sku, dealer price,
		// subcategory, size, color and packing are not in the projection.
		return db.query(SUBPROD_TABLE, new String[] { KEY_SPID, KEY_SPRODID,
				KEY_SPRODNAME, KEY_SPRODPRICE, KEY_SPRODIMG, KEY_SPROD_SHDESC,
				KEY_SPROD_LNDESC }, null, null, null, null, null);

	}

	public void deleteProd(String subcatid) {
		// Removes every product whose subcategory column equals the argument.
		db.delete(SUBPROD_TABLE, KEY_SUBCATEGORY + "=?",
				new String[] { subcatid });
	}

	public void deleteAllProd() {
		db.delete(SUBPROD_TABLE, null, null);
	}

	public void update_prod(int id, String image) {
		ContentValues args = new ContentValues();
		args.put(KEY_SPRODIMG, image);
		// id is concatenated into the where clause as a number. Because spid is a text column,
		// SQLite compares it as text, so id 12 updates rows whose spid is exactly 12, but not a
		// value such as 012.
		db.update(SUBPROD_TABLE, args, KEY_SPRODID + "=" + id, null);
	}

	// EMPLOYEE TABLE
	public long emp_insert(String empname, String empid, String branch,
			String designation, String accesslevel, String distid,
			String email, String mobile, String compid, String pricelistid) {
		// Writes all ten employee columns. The row's own key is assigned by SQLite and is not
		// returned by fetchAllEmp.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_EMPNAME, empname);
		initialValues.put(KEY_EMPID, empid);
		initialValues.put(KEY_BRANCH, branch);
		initialValues.put(KEY_DESIGNATION, designation);
		initialValues.put(KEY_ACCESSLEVEL, accesslevel);
		initialValues.put(KEY_DISTID, distid);
		initialValues.put(KEY_EMAIL, email);
		initialValues.put(KEY_MOBILE, mobile);
		initialValues.put(KEY_COMPID, compid);
		initialValues.put(KEY_PRICELISTID, pricelistid);
		return db.insert(EMP_TABLE, null, initialValues);
	}

	public Cursor fetchAllEmp() {
		// The projection has every column except _eid.
		return db.query(EMP_TABLE, new String[] { KEY_EMPNAME, KEY_EMPID,
				KEY_BRANCH, KEY_DESIGNATION, KEY_ACCESSLEVEL, KEY_DISTID,
				KEY_EMAIL, KEY_MOBILE, KEY_COMPID, KEY_PRICELISTID }, null,
				null, null, null, null);
	}

	public void deleteAllEmp() {
		db.delete(EMP_TABLE, null, null);

	}

	// DEALER'S TABLE
	public long dlr_insert(String dlrid, String dlrname, String dlrmobile,
			String dlraddress, String dlrperson, String dlrstatus,
			String dlremail, String visitday, String route, String dist,
			String empid, String discount, String note) {
		// Same column set as alldlr_insert; only the target table differs.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_DLRID, dlrid);
		initialValues.put(KEY_DLRNAME, dlrname);
		initialValues.put(KEY_DLRMOB, dlrmobile);
		initialValues.put(KEY_DLRADD, dlraddress);
		initialValues.put(KEY_DLRPERSON, dlrperson);
		initialValues.put(KEY_DLRSTAT, dlrstatus);
		initialValues.put(KEY_DLREMAIL, dlremail);
		initialValues.put(KEY_VISITDAY, visitday);
		initialValues.put(KEY_DLRROUTE, route);
		initialValues.put(KEY_DLRDIST, dist);
		initialValues.put(KEY_DLREMPID, empid);
		initialValues.put(KEY_DISCOUNT, discount);
		initialValues.put(KEY_NOTE, note);
		return db.insert(DEALER_TABLE, null, initialValues);
	}

	public Cursor fetchAllDealer() {
		// Leaves out the key, dlrempid, discount and note, so those values can be written here but
		// not read back through this method.
		return db.query(DEALER_TABLE, new String[] { KEY_DLRID, KEY_DLRNAME,
				KEY_DLRMOB, KEY_DLRADD, KEY_DLRPERSON, KEY_DLRSTAT,
				KEY_DLREMAIL, KEY_VISITDAY, KEY_DLRROUTE, KEY_DLRDIST }, null,
				null, null, null, null);
	}

	public void deleteAllDealer() {
		db.delete(DEALER_TABLE, null, null);
	}

	public void deleteDealer(String routeid) {
		// The argument is a route id, not a dealer id: every dealer whose dlroute equals it is
		// removed, for example all dealers on route R7 for the argument R7.
		db.delete(DEALER_TABLE, KEY_DLRROUTE + "=?", new String[] { routeid });
	}

	// ALL DEALER TABLE
	public long alldlr_insert(String dlrid, String dlrname, String dlrmobile,
			String dlraddress, String dlrperson, String dlrstatus,
			String dlremail, String visitday, String route, String dist,
			String empid, String discount, String note) {
		// Uses the dealertable keys on purpose, since alldealertable has identical column names.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_DLRID, dlrid);
		initialValues.put(KEY_DLRNAME, dlrname);
		initialValues.put(KEY_DLRMOB, dlrmobile);
		initialValues.put(KEY_DLRADD, dlraddress);
		initialValues.put(KEY_DLRPERSON, dlrperson);
		initialValues.put(KEY_DLRSTAT, dlrstatus);
		initialValues.put(KEY_DLREMAIL, dlremail);
		initialValues.put(KEY_VISITDAY, visitday);
		initialValues.put(KEY_DLRROUTE, route);
		initialValues.put(KEY_DLRDIST, dist);
		initialValues.put(KEY_DLREMPID, empid);
		initialValues.put(KEY_DISCOUNT, discount);
		initialValues.put(KEY_NOTE, note);
		return db.insert(ALLDEALER_TABLE, null, initialValues);
	}

	public Cursor fetchAllDealerfromAllDealer() {
		// Same projection as fetchAllDealer, read from alldealertable.
		return db.query(ALLDEALER_TABLE, new String[] { KEY_DLRID, KEY_DLRNAME,
				KEY_DLRMOB, KEY_DLRADD, KEY_DLRPERSON, KEY_DLRSTAT,
				KEY_DLREMAIL, KEY_VISITDAY, KEY_DLRROUTE, KEY_DLRDIST }, null,
				null, null, null, null);
	}

	public void deleteAllDealerfromAllDealer() {
		db.delete(ALLDEALER_TABLE, null, null);
	}

	public void deleteDealerfromAllDealer(String routeid) {
		// Like deleteDealer, this removes every row on the given route, not a single dealer.
		db.delete(ALLDEALER_TABLE, KEY_DLRROUTE + "=?", new String[] { routeid });
	}

	// SCHEME TABLE
	public long sch_insert(String schemeid, String schemename,
			String schprodid, Integer schstartdt, Integer schenddt,
			String schdesc, String schstatus) {
		// The scheme dates arrive as Integer and land in integer columns. A null Integer is stored
		// as NULL.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_SCHEMEID, schemeid);
		initialValues.put(KEY_SCHEMENAME, schemename);
		initialValues.put(KEY_SCHPRODID, schprodid);
		initialValues.put(KEY_SCHSTARTDT, schstartdt);
		initialValues.put(KEY_SCHENDDT, schenddt);
		initialValues.put(KEY_SCHDESC, schdesc);
		initialValues.put(KEY_SCHSTAT, schstatus);
		return db.insert(SCHEME_TABLE, null, initialValues);
	}

	public Cursor fetchAllSchemes() {
		// Returns every scheme column except the autoincrement key.
		return db.query(SCHEME_TABLE, new String[] { KEY_SCHEMEID,
				KEY_SCHEMENAME, KEY_SCHPRODID, KEY_SCHSTARTDT, KEY_SCHENDDT,
				KEY_SCHDESC, KEY_SCHSTAT }, null, null, null, null, null);
	}

	public void deleteAllSchemes() {
		db.delete(SCHEME_TABLE, null, null);
	}

	// REWARD TABLE
	public long reward_insert(String id, String title, String description,
			String target, String discount, Integer startdt, Integer enddt) {
		// Parameter order is id, title, description, target, discount, start, end. The put calls
		// differ in order, but that has no effect.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_REWARDID, id);
		initialValues.put(KEY_REWARDTITLE, title);
		initialValues.put(KEY_REWARDDESC, description);
		initialValues.put(KEY_REWARDSTART, startdt);
		initialValues.put(KEY_REWARDEND, enddt);
		initialValues.put(KEY_REWARDTARGET, target);
		initialValues.put(KEY_REWARDDISC, discount);
		return db.insert(REWARD_TABLE, null, initialValues);
	}

	public Cursor fetchAllReward() {
		return db.query(REWARD_TABLE, new String[] { KEY_REWARDID,
				KEY_REWARDTITLE, KEY_REWARDDESC, KEY_REWARDSTART,
				KEY_REWARDEND, KEY_REWARDTARGET, KEY_REWARDDISC }, null, null,
				null, null, null);
	}

	public void deleteAllReward() {
		db.delete(REWARD_TABLE, null, null);
	}

	// TARGET TABLE
	public long target_insert(String id, String category, String qty,
			Integer startdt, Integer enddt, String description) {
		// qty is stored as text while the two dates are integers.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TARGETID, id);
		initialValues.put(KEY_TARGETCAT, category);
		initialValues.put(KEY_TARGETQTY, qty);
		initialValues.put(KEY_TARGETSTART, startdt);
		initialValues.put(KEY_TARGETEND, enddt);
		initialValues.put(KEY_TARGETDESC, description);
		return db.insert(TARGET_TABLE, null, initialValues);
	}

	public Cursor fetchAllTarget() {
		return db.query(TARGET_TABLE, new String[] { KEY_TARGETID,
				KEY_TARGETCAT, KEY_TARGETQTY, KEY_TARGETSTART, KEY_TARGETEND,
				KEY_TARGETDESC }, null, null, null, null, null);
	}

	public void deleteAllTarget() {
		db.delete(TARGET_TABLE, null, null);
	}

	// INSERT DISTRIBUTOR INVENTORY
	public long distinventory_insert(String inventoryid, String distprodid,
			String distprodname, String dstprodqty, String distid) {
		// distid is written to the distributorid column, which is what deleteDistributorInventory
		// filters on.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_DSTINVENTORYID, inventoryid);
		initialValues.put(KEY_DSTPID, distprodid);
		initialValues.put(KEY_DSTPNAME, distprodname);
		initialValues.put(KEY_DSTPQTY, dstprodqty);
		initialValues.put(KEY_DISTRIBUTORID, distid);
		return db.insert(DISTINVENTORY_TABLE, null, initialValues);
	}

	// RETRIEVE DISTRIBUTOR INVENTORY
	public Cursor fetchAllDistInventory() {
		// Returns only inventory id, product name and quantity; the product id and distributor id
		// are not selected.
		return db.query(DISTINVENTORY_TABLE, new String[] { KEY_DSTINVENTORYID,
				KEY_DSTPNAME, KEY_DSTPQTY }, null, null, null, null, null);
	}

	// DELETE ALL DISTRIBUTOR INVENTORY
	public void deleteAllDistInventory() {
		db.delete(DISTINVENTORY_TABLE, null, null);
	}

	// DELETE DISTRIBUTOR'S INVENTORY
	public void deleteDistributorInventory(String distid) {
		// Removes the stock rows of one distributor, matched as a bound parameter.
		db.delete(DISTINVENTORY_TABLE, KEY_DISTRIBUTORID + "=?",
				new String[] { distid });
	}

	// UPDATE INVENTORY QTY
	public void update_inventory(int id, String distprodid,
			String distprodname, String dstprodqty) {
		// Only dstprodqty is written, and the row is chosen by matching dstinventoryid, a text
		// column, against the text form of id.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_DSTPQTY, dstprodqty);
		// The toast appears before the update runs, whether or not any row matches id.
		Toast.makeText(context, "Inventory updated", Toast.LENGTH_SHORT).show();
		db.update(DISTINVENTORY_TABLE, initialValues, KEY_DSTINVENTORYID + "="
				+ id, null);

	}

	// INSERT IN ORDER TABLE
	public long order_insert(String dealerid, String dealername, String note,
			String desc, String stat, String longitude, String latitude,
			String prodids, String prodnames, String qty, String prices,
			String amt, String dist, String empid, Boolean telephonic) {
		// Every column except the key is set, including location, distributor and employee.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ORDERDLRID, dealerid);
		initialValues.put(KEY_ORDERDLRNAME, dealername);
		initialValues.put(KEY_ORDERNOTE, note);
		initialValues.put(KEY_ORDERDESC, desc);
		initialValues.put(KEY_ORDERSTAT, stat);
		initialValues.put(KEY_ORDERLONG, longitude);
		initialValues.put(KEY_ORDERLAT, latitude);
		initialValues.put(KEY_ORDERPRODIDS, prodids);
		initialValues.put(KEY_ORDERPRODNAMES, prodnames);
		initialValues.put(KEY_ORDERQTYS, qty);
		initialValues.put(KEY_ORDERPRICES, prices);
		initialValues.put(KEY_ORDERAMT, amt);
		initialValues.put(KEY_ORDERDIST, dist);
		initialValues.put(KEY_ORDEREMPID, empid);
		// telephonic is a Boolean object and is unboxed here, so passing null throws
		// NullPointerException before anything is stored.
		if (telephonic) {
			initialValues.put(KEY_ORDERTELEPHONIC, "yes");
		} else {
			initialValues.put(KEY_ORDERTELEPHONIC, "no");
		}
		// The success toast appears before the insert runs, so it shows even when insert returns
		// -1.
		Toast.makeText(context, "Order has been saved", Toast.LENGTH_SHORT)
				.show();
		return db.insert(ORDER_TABLE, null, initialValues);
	}

	public void updateorder(int _id, String dealerid, String dealername,
			String note, String desc, String stat, String prodids,
			String prodnames, String qty, String prices, String amt,
			Boolean telephonic) {
		// Rewrites the dealer, content, status and telephonic columns only; orderlong, orderlat,
		// orderdist and orderempid keep their inserted values.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ORDERDLRID, dealerid);
		initialValues.put(KEY_ORDERDLRNAME, dealername);
		initialValues.put(KEY_ORDERNOTE, note);
		initialValues.put(KEY_ORDERSTAT, stat);
		initialValues.put(KEY_ORDERDESC, desc);
		initialValues.put(KEY_ORDERPRODIDS, prodids);
		initialValues.put(KEY_ORDERPRODNAMES, prodnames);
		initialValues.put(KEY_ORDERQTYS, qty);
		initialValues.put(KEY_ORDERPRICES, prices);
		initialValues.put(KEY_ORDERAMT, amt);
		if (telephonic) {
			initialValues.put(KEY_ORDERTELEPHONIC, "yes");
		} else {
			initialValues.put(KEY_ORDERTELEPHONIC, "no");
		}
		Toast.makeText(context, "Order updated", Toast.LENGTH_SHORT).show();
		// The int _id is concatenated into the where clause; an id with no matching row changes
		// nothing, after the toast has already been shown.
		db.update(ORDER_TABLE, initialValues, KEY_OID + "=" + _id, null);
	}

	// FETCH ALL ORDERS
	public Cursor fetchAllOrders() {
		// Leaves out _oid, orderdist and orderempid, so a row read here carries no key that
		// deleteOrder or updateorder could use.
		return db.query(ORDER_TABLE, new String[] { KEY_ORDERDLRID,
				KEY_ORDERDLRNAME, KEY_ORDERNOTE, KEY_ORDERDESC, KEY_ORDERSTAT,
				KEY_ORDERLONG, KEY_ORDERLAT, KEY_ORDERPRODIDS,
				KEY_ORDERPRODNAMES, KEY_ORDERQTYS, KEY_ORDERPRICES,
				KEY_ORDERAMT, KEY_ORDERTELEPHONIC }, null, null, null, null,
				null);
	}

	// DELETE ORDER
	public void deleteOrder(String orderid) {
		// orderid is bound as text; _oid has integer affinity, so SQLite compares it as a number
		// and the argument 12 deletes row 12.
		db.delete(ORDER_TABLE, KEY_OID + "=?", new String[] { orderid });
	}

	// DELETE ALL ORDERS
	public void deleteAllOrders() {
		db.delete(ORDER_TABLE, null, null);
	}

	// INSERT IN PRIMARY ORDER TABLE
	public long primaryorder_insert(String distid, String distname,
			String note, String desc, String stat, String longitude,
			String latitude, String prodids, String prodnames, String qty,
			String prices, String amt, String empid, Boolean telephonic,
			String ssid) {
		// Mirrors order_insert, with a distributor in place of a dealer plus an ssid column; the
		// same null telephonic rule holds.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_PRIMARYORDERNOTE, note);
		initialValues.put(KEY_PRIMARYORDERDESC, desc);
		initialValues.put(KEY_PRIMARYORDERSTAT, stat);
		initialValues.put(KEY_PRIMARYORDERLONG, longitude);
		initialValues.put(KEY_PRIMARYORDERLAT, latitude);
		initialValues.put(KEY_PRIMARYORDERPRODIDS, prodids);
		initialValues.put(KEY_PRIMARYORDERPRODNAMES, prodnames);
		initialValues.put(KEY_PRIMARYORDERQTYS, qty);
		initialValues.put(KEY_PRIMARYORDERPRICES, prices);
		initialValues.put(KEY_PRIMARYORDERAMT, amt);
		initialValues.put(KEY_PRIMARYORDERDISTID, distid);
		initialValues.put(KEY_PRIMARYORDERDISTNAME, distname);
		initialValues.put(KEY_PRIMARYORDEREMPID, empid);
		initialValues.put(KEY_PRIMARYORDERSSID, ssid);
		if (telephonic) {
			initialValues.put(KEY_PRIMARYORDERTELEPHONIC, "yes");
		} else {
			initialValues.put(KEY_PRIMARYORDERTELEPHONIC, "no");
		}
		Toast.makeText(context, "Order has been saved", Toast.LENGTH_SHORT)
				.show();
		return db.insert(PRIMARYORDER_TABLE, null, initialValues);
	}

	public void primaryupdateorder(int _id, String note, String desc,
			String stat, String prodids, String prodnames, String qty,
			String prices, String amt, Boolean telephonic) {
		// Updates content, status and telephonic only; distributor, location, employee and ssid
		// keep their inserted values.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_PRIMARYORDERNOTE, note);
		initialValues.put(KEY_PRIMARYORDERDESC, desc);
		initialValues.put(KEY_PRIMARYORDERSTAT, stat);
		initialValues.put(KEY_PRIMARYORDERPRODIDS, prodids);
		initialValues.put(KEY_PRIMARYORDERPRODNAMES, prodnames);
		initialValues.put(KEY_PRIMARYORDERQTYS, qty);
		initialValues.put(KEY_PRIMARYORDERPRICES, prices);
		initialValues.put(KEY_PRIMARYORDERAMT, amt);
		if (telephonic) {
			initialValues.put(KEY_PRIMARYORDERTELEPHONIC, "yes");
		} else {
			initialValues.put(KEY_PRIMARYORDERTELEPHONIC, "no");
		}
		Toast.makeText(context, "Order updated", Toast.LENGTH_SHORT).show();
		db.update(PRIMARYORDER_TABLE, initialValues, KEY_POID + "=" + _id, null);
	}

	public Cursor fetchAllPrimaryorders() {
		// Includes ssid and both distributor columns, but not _poid or porderempid.
		return db.query(PRIMARYORDER_TABLE, new String[] {
				KEY_PRIMARYORDERNOTE, KEY_PRIMARYORDERDESC,
				KEY_PRIMARYORDERSTAT, KEY_PRIMARYORDERLONG,
				KEY_PRIMARYORDERLAT, KEY_PRIMARYORDERSSID,
				KEY_PRIMARYORDERPRODIDS, KEY_PRIMARYORDERPRODNAMES,
				KEY_PRIMARYORDERQTYS, KEY_PRIMARYORDERPRICES,
				KEY_PRIMARYORDERAMT, KEY_PRIMARYORDERDISTID,
				KEY_PRIMARYORDERDISTNAME, KEY_PRIMARYORDERTELEPHONIC }, null,
				null, null, null, null);

	}

	public void deletePrimaryorder(String orderid) {
		// The bound orderid is compared numerically with the integer key, as in deleteOrder.
		db.delete(PRIMARYORDER_TABLE, KEY_POID + "=?", new String[] { orderid });
	}

	public void deleteAllPrimaryorders() {
		db.delete(PRIMARYORDER_TABLE, null, null);

	}

	// INSERT IN PAYMENT TABLE
	public long payment_insert(String dealer, String dealername,
			String amount, String mode, String longitude, String latitude,
			String dist, String empid) {
		// Columns are filled from the parameters by name; amount is stored as text, so no numeric
		// check happens here.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_PAYMENTDLR, dealer);
		initialValues.put(KEY_PAYMENTDLRNAME, dealername);
		initialValues.put(KEY_PAYMENTAMOUNT, amount);
		initialValues.put(KEY_PAYMENTMODE, mode);
		initialValues.put(KEY_PAYMENTLONG, longitude);
		initialValues.put(KEY_PAYMENTLAT, latitude);
		initialValues.put(KEY_PAYMENTDIST, dist);
		initialValues.put(KEY_PAYMENTEMPID, empid);
		return db.insert(PAYMENT_TABLE, null, initialValues);
	}

	public Cursor fetchAllPayment() {
		// Leaves out _paymentid, paymentdist and paymentempid.
		return db.query(PAYMENT_TABLE, new String[] { KEY_PAYMENTDLR,
				KEY_PAYMENTDLRNAME, KEY_PAYMENTAMOUNT, KEY_PAYMENTMODE,
				KEY_PAYMENTLONG, KEY_PAYMENTLAT }, null, null, null, null, null);
	}

	public void deleteAllPayment() {
		db.delete(PAYMENT_TABLE, null, null);
	}

	public void deletePayment(String id) {
		// Deletes one payment by its autoincrement key.
		db.delete(PAYMENT_TABLE, KEY_PAYMENTID + "=?", new String[] { id });
	}

	// INSERT IN PRIMARY PAYMENT TABLE
	public long primarypayment_insert(String amount, String mode,
			String longitude, String latitude, String dist, String distname,
			String empid, String ssid) {
		ContentValues initialValues = new ContentValues();
		// Same pattern as payment_insert, keyed to a distributor and sales-staff id instead of a
		// dealer.
		initialValues.put(KEY_PRIMARYPAYMENTAMOUNT, amount);
		initialValues.put(KEY_PRIMARYPAYMENTMODE, mode);
		initialValues.put(KEY_PRIMARYPAYMENTLONG, longitude);
		initialValues.put(KEY_PRIMARYPAYMENTLAT, latitude);
		initialValues.put(KEY_PRIMARYPAYMENTDIST, dist);
		initialValues.put(KEY_PRIMARYPAYMENTDISTNAME, distname);
		initialValues.put(KEY_PRIMARYPAYMENTEMPID, empid);
		initialValues.put(KEY_PRIMARYPAYMENTSSID, ssid);
		return db.insert(PRIMARYPAYMENT_TABLE, null, initialValues);
	}

	public Cursor fetchAllPrimaryPayment() {
		// Returns amount, mode, location and ssid only; the distributor fields and employee id are
		// not selected.
		return db.query(PRIMARYPAYMENT_TABLE, new String[] {
				KEY_PRIMARYPAYMENTAMOUNT, KEY_PRIMARYPAYMENTMODE,
				KEY_PRIMARYPAYMENTLONG, KEY_PRIMARYPAYMENTLAT,
				KEY_PRIMARYPAYMENTSSID }, null, null, null, null, null);
	}

	public void deleteAllPrimaryPayment() {
		db.delete(PRIMARYPAYMENT_TABLE, null, null);
	}

	public void deletePrimaryPayment(String id) {
		// Deletes one primary payment by its key.
		db.delete(PRIMARYPAYMENT_TABLE, KEY_PRIMARYPAYMENTID + "=?",
				new String[] { id });
	}

	// INSERT IN DEALER VISIT TABLE
	public long visitdlr_insert(String dealer, String purpose, String note,
			String longitude, String latitude, String dist) {
		// Records a dealer visit with its location. The dist argument goes into visitdist, which
		// fetchAllVisitdlr does not return.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_VISITDLR, dealer);
		initialValues.put(KEY_VISITPURPOSE, purpose);
		initialValues.put(KEY_VISITNOTE, note);
		initialValues.put(KEY_VISITLONG, longitude);
		initialValues.put(KEY_VISITLAT, latitude);
		initialValues.put(KEY_VISITDIST, dist);
		return db.insert(VISIT_TABLE, null, initialValues);
	}

	public Cursor fetchAllVisitdlr() {
		return db.query(VISIT_TABLE, new String[] { KEY_VISITDLR,
				KEY_VISITPURPOSE, KEY_VISITNOTE, KEY_VISITLONG, KEY_VISITLAT },
				null, null, null, null, null);
	}

	public void deleteVisitdlr(String id) {
		// Deletes one dealer visit by its autoincrement key.
		db.delete(VISIT_TABLE, KEY_VISITID + "=?", new String[] { id });
	}

	public void deleteAllVisitdlr() {
		db.delete(VISIT_TABLE, null, null);
	}

	// INSERT IN DISTRIBUTOR VISIT TABLE
	public long visitdist_insert(String purpose, String note, String longitude,
			String latitude, String dist) {
		// The dist argument fills visitdistid, the distributor being visited.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_DISTVISITPURPOSE, purpose);
		initialValues.put(KEY_DISTVISITNOTE, note);
		initialValues.put(KEY_DISTVISITLONG, longitude);
		initialValues.put(KEY_DISTVISITLAT, latitude);
		initialValues.put(KEY_VISITDISTID, dist);
		return db.insert(DISTVISIT_TABLE, null, initialValues);
	}

	public Cursor fetchAllVisitdist() {
		// Returns every column except the key.
		return db.query(DISTVISIT_TABLE, new String[] { KEY_DISTVISITPURPOSE,
				KEY_DISTVISITNOTE, KEY_DISTVISITLONG, KEY_DISTVISITLAT,
				KEY_VISITDISTID }, null, null, null, null, null);
	}

	public void deleteVisitdist(String id) {
		// Deletes one distributor visit by its key.
		db.delete(DISTVISIT_TABLE, KEY_DISTVISITID + "=?", new String[] { id });
	}

	public void deleteAllVisitdist() {
		db.delete(DISTVISIT_TABLE, null, null);
	}

	// INSERT IN VISIT PURPOSE TABLE
	public long purpose_insert(String id, String name) {
		// Keeps the server's purpose id separately from the table's own autoincrement key.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_PURPOSEID, id);
		initialValues.put(KEY_PURPOSENAME, name);
		return db.insert(VISITPURPOSE_TABLE, null, initialValues);
	}

	public Cursor fetchAllPurpose() {
		return db.query(VISITPURPOSE_TABLE, new String[] { KEY_PURPOSEID,
				KEY_PURPOSENAME }, null, null, null, null, null);
	}

	public void deleteAllVisitpurpose() {
		db.delete(VISITPURPOSE_TABLE, null, null);
	}

	// INSERT IN DISTRIBUTOR TABLE
	public long distributor_insert(String id, String name, String mobile,
			String address, String person, String email, String ssid) {
		// ssid is written through KEY_EMPDISTSSID because that constant's text is the distssid
		// column of this table.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_DISTRIBUTORID, id);
		initialValues.put(KEY_DISTRIBUTORNAME, name);
		initialValues.put(KEY_DISTRIBUTORMOB, mobile);
		initialValues.put(KEY_DISTRIBUTORADD, address);
		initialValues.put(KEY_DISTRIBUTORPERSON, person);
		initialValues.put(KEY_DISTRIBUTOREMAIL, email);
		initialValues.put(KEY_EMPDISTSSID, ssid);
		return db.insert(DISTRIBUTOR_TABLE, null, initialValues);
	}

	public Cursor fetchAllDistributor() {
		// Returns every column except _distid.
		return db.query(DISTRIBUTOR_TABLE, new String[] { KEY_DISTRIBUTORID,
				KEY_DISTRIBUTORNAME, KEY_DISTRIBUTORMOB, KEY_DISTRIBUTORADD,
				KEY_DISTRIBUTORPERSON, KEY_DISTRIBUTOREMAIL, KEY_EMPDISTSSID },
				null, null, null, null, null);
	}

	public void deleteAllDistributor() {
		db.delete(DISTRIBUTOR_TABLE, null, null);
	}

	// INSERT IN ASSIGNED TOUR TABLE
	public long tour_insert(String id, String date, String details,
			String route, String startdt, String enddt) {
		// All three date values are stored as Strings in columns that have no declared or text
		// type.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TOURDATE, date);
		initialValues.put(KEY_TOURDETAILS, details);
		initialValues.put(KEY_TOURPLANID, id);
		initialValues.put(KEY_TOURROUTE, route);
		initialValues.put(KEY_TOURSTARTDATE, startdt);
		initialValues.put(KEY_TOURENDDATE, enddt);
		return db.insert(TOUR_TABLE, null, initialValues);
	}

	public Cursor fetchAllTour() {
		return db.query(TOUR_TABLE, new String[] { KEY_TOURPLANID, KEY_TOURDATE,
				KEY_TOURDETAILS, KEY_TOURROUTE, KEY_TOURSTARTDATE, KEY_TOURENDDATE }, null, null, null, null,
				null);
	}

	public void deleteAllTour() {
		db.delete(TOUR_TABLE, null, null);
	}

	// INSERT IN MYTOUR TABLE
	public long mytour_insert(String title, String desc, String status,
			Integer date, Integer month, Integer year) {
		// The toast appears before the insert, so it shows even if insert fails.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_MYTOURTITLE, title);
		initialValues.put(KEY_MYTOURDESC, desc);
		initialValues.put(KEY_MYTOURSTATUS, status);
		initialValues.put(KEY_MYTOURDATE, date);
		initialValues.put(KEY_MYTOURYEAR, year);
		initialValues.put(KEY_MYTOURMONTH, month);
		Toast.makeText(context, "Tour added", Toast.LENGTH_SHORT).show();
		return db.insert(MYTOUR_TABLE, null, initialValues);
	}

	public Cursor fetchMytour(Integer month, Integer year) {
		// Month and year are concatenated into the where clause: month 3 gives mytourmonth=3 plus
		// the year term. A null Integer becomes the word null, and a comparison with null is never
		// true, so the cursor comes back empty.
		return db.query(MYTOUR_TABLE, new String[] { KEY_MYTOURID,
				KEY_MYTOURTITLE, KEY_MYTOURSTATUS, KEY_MYTOURDESC,
				KEY_MYTOURDATE }, KEY_MYTOURMONTH + "=" + month + " and "
				+ KEY_MYTOURYEAR + "=" + year, null, null, null, null);
	}

	public Cursor fetchMyTourTitle(Integer date) {
		// Filters on mytourdate alone, so rows with the same day number in any month or year are
		// returned.
		return db.query(MYTOUR_TABLE, new String[] { KEY_MYTOURID,
				KEY_MYTOURTITLE, KEY_MYTOURDESC, KEY_MYTOURSTATUS, KEY_MYTOURDATE },
				KEY_MYTOURDATE + "=" + date, null, null, null, null);
	}

	public void deleteAllMytour() {
		db.delete(MYTOUR_TABLE, null, null);
	}

	public void deletemytour(Integer date) {
		// The date is bound as text and compared numerically with the integer column. Like the
		// query above, it deletes matching rows in every month and year.
		db.delete(MYTOUR_TABLE, KEY_MYTOURDATE + "=?",
				new String[] { String.valueOf(date) });
	}

	public void deletemytourbyid(Integer id) {
		// Deletes exactly one row, the one whose autoincrement key equals id.
		db.delete(MYTOUR_TABLE, KEY_MYTOURID + "=?",
				new String[] { String.valueOf(id) });
	}

	public int getTourCount(Integer date) {
		// Uses the same date-only filter as fetchMyTourTitle, so the count covers that day number
		// across all months and years.
		Cursor cursor = db.query(MYTOUR_TABLE, new String[] { KEY_MYTOURID,
				KEY_MYTOURTITLE, KEY_MYTOURDESC, KEY_MYTOURSTATUS, KEY_MYTOURDATE },
				KEY_MYTOURDATE + "=" + date, null, null, null, null);

		// getCount runs the query, and the cursor is not returned to the caller.
		return cursor.getCount();

	}

	public void updatemytour(int id, String title, String desc,
			String status, Integer date, Integer month, Integer year) {
		// Rewrites every value column of the row whose _mytourid equals id; the toast shows before
		// the update, whether or not a row matches.
		ContentValues args = new ContentValues();
		args.put(KEY_MYTOURTITLE, title);
		args.put(KEY_MYTOURDESC, desc);
		args.put(KEY_MYTOURSTATUS, status);
		args.put(KEY_MYTOURDATE, date);
		args.put(KEY_MYTOURYEAR, year);
		args.put(KEY_MYTOURMONTH, month);
		Toast.makeText(context, "Tour updated", Toast.LENGTH_SHORT).show();
		db.update(MYTOUR_TABLE, args, KEY_MYTOURID + "=" + id, null);
	}

	// INSERT IN ROUTE TABLE
	public long route_insert(String id, String name, String desc, String day,
			String distid, String distname, String empid) {
		// Writes all route fields, including the employee id, which fetchAllRoute does not return.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ROUTEID, id);
		initialValues.put(KEY_ROUTENAME, name);
		initialValues.put(KEY_ROUTEDESC, desc);
		initialValues.put(KEY_ROUTEDAY, day);
		initialValues.put(KEY_ROUTEDISTID, distid);
		initialValues.put(KEY_ROUTEDISTNAME, distname);
		initialValues.put(KEY_ROUTEEMPID, empid);
		return db.insert(ROUTE_TABLE, null, initialValues);
	}

	public Cursor fetchAllRoute() {
		// Leaves out _rtd and routeempid.
		return db.query(ROUTE_TABLE, new String[] { KEY_ROUTEID, KEY_ROUTENAME,
				KEY_ROUTEDESC, KEY_ROUTEDAY, KEY_ROUTEDISTID, KEY_ROUTEDISTNAME },
				null, null, null, null, null);
	}

	public void deleteAllRoute() {
		db.delete(ROUTE_TABLE, null, null);
	}

	// INSERT IN ALL ROUTE TABLE
	public long allroute_insert(String id, String name, String desc,
			String day, String distid, String distname, String empid) {
		// Same shape as route_insert, aimed at allroutetable through the KEY_ALLROUTE constants.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ALLROUTEID, id);
		initialValues.put(KEY_ALLROUTENAME, name);
		initialValues.put(KEY_ALLROUTEDESC, desc);
		initialValues.put(KEY_ALLROUTEDAY, day);
		initialValues.put(KEY_ALLROUTEDISTID, distid);
		initialValues.put(KEY_ALLROUTEDISTNAME, distname);
		initialValues.put(KEY_ALLROUTEEMPID, empid);
		return db.insert(ALLROUTE_TABLE, null, initialValues);
	}

	public Cursor fetchAllRoutefromAllRoute() {
		// Mirrors fetchAllRoute's projection on allroutetable.
		return db.query(ALLROUTE_TABLE, new String[] { KEY_ALLROUTEID,
				KEY_ALLROUTENAME, KEY_ALLROUTEDESC, KEY_ALLROUTEDAY,
				KEY_ALLROUTEDISTID, KEY_ALLROUTEDISTNAME }, null, null, null,
				null, null);
	}

	public void deleteAllRoutefromAllRoute() {
		db.delete(ALLROUTE_TABLE, null, null);
	}

	// INSERT IN DISTRIBUTOR LOGIN TABLE
	public long distlogin_insert(String compid, String branchid,
			String distid, String distname, String pricelistid, String ssid) {
		// Keeps the distributor login profile; this table is among the two that onUpgrade rebuilds
		// empty.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_DISTCOMPID, compid);
		initialValues.put(KEY_DISTBRANCHID, branchid);
		initialValues.put(KEY_DISTRIBUTOR, distid);
		initialValues.put(KEY_DISTRIBUTORNAME, distname);
		initialValues.put(KEY_DISTPRICELISTID, pricelistid);
		initialValues.put(KEY_DISTSSID, ssid);
		return db.insert(DISTLOGIN_TABLE, null, initialValues);
	}

	public Cursor fetchAlldistdetail() {
		// Returns every column except the key, so a caller reading the first row gets the stored
		// profile.
		return db.query(DISTLOGIN_TABLE, new String[] { KEY_DISTCOMPID,
				KEY_DISTBRANCHID, KEY_DISTRIBUTOR, KEY_DISTRIBUTORNAME,
				KEY_DISTPRICELISTID, KEY_DISTSSID }, null, null, null, null,
				null);

	}

	public void deleteAlldistdetail() {
		db.delete(DISTLOGIN_TABLE, null, null);
	}

	// INSERT ACCORDING TO SALES STAFF
	public long sslogin_insert(String compid, String branchid, String ssid,
			String ssname, String pricelistid) {
		// The KEY_DIST constants used for compid and branchid match this table's columns because
		// the same names recur across the login tables.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_DISTCOMPID, compid);
		initialValues.put(KEY_DISTBRANCHID, branchid);
		initialValues.put(KEY_SSID, ssid);
		initialValues.put(KEY_SSNAME, ssname);
		initialValues.put(KEY_SSPRICELISTID, pricelistid);
		return db.insert(SSLOGIN_TABLE, null, initialValues);
	}

	public Cursor fetchAllssdetail() {
		// Reads compid and branchid through the KEY_DIST constants for the same reason.
		return db.query(SSLOGIN_TABLE, new String[] { KEY_DISTCOMPID,
				KEY_DISTBRANCHID, KEY_SSID, KEY_SSNAME,
				KEY_SSPRICELISTID }, null, null, null, null,
				null);

	}

	public void deleteAllssdetail() {
		db.delete(SSLOGIN_TABLE, null, null);
	}

	// INSERT IN PROMOTER LOGIN TABLE
	public long promlogin_insert(String promoterid, String branchid,
			String distid, String compid, String pricelistid, String dealerid) {
		// Parameter order is promoterid, branchid, distid, compid; a call site that follows the
		// column order instead would store the company id as the promoter.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_PROMCOMPID, compid);
		initialValues.put(KEY_PROMBRANCHID, branchid);
		initialValues.put(KEY_PROMOTERID, promoterid);
		initialValues.put(KEY_PROMDISTID, distid);
		initialValues.put(KEY_PROMPRICELISTID, pricelistid);
		initialValues.put(KEY_PROMDEALERID, dealerid);
		return db.insert(PROMOTERLOGIN_TABLE, null, initialValues);
	}

	public Cursor fetchAllpromdetail() {
		return db.query(PROMOTERLOGIN_TABLE, new String[] { KEY_PROMCOMPID,
				KEY_PROMBRANCHID, KEY_PROMOTERID, KEY_PROMDISTID,
				KEY_PROMPRICELISTID, KEY_PROMDEALERID }, null, null, null,
				null, null);

	}

	public void deleteAllpromdetail() {
		db.delete(PROMOTERLOGIN_TABLE, null, null);
	}

	// INSERT IN DEALER'S LOGIN TABLE
	public long dealerlogin_insert(String dealerid, String dealername,
			String distid, String empid, String branchid, String routeid,
			String compid, String discount, String pricelistid) {
		// The routeid value goes into the untyped routeid column; every other value column is
		// text.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_DEALERID, dealerid);
		initialValues.put(KEY_DEALERNAME, dealername);
		initialValues.put(KEY_DEALERDISTID, distid);
		initialValues.put(KEY_DEALEREMPID, empid);
		initialValues.put(KEY_DEALERBRANCHID, branchid);
		initialValues.put(KEY_DEALERROUTEID, routeid);
		initialValues.put(KEY_DEALERCOMPID, compid);
		initialValues.put(KEY_DEALERDISCOUNT, discount);
		initialValues.put(KEY_DEALERPRICELISTID, pricelistid);
		return db.insert(DLRLOGIN_TABLE, null, initialValues);
	}

	public Cursor fetchAlldlrdetail() {
		// Returns every column except _dlrloginid.
		return db.query(DLRLOGIN_TABLE, new String[] { KEY_DEALERID,
				KEY_DEALERNAME, KEY_DEALERDISTID, KEY_DEALEREMPID,
				KEY_DEALERBRANCHID, KEY_DEALERROUTEID, KEY_DEALERCOMPID,
				KEY_DEALERDISCOUNT, KEY_DEALERPRICELISTID }, null, null, null, null,
				null);

	}

	public void deleteAlldlrdetail() {
		db.delete(DLRLOGIN_TABLE, null, null);
	}

	public ArrayList<String> fetchColumn(String TABLE_NAME, String COLUMN_NAME) {
		// TABLE_NAME and COLUMN_NAME are spliced into SQL as names, not bound values, so they must
		// be real identifiers such as the constants above.
		String[] columns = new String[] { COLUMN_NAME };

		Cursor c = db.query(TABLE_NAME, columns, null, null, null, null, null);

		// The projection holds only COLUMN_NAME, so this index is 0 when the name matches.
		int iNotes = c.getColumnIndex(COLUMN_NAME);
		ArrayList<String> string_arraylist = new ArrayList<String>();

		// On an empty table moveToFirst fails and isAfterLast is already true, so the loop never
		// runs and an empty list is returned. Rows come in the order SQLite yields them, since no
		// orderBy is given.
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			String result = c.getString(iNotes);
			string_arraylist.add(result);
		}

		return string_arraylist;

	}
	
	/**
	 * Same walk as fetchColumn, but each value is read with getInt and boxed into an Integer.
	 */
	public ArrayList<Integer> fetchColumnInt(String TABLE_NAME, String COLUMN_NAME) {
		String[] columns = new String[] { COLUMN_NAME };

		Cursor c = db.query(TABLE_NAME, columns, null, null, null, null, null);

		int iNotes = c.getColumnIndex(COLUMN_NAME);
		ArrayList<Integer> int_array = new ArrayList<Integer>();

		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			int result = c.getInt(iNotes);
			int_array.add(result);
		}

		return int_array;

	}

	public ArrayList<String> fetchProdname(String productid) {

		String[] prodname = new String[] { KEY_SPRODNAME };

		// productid is bound and matched against spid, so the list has one name per product row
		// carrying that id: empty if none, several if the id repeats.
		Cursor c = db.query(SUBPROD_TABLE, prodname, KEY_SPRODID + "=?",
				new String[] { productid }, null, null, null);

		int iNotes = c.getColumnIndex(KEY_SPRODNAME);
		ArrayList<String> string_array = new ArrayList<String>();

		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			String result = c.getString(iNotes);
			string_array.add(result);
		}

		return string_array;
	}

	/**
	 * The generic form of fetchProdname. For example fetchAName(CAT_TABLE, KEY_CATNAME, KEY_CATID,
	 * "4") lists the names of all categories whose catid is 4. The table and column names are
	 * spliced into SQL, while id is bound.
	 */
	public ArrayList<String> fetchAName(String tablename, String namecol,
			String idcol, String id) {

		String[] columns = new String[] { namecol };

		// Only the id value is bound as a parameter; the where clause is built from idcol.
		Cursor c = db.query(tablename, columns, idcol + "=?",
				new String[] { id }, null, null, null);

		int iNotes = c.getColumnIndex(namecol);
		ArrayList<String> string_array = new ArrayList<String>();

		// One entry is added per matching row, so an unknown id yields an empty list, not null.
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			String result = c.getString(iNotes);
			string_array.add(result);
		}

		return string_array;
	}

	public Cursor checkTableEmptyOrNot(String tablename, String namecol,
			String idcol, String id) {

		// Runs the same query as fetchAName but hands back the Cursor itself, so a caller can test
		// getCount() for zero matches; the caller owns the cursor.
		String[] columns = new String[] { namecol };

		return db.query(tablename, columns, idcol + "=?",
				new String[] { id }, null, null, null);
	}

}
