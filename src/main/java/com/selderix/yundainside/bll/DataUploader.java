/*
 * Sends scan records and photos to several server endpoints and turns each reply into a Response
 * whose status is 1 on success and -1 otherwise, with a message for the user. Scan batches go out
 * as gzip XML (uploadDataNet), as a byte payload answered by a ComResp.Response
 * (uploadDataNetNew), or as JSON (uploadKYDataNet). The public wrappers build the payload with
 * UploadScanDataRequestModel, pick the URL from AppHelper and pass the record count the server
 * must echo back. Photo uploads read each file, Base64-encode it and post it as JSON with the
 * logged-in user's site, id, hashed password and device id. uploadMatrix is the one method that
 * returns nothing; it only logs.
 */
package com.selderix.yundainside.bll;

import android.text.TextUtils;
import android.util.Base64;

import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.ProblemImgResponse;
import com.selderix.yundainside.model.Response;
import com.selderix.yundainside.model.ResultResponse;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.model.http.UploadScanDataRequestModel;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.BaseXmlParsing;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.ErrMessageTool;
import com.selderix.yundainside.util.GsonTool;
import com.selderix.yundainside.util.HttpUtil;
import com.selderix.yundainside.util.Tool;
import com.yd.scan.api.proto.dto.ComResp;

import java.io.File;
import java.io.FileInputStream;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataUploader {

    /**
     * Posts gzip XML to url and counts it as done only when the reply status is "ok" and its res
     * count equals resCount, so the server must acknowledge exactly the number of records sent.
     * With islog false only the log prefix is written, and the image uploads use that to keep
     * their body out of the log.
     */
    public Response uploadDataNet(String url, String xml, int resCount, boolean islog) {
        Response result = new Response();
        try {
            if (islog)
                MyLog.log("[uploadDataNet]", "请求报文:" + xml);
            else
                MyLog.log("[uploadDataNet]", "请求报文:");
            String res = HttpUtil.gzipRequest(url, xml);
            MyLog.log("[uploadDataNet]", "响应报文:" + res);
            BaseXmlParsing parsing = new BaseXmlParsing();
            BaseResponseModel model = parsing.getList(res);
            // A null parse result means the body could not be read as a reply; it is reported as a
            // server data error.
            if (model != null) {
                if ("ok".equals(model.getSt()) && model.getRes() == resCount) {
                    if (!TextUtils.isEmpty(model.getTime())) {
                        // Server time is applied only when it differs from the device clock by
                        // more than 5000 ms: a reply 10 s ahead sets the clock, while one 3 s
                        // ahead leaves it alone.
                        long lg = DateUtil.getLong(model.getTime());
                        if (Math.abs(lg - System.currentTimeMillis()) > 5 * 1000)
                            DeviceHelper.setCurrentTime(lg);

                    }
                    result.setStatus(1);
                    result.setMessage("");
                } else {
                    // Also reached when the status is ok but the count differs; the message then
                    // comes from whatever error code the reply carries.
                    String msg = ErrMessageTool.getErrMessage(model.getErrcode());
                    result.setStatus(-1);
                    result.setMessage(msg);
                }
            } else {
                result.setStatus(-1);
                result.setMessage("服务器返回数据错误");
            }

        } catch (UnknownHostException e) {
            // Network failures map to fixed messages; any other exception passes its own message
            // through to the caller.
            MyLog.log("[uploadDataNet]", e.getMessage());
            result.setStatus(-1);
            result.setMessage("无法连接服务器");
        } catch (ConnectException e) {
            result.setStatus(-1);
            result.setMessage("连接服务器失败");
        } catch (Exception e) {
            MyLog.log("[uploadDataNet]", e.getMessage());
            result.setStatus(-1);
            result.setMessage(e.getMessage());
        }
        return result;
    }

    //上传问题件照片
    public Response uploadProblemImgDataNet(String url, String xml) {
        Response result = new Response();
        try {
            // Only the prefix is logged; the body, which holds the images and the hashed password,
            // is left out.
            MyLog.log("[uploadProblemImgDataNet]", "请求报文:");
            String res = HttpUtil.uploadProblemImgjsonRequest(url, xml);
            MyLog.log("[uploadProblemImgDataNet]", "响应报文:" + res);
            ProblemImgResponse model = GsonTool.getJson(res, ProblemImgResponse.class);
            if (model != null) {
                // Success needs both the success flag and error code 101. Any other reply returns
                // the server's error text, which becomes the string "null" when absent because of
                // the + "" concatenation.
                if (model.isSuccess() && model.getErrorCode() == 101) {
                    result.setStatus(1);
                    result.setMessage("");
                } else {
                    result.setStatus(-1);
                    result.setMessage(model.getErrorMsg() + "");
                }
            } else {
                result.setStatus(-1);
                result.setMessage("服务器返回数据错误");
            }

        } catch (UnknownHostException e) {
            MyLog.log("[uploadProblemImgDataNet]", e.getMessage());
            result.setStatus(-1);
            result.setMessage("无法连接服务器");
        } catch (ConnectException e) {
            MyLog.log("[uploadProblemImgDataNet]", e.getMessage());
            result.setStatus(-1);
            result.setMessage("连接服务器失败");
        } catch (Exception e) {
            MyLog.log("[uploadProblemImgDataNet]", e.getMessage());
            result.setStatus(-1);
            result.setMessage(e.getMessage());
        }
        return result;
    }

    /**
     * 调整上传方式
     *
     * @param url      地址
     * @param xml      数据
     * @param resCount 数量
     * @return
     */
    public Response uploadDataNetNew(String url, byte[] xml, int resCount) {
        Response result = new Response();
        try {
            ComResp.Response res = HttpUtil.request(url, xml);
            // HttpUtil.request returns a ComResp.Response object rather than text; a null one is
            // reported as a server data error.
            if (res != null) {
                MyLog.log("[uploadDataNet]", "响应报文:" + res.toString());

                // Success needs code 0 and an echoed record count equal to resCount, after which
                // the same five-second clock check as the XML path runs.
                if (res.getCode() == 0 && res.getData().getRes() == resCount) {
                    long lg = DateUtil.getLong(res.getData().getTime());
                    if (Math.abs(lg - System.currentTimeMillis()) > 5 * 1000)
                        DeviceHelper.setCurrentTime(lg);
                    result.setStatus(1);
                    result.setMessage("");
                } else {
                    result.setStatus(-1);
                    result.setMessage(res.getMsg() + "");
                }
            } else {
                result.setStatus(-1);
                result.setMessage("服务器返回数据错误");
            }

        } catch (UnknownHostException e) {
            MyLog.log("[uploadDataNet]", e.getMessage());
            result.setStatus(-1);
            result.setMessage("无法连接服务器");
        } catch (ConnectException e) {
            result.setStatus(-1);
            result.setMessage("连接服务器失败");
        } catch (Exception e) {
            MyLog.log("[uploadDataNet]", e.getMessage());
            result.setStatus(-1);
            result.setMessage(e.getMessage());
        }
        return result;
    }

    /**
     * 应客运要求
     */
    public Response uploadKYDataNet(String url, String xml) {
        Response result = new Response();
        try {
            MyLog.log("[uploadDataNet]", "请求报文:" + xml);
            String res = HttpUtil.jsonRequest2(url, xml);
            MyLog.log("[uploadDataNet]", "响应报文:" + res);
            ResultResponse model = GsonTool.getJson(res, ResultResponse.class);
            // There is no record-count check here: code 0 alone is success. A reply that does not
            // parse gives the fixed upload-failed message.
            if (model != null && model.getCode() == 0) {
                result.setStatus(1);
                result.setMessage("");
            } else {
                String msg = model == null ? "上传失败" : model.getMsg() + "";
                result.setStatus(-1);
                result.setMessage(msg);
            }

        } catch (UnknownHostException e) {
            MyLog.log("[uploadDataNet]", e.getMessage());
            result.setStatus(-1);
            result.setMessage("无法连接服务器");
        } catch (ConnectException e) {
            result.setStatus(-1);
            result.setMessage("连接服务器失败");
        } catch (Exception e) {
            MyLog.log("[uploadDataNet]", e.getMessage());
            result.setStatus(-1);
            result.setMessage(e.getMessage());
        }
        return result;
    }


    public Response uploadData(byte[] xml, int resCount, String foot) {
        // foot is appended as-is to the upload address, so the caller chooses the endpoint path.
        String URL = AppHelper.getUploadAddress() + foot;
        return uploadDataNetNew(URL, xml, resCount);
    }


    /**
     * 使用此方法上传数据
     *
     * @param xml      上传数据
     * @param resCount 接收返回数据条数
     * @param islog    是否在日志中记录请求报文
     * @return 返回
     */
    public Response uploadDataNet(String xml, int resCount, boolean islog) {
        String URL = "http://" + AppHelper.getProduceServerIP() + ":" + AppHelper.getProduceServerPort() + "/ws/ws.jsp";
        return uploadDataNet(URL, xml, resCount, islog);
    }

    public Response uploadDataNet1(String xml, int resCount) {
        // Same XML check as uploadDataNet, but sent to the separately configured address, with the
        // request always logged.
        String URL = AppHelper.getrockvirAddress();
        return uploadDataNet(URL, xml, resCount, true);
    }

    /**
     * 说明 手工
     */
    public Response uploadScanDataVer1(List<ScanDataDbModel> dataList) {
        // The server must acknowledge every record in the list, so an empty list expects a count
        // of 0.
        UploadScanDataRequestModel model = new UploadScanDataRequestModel(dataList, "ckstate", "1.0");
        String xml = model.toXmlVer4();
        return uploadDataNet(xml, dataList.size(), true);
    }


    /**
     * 说明 效率
     */
    public Response uploadScanDataVer3(List<ScanDataDbModel> dbModels) {
        // Built with the "rockvir" and "4.0" arguments and sent to the address from
        // getrockvirAddress rather than to ws.jsp.
        UploadScanDataRequestModel model = new UploadScanDataRequestModel(dbModels, "rockvir", "4.0");
        String xml = model.toXmlVer4();
        return uploadDataNet1(xml, dbModels.size());

    }

    /**
     * 上传配载扫到的面单
     *
     * @param model
     */
    public Response uploadImg(ScanDataDbModel model) {
        // One record per call, so the expected count is 1, and logging of the body is off.
        UploadScanDataRequestModel ds = new UploadScanDataRequestModel(model, "sanchaopic", "1.0");
        String xml = ds.toXmlImage();
        return uploadDataNet(xml, 1, false);

    }

    /**
     * 从配载安检上传拍照结果
     */
    public Response uploadSpecialPartImg(ScanDataDbModel model) {
        UploadScanDataRequestModel ds = new UploadScanDataRequestModel(model, "sanchaopic", "1.0");
        String xml = ds.toXmlSpecialPartImage();
        return uploadDataNet(xml, 1, false);

    }

    /**
     * 上传问题件照片
     *
     * @param model
     */
    public Response uploadProblemImg(ScanDataDbModel model) {
        // Several photos may be stored in one path string separated by ";". Each existing file
        // becomes one Base64 entry and missing files are skipped, so the image array can be
        // shorter than the path list, or empty.
        List<String> list = new ArrayList<>();
        if (model != null && model.getPhotoFullPath() != null)
            try {
                String[] ary = model.getPhotoFullPath().split(";");
                for (int i = 0; i < ary.length; i++) {
                    File file = new File(ary[i]);
                    if (file.exists()) {
                        FileInputStream inputFile = new FileInputStream(file);
                        try {
                            // The buffer is 100 bytes larger than the file and is filled by a
                            // single read; only the length that read reports is encoded.
                            byte[] buffer1 = new byte[(((int) file.length()) + 100)];
                            int length = inputFile.read(buffer1);  //这里将图片转换为 byte 型
                            String sdpicture = Base64.encodeToString(buffer1, 0, length, Base64.NO_WRAP);
                            list.add(sdpicture);
                        } finally {
                            // close runs in finally so the stream is released even when encoding
                            // throws; the outer catch then turns the exception into an error
                            // Response.
                            inputFile.close();
                        }
                    }

                }
            } catch (Exception e) {
                return errorResponse("[uploadProblemImg]", e);
            }

        JSONObject obal = new JSONObject();
        try {
            // Each photo request carries the logged-in user's site and user id, the password
            // passed through Tool.get32MD5, the device id, and the current time in milliseconds as
            // a string.
            obal.put("company", Common.loginUser.getSiteID());
            obal.put("user", Common.loginUser.getUserID());
            obal.put("password", Tool.get32MD5(Common.loginUser.getPassword()));
            obal.put("device", DeviceHelper.getDeviceId());
            obal.put("currenttime", System.currentTimeMillis() + "");
            obal.put("waybill", model.getScanHawb());
            obal.put("scantime", model.getScanTime());
            JSONArray jsonArray = new JSONArray();
            for (String s : list) {
                jsonArray.put(s);
            }
            obal.put("imagecode", jsonArray);
        } catch (Exception e) {
            return errorResponse("[uploadProblemImg]", e);
        }

        String xml = GsonTool.getJsonStr1(obal);
        // Posted to the /uploadProblem/V2 path under the problem-photo address and judged by
        // uploadProblemImgDataNet.
        String URL = "" + AppHelper.getProblemImgAddress() + "/uploadProblem/V2";
        return uploadProblemImgDataNet(URL, xml);
    }

    public Response uploadIsolationImg(ScanDataDbModel model) {
        String sdpicture = "";
        // Sends one photo plus its certificate fields to /isolationNet/V1; without a path or an
        // existing file, the image code is sent as an empty string.
        if (model != null && !TextUtils.isEmpty(model.getPhotoFullPath())) {
            String FullPath = model.getPhotoFullPath();
            try {
                File file = new File(FullPath);
                if (file.exists()) {
                    FileInputStream inputFile = new FileInputStream(file);
                    try {
                        // Same single-read Base64 encoding as in uploadProblemImg.
                        byte[] buffer = new byte[(((int) file.length()) + 100)];
                        int length = inputFile.read(buffer);  //这里将图片转换为 byte 型
                        sdpicture = Base64.encodeToString(buffer, 0, length, Base64.NO_WRAP);
                    } finally {
                        inputFile.close();
                    }
                }
            } catch (Exception e) {
                return errorResponse("[uploadIsolationImg]", e);
            }
        }

        JSONObject obal = new JSONObject();
        try {
            obal.put("company", Common.loginUser.getSiteID());
            obal.put("user", Common.loginUser.getUserID());
            obal.put("password", Tool.get32MD5(Common.loginUser.getPassword()));
            obal.put("device", DeviceHelper.getDeviceId());
            obal.put("currenttime", System.currentTimeMillis() + "");
            // 日志中不记录密码
            JSONObject logObal = new JSONObject(obal.toString());
            logObal.put("password", "***");
            MyLog.log("[隔离网上传报文]", GsonTool.getJsonStr1(logObal));

            // The data block, which holds the image, is added only after the log line, so the log
            // shows the header fields alone.
            JSONObject dat = new JSONObject();
            // The scan record's reason code and memo fields are sent as goodsCertificate and
            // expressVoucher.
            dat.put("goodsCertificate", model.getReasonCode());
            dat.put("expressVoucher", model.getReasonMemo());
            dat.put("scanSite", model.getScanSite());
            dat.put("scantime", model.getScanTime());
            dat.put("imagecode", sdpicture);

            obal.put("data", dat);
        } catch (Exception ex) {
            return errorResponse("[uploadIsolationImg]", ex);
        }
        String xml = GsonTool.getJsonStr1(obal);
        String URL = "" + AppHelper.getProblemImgAddress() + "/isolationNet/V1";
        MyLog.log("[地址]", URL);
        return uploadProblemImgDataNet(URL, xml);
    }

    public Response uploadpkgTeam(List<ScanDataDbModel> list, String foot) {
        UploadScanDataRequestModel model = new UploadScanDataRequestModel(list, "4.0");
        // Same count rule as uploadData, but the body comes from pkgAutoTeamData.
        byte[] xml = model.pkgAutoTeamData();
        return uploadData(xml, list.size(), foot);
    }


    /**
     * 新效率的上传方法
     *
     * @param list 订单集合
     * @return 返回
     */
    public Response uploadData(List<ScanDataDbModel> list, String foot) {
        UploadScanDataRequestModel model = new UploadScanDataRequestModel(list, "4.0");
        // Serialised to bytes by scanData and sent through uploadDataNetNew to the upload address
        // plus foot; the reply must echo list.size().
        byte[] xml = model.scanData();

        return uploadData(xml, list.size(), foot);
    }

    /**
     * 上传矩阵子系统网络
     *
     * @param list 订单集合
     */
    public void uploadMatrix(List<ScanDataDbModel> list) {
        //状态不为0时不上传
        if (AppHelper.getjzUploadStatus() != 0)
            return;

        // One request per record with the configured timeout; the reply is only logged. A failure
        // on one record is logged and the loop moves on, so callers get no result.
        for (ScanDataDbModel model : list) {
            JSONObject mx = new JSONObject();
            try {
                mx.put("op", "dataup");
                mx.put("version", "1.0");
                mx.put("company", Common.loginUser.getSiteID());
                mx.put("emp", Common.loginUser.getUserID());
                mx.put("gunSn", DeviceHelper.getDeviceId());
                mx.put("barcode", model.getScanHawb());
                mx.put("baleId", model.getPackageNo());
                mx.put("reusableBagId", model.getSubScanHawb());
                mx.put("destination", model.getNextSiteID());
                String json = GsonTool.getJsonStr1(mx);
                String url = AppHelper.getMatrixSystem();
                MyLog.log("矩阵子系统请求:", "" + json);
                String str = "" + HttpUtil.jsonRequest3(url, json, AppHelper.getMatrixOvertime());
                MyLog.log("响应:", "" + str);
            } catch (Exception e) {
                MyLog.log("矩阵子系统:", "" + e.getMessage());
            }
        }
    }

    /**
     * 应客运要求上传方式
     *
     * @param list
     */
    public Response uploadKYData(List<ScanDataDbModel> list) {
        UploadScanDataRequestModel model = new UploadScanDataRequestModel(list, "4.0");
        String xml = model.kyData();
        // Sent as JSON to /ws/v1/kyScanDataUpload on the new production address; success does not
        // depend on the list size.
        String URL = "" + AppHelper.getnewProduceAddress() + "/ws/v1/kyScanDataUpload";
        return uploadKYDataNet(URL, xml);
    }


    public Response uploadTransferoutImgData(ScanDataDbModel model) {
        String sdpicture = "";
        // Sends one transfer-out photo to /carWaitCommodity/V1 with type "cdh"; a missing path or
        // file sends an empty image code.
        if (model != null && !TextUtils.isEmpty(model.getPhotoFullPath())) {
            String FullPath = model.getPhotoFullPath();
            try {
                File file = new File(FullPath);
                if (file.exists()) {
                    FileInputStream inputFile = new FileInputStream(file);
                    try {
                        // Same single-read Base64 encoding as in uploadProblemImg.
                        byte[] buffer = new byte[(((int) file.length()) + 100)];
                        int length = inputFile.read(buffer);  //这里将图片转换为 byte 型
                        sdpicture = Base64.encodeToString(buffer, 0, length, Base64.NO_WRAP);
                    } finally {
                        inputFile.close();
                    }
                }
            } catch (Exception e) {
                return errorResponse("[uploadTransferoutImgData]", e);
            }
        }

        JSONObject obal = new JSONObject();
        try {
            obal.put("company", Common.loginUser.getSiteID());
            obal.put("user", Common.loginUser.getUserID());
            obal.put("password", Tool.get32MD5(Common.loginUser.getPassword()));
            obal.put("device", DeviceHelper.getDeviceId());
            obal.put("currenttime", System.currentTimeMillis() + "");
            obal.put("waybill", model.getScanHawb());
            obal.put("scantime", model.getScanTime());
            obal.put("type", "cdh");
            // 日志中不记录密码
            JSONObject logObal = new JSONObject(obal.toString());
            logObal.put("password", "***");
            MyLog.log("[中转发出图片上传报文]", GsonTool.getJsonStr1(logObal));
            // Added after the masked log line, so the image stays out of the log.
            obal.put("imagecode", sdpicture);
        } catch (Exception e) {
            return errorResponse("[uploadTransferoutImgData]", e);
        }

        String xml = GsonTool.getJsonStr1(obal);
        String URL = "" + AppHelper.getProblemImgAddress() + "/carWaitCommodity/V1";
        MyLog.log("[地址]", URL);
        return uploadProblemImgDataNet(URL, xml);
    }

    /**
     * Shared exit for the photo builders: logs under the caller's tag and returns status -1 with
     * the exception text as the message.
     */
    private Response errorResponse(String tag, Exception e) {
        MyLog.log(tag, e.getMessage());
        Response result = new Response();
        result.setStatus(-1);
        result.setMessage(e.getMessage());
        return result;
    }

}
