/*
 * Builds request bodies for a server out of one set of account and device fields held in this
 * object. Callers fill the fields through the setters, then call one builder. The toxml/toXml
 * builders return a `<req op="...">` string with an `<h>` header and, in most of them, a
 * `<data><o>` payload. The JSON builders return a flat object that usually carries company, user,
 * password, device, reqTime and a digest. Each JSON builder catches any exception and returns an
 * empty string; the XML builders catch nothing.
 */
package com.selderix.yundainside.model.http;

import android.util.Base64;

import com.google.gson.JsonObject;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.GsonTool;
import com.selderix.yundainside.util.Tool;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serializable with a fixed serialVersionUID of 1, so serialized instances stay readable only
 * while the field layout stays compatible with that id.
 */
public class BaseRequestModel implements Serializable {
	private static final long serialVersionUID = 1L;
    private String company; //公司    
    private String userID;  //用户
    /**
     * Holds the value before hashing. Every builder that sends a password applies Tool.get32MD5
     * itself, so storing an already-hashed value here would hash it twice.
     */
    private String  password; //密码
    /**
     * Sent as dev1 in the XML headers, and as "device" or "deviceSerialNo" in the JSON builders;
     * several digests also include it.
     */
    private String device1;  //机器号
    /**
     * Read only by the XML builders, as the dev2 header element; no JSON builder sends it.
     */
    private String device2;
	/**
	 * Becomes the op attribute of the `<req>` root in every XML builder. The JSON builders do not
	 * send it, so for them the caller picks the endpoint.
	 */
	private String operation;
	private String range;
	/**
	 * Sent as `<ver>` in the XML headers, but among the JSON builders only toCodJson and
	 * toLocationJson include it.
	 */
	private String version;
    
    
	public String getOperation() {
		return operation;
	}
	public void setOperation(String operation) {
		this.operation = operation;
	}
	public String getRange() {
		return range;
	}
	public void setRange(String range) {
		this.range = range;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getcompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}

	/**
	 * 需要上传 MD5 加密后的密码
	 * @return 密码
	 */
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getDevice1() {
		return device1;
	}
	public void setDevice1(String device1) {
		this.device1 = device1;
	}
	public String getDevice2() {
		return device2;
	}
	public void setDevice2(String device2) {
		this.device2 = device2;
	}
    /**
     * Header-only request. Each field is concatenated as-is, so a null field appears as the
     * literal text "null" rather than an empty element.
     */
    public String toxml() {
        StringBuffer xml = new StringBuffer();
        xml.append("<req op=\""+getOperation()+"\">");
        xml.append("<h>");
        xml.append("<ver>"+getVersion()+"</ver>");
        xml.append("<company>"+getcompany()+"</company>");
        xml.append("<user>"+getUserID()+"</user>");
        // The hash is computed on every call from the stored password; nothing is cached between
        // builders.
        xml.append("<pass>"+ Tool.get32MD5(getPassword())+"</pass>");
        xml.append("<dev1>"+getDevice1()+"</dev1>");
        xml.append("<dev2>"+getDevice2()+"</dev2>");
        xml.append("</h>");
        xml.append("</req>");
        return xml.toString();
    }

	/**
	 * Same header as toxml, followed by a payload holding a single `<d>` element with hawbSign.
	 */
	public String toxml2(String hawbSign) {
		StringBuffer xml = new StringBuffer();
		xml.append("<req op=\""+getOperation()+"\">");
		xml.append("<h>");
		xml.append("<ver>"+getVersion()+"</ver>");
		xml.append("<company>"+getcompany()+"</company>");
		xml.append("<user>"+getUserID()+"</user>");
		xml.append("<pass>"+ Tool.get32MD5(getPassword())+"</pass>");
		xml.append("<dev1>"+getDevice1()+"</dev1>");
		xml.append("<dev2>"+getDevice2()+"</dev2>");
		xml.append("</h>");
		xml.append("<data>");
		xml.append("<o>");
		xml.append("<d>"+hawbSign+"</d>");
		xml.append("</o>");
		xml.append("</data>");
		xml.append("</req>");
		return xml.toString();
	}


	/**
	 * Elements inside `<o>` carry no names, only their order, so the count of empty `<d>` elements
	 * fixes where each value sits. There are 44 in total: textString is the 22nd, textString3 the
	 * 35th and the timestamp the 36th. Adding or removing any `<d>` shifts every later value.
	 * There is no try block here, unlike the JSON builders.
	 */
	public String toXml3(String textString, String textString3) {
		StringBuffer xml = new StringBuffer();
		xml.append("<req op=\""+getOperation()+"\">");
		xml.append("<h>");
		xml.append("<ver>"+getVersion()+"</ver>");
		xml.append("<company>"+getcompany()+"</company>");
		xml.append("<user>"+getUserID()+"</user>");
		xml.append("<pass>"+ Tool.get32MD5(getPassword())+"</pass>");
		xml.append("<dev1>"+getDevice1()+"</dev1>");
		xml.append("<dev2>"+getDevice2()+"</dev2>");
		xml.append("</h>");
		xml.append("<data>");
		xml.append("<o>");
		xml.append("<d></d>");
		xml.append("<d></d>");
		xml.append("<d></d>");
		xml.append("<d></d>");
		xml.append("<d></d>");
		xml.append("<d></d>");
		xml.append("<d></d>");
		xml.append("<d></d>");
		xml.append("<d></d>");
		xml.append("<d></d>");
		xml.append("<d></d>");
		xml.append("<d></d>");
		xml.append("<d></d>");
		xml.append("<d></d>");
		xml.append("<d></d>");
		xml.append("<d></d>");
		xml.append("<d></d>");
		xml.append("<d></d>");
		xml.append("<d></d>");
		xml.append("<d></d>");
		// The 21st element is always the fixed text 1, whatever the arguments.
		xml.append("<d>1</d>");
		xml.append("<d>"+textString+"</d>");
		// Site and user come from the shared Common.loginUser, not from this object's fields. A
		// login must have set that object first, or a NullPointerException reaches the caller.
		xml.append("<d>"+ Common.loginUser.getSiteID()+"</d>");
		xml.append("<d></d>");
		xml.append("<d></d>");
		xml.append("<d></d>");
		xml.append("<d></d>");
		xml.append("<d></d>");
		xml.append("<d></d>");
		xml.append("<d></d>");
		xml.append("<d></d>");
		xml.append("<d></d>");
		xml.append("<d>"+Common.loginUser.getUserID()+"</d>");
		xml.append("<d></d>");
		xml.append("<d>"+textString3+"</d>");
		// The timestamp is taken when the XML is built, not when the scan happened.
		xml.append("<d>"+ DateUtil.getDateTime(new Date())+"</d>");
		xml.append("<d></d>");
		xml.append("<d></d>");
		xml.append("<d></d>");
		xml.append("<d></d>");
		xml.append("<d></d>");
		xml.append("<d></d>");
		xml.append("<d></d>");
		xml.append("<d></d>");
		xml.append("</o>");
		xml.append("</data>");
		xml.append("</req>");
		return xml.toString();
	}

	/**
	 * Scan-related values from the model go into the header (scanType, parkingLane from
	 * getSignComments, departCert from getReasonMemo). The model's waybill, zone, WORKGK value and
	 * next site go into four positional `<d>` elements. A null model throws a NullPointerException
	 * out of this method.
	 */
	public String toXml4(ScanDataDbModel model) {
		StringBuffer xml = new StringBuffer();
		xml.append("<req op=\""+getOperation()+"\">");
		xml.append("<h>");
		xml.append("<ver>"+getVersion()+"</ver>");
		xml.append("<company>"+getcompany()+"</company>");
		xml.append("<user>"+getUserID()+"</user>");
		xml.append("<pass>"+ Tool.get32MD5(getPassword())+"</pass>");
		xml.append("<dev1>"+getDevice1()+"</dev1>");
		xml.append("<dev2>"+getDevice2()+"</dev2>");
		//数据采集相关
		xml.append("<scanType>"+model.getScanType()+"</scanType>");
		// The element name and the getter differ (parkingLane is filled from getSignComments), so
		// renaming either side changes what the server receives.
		xml.append("<parkingLane>"+model.getSignComments()+"</parkingLane>");
		xml.append("<departCert>"+model.getReasonMemo()+"</departCert>");
		xml.append("</h>");
		xml.append("<data>");
		xml.append("<o>");
		xml.append("<d>"+model.getScanHawb()+"</d>");
		xml.append("<d>"+model.getDestZone()+"</d>");
		xml.append("<d>"+model.getWORKGK()+"</d>");
		xml.append("<d>"+model.getNextSiteID()+"</d>");
		xml.append("</o>");
		xml.append("</data>");
		xml.append("</req>");
		return xml.toString();
	}

	/**
	 * 用户名、工号校验
	 * @param company 公司编码
	 * @param userID 员工名
	 */
	public String toXml5(String company, String userID) {
		// company and userID here are payload values written into `<data>`. They are separate from
		// the header company and user taken from the fields, so the payload can name another
		// account than the one sending the request.
		StringBuffer xml = new StringBuffer();
		xml.append("<req op=\""+getOperation()+"\">");
		xml.append("<h>");
		xml.append("<ver>"+getVersion()+"</ver>");
		xml.append("<company>"+getcompany()+"</company>");
		xml.append("<user>"+getUserID()+"</user>");
		xml.append("<pass>"+ Tool.get32MD5(getPassword())+"</pass>");
		xml.append("<dev1>"+getDevice1()+"</dev1>");
		xml.append("<dev2>"+getDevice2()+"</dev2>");
		xml.append("</h>");
		xml.append("<data>");
		xml.append("<o>");
		xml.append("<d>"+company+"</d>");
		xml.append("<d>"+userID+"</d>");
		xml.append("</o>");
		xml.append("</data>");
		xml.append("</req>");
		return xml.toString();
	}

	/**
	 * Produces exactly the same text as toXml5 for the same fields and arguments; only the
	 * operation field set beforehand tells the two requests apart.
	 */
	public String toXml6(String company, String userID) {
		StringBuffer xml = new StringBuffer();
		xml.append("<req op=\""+getOperation()+"\">");
		xml.append("<h>");
		xml.append("<ver>"+getVersion()+"</ver>");
		xml.append("<company>"+getcompany()+"</company>");
		xml.append("<user>"+getUserID()+"</user>");
		xml.append("<pass>"+ Tool.get32MD5(getPassword())+"</pass>");
		xml.append("<dev1>"+getDevice1()+"</dev1>");
		xml.append("<dev2>"+getDevice2()+"</dev2>");
		xml.append("</h>");
		xml.append("<data>");
		xml.append("<o>");
		xml.append("<d>"+company+"</d>");
		xml.append("<d>"+userID+"</d>");
		xml.append("</o>");
		xml.append("</data>");
		xml.append("</req>");
		return xml.toString();
	}

	/**
	 * The header carries only version, company and ship, with no user, password or device
	 * elements, and there is no data section.
	 */
	public String toxml7(String ship) {
		StringBuffer xml = new StringBuffer();
		xml.append("<req op=\""+getOperation()+"\">");
		xml.append("<h>");
		xml.append("<ver>"+getVersion()+"</ver>");
		xml.append("<company>"+getcompany()+"</company>");
		xml.append("<ship>"+ship+"</ship>");
		xml.append("</h>");
		xml.append("</req>");
		return xml.toString();
	}
		/**
		 * Like toxml2, but the single `<o>` also holds a `<t>` element with the caller's scanTime,
		 * placed after `<d>`.
		 */
		public String toxml8(String hawbSign, String scanTime) {
		StringBuffer xml = new StringBuffer();
		xml.append("<req op=\""+getOperation()+"\">");
		xml.append("<h>");
		xml.append("<ver>"+getVersion()+"</ver>");
		xml.append("<company>"+getcompany()+"</company>");
		xml.append("<user>"+getUserID()+"</user>");
		xml.append("<pass>"+ Tool.get32MD5(getPassword())+"</pass>");
		xml.append("<dev1>"+getDevice1()+"</dev1>");
		xml.append("<dev2>"+getDevice2()+"</dev2>");
		xml.append("</h>");
		xml.append("<data>");
		xml.append("<o>");
		xml.append("<d>"+hawbSign+"</d>");
			xml.append("<t>"+ scanTime +"</t>");
		xml.append("</o>");
		xml.append("</data>");
		xml.append("</req>");
		return xml.toString();
	}
	//组装查询运单附属信息JSON格式
	public  String  toCodJson(String code){
		try {
			// reqTime here is epoch milliseconds as a decimal string. Most other JSON builders use
			// a formatted date-time instead, so the two kinds of reqTime are not interchangeable.
			String reqTime= DateUtil.getMillis(new Date())+"";
			// The digest covers only the waybill code, a fixed string constant and reqTime, with
			// no credentials. For code "A1" and reqTime "12345", the hash input is "A1", then the
			// constant, then "12345". That hash's bytes are Base64-encoded without line breaks.
			String signature= Base64.encodeToString(Tool.get32MD5(code+"YOUR_COD_SIGN_KEY"+reqTime).getBytes(),Base64.NO_WRAP);
			JsonObject js2 = new JsonObject();
			js2.addProperty("company",getcompany());
			js2.addProperty("user",getUserID());
			js2.addProperty("password",Tool.get32MD5(getPassword()));
			js2.addProperty("device",getDevice1());
			js2.addProperty("waybill",code);
			js2.addProperty("signature",signature);
			js2.addProperty("version",getVersion());
			js2.addProperty("reqTime",reqTime);
			return GsonTool.getJsonStr(js2);
		} catch (Exception e) {
			// Any failure while hashing, encoding or serializing yields an empty string, so
			// callers must treat "" as "no request built".
			return "";
		}

	}

	//查询位置服务JSON格式
	public String toLocationJson() {
		// Starts as an empty string so that the empty catch below still returns "" on failure,
		// matching the other builders.
		String locationJson = "";
		try {
			String reqTime = DateUtil.getMillis(new Date()) + "";
			// The digest covers company, a fixed constant and a millisecond reqTime. No user,
			// password or payload is part of it.
			String signature = Base64.encodeToString(Tool.get32MD5(getcompany() + "YOUR_LOCATION_SIGN_KEY" + reqTime).getBytes(), Base64.NO_WRAP);
			JsonObject js2 = new JsonObject();
			js2.addProperty("company", getcompany());
			js2.addProperty("user", getUserID());
			js2.addProperty("password", Tool.get32MD5(getPassword()));
			js2.addProperty("device", getDevice1());
			js2.addProperty("signature", signature);
			js2.addProperty("version", getVersion());
			js2.addProperty("reqTime", reqTime);
			locationJson = GsonTool.getJsonStr(js2);
		} catch (Exception e) {

		}
		return locationJson;
	}

	//智能分拣码校验JSON格式
	public String checkBigPackageJson(String checkPackage) {
		try {
			// reqTime comes from DateUtil.getDateTime, and that same string is both hashed and
			// sent, so the two always match within one call.
			String reqTime = DateUtil.getDateTime(new Date());
			// The hash input nests the password hash: company + user + MD5(password) +
			// checkPackage + constant + reqTime. Changing the order of these pieces changes the
			// digest.
			String signature = Base64.encodeToString(Tool.get32MD5(getcompany() + getUserID() + Tool.get32MD5(getPassword()) + checkPackage + "YOUR_BIG_PACKAGE_SIGN_KEY" + reqTime).getBytes(), Base64.NO_WRAP);
			JsonObject js2 = new JsonObject();
			js2.addProperty("company", getcompany());
			js2.addProperty("user", getUserID());
			js2.addProperty("password", Tool.get32MD5(getPassword()));
			js2.addProperty("device", getDevice1());
			js2.addProperty("digest", signature);
			js2.addProperty("reqTime", reqTime);
			js2.addProperty("data", checkPackage);
			return GsonTool.getJsonStr(js2);
		} catch (Exception e) {
			return "";
		}
	}


	/**
	 * 班次信息查询JSON格式
	 */
	public String shiftJson() {
		try {
			String reqTime = DateUtil.getDateTime(new Date());
			// Only company, a constant and reqTime are hashed; the request has no data field.
			String signature = Base64.encodeToString(Tool.get32MD5(getcompany() + "YOUR_SHIFT_SIGN_KEY" + reqTime).getBytes(), Base64.NO_WRAP);
			JsonObject js2 = new JsonObject();
			js2.addProperty("company", getcompany());
			js2.addProperty("user", getUserID());
			js2.addProperty("password", Tool.get32MD5(getPassword()));
			js2.addProperty("device", getDevice1());
			js2.addProperty("digest", signature);
			js2.addProperty("reqTime", reqTime);
			return GsonTool.getJsonStr(js2);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 *方向分拣码查询JSON格式
	 * @param sitedId 当前登录操作员所属网点
	 */
	public String directionCodeJson(String sitedId) {
		try {
			String reqTime = DateUtil.getDateTime(new Date());
			// The digest is built over the site id passed in, not over company, and that same site
			// id is sent as data.
			String signature = Base64.encodeToString(Tool.get32MD5(sitedId + "YOUR_DIRECTION_CODE_SIGN_KEY" + reqTime).getBytes(), Base64.NO_WRAP);
			JsonObject js2 = new JsonObject();
			js2.addProperty("company", getcompany());
			js2.addProperty("user", getUserID());
			js2.addProperty("password", Tool.get32MD5(getPassword()));
			js2.addProperty("device", getDevice1());
			js2.addProperty("digest", signature);
			js2.addProperty("reqTime", reqTime);
			js2.addProperty("data", sitedId);
			return GsonTool.getJsonStr(js2);
		} catch (Exception e) {
			return "";
		}
	}

	//环保袋客户信息查询JSON格式
	public String ecobagSupplierJson() {
		try {
			String reqTime = DateUtil.getDateTime(new Date());
			// Same digest layout as shiftJson (company + constant + reqTime), with a different
			// constant.
			String signature = Base64.encodeToString(Tool.get32MD5(getcompany() + "YOUR_ECOBAG_SUPPLIER_SIGN_KEY" + reqTime).getBytes(), Base64.NO_WRAP);
			JsonObject js2 = new JsonObject();
			js2.addProperty("company", getcompany());
			js2.addProperty("user", getUserID());
			js2.addProperty("password", Tool.get32MD5(getPassword()));
			js2.addProperty("device", getDevice1());
			js2.addProperty("digest", signature);
			js2.addProperty("reqTime", reqTime);
			return GsonTool.getJsonStr(js2);
		} catch (Exception e) {
			return "";
		}
	}

	//业务类型查询JSON格式
	public String workTypeQueryJson() {
		try {
			String reqTime = DateUtil.getDateTime(new Date());
			// Same digest layout as shiftJson, with its own constant and no data field.
			String signature = Base64.encodeToString(Tool.get32MD5(getcompany() + "YOUR_WORK_TYPE_SIGN_KEY" + reqTime).getBytes(), Base64.NO_WRAP);
			JsonObject js2 = new JsonObject();
			js2.addProperty("company", getcompany());
			js2.addProperty("user", getUserID());
			js2.addProperty("password", Tool.get32MD5(getPassword()));
			js2.addProperty("device", getDevice1());
			js2.addProperty("digest", signature);
			js2.addProperty("reqTime", reqTime);
			return GsonTool.getJsonStr(js2);
		} catch (Exception e) {
			return "";
		}
	}

	//号码归属公司查询JSON格式
	public String codeBelongCompanyJson(String workTypeCode) {
		try {
			String reqTime = DateUtil.getDateTime(new Date());
			// The hashed workTypeCode is also sent as data, so both must come from the same
			// argument.
			String signature = Base64.encodeToString(Tool.get32MD5(getcompany() + getUserID() + Tool.get32MD5(getPassword()) + workTypeCode + "YOUR_CODE_BELONG_SIGN_KEY" + reqTime).getBytes(), Base64.NO_WRAP);
			JsonObject js2 = new JsonObject();
			js2.addProperty("company", getcompany());
			js2.addProperty("user", getUserID());
			js2.addProperty("password", Tool.get32MD5(getPassword()));
			js2.addProperty("device", getDevice1());
			js2.addProperty("digest", signature);
			js2.addProperty("reqTime", reqTime);
			js2.addProperty("data", workTypeCode);
			return GsonTool.getJsonStr(js2);
		} catch (Exception e) {
			return "";
		}
	}

	//包包发件扫描校验JSON格式
	public String arrivalPkgCheckJson(String code,String beginStationCode,String busNumber) {
		// No credentials, reqTime or digest are added. Company is sent under the key fbCode, and
		// the other three values are copied from the arguments.
		try {
			JsonObject js2 = new JsonObject();
			js2.addProperty("packageShipId", code);
			js2.addProperty("packageNextStation", beginStationCode);
			js2.addProperty("shipId", busNumber);
			js2.addProperty("fbCode",  getcompany());
			return GsonTool.getJsonStr(js2);
		} catch (Exception e) {
			return "";
		}
	}

	//查询揽件员条码信息JSON格式
	public String checkLicenseCodeJson(String validateCode) {
		try {
			String reqTime = DateUtil.getDateTime(new Date());
			// The digest layout matches checkBigPackageJson, with validateCode as the payload and
			// its own constant.
			String signature = Base64.encodeToString(Tool.get32MD5(getcompany() + getUserID() + Tool.get32MD5(getPassword()) + validateCode + "YOUR_LICENSE_CODE_SIGN_KEY" + reqTime).getBytes(), Base64.NO_WRAP);
			JsonObject js2 = new JsonObject();
			js2.addProperty("company", getcompany());
			js2.addProperty("user", getUserID());
			js2.addProperty("password", Tool.get32MD5(getPassword()));
			js2.addProperty("device", getDevice1());
			js2.addProperty("digest", signature);
			js2.addProperty("reqTime", reqTime);
			js2.addProperty("data", validateCode);
			return GsonTool.getJsonStr(js2);
		} catch (Exception e) {
			return "";
		}
	}

	//组装查询记录JSON格式
	public String checkRecordJson() {
		try {
			String reqTime = DateUtil.getDateTime(new Date());
			// Credentials, a constant and reqTime are hashed; there is no data field.
			String signature = Base64.encodeToString(Tool.get32MD5(getcompany() + getUserID() + Tool.get32MD5(getPassword()) + "YOUR_CHECK_RECORD_SIGN_KEY" + reqTime).getBytes(), Base64.NO_WRAP);
			JsonObject js2 = new JsonObject();
			js2.addProperty("company", getcompany());
			js2.addProperty("user", getUserID());
			js2.addProperty("password", Tool.get32MD5(getPassword()));
			js2.addProperty("device", getDevice1());
			js2.addProperty("digest", signature);
			js2.addProperty("reqTime", reqTime);
			return GsonTool.getJsonStr(js2);
		} catch (Exception e) {
			return "";
		}
	}

	//登录或退出JSON格式
	public String toLoginOrOutJson() {
		try {
			String reqTime = DateUtil.getDateTime(new Date());
			// There is no constant in this digest. It is company + user + MD5(password) + device1
			// + reqTime, so device1 must be set before calling.
			String signature = Base64.encodeToString(Tool.get32MD5(getcompany() + getUserID() + Tool.get32MD5(getPassword()) + getDevice1() + reqTime).getBytes(), Base64.NO_WRAP);
			JsonObject js2 = new JsonObject();
			js2.addProperty("company", getcompany());
			js2.addProperty("user", getUserID());
			js2.addProperty("password", Tool.get32MD5(getPassword()));
			js2.addProperty("device", getDevice1());
			js2.addProperty("digest", signature);
			js2.addProperty("reqTime", reqTime);
			return GsonTool.getJsonStr(js2);
		} catch (Exception e) {
			return "";
		}
	}

	//获取区域编码JSON格式
	public  String  areaCodeJson() {
		try {
			String reqTime = DateUtil.getDateTime(new Date());
			// Credentials, a constant and reqTime are hashed; no payload.
			// userAndSectionNumCheckJson and sectionNumUnbindCheckJson reuse this same constant.
			String signature = Base64.encodeToString(Tool.get32MD5(getcompany() + getUserID() + Tool.get32MD5(getPassword()) + "YOUR_AREA_CODE_SIGN_KEY" + reqTime).getBytes(), Base64.NO_WRAP);
			JsonObject js2 = new JsonObject();
			js2.addProperty("company", getcompany());
			js2.addProperty("user", getUserID());
			js2.addProperty("password", Tool.get32MD5(getPassword()));
			js2.addProperty("device", getDevice1());
			js2.addProperty("digest", signature);
			js2.addProperty("reqTime", reqTime);
			return GsonTool.getJsonStr(js2);
		} catch (Exception e) {
			return "";
		}
	}

	//补打JSON格式
	public String printJson(String wayBill) {
		try {
			String reqTime = DateUtil.getDateTime(new Date());
			// The waybill number is hashed after the credentials and before the constant, and the
			// same value is sent as data.
			String signature = Base64.encodeToString(Tool.get32MD5(getcompany() + getUserID() + Tool.get32MD5(getPassword()) + wayBill + "YOUR_PRINT_SIGN_KEY" + reqTime).getBytes(), Base64.NO_WRAP);
			JsonObject js2 = new JsonObject();
			js2.addProperty("company", getcompany());
			js2.addProperty("user",getUserID() );
			js2.addProperty("password",Tool.get32MD5(getPassword()));
			js2.addProperty("device", getDevice1());
			js2.addProperty("digest", signature);
			js2.addProperty("reqTime", reqTime);
			js2.addProperty("data", wayBill);
			return GsonTool.getJsonStr(js2);
		} catch (Exception e) {
			return "";
		}
    }

	//面单贴防篡改码提示返回JSON格式
	public String waybillMarkingJson(String sessionKey) {
		try {
			String reqTime = DateUtil.getDateTime(new Date());
			// Here the payload follows reqTime: company + user + MD5(password) + device1 + reqTime
			// + sessionKey. This is the reverse of builders such as printJson, where the payload
			// comes before the time.
			String signature = Base64.encodeToString(Tool.get32MD5(getcompany() + getUserID() + Tool.get32MD5(getPassword()) + getDevice1() + reqTime + sessionKey).getBytes(), Base64.NO_WRAP);
			JsonObject js2 = new JsonObject();
			js2.addProperty("company", getcompany());
			js2.addProperty("user", getUserID());
			js2.addProperty("password", Tool.get32MD5(getPassword()));
			js2.addProperty("device", getDevice1());
			js2.addProperty("digest", signature);
			js2.addProperty("reqTime", reqTime);
			js2.addProperty("data", sessionKey);
			return GsonTool.getJsonStr(js2);
		} catch (Exception e) {
			return "";
		}
	}

	//获取面单贴防篡改提示内容JSON格式
	public String waybillMarkingTipsJson() {
		try {
			String reqTime = DateUtil.getDateTime(new Date());
			// Same digest as toLoginOrOutJson (no constant, device1 then reqTime), sent without a
			// data field.
			String signature = Base64.encodeToString(Tool.get32MD5(getcompany() + getUserID() + Tool.get32MD5(getPassword()) + getDevice1() + reqTime).getBytes(), Base64.NO_WRAP);
			JsonObject js2 = new JsonObject();
			js2.addProperty("company", getcompany());
			js2.addProperty("user", getUserID());
			js2.addProperty("password", Tool.get32MD5(getPassword()));
			js2.addProperty("device", getDevice1());
			js2.addProperty("digest", signature);
			js2.addProperty("reqTime", reqTime);
			return GsonTool.getJsonStr(js2);
		} catch (Exception e) {
			return "";
		}
	}

	//面单联打信息相关 组装包包扫描组装JSON格式
	public String pkgRouteJson() {
		try {
			String reqTime = DateUtil.getDateTime(new Date());
			// Credentials, a constant and reqTime are hashed; there is no data field.
			String signature = Base64.encodeToString(Tool.get32MD5(getcompany() + getUserID() + Tool.get32MD5(getPassword()) + "YOUR_PKG_ROUTE_SIGN_KEY" + reqTime).getBytes(), Base64.NO_WRAP);
			JsonObject js2 = new JsonObject();
			js2.addProperty("company", getcompany());
			js2.addProperty("user", getUserID());
			js2.addProperty("password", Tool.get32MD5(getPassword()));
			js2.addProperty("device", getDevice1());
			js2.addProperty("digest", signature);
			js2.addProperty("reqTime", reqTime);
			return GsonTool.getJsonStr(js2);
		} catch (Exception e) {
			return "";
		}
	}

	//集市商家已经绑定的公司名字获取JSON格式
	public  String  marketCompanyJson() {
		try {
			String reqTime = DateUtil.getDateTime(new Date());
			// Same layout as pkgRouteJson with a different constant.
			String signature = Base64.encodeToString(Tool.get32MD5(getcompany() + getUserID() + Tool.get32MD5(getPassword()) + "YOUR_MARKET_COMPANY_SIGN_KEY" + reqTime).getBytes(), Base64.NO_WRAP);
			JsonObject js2 = new JsonObject();
			js2.addProperty("company", getcompany());
			js2.addProperty("user", getUserID());
			js2.addProperty("password", Tool.get32MD5(getPassword()));
			js2.addProperty("device", getDevice1());
			js2.addProperty("digest", signature);
			js2.addProperty("reqTime", reqTime);
			return GsonTool.getJsonStr(js2);
		} catch (Exception e) {
			return "";
		}
	}

	//审核中的揽件码组装JSON格式
	public String ecobagStatusCheckJson(String pickupCode) {
		try {
			String reqTime = DateUtil.getDateTime(new Date());
			// pickupCode is hashed between the credentials and the constant, and is also sent as
			// data.
			String signature = Base64.encodeToString(Tool.get32MD5(getcompany() + getUserID() + Tool.get32MD5(getPassword()) + pickupCode + "YOUR_ECOBAG_STATUS_SIGN_KEY" + reqTime).getBytes(), Base64.NO_WRAP);
			JsonObject js2 = new JsonObject();
			js2.addProperty("company", getcompany());
			js2.addProperty("user", getUserID());
			js2.addProperty("password", Tool.get32MD5(getPassword()));
			js2.addProperty("device", getDevice1());
			js2.addProperty("digest", signature);
			js2.addProperty("reqTime", reqTime);
			js2.addProperty("data", pickupCode);
			return GsonTool.getJsonStr(js2);
		} catch (Exception e) {
			return "";
		}
	}

	//SIP收件员启用包包扫描组装返回查询条件JSON格式
	public String pkgCheckMarkJson(String sessionKey) {
		try {
			String reqTime = DateUtil.getDateTime(new Date());
			// Same digest order as waybillMarkingJson: device1, then reqTime, then sessionKey.
			String signature = Base64.encodeToString(Tool.get32MD5(getcompany() + getUserID() + Tool.get32MD5(getPassword()) + getDevice1() + reqTime + sessionKey).getBytes(), Base64.NO_WRAP);
			JsonObject js2 = new JsonObject();
			js2.addProperty("company", getcompany());
			js2.addProperty("user", getUserID());
			js2.addProperty("password", Tool.get32MD5(getPassword()));
			js2.addProperty("device", getDevice1());
			js2.addProperty("digest", signature);
			js2.addProperty("reqTime", reqTime);
			js2.addProperty("data", sessionKey);
			return GsonTool.getJsonStr(js2);
		} catch (Exception e) {
			return "";
		}
	}

	//“网点核对”功能中已做包包扫描入库的运单汇总结果查询JSON格式
	public String siteCheckTotalJson(String sessionKey) {
		try {
			String reqTime = DateUtil.getDateTime(new Date());
			// Same digest order as waybillMarkingJson, with sessionKey sent as data.
			String signature = Base64.encodeToString(Tool.get32MD5(getcompany() + getUserID() + Tool.get32MD5(getPassword()) + getDevice1() + reqTime + sessionKey).getBytes(), Base64.NO_WRAP);
			JsonObject js2 = new JsonObject();
			js2.addProperty("company", getcompany());
			js2.addProperty("user", getUserID());
			js2.addProperty("password", Tool.get32MD5(getPassword()));
			js2.addProperty("device", getDevice1());
			js2.addProperty("digest", signature);
			js2.addProperty("reqTime", reqTime);
			js2.addProperty("data", sessionKey);
			return GsonTool.getJsonStr(js2);
		} catch (Exception e) {
			return "";
		}
	}

    /**
     * Uses different key names (dbctCode, deviceSerialNo, configInfo) and no user, password or
     * digest. requestTime is added as a numeric millisecond value, not a string.
     */
    public String  configControlJson(int interfaceType, String deviceUuid){
        try {
            long reqTime= DateUtil.getMillis(new Date());
            JsonObject js2 = new JsonObject();
			js2.addProperty("dbctCode",getcompany());
			// deviceType and enableImageUpload are fixed numbers; no field or argument changes
			// them.
			js2.addProperty("deviceType",1);
			js2.addProperty("interfaceType",interfaceType);
			js2.addProperty("deviceSerialNo",getDevice1());
			js2.addProperty("configInfo",deviceUuid);
			js2.addProperty("requestTime",reqTime);
			js2.addProperty("enableImageUpload",0);
			return GsonTool.getJsonStr(js2);
        } catch (Exception e) {
            return "";
        }
	}

	//配置信息下发确认
	public String configControlConfirmJson(int interfaceType,int issueStatus){
		try {
			long reqTime= DateUtil.getMillis(new Date());
			JsonObject js2 = new JsonObject();
			// Unlike configControlJson, company is sent as a number. A company that isn't a plain
			// decimal integer (including null) throws NumberFormatException, and the catch turns
			// that into "".
			js2.addProperty("dbctCode",Integer.parseInt(getcompany()));
			js2.addProperty("deviceType",1);
            js2.addProperty("interfaceType",interfaceType);
			js2.addProperty("deviceSerialNo",getDevice1());
			js2.addProperty("requestTime",reqTime);
			js2.addProperty("issueStatus",issueStatus);
			return GsonTool.getJsonStr(js2);
		} catch (Exception e) {
			return "";
		}
	}

	public String barcodeRuleJson() {
		try {
			String reqTime = DateUtil.getDateTime(new Date());
			// Same digest as toLoginOrOutJson: company + user + MD5(password) + device1 + reqTime,
			// with no constant.
			String signature = Base64.encodeToString(Tool.get32MD5(getcompany() + getUserID() + Tool.get32MD5(getPassword()) + getDevice1() + reqTime).getBytes(), Base64.NO_WRAP);
			JsonObject js2 = new JsonObject();
			js2.addProperty("company", getcompany());
			js2.addProperty("user", getUserID());
			js2.addProperty("password", Tool.get32MD5(getPassword()));
			js2.addProperty("device", getDevice1());
			js2.addProperty("digest", signature);
			js2.addProperty("reqTime", reqTime);
			return GsonTool.getJsonStr(js2);
		} catch (Exception e) {
			return "";
		}
	}

	public String mdPrintJson(String head) {
			try {
				String reqTime = DateUtil.getDateTime(new Date());
				// head is appended after reqTime in the hash input and is also sent as data.
				String signature = Base64.encodeToString(Tool.get32MD5(getcompany() + getUserID() + Tool.get32MD5(getPassword())+ getDevice1() + reqTime + head).getBytes(), Base64.NO_WRAP);
				JsonObject js2 = new JsonObject();
				js2.addProperty("company", getcompany());
				js2.addProperty("user",getUserID() );
				js2.addProperty("password",Tool.get32MD5(getPassword()));
				js2.addProperty("device", getDevice1());
				js2.addProperty("digest", signature);
				js2.addProperty("reqTime", reqTime);
				js2.addProperty("data", head);
				return GsonTool.getJsonStr(js2);
			} catch (Exception e) {
				return "";
			}
	}

	public String printLogJson(String head) {
		try {
			String reqTime = DateUtil.getDateTime(new Date());
			// Built with org.json rather than Gson's JsonObject, so the nested data can be
			// serialized on its own for the digest and then embedded as an object.
			JSONObject data1 = new JSONObject();
			data1.put("mailno", head);
			data1.put("printTime", reqTime);
			// printDevice is a fixed string, not a number, and does not depend on any field.
			data1.put("printDevice", "3");
			// The digest ends with the serialized text of data1. Any change to data1's keys or
			// values after this line would make the sent data differ from what was hashed.
			String signature = Base64.encodeToString(Tool.get32MD5(getcompany() + getUserID() + Tool.get32MD5(getPassword()) + getDevice1() + reqTime + GsonTool.getJsonStr1(data1)).getBytes(), Base64.NO_WRAP);
			JSONObject js2 = new JSONObject();
			js2.put("company", getcompany());
			js2.put("user",getUserID() );
			js2.put("password",Tool.get32MD5(getPassword()));
			js2.put("device", getDevice1());
			js2.put("digest", signature);
			js2.put("reqTime", reqTime);
			// data is added as a nested object, not as its serialized string.
			js2.put("data", data1);

			return GsonTool.getJsonStr1(js2);
		} catch (Exception e) {
			return "";
		}
	}

	public String userAndSectionNumCheckJson(String areaCode, String operatorCode, List<String> sessionKey){
		try {
			String reqTime = DateUtil.getDateTime(new Date());
			// Only credentials, the constant shared with areaCodeJson and reqTime are hashed.
			// areaCode, operatorCode and the list are sent but not covered by the digest.
			String signature = Base64.encodeToString(Tool.get32MD5(getcompany() + getUserID() + Tool.get32MD5(getPassword()) + "YOUR_AREA_CODE_SIGN_KEY" + reqTime).getBytes(), Base64.NO_WRAP);
			JSONObject js2 = new JSONObject();
			js2.put("company", getcompany());
			js2.put("user",getUserID() );
			js2.put("password",Tool.get32MD5(getPassword()));
			js2.put("device", getDevice1());
			js2.put("digest", signature);
			js2.put("reqTime", reqTime);
			JSONObject data = new JSONObject();
			data.put("areaCode",areaCode);
			data.put("workGroup",operatorCode);

			//加入list列表
			JSONArray jsonList = new JSONArray();
			// A null list throws here and the method returns ""; an empty list produces an empty
			// workmanlist array.
			for (String string : sessionKey) {
				jsonList.put(string);
			}
			data.put("workmanlist",jsonList);

			js2.put("data", data);
			return GsonTool.getJsonStr1(js2);
		} catch (Exception e) {
			return "";
		}
	}

	public String sectionNumUnbindCheckJson(List<String> sessionKey){
		try {
			String reqTime = DateUtil.getDateTime(new Date());
			// The digest matches userAndSectionNumCheckJson. Here, though, data is the bare array
			// of strings rather than an object wrapping it.
			String signature = Base64.encodeToString(Tool.get32MD5(getcompany() + getUserID() + Tool.get32MD5(getPassword()) + "YOUR_AREA_CODE_SIGN_KEY" + reqTime).getBytes(), Base64.NO_WRAP);
			JSONObject js2 = new JSONObject();
			js2.put("company", getcompany());
			js2.put("user",getUserID() );
			js2.put("password",Tool.get32MD5(getPassword()));
			js2.put("device", getDevice1());
			js2.put("digest", signature);
			js2.put("reqTime", reqTime);

			//加入list列表
			JSONArray jsonList = new JSONArray();
			// Strings are copied in list order, and duplicates are kept. A null list ends in the
			// catch and an empty string is returned.
			for (String string : sessionKey) {
				jsonList.put(string);
			}
			js2.put("data",jsonList);
			return GsonTool.getJsonStr1(js2);
		} catch (Exception e) {
			return "";
		}
	}

}
