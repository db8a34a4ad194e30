package com.selderix.yundainside.bll;

import android.text.TextUtils;

import com.selderix.yundainside.db.TmsExpInterceptNewTable;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.Response;
import com.selderix.yundainside.model.db.ExpInterceptNewEntity;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.model.http.InterceptRequestModle;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.BaseXmlParsing;
import com.selderix.yundainside.util.BreakpointResumeDownloader;
import com.selderix.yundainside.util.CSVTool;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.ErrMessageTool;
import com.selderix.yundainside.util.Files;
import com.selderix.yundainside.util.HttpUtil;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.util.ZipUtil;
import com.wp.tool.ClassUtil;

import java.io.File;
import java.net.UnknownHostException;
import java.util.List;

/**
 * @Description: 新版快件拦截件
 */
public class InterceptNewBll {
    /**
     * Table handle used only by the query methods at the bottom. The download paths write through
     * CSVTool and the entity instead.
     */
    private TmsExpInterceptNewTable table = new TmsExpInterceptNewTable();
    /**
     * Name the zip is saved under inside Files.ExpInterpt. It is deleted again after a successful
     * unzip.
     */
    private String zipName = "interceptNew.zip";   //拦截件 压缩包名

    /**
     * 下载8.0拦截件
     */
    public Response dowload(String operatorId) {
        // Status 1 means the reply was accepted, including replies with nothing to store. Status
        // -1 always carries a message for the user.
        Response response = new Response();
        try {
            // Version "8.0" goes with AppHelper.getInterceptTime() as the since-time. dowload9
            // uses "9.0" with its own time, so the two lists are tracked separately.
            InterceptRequestModle modle = new InterceptRequestModle("8.0");
            String reqJson = modle.toXml6(operatorId, AppHelper.getInterceptTime());
            MyLog.log("[条码拦截download]", "请求报文:" + reqJson);
            String json = HttpUtil.gzipRequest(AppHelper.getlanjiejianAddress(), reqJson);
            // An empty body and the text "-1" from gzipRequest are both treated as a failed
            // request.
            if (TextUtils.isEmpty(json) || json.equals("-1")) {
                response.setStatus(-1);
                response.setMessage("返回数据错误");
            } else {
                BaseXmlParsing parsing = new BaseXmlParsing();
                BaseResponseModel base = parsing.getList(json);
                if (base != null && base.getSt().equals("ok")) {
                    List<String> item = base.getvWclist().get(0);
                    if (item != null && item.size() > 0) {
                        // Only item.get(1) and item.get(2) are read. "1" with a usable third field
                        // means a zip to download; "0" means the third field is stored directly as
                        // one record.
                        String moreFlag = item.get(1);
                        // The literal text "null" is rejected along with an empty value.
                        if (moreFlag.equals("1") && !TextUtils.isEmpty(item.get(2)) && !item.get(2).equals("null")) {
                            //有更新,下载拦截件并存储
                            boolean result = downloadInterceptZip(item.get(2));
                            if (!result) {
                                response.setStatus(-1);
                                response.setMessage("zip下载出错");
                                return response;
                            }
                            // Set only here, after an 8.0 zip was downloaded and before the CSV
                            // import. dowload9 never sets it.
                            Common.intercept_8 = true;
                            // Type "0" marks rows from the 8.0 list; the 9.0 path writes "1".
                            if (!insert("0")) {
                                response.setStatus(-1);
                                response.setMessage("保存错误");
                                return response;
                            }
                        } else if (moreFlag.equals("0")) {
                            ExpInterceptNewEntity entity = new ExpInterceptNewEntity();
                            if (item != null && !TextUtils.isEmpty(item.get(2)) && !item.get(2).equals("null")) {
                                boolean rs = entity.insert(item.get(2), "0");
                                if (!rs) {
                                    response.setStatus(-1);
                                    response.setMessage("保存错误");
                                    return response;
                                }
                            }
                        }
                        // The server time is saved only after the data was stored. It is the
                        // base for the next request.
                        Tool.writeToSharedPreferences("ExpInterceptUpdateTime", base.getTime().trim());
                    }
                    // Also reached when the item is empty or the flag is neither "0" nor "1".
                    response.setStatus(1);
                } else {
                    String msg = ErrMessageTool.getErrMessage(base.getErrcode());
                    MyLog.log("[download]", msg);
                    response.setStatus(-1);
                    response.setMessage(msg);
                }
            }
        } catch (UnknownHostException e) {
            response.setStatus(-1);
            response.setMessage("无法连接到服务器");
            MyLog.log(ClassUtil.getClassAndMethodName(this.getClass()), e.getMessage());
        } catch (Exception e) {
            response.setStatus(-1);
            response.setMessage("系统内部错误");
            MyLog.log(ClassUtil.getClassAndMethodName(this.getClass()), e.getMessage());
        }
        return response;
    }


    /**
     * 下载9.0拦截件
     */
    public Response dowload9(String operatorId) {
        // Same flow as dowload, with version "9.0", the key "ExpIntercept9UpdateTime" and type
        // "1". A change to one method usually needs the same change in the other.
        Response response = new Response();
        try {
            InterceptRequestModle modle = new InterceptRequestModle("9.0");
            String reqJson = modle.toXml6(operatorId, AppHelper.getIntercept9Time());
            MyLog.log("[条码拦截download]", "请求报文:" + reqJson);
            String json = HttpUtil.gzipRequest(AppHelper.getlanjiejianAddress(), reqJson);
            if (TextUtils.isEmpty(json) || json.equals("-1")) {
                response.setStatus(-1);
                response.setMessage("返回数据错误");
            } else {
                BaseXmlParsing parsing = new BaseXmlParsing();
                BaseResponseModel base = parsing.getList(json);
                if (base != null && base.getSt().equals("ok")) {
                    List<String> item = base.getvWclist().get(0);
                    if (item != null && item.size() > 0) {
                        String moreFlag = item.get(1);
                        if (moreFlag.equals("1") && !TextUtils.isEmpty(item.get(2)) && !item.get(2).equals("null")) {
                            //有更新,下载拦截件并存储
                            boolean result = downloadInterceptZip(item.get(2));
                            if (!result) {
                                response.setStatus(-1);
                                response.setMessage("zip下载出错");
                                return response;
                            }
                            if (!insert("1")) {
                                response.setStatus(-1);
                                response.setMessage("保存错误");
                                return response;
                            }
                        } else if (moreFlag.equals("0")) {
                            ExpInterceptNewEntity entity = new ExpInterceptNewEntity();
                            if (item != null && !TextUtils.isEmpty(item.get(2)) && !item.get(2).equals("null")) {
                                boolean rs = entity.insert(item.get(2), "1");
                                if (!rs) {
                                    response.setStatus(-1);
                                    response.setMessage("保存错误");
                                    return response;
                                }
                            }
                        }
                        Tool.writeToSharedPreferences("ExpIntercept9UpdateTime", base.getTime().trim());
                    }
                    response.setStatus(1);
                } else {
                    String msg = ErrMessageTool.getErrMessage(base.getErrcode());
                    MyLog.log("[download]", msg);
                    response.setStatus(-1);
                    response.setMessage(msg);
                }
            }
        } catch (UnknownHostException e) {
            response.setStatus(-1);
            response.setMessage("无法连接到服务器");
            MyLog.log(ClassUtil.getClassAndMethodName(this.getClass()), e.getMessage());
        } catch (Exception e) {
            response.setStatus(-1);
            response.setMessage("系统内部错误");
            MyLog.log(ClassUtil.getClassAndMethodName(this.getClass()), e.getMessage());
        }
        return response;
    }

    /**
     * 下载拦截件
     *
     * @param url
     */
    public boolean downloadInterceptZip(String url) {
        // Every plain file in the folder is removed first, so that after unzipping getPath finds
        // the new data rather than a leftover.
        deletePath(Files.ExpInterpt);
        String exFile = Files.ExpInterpt;
        // Only a result of 0 counts as a finished download. Any other value is logged and returns
        // false.
        int result = BreakpointResumeDownloader.doBreakpointResumeDownload(url, exFile, zipName, null);
        if (result == 0) {
            boolean rc = ZipUtil.Unzip(Files.ExpInterpt + File.separator + zipName, Files.ExpInterpt);
            // The zip is deleted only when Unzip reports success. A failed unzip returns false; the
            // next download clears the folder first.
            if (rc) {
                File file = new File(Files.ExpInterpt + File.separator + zipName);
                if (file.exists()) {
                    file.delete();
                }
            } else {
                return false;
            }
        } else {
            MyLog.log("下载失败：", result + "");
            return false;
        }

        return true;
    }

    /**
     * 数据插入数据库
     */
    public boolean insert(String type) {
        // Takes the first plain file in the folder, so the folder is expected to hold just the
        // unpacked CSV. An empty or missing folder returns false without touching the database.
        String path = getPath(Files.ExpInterpt);
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            CSVTool tool = new CSVTool(path);
            boolean rs1 = tool.setValuesToInterceptNew(type);
            if (!rs1) {
                MyLog.log("", "拦截件数据插入数据库失败");
                return false;
            }
            MyLog.log("", "拦截件数据插入数据库成功");
        } catch (Exception e) {
            MyLog.log("", e.getMessage());
            return false;
        }

        // The CSV is deleted only after the import succeeded. After a failure or an exception it
        // stays in the folder.
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        return true;
    }

    /**
     * 获取文件的路径
     */
    private String getPath(String sdPath) {
        // listFiles gives no fixed order, so with several files the one returned is not
        // predictable. Returns null when the path is empty, missing or holds no plain file.
        if (!TextUtils.isEmpty(sdPath)) {
            File file = new File(sdPath);
            if (file.exists()) {
                File[] files = file.listFiles();
                for (File file1 : files) {
                    if (file1.exists() && file1.isFile()) {
                        return file1.getAbsolutePath();
                    }
                }
            }
        }
        return null;
    }

    /**
     * 删除 拦截件
     *
     * @param sdPath
     */
    private void deletePath(String sdPath) {
        // Only files directly inside sdPath are deleted; subfolders and their contents stay.
        if (!TextUtils.isEmpty(sdPath)) {
            File file = new File(sdPath);
            if (file.exists()) {
                File[] files = file.listFiles();
                for (File file1 : files) {
                    if (file1.exists() && file1.isFile()) {
                        file1.delete();
                    }
                }
            }
        }
    }

    /**
     * 查询总记录数
     */
    public long getCount(String code) {
        return table.selectCount(code);
    }

    /**
     * 分页查询 快件信息
     *
     * @param pageIndex
     * @param pageSize
     */
    public List<ExpInterceptNewEntity> getAll(int pageIndex, int pageSize, String code) {
        return table.getAll(pageIndex, pageSize, code);
    }

    /**
     * 查询某个快件的拦截详细信息
     *
     * @param code
     */
    public ExpInterceptNewEntity getBycode(String code, String canReturnFlag) {
        // canReturnFlag is passed unchanged to getByBillNo.
        return table.getByBillNo(code, canReturnFlag);
    }

    /**
     * 查询件是否存在
     *
     * @param code
     */
    public boolean isExit(String code) {
        // Static lookup on the table class; the instance field table is not used here.
        return TmsExpInterceptNewTable.isExist(code);
    }

}
