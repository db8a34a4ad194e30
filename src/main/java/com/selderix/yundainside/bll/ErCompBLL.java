/*
 * Downloads a two-column list from the produce server and replaces the local TmsErComp table with
 * it. The same dao serves the count, paged read, existence check and delete calls. download builds
 * an ErCompRequestModel and sends its XML as a gzip request. It parses the reply with
 * BaseXmlParsing, and on "ok" clears the table and re-inserts the rows in batches. Any other
 * answer is mapped to a message through ErrMessageTool. Failures come back as a Response with
 * status -1 instead of being thrown.
 */
package com.selderix.yundainside.bll;

import android.os.SystemClock;

import com.selderix.yundainside.db.TmsErComp;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.Response;
import com.selderix.yundainside.model.db.ErCompDBModel;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.model.http.ErCompRequestModel;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.BaseXmlParsing;
import com.selderix.yundainside.util.ErrMessageTool;
import com.selderix.yundainside.util.HttpUtil;
import com.wp.tool.ClassUtil;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class ErCompBLL {

    /**
     * Created once in the constructor and shared by every method of this object.
     */
    private TmsErComp dao = null;

    public ErCompBLL() {
        dao = new TmsErComp();
    }

    /**
     * Replaces the whole local table with the server list. Status is 1 once the server answers
     * "ok" and the rows are stored; if clearing, parsing or inserting rows throws, status is -1.
     */
    public Response download() {
        Response response = new Response();
        try {
            ErCompRequestModel requestModel = new ErCompRequestModel();
            MyLog.log("[download]", "请求报文:" + requestModel.toxml());

            String responseXml = HttpUtil.gzipRequest(AppHelper.getProduceServerIP(), AppHelper.getProduceServerPort(), requestModel.toxml());
            BaseXmlParsing parsing = new BaseXmlParsing();
            BaseResponseModel baseResponseModel = parsing.getList(responseXml);
            // A null or any other value of st takes the error branch.
            if ("ok".equals(baseResponseModel.getSt())) {
                List<ArrayList<String>> list = baseResponseModel.getvWclist();
                try {
                    //清空数据库
                    dao.deleteAll();
                    List<ErCompDBModel> models = new ArrayList<ErCompDBModel>();
                    // totalCount is fixed before the loop, so the last partial batch is flushed
                    // when insertCount reaches it.
                    int insertCount = 0,totalCount=list.size();
                    int LIMIT_COUNT = 4000;
                    for (int i = 0; i < list.size(); i++) {
                        List<String> list1 = list.get(i);
                        // Each row needs at least two entries; a shorter row throws, and the catch
                        // below turns that into status -1.
                        ErCompDBModel model = new ErCompDBModel(list1.get(0),list1.get(1));
                        models.add(model);
                        insertCount++;
                        // Example: 9000 rows flush at 4000, 8000 and 9000. An empty list never
                        // enters the loop, so the table is left empty after deleteAll.
                        if(insertCount % LIMIT_COUNT == 0 ||insertCount >= totalCount){
                            //每4000条批量插入一次
                            dao.insert(models);
                            // Each batch gets its own new list instead of reusing the one just
                            // handed to insert.
                            models = new ArrayList<ErCompDBModel>();
                            // Blocks the calling thread for 100 ms after every batch, including
                            // the last.
                            SystemClock.sleep(100);
                        }
                    }
                } catch (Exception e) {
                    // Batches inserted before the failure remain, and the cleared rows are not
                    // restored.
                    MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
                    response.setStatus(-1);
                    response.setMessage("系统内部错误");
                    return response;
                }

                response.setStatus(1);
            } else {
                String errMessage = ErrMessageTool.getErrMessage(baseResponseModel.getErrcode());
                MyLog.log("[download]", errMessage);
                response.setStatus(-1);
                response.setMessage(errMessage);
            }
        } catch (UnknownHostException e) {
            // This catch must stay before the generic Exception catch, because Java rejects a
            // subclass catch placed after its superclass.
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

    public List<ErCompDBModel> getAll(){
        return dao.getAll();
    }

    public List<ErCompDBModel> getAll(int pageIndex, int pageSize){
        return dao.getAll(pageIndex,pageSize);
    }

    public boolean exists(String erCodeSort){
       // True when the dao reports a count above zero for that code.
       return dao.exists(erCodeSort)>0;
    }

    public boolean deleteAll(){
         // Returns false instead of throwing; the cause is only logged.
         boolean result=true;
        try {
            dao.deleteAll();
        }catch (Exception e){
           MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
            result=false;
        }
        return result;
    }
}
