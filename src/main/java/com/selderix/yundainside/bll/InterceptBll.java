package com.selderix.yundainside.bll;

import android.text.TextUtils;

import com.selderix.yundainside.db.TmsExpInterceptTable;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.Response;
import com.selderix.yundainside.model.db.ExpInterceptEntity;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.model.http.InterceptRequestModle;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.BaseXmlParsing;
import com.selderix.yundainside.util.BreakpointResumeDownloader;
import com.selderix.yundainside.util.CSVTool;
import com.selderix.yundainside.util.ErrMessageTool;
import com.selderix.yundainside.util.Files;
import com.selderix.yundainside.util.HttpUtil;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.util.ZipUtil;
import com.wp.tool.ClassUtil;

import java.io.File;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

//拦截件逻辑类
public class InterceptBll {
    private TmsExpInterceptTable table;
    private String zipName="intercept.zip";
    public InterceptBll() {
        table = new TmsExpInterceptTable();
    }

    /**
     * Fetches intercept data changed since AppHelper.getInterceptTime(). Field 1 of the first
     * record selects the source: "1" means field 2 is a zip URL, and "0" means field 2 holds the
     * barcodes directly. Any other value stores nothing and still returns status 1.
     */
    public Response dowload(String id) {
        Response result = new Response();
        try {
            InterceptRequestModle modle = new InterceptRequestModle("3.2");
            String mess = modle.toXml6(id, AppHelper.getInterceptTime());
            MyLog.log("[条码拦截download]", "请求报文:" + mess);
            String res = HttpUtil.gzipRequest(AppHelper.getlanjiejianAddress(), mess);
            BaseXmlParsing parsing = new BaseXmlParsing();
            BaseResponseModel responseModel = parsing.getList(res);
            if (responseModel != null && responseModel.getSt().equals("ok")) {
                List<ArrayList<String>> list = responseModel.getvWclist();
                List<String> strings = list.get(0);
                if (strings != null && strings.size() > 0) {
                    //record	事务编码;是否有zip;无zip：条码数据,多个时用逗号隔开
                    String yesorno = strings.get(1);
                    if (yesorno.equals("1")&&!TextUtils.isEmpty(strings.get(2))&&!strings.get(2).equals("null"))//有zip文件
                    {

                        if(!downloadInterceptZip(strings.get(2))){
                            result.setStatus(-1);
                            result.setMessage("zip下载出错");
                            return result;
                        }
                        if (!insert()) {
                            result.setStatus(-1);
                            result.setMessage("保存错误");
                            return result;
                        }
                    } else if (yesorno.equals("0"))//无zip文件
                    {
                        ExpInterceptEntity entity = new ExpInterceptEntity();
                        // An empty or "null" barcode field saves nothing and still counts as
                        // success.
                        if (strings != null && strings.size() > 2 && !TextUtils.isEmpty(strings.get(2)) && !strings.get(2).equals("null")) {
                            if (!entity.insert(strings.get(2))) {
                                result.setStatus(-1);
                                result.setMessage("保存错误");
                                return result;
                            }
                        }
                    }
                    // The server time is saved only after the data was stored. It is the base
                    // for the next request.
                    Tool.writeToSharedPreferences("ExpInterceptUpdateTime",responseModel.getTime().trim());
                }
                result.setStatus(1);
            } else {
                String errMessage = ErrMessageTool.getErrMessage(responseModel.getErrcode());
                MyLog.log("[download]", errMessage);
                result.setStatus(-1);
                result.setMessage(errMessage);
            }
        } catch (UnknownHostException e) {
            result.setStatus(-1);
            result.setMessage("无法连接到服务器");
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());

        } catch (Exception e) {
            result.setStatus(-1);
            result.setMessage("系统内部错误");
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
        }

        return result;
    }

    /**
     * Returns false when the download or the unzip fails. A downloaded zip is removed either way,
     * so one that can't be unpacked is fetched afresh next time.
     */
    public boolean downloadInterceptZip(String url) {
        boolean flag = true;
        int resume = BreakpointResumeDownloader.doBreakpointResumeDownload(url, Files.ExpInterpt, zipName, null);
        if (resume == 0) {
            if (ZipUtil.Unzip(Files.ExpInterpt + File.separator + zipName, Files.ExpInterpt)) {
                File file = new File(Files.ExpInterpt + File.separator + zipName);
                if (file.exists()) {
                    file.delete();
                }
            } else {
                new File(Files.ExpInterpt + File.separator + zipName).delete();
                flag = false;
            }
        } else {
            MyLog.log("下载失败：", resume + "");
            flag = false;
        }
        return flag;
    }

    /**
     * Imports the first file found in Files.ExpInterpt and deletes it afterwards whether or not
     * the import worked. Returns false when no file exists, the import throws or
     * setValuesToIntercept1 returns false.
     */
    public boolean insert() {
        boolean flag = true;
        String path = getPath(Files.ExpInterpt);
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            CSVTool cSVTool = new CSVTool(path);
            if (!cSVTool.setValuesToIntercept1()) {
                MyLog.log("", "拦截件数据插入数据库失败");
                flag = false;
            } else {
                MyLog.log("", "拦截件数据插入数据库成功");
            }
        } catch (Exception e) {
            MyLog.log("", e.getMessage());
            flag = false;
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        return flag;
    }

    /**
     * Returns the first regular file in the directory, or null when the path is empty, missing or
     * has no files. listFiles gives no fixed order, so with several files any one may be chosen.
     */
    private String getPath(String path) {
        String path1 = null;
        if (!TextUtils.isEmpty(path)) {
            File file1 = new File(path);
            if (file1.exists()) {
                File[] files = file1.listFiles();
                for (int i = 0; i < files.length; i++) {
                    File file12 = files[i];
                    if (file12.exists() && file12.isFile()) {
                        path1 = file12.getAbsolutePath();
                        return path1;
                    }
                }
            }
        }
        return path1;
    }


    public long getCount() {
        return table.selectCount();
    }

    /**
     * 分页获取数据
     *
     * @param offset
     * @param limit
     */
    public List<ExpInterceptEntity> getAll(int offset, int limit) {
        return table.getAll(offset, limit);
    }

    public boolean isInterceptExist(String trankingNo) {
        return TmsExpInterceptTable.isExist(trankingNo);
    }
}
