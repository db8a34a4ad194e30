/*
 * Runs one of several query calls chosen by the integer type in the ParamModle passed as event
 * parameter 0. Each call builds a JSON body, posts it to an endpoint picked for that type, and
 * turns the reply into a response model for that type. The event gets two return values in order:
 * the parsed model or null, then the type itself, so the listener can tell which model it
 * received. Login data is read from Common.loginUser, which must be set before the event runs.
 */
package com.selderix.yundainside.runners;

import android.text.TextUtils;

import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.BillBelongResponse;
import com.selderix.yundainside.model.BillMarkNewResponse;
import com.selderix.yundainside.model.BillMarkResponse;
import com.selderix.yundainside.model.DirectionCodeResponse;
import com.selderix.yundainside.model.EcobagSupplierResponse;
import com.selderix.yundainside.model.MdPrintResponse;
import com.selderix.yundainside.model.ParamModle;
import com.selderix.yundainside.model.PkgCheckResponse;
import com.selderix.yundainside.model.PrintPkgResponseModle;
import com.selderix.yundainside.model.PrintRmResponse;
import com.selderix.yundainside.model.ResultResponse;
import com.selderix.yundainside.model.ShiftResponse;
import com.selderix.yundainside.model.SiteTotalResponse;
import com.selderix.yundainside.model.UserBindStateResponse;
import com.selderix.yundainside.model.WorkTypeResponse;
import com.selderix.yundainside.model.http.BaseRequestModel;
import com.selderix.yundainside.model.http.PrintPkgRequestModle;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.GsonTool;
import com.selderix.yundainside.util.HttpUtil;

/**
 * 根据参数类型调用不同的查询接口, 并返回解析后的响应及请求类型
 */
public class CheckRunner implements EventManager.OnEventRunner {

    /**
     * Failures while sending or parsing become a null first return value instead of an exception,
     * and on every completed path the type is added as the second value.
     */
    @Override
    public void onEventRun(Event ev) throws Exception {
        //获取参数
        ParamModle paramModle=(ParamModle) ev.getParamAtIndex(0);

        //公共请求参数
        BaseRequestModel baseRequestModel=new BaseRequestModel();
        // These fields are set before the switch, so every builder call below is made on a
        // filled-in model.
        baseRequestModel.setCompany(Common.loginUser.getSiteID());
        baseRequestModel.setDevice1(DeviceHelper.getDeviceId());
        baseRequestModel.setPassword(Common.loginUser.getPassword());
        baseRequestModel.setUserID(Common.loginUser.getUserID());

        //不同请求的参数及地址
        String url="",requestString="";

        // Without a network connection no request is built, and only null plus the type are
        // returned.
        if(DeviceHelper.isNetworkConnected())
        {
            // Most types go to the new-produce address; type 6 goes to the package-error check
            // address, types 9, 11, 12, 14, 15 and 16 go to the upload address, and type 13 goes
            // to the package-print address. A type with no case leaves both url and body as empty
            // strings.
            switch (paramModle.getType())
            {
                case 0: //+是否存在大包号+
                    // Only param1 is used here; types 6 and 18 are the only ones that pass more
                    // than one parameter.
                    requestString=baseRequestModel.checkBigPackageJson(paramModle.getParam1());
                    MyLog.log("是否存在大包号.json: ",requestString);
                    // Types 0 and 5 call v2 paths; the other new-produce endpoints in this switch
                    // are v1.
                    url=AppHelper.getnewProduceAddress()+"/ws/v2/checkBigPackage";
                    break;
                case 1: //+班次维护
                    requestString=baseRequestModel.shiftJson();
                    MyLog.log("班次维护.json: ",requestString);
                    url=AppHelper.getnewProduceAddress()+"/ws/v1/numberOfFlightsData";
                    break;
                case 2: //+方向组编码
                    requestString=baseRequestModel.directionCodeJson(paramModle.getParam1());
                    MyLog.log("方向组编码.json: ",requestString);
                    url=AppHelper.getnewProduceAddress()+"/ws/v1/directionGroupCode";
                    break;
                case 3: //+环保袋供应商+
                    requestString=baseRequestModel.ecobagSupplierJson();
                    MyLog.log("环保袋供应商.json: ",requestString);
                    url=AppHelper.getnewProduceAddress()+"/ws/v1/recycleBagSupplier";
                    break;
                case 4: //+工种查询+
                    requestString=baseRequestModel.workTypeQueryJson();
                    MyLog.log("工种查询.json: ",requestString);
                    url=AppHelper.getnewProduceAddress()+"/ws/v1/TypeOfWork";
                    break;
                case 5: //+条码所属公司+
                    requestString=baseRequestModel.codeBelongCompanyJson(paramModle.getParam1());
                    MyLog.log("条码所属公司.json: ",requestString);
                    url=AppHelper.getnewProduceAddress()+"/ws/v2/barcodeBelongingCompany";
                    break;
                case 6: //+到达集包错集包校验
                    // Passes three values in order: param1, parm2 and parm3.
                    requestString=baseRequestModel.arrivalPkgCheckJson(paramModle.getParam1(),paramModle.getParm2(),paramModle.getParm3());
                    MyLog.log("到达集包错集包校验.json: ",requestString);
                    url=AppHelper.getddPkgErrCheckAddress()+"/jbckc/check";
                    break;
                case 7: //+发车凭证获取车牌号+
                    requestString=baseRequestModel.checkLicenseCodeJson(paramModle.getParam1());
                    MyLog.log("发车凭证获取车牌号.json: ",requestString);
                    url=AppHelper.getnewProduceAddress()+"/ws/v1/searchLicensePlate";
                    break;
                case 8: // 退改件打印
                    requestString = baseRequestModel.printJson(paramModle.getParam1());
                    MyLog.log("退改件打印.json: ", requestString);
                    url = AppHelper.getnewProduceAddress() + "/ws/v1/cancellationPrint";
                    break;
                case 9: // +打标件
                    requestString = baseRequestModel.waybillMarkingJson(paramModle.getParam1());
                    MyLog.log("打标件.json: ", requestString);
                    url = AppHelper.getUploadAddress() + "/query/waybillCheckSearch/v1";
                    break;
                case 10: //+环保袋状态
                    requestString=baseRequestModel.ecobagStatusCheckJson(paramModle.getParam1());
                    MyLog.log("环保袋状态.json: ",requestString);
                    url=AppHelper.getnewProduceAddress()+"/ws/v1/checkEcoBagStatus";
                    break;
                case 11: //+大包校验打标件+
                    requestString = baseRequestModel.pkgCheckMarkJson(paramModle.getParam1());
                    MyLog.log("大包校验打标件.json: ", requestString);
                    url = AppHelper.getUploadAddress() + "/query/bigBagCheckMarking/v1";
                    break;
                case 12: //+站点查询统计数量
                    requestString=baseRequestModel.siteCheckTotalJson(paramModle.getParam1());
                    MyLog.log("站点查询统计数量.json: ",requestString);
                    url=AppHelper.getUploadAddress()+"/query/siteCodeSearch/v1";
                    break;
                case 13: // 包牌查询
                    // The body comes from a new PrintPkgRequestModle, not from baseRequestModel,
                    // so the login fields set above are not given to this builder.
                    requestString = new PrintPkgRequestModle().toprintJsonStr(paramModle.getParam1());
                    MyLog.log("包牌查询.json: ", requestString);
                    url = AppHelper.getPrintPkgAddress() + "/makeUpBigBagCards";
                    break;
                case 14: // 大包预售包校验打标件
                    // Uses the same body builder as type 11; only the endpoint and the reply model
                    // (BillMarkResponse instead of ResultResponse) differ.
                    requestString = baseRequestModel.pkgCheckMarkJson(paramModle.getParam1());
                    MyLog.log("大包预售包校验打标件.json: ", requestString);
                    url = AppHelper.getUploadAddress() + "/query/bigBagPresaleSearch/v1";
                    break;
                case 15: // 面单补打
                    requestString = baseRequestModel.mdPrintJson(paramModle.getParam1());
                    MyLog.log("面单补打.json: ", requestString);
                    url = AppHelper.getUploadAddress() + "/query/waybillPrintSearch/v1";
                    break;
                case 16: // 打印日志
                    requestString = baseRequestModel.printLogJson(paramModle.getParam1());
                    MyLog.log("打印日志推送.json: ", requestString);
                    url = AppHelper.getUploadAddress() + "/query/waybillPrintLog/v1";
                    break;
                case 18: // 操作员和片区绑定
                    // Takes param1, parm2 and parm4; parm3 is not passed.
                    requestString = baseRequestModel.userAndSectionNumCheckJson(paramModle.getParam1(), paramModle.getParm2(), paramModle.getParm4());
                    MyLog.log("操作员和片区绑定.json: ", requestString);
                    url=AppHelper.getnewProduceAddress()+"/ws/v1/queryCzyAreabind";
                    break;
            }
            String result="";
            //发送请求
            try
            {
                MyLog.log("地址:",url);
                // The three marking checks use a timeout read from
                // AppHelper.getMarkCheckOverTime(); every other type calls jsonRequest3 with the
                // fixed value 5.
                if(paramModle.getType() == 9
                    || paramModle.getType() == 11
                    || paramModle.getType() == 14) {
                    // 打标件/大包校验打标件/大包预售包校验打标件
                    result = HttpUtil.jsonRequest4(url,requestString, AppHelper.getMarkCheckOverTime());
                } else {
                    result= HttpUtil.jsonRequest3(url,requestString, 5);
                }

                MyLog.log("响应报文: ", result);
                // Empty text and the literal strings "-1" and "null" all count as no reply and
                // give a null first return value without any parse attempt.
                if(!TextUtils.isEmpty(result)&&!result.equals("-1")&&!result.equals("null"))
                {
                    //对不同响应进行解析
                    switch(paramModle.getType())
                    {
                        // Every type handled by the request switch has a case here, so exactly one
                        // value is added before the type. For example, type 3 yields an
                        // EcobagSupplierResponse at index 0 and the number 3 at index 1.
                        case 0:
                            ev.addReturnParam(GsonTool.getJson(result,PkgCheckResponse.class));
                            break;
                        case 2:
                            ev.addReturnParam(GsonTool.getJson(result,DirectionCodeResponse.class));
                            break;
                        case 1:
                            ev.addReturnParam(GsonTool.getJson(result,ShiftResponse.class));
                            break;
                        case 3:
                            ev.addReturnParam(GsonTool.getJson(result,EcobagSupplierResponse.class));
                            break;
                        case 4:
                            ev.addReturnParam(GsonTool.getJson(result,WorkTypeResponse.class));
                            break;
                        case 5:
                            ev.addReturnParam(GsonTool.getJson(result, BillBelongResponse.class));
                            break;
                        case 6:
                        case 7:
                        case 10:
                        case 11:
                        case 16:
                            //无其他解析, 统一用ResultResponse解析
                            ev.addReturnParam(GsonTool.getJson(result,ResultResponse.class));
                            break;
                        case 8: // 退改件打印
                            ev.addReturnParam(GsonTool.getJson(result, PrintRmResponse.class));
                            break;
                        case 9: // 打标件
                            // Type 9 parses into BillMarkNewResponse while the related type 14
                            // uses BillMarkResponse, so the listener must cast according to the
                            // returned type.
                            ev.addReturnParam(GsonTool.getJson(result, BillMarkNewResponse.class));
                            break;
                        case 12:
                            ev.addReturnParam(GsonTool.getJson(result, SiteTotalResponse.class));
                            break;
                        case 14: // 大包预售校验打标件
                            ev.addReturnParam(GsonTool.getJson(result, BillMarkResponse.class));
                            break;
                        case 13: // 包牌查询
                            ev.addReturnParam(GsonTool.getJson(result, PrintPkgResponseModle.class));
                            break;
                        case 15: // 面单补打
                            ev.addReturnParam(GsonTool.getJson(result, MdPrintResponse.class));
                            break;
                        case 18: // 操作员和片区绑定
                            ev.addReturnParam(GsonTool.getJson(result, UserBindStateResponse.class));
                            break;
                    }
                }
                else
                {
                    ev.addReturnParam(null);
                }
            }
            catch (Exception e)
            {
                // Only the message is logged; the null added next keeps the same two-value shape
                // as a failed reply.
                MyLog.log("错误:",""+e.getMessage());
                ev.addReturnParam(null);
            }
        }
        else
        {
            ev.addReturnParam(null);
        }

        //事件结束类型,用于判断响应的内容是哪一种
        ev.addReturnParam(paramModle.getType());
        // Success is set even when the first value is null; listeners detect a failed query by
        // checking that value, not the success flag.
        ev.setSuccess(true);
    }
}
