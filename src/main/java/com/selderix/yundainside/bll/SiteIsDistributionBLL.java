/*
 * Downloads a list of site codes from the production server and stores them one per row in
 * TmsSiteIsDistribution, replacing what was there. download sends request XML through
 * HttpUtil.gzipRequest and parses the reply with BaseXmlParsing. When st is "ok", it hands the
 * parsed model to insertData. insertData clears the table, splits the single pipe-separated string
 * in the first cell of vWclist and writes the codes in batches. The other methods pass lookups,
 * counts and paging to the shared dao field.
 */
package com.selderix.yundainside.bll;

import android.os.SystemClock;
import android.text.TextUtils;

import com.selderix.yundainside.db.TmsSiteIsDistribution;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.Response;
import com.selderix.yundainside.model.db.SiteIsDistributionDBModel;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.model.http.SiteIsDistributionRequestModel;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.BaseXmlParsing;
import com.selderix.yundainside.util.ErrMessageTool;
import com.selderix.yundainside.util.HttpUtil;
import com.wp.tool.ClassUtil;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * @see 配送网点下载
 */
public class SiteIsDistributionBLL {

    private TmsSiteIsDistribution dao = new TmsSiteIsDistribution();

    public Response download() {
        Response response = new Response();
        try {
            SiteIsDistributionRequestModel model = new SiteIsDistributionRequestModel();
            String sendXml = model.toxml();
            MyLog.log("[download]", "请求报文:" + sendXml);
            String postXml = HttpUtil.gzipRequest(AppHelper.getProduceServerIP(), AppHelper.getProduceServerPort(),
                    sendXml);
            MyLog.log("[download]", "响应报文:" + postXml);
            BaseXmlParsing parse = new BaseXmlParsing();
            BaseResponseModel baseModel = parse.getList(postXml);
            if (baseModel != null && "ok".equals(baseModel.getSt())) {
                // insertData has no try of its own, so a failure there reaches the generic catch
                // and returns status -1.
                insertData(baseModel);
                response.setStatus(1);
                return response;
            } else {
                String message = ErrMessageTool.getErrMessage(baseModel.getErrcode());
                MyLog.log("[download]", message);
                response.setStatus(-1);
                response.setMessage(message);
            }
        } catch (UnknownHostException e) {
            response.setStatus(-1);
            response.setMessage("无法连接到服务器");
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
        } catch (Exception e) {
            response.setStatus(-1);
            response.setMessage("系统内部错误");
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
        }
        return response;
    }

    public void insertData(BaseResponseModel baseModel) {
        // The table is cleared before the payload is checked, so a null or empty code string
        // leaves the table empty.
        dao.deleteAll();
        // Only the first cell of the first row is read; the whole code list arrives in that one
        // string.
        String vWclist = baseModel.getvWclist().get(0)
                .get(0);
        if (vWclist == null || TextUtils.isEmpty(vWclist))
            return;
        // Codes are separated by a pipe: "A|B||C" splits into four tokens, and the blank one is
        // skipped below.
        String[] strs = vWclist.split("\\|");
        // num counts every token, blank ones included, while n counts only the non-blank codes
        // added to list.
        int num = strs.length;
        List<SiteIsDistributionDBModel> list = new ArrayList<SiteIsDistributionDBModel>();
        int n = 0;
        for (String str : strs) {
            if (!TextUtils.isEmpty(str.trim())) {
                SiteIsDistributionDBModel model = new SiteIsDistributionDBModel();
                model.setSiteCode(str.trim());
                list.add(model);
                // Flushes after every 2000 non-blank codes, when n reaches the token count, and
                // once after the loop. For example, 4500 tokens with none blank flush at 2000,
                // 4000 and 4500.
                if (++n % 2000 == 0 || n >= num) {
                    dao.insert(list);
                    list = new ArrayList<SiteIsDistributionDBModel>();
                    SystemClock.sleep(100);
                }
            }
        }
        // Picks up codes left over when blank tokens keep n below num. For "A||B", num is 3 but n
        // stops at 2, so neither flush condition fires and the two codes are written here.
        if (!list.isEmpty()) {
            dao.insert(list);
        }
    }

    public int getCount() {
        return dao.getCount();
    }

    public boolean isExist(String siteCode) {
        return dao.isExist(siteCode);
    }

    public List<SiteIsDistributionDBModel> getAllOrderById() {
        return dao.getAllOrderById();
    }
    /**
     * page and rows are passed through unchanged to the dao.
     */
    public List<SiteIsDistributionDBModel> getAll(int page, int rows) {
        return dao.getAll(page, rows);
    }

    /**
     * Unlike the other delegates here, this one catches failures and reports them as false.
     */
    public boolean deleteAll() {
        try {
            dao.deleteAll();
            return true;
        } catch (Exception e) {
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()),
                    e.getMessage());
            return false;
        }
    }
}
