/*
 * Downloads distribution-center to air-code records from the production server and stores them in
 * TmsTruckToAir. download posts gzip XML through HttpUtil.gzipRequest. On an "ok" reply it clears
 * the table and inserts one TruckToAirDBModel per '|'-separated record, each split on '#' into
 * center, air code and state. Lookups by center, counts and the ordered listing pass straight to
 * the shared dao field.
 */
package com.selderix.yundainside.bll;

import com.selderix.yundainside.db.TmsTruckToAir;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.Response;
import com.selderix.yundainside.model.db.TruckToAirDBModel;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.model.http.TruckToAirRequestModel;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.BaseXmlParsing;
import com.selderix.yundainside.util.ErrMessageTool;
import com.selderix.yundainside.util.HttpUtil;
import com.wp.tool.ClassUtil;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * @see 公路转航空下载
 */
public class TruckToAirBLL {

    private TmsTruckToAir dao = new TmsTruckToAir();

    public Response download() {
        Response response = new Response();
        try {
            TruckToAirRequestModel model = new TruckToAirRequestModel();
            String sendXml = model.toxml();
            MyLog.log("[download]", "请求报文:" + sendXml);
            String postXml = HttpUtil.gzipRequest(AppHelper.getProduceServerIP(), AppHelper.getProduceServerPort(),
                    sendXml);
            MyLog.log("[download]", "响应报文:" + postXml);
            BaseXmlParsing parse = new BaseXmlParsing();
            BaseResponseModel baseModel = parse.getList(postXml);
            if (baseModel != null && "ok".equals(baseModel.getSt())) {
                // The table is cleared before the payload is read, so a null or empty first row
                // leaves it empty while status 1 is still returned.
                dao.deleteAll();
                ArrayList<String> list = baseModel.getvWclist()
                        .get(0);
                if (list != null && list.size() > 0) {
                    // Only the first cell of the first row is used; it carries every record as one
                    // string.
                    String[] strs = list.get(0).split("\\|");
                    for (String str : strs) {
                        // For "C1#A1#1" the fields become center C1, air code A1 and state 1;
                        // fields past the third are ignored.
                        String[] strings = str.split("#");
                        // Records with fewer than three fields are skipped, including blank
                        // tokens, since "" splits into a single field.
                        if (strings.length < 3)
                            continue;
                        TruckToAirDBModel dbModel = new TruckToAirDBModel();
                        dbModel.setDistributionCenter(strings[0]);
                        dbModel.setAirCode(strings[1]);
                        dbModel.setState(strings[2]);
                        // Each record is inserted with its own call and no transaction is opened
                        // here; a throw part-way ends the loop and reaches the generic catch,
                        // returning status -1.
                        dao.insert(dbModel);
                    }
                }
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

    public int getCount() {
        return dao.getCount();
    }

    public List<TruckToAirDBModel> getAllOrderById() {
        return dao.getAllOrderById();
    }

    public TruckToAirDBModel getModelByCenter(String center) {
        return dao.getModelByCenter(center);
    }

    /**
     * This method catches failures and reports them as false; getCount and the lookups let
     * exceptions propagate.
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
