/*
 * Validates scanned barcodes and typed codes. Most methods test one regex with String.matches,
 * which must cover the whole string, so a pattern like ^\d{6}$ accepts exactly six digits. Waybill
 * checks go further. IsValidWaybill and IsValidWaybill_Exclude_Nine strip the first "YD" and
 * enforce a length gate. Depending on length and lead digit they then call IsValidBigPkgLabel3's
 * checksum, compare prefixes against rules that TmsBarcodeRuleTable returns for key "13", or call
 * checkNewBill, which scores 15-digit numbers with rules under key "15". Some rejections on these
 * paths also show a toast through the application context.
 */
package com.selderix.yundainside.util;

import android.text.TextUtils;

import com.selderix.yundainside.YunDaApplication;
import com.selderix.yundainside.db.TmsBarcodeCheck;
import com.selderix.yundainside.db.TmsBarcodeRuleTable;
import com.selderix.yundainside.model.db.BarcodeRuleModel;
import com.wp.tool.AndroidCommonUtil;

import java.util.List;

/**
 * 验证工具类
 */
public class RegexTool {

    /**
     * 大包签
     *
     * @param strValue
     * @return
     */
    public static boolean IsValidBigPkgLabel(String strValue) {
        // Exactly 13 digits led by 9, e.g. "9123456789012" passes and a 14-digit value fails.
        if (strValue.matches("^9\\d{12}$")) {

            return true;
        }
        return false;
    }

    /**
     * 派送卡
     *
     * @param strValue
     * @return
     */
    public static boolean IsValidSendCard(String strValue) {
        // Exactly six digits; leading zeros count, so "000123" passes.
        if (strValue.matches("^\\d{6}$")) {

            return true;
        }
        return false;
    }

    /**
     * 车封
     *
     * @param strValue
     * @return
     */
    public static boolean IsValidTruckSeals(String strValue) {
        // Same 13-digit shape as IsValidBigPkgLabel, but led by 7.
        if (strValue.matches("^7\\d{12}$")) {

            return true;
        }
        return false;
    }

    /**
     * 车封
     *
     * @param strValue
     * @return
     */
    public static boolean IsValidTruckSeals1(String strValue) {
        // Besides the 13-digit 7 form, accepts the literal prefix E807BF plus six letters or
        // digits, or F2 plus ten letters or digits.
        if (strValue.matches("^7\\d{12}$|^(E807BF)[a-zA-Z0-9]{6}$|^(F2)[a-zA-Z0-9]{10}$")) {
            return true;
        }
        return false;
    }

    /**
     * 面单
     *
     * @param strValue
     * @return
     */
    public static boolean IsValidDeptCert(String strValue) {
        // Accepts 11 digits led by 68 or 88, or 12 digits led by 28.
        if (strValue.matches("^(68|88)\\d{9}$|^28\\d{10}$")) {
            return true;
        }
        return false;
    }

    public static boolean IsValidDeptCert1(String strValue) {
        // Narrowest waybill variant: only 11-digit numbers led by 68.
        if (strValue.matches("^68\\d{9}$")) {
            return true;
        }
        return false;
    }
    /**
     * 面单
     *
     * @param strValue
     * @return
     */
    public static boolean IsValidDeptCertNew(String strValue) {
        // 11 digits led by 30, 88 or 70; unlike IsValidDeptCert, a 68 prefix is rejected.
        if (strValue.matches("^(30|88|70)\\d{9}$")) {
            return true;
        }
        return false;
    }


    public static boolean IsValidDeptCertNew1(String strValue) {
        // The IsValidDeptCertNew set plus the 12-digit form led by 28.
        if (strValue.matches("^(30|70|88)\\d{9}$|^28\\d{10}$")) {
            return true;
        }
        return false;
    }

    public static boolean IsValidDeptCertNew2(String strValue) {
        // 11 digits led by 30, 68, 70 or 88, without the 12-digit 28 form.
        if (strValue.matches("^(30|68|70|88)\\d{9}$")) {
            return true;
        }
        return false;
    }
    public static boolean IsValidDeptCertNew3(String strValue) {
        // Widest variant: 11 digits led by 30, 68, 70 or 88, or 12 digits led by 28.
        if (strValue.matches("^(68|70|88|30)\\d{9}$|^28\\d{10}$")) {
            return true;
        }
        return false;
    }

    public static boolean IsValidDeptCertNew4(String strValue) {
        // Same as IsValidDeptCertNew3 except that the 88 prefix is not accepted.
        if (strValue.matches("^(30|68|70)\\d{9}$|^28\\d{10}$")) {
            return true;
        }
        return false;
    }

    /**
     * 物理隔口
     *
     * @param strValue
     * @return
     */
    public static boolean IsValidIsolat(String strValue) {
        // 11 digits led by 56.
        if (strValue.matches("^(56)\\d{9}$")) {
            return true;
        }
        return false;
    }

    /**
     * 空筐
     *
     * @param strValue
     * @return
     */
    public static boolean IsEmptyHouse(String strValue) {

        // One or two digits, e.g. "5" or "05"; the same rule as isMostTwoNumber and isSectionNum.
        if (strValue.matches("^\\d{1,2}$")) {
            return true;
        }
        return false;
    }

    /**
     * 站点
     *
     * @param requestValue
     * @return
     */
    public static boolean IsValidSiteID(String requestValue) {
        Boolean result = false;

        // Same test as IsValidSendCard: exactly six digits.
        if (requestValue.matches("^\\d{6}$")) {
            result = true;
        }
        return result;
    }

    /**
     * 站点
     *
     * @param requestValue
     * @return
     */
    public static boolean IsValidSiteID2(String requestValue) {
        Boolean result = false;
        // An optional uppercase J may precede the six digits, so "123456" and "J123456" both pass.
        if (requestValue.matches("^[J]?\\d{6}$")) {
            result = true;
        }
        return result;
    }

    /**
     * 工号
     *
     * @param requestValue
     * @return
     */
    public static boolean IsValidUserID(String requestValue) {
        Boolean result = false;
        // Because matches must cover the whole input, the alternation accepts exactly 4 or exactly
        // 8 digits; a 6-digit value fails.
        if (requestValue.matches("^(\\d{4})|(\\d{8})$")) {
            result = true;
        }
        return result;
    }

    /**
     * 车线
     *
     * @param requestValue
     * @return
     */
    public static boolean IsValidCarLine(String requestValue) {
        Boolean result = false;
        // Eight digits whose first digit is 1–9, so "01234567" fails.
        if (requestValue.matches("^[1-9]\\d{7}$")) {
            result = true;
        }
        return result;
    }

    /**
     * 车牌
     *
     * @param
     * @return
     */
    public static boolean IsTruckNum(String truckNum) {
        // A leading 0, then one of the listed code groups, then six uppercase letters or digits,
        // e.g. "010AB1234". In "2[^6]" the second character may be anything except 6, letters
        // included. There is no case folding, so lowercase fails.
        if (truckNum.matches("^0(10|2[^6]|311|85[1-3]|898|[34589]51|[345789]71|[4579]31|[5789]91)[A-Z0-9]{6}$")) {
            return true;
        }
        return false;
    }

    /**
     * 装车货位
     *
     * @param
     * @return
     */
    public static boolean IsLoadCarPlaceNum(String loadCarPlaceNum) {
        // ZC000 is refused in any letter case before the regex runs; the regex itself needs
        // uppercase ZC, so ZC001–ZC999 pass.
        if (loadCarPlaceNum.equalsIgnoreCase("ZC000")) {
            return false;
        }
        if (loadCarPlaceNum.matches("^(ZC)\\d{3}$")) {
            return true;
        }
        return false;
    }

    /**
     * 卸车货位
     *
     * @param
     * @return
     */
    public static boolean IsUnloadCarPlaceNum(String np) {
        // Same scheme as IsLoadCarPlaceNum with YT: YT001–YT999 pass and YT000 is refused.
        if (np.equalsIgnoreCase("YT000")) {
            return false;
        }
        if (np.matches("^(YT)\\d{3}$")) {
            return true;
        }
        return false;
    }

    /**
     * 给站点
     *
     * @param
     * @return
     */
    public static boolean IsGiveStationNum(String giveStationNum) {
        // Identical rule to IsUnloadCarPlaceNum.
        if (giveStationNum.equalsIgnoreCase("YT000")) {
            return false;
        }
        if (giveStationNum.matches("^(YT)\\d{3}$")) {
            return true;
        }
        return false;
    }

    /**
     * 去向
     *
     * @param
     * @return
     */
    public static boolean IsDirectionNum(String directionNum) {
        // Three shapes: YT plus one letter plus three digits, YT plus three digits, or six digits.
        // Unlike IsGiveStationNum, "YT000" passes here.
        if (directionNum.matches("(^(YT)[A-Za-z]\\d{3}$)|(^(YT)\\d{3}$)|(^\\d{6}$)")) {
            return true;
        }
        return false;
    }

    /**
     * 去向分组
     *
     * @param
     * @return
     */
    public static boolean IsDirectionGroupNum(String directionGroupNum) {
        // Exactly five digits.
        return directionGroupNum.matches("^\\d{5}$");
    }

    /**
     * 单号
     *
     * @param
     * @return
     */
    public static boolean IsValidWaybill(String billNo) {
        // replaceFirst removes the first "YD" wherever it appears, not only at the start. Trimming
        // comes next, and the length gate rejects early so that only 13, 18, 24 or 15 characters
        // reach the regex branches.
        String bill = billNo.replaceFirst("YD", "").trim();
        if (bill.length() != 13 && bill.length() != 18
                && bill.length() != 24 && bill.length() != 15) {
            return false;
        }
        // 13, 18 or 24 digits. Values led by 9 are treated as big-package labels. A 15-character
        // value containing a non-digit falls through to the final else.
        if (bill.matches("^\\d{13}$|^\\d{18}$|^\\d{24}$")) {
            if (bill.startsWith("9")) {
                return IsValidBigPkgLabel3(bill);
            } else {
                // Key "13" rules apply to the 18- and 24-digit numbers too. A rule with an empty
                // checkLen or section ends the check with false and no toast. Otherwise the bill
                // matches when its first checkLen characters occur anywhere in section. Example:
                // checkLen "2" gives the prefix "68" for "6812345678901", and that prefix is
                // accepted if section contains "68".
                List<BarcodeRuleModel> barcodeRuleModels = TmsBarcodeRuleTable.getInstance().getAll("13");
                if (barcodeRuleModels != null && barcodeRuleModels.size() > 0) {
                    for (BarcodeRuleModel barcodeRuleModel : barcodeRuleModels) {
                        String checkLen = barcodeRuleModel.getCheckLength();
                        String section = barcodeRuleModel.getSection();
                        if (!TextUtils.isEmpty(checkLen) && !TextUtils.isEmpty(section)) {
                            String str = bill.substring(0, Integer.parseInt(checkLen));
                            if (section.contains(str)) {
                                return true;
                            }
                        } else {
                            return false;
                        }
                    }
                }
                // Reached when there are no rules or no rule's prefix is found; the user sees the
                // "同行面单" toast.
                AndroidCommonUtil.showMessage("同行面单", YunDaApplication.application.getApplicationContext());
                return false;
            }
        } else if (bill.matches("^\\d{15}$")) {
            return checkNewBill(bill);
        } else {
            return false;
        }

    }

    /**
     * 单号
     *
     * @param
     * @return
     */
    public static boolean IsValidWaybill_Exclude_Nine(String billNo) {
        // Same YD stripping and length gate as IsValidWaybill.
        String bill = billNo.replaceFirst("YD", "").trim();
        if (bill.length() != 13 && bill.length() != 18
                && bill.length() != 24 && bill.length() != 15) {
            return false;
        }
        // Accepts the three lengths only when the first digit is not 9. A 9-led value fails here
        // and is rejected without a toast unless it has exactly 15 digits.
        if (bill.matches("(^[^9]\\d{12}$)|(^[^9]\\d{17}$)|(^[^9]\\d{23}$)")) {
            // Same rule loop as IsValidWaybill: an empty rule field aborts with false, and a
            // prefix found in section returns true.
            List<BarcodeRuleModel> barcodeRuleModels = TmsBarcodeRuleTable.getInstance().getAll("13");
            if (barcodeRuleModels != null && barcodeRuleModels.size() > 0) {
                for (BarcodeRuleModel barcodeRuleModel : barcodeRuleModels) {
                    String checkLen = barcodeRuleModel.getCheckLength();
                    String section = barcodeRuleModel.getSection();
                    if (!TextUtils.isEmpty(checkLen) && !TextUtils.isEmpty(section)) {
                        String str = bill.substring(0, Integer.parseInt(checkLen));
                        if (section.contains(str)) {
                            return true;
                        }
                    } else {
                        return false;
                    }
                }
            }
            AndroidCommonUtil.showMessage("同行面单", YunDaApplication.application.getApplicationContext());
            return false;
        } else if (bill.matches("^\\d{15}$")) {
            return checkNewBill(bill);
        } else {
            return false;
        }
    }


    /**
     * Expects exactly 15 digits, since it slices positions 0–12 and 13–14 and parses each digit.
     * The first 13 digits are scored, and the score mod 100 must equal the last two digits as a
     * number.
     */
    public static boolean checkNewBill(String bill) {
        //15位单号：前13位 + 2位校验码
        String bill12New = bill.substring(0, 13);
        int code2 = Integer.parseInt(bill.substring(13, 15));
        int sum = 0;
        // Any rule lacking checkLen, section or orderType ends the whole check with false and no
        // toast.
        List<BarcodeRuleModel> barcodeRuleModels = TmsBarcodeRuleTable.getInstance().getAll("15");
        boolean flag = false;
        if (barcodeRuleModels != null && barcodeRuleModels.size() > 0) {

            for (BarcodeRuleModel barcodeRuleModel : barcodeRuleModels) {
                String checkLen = barcodeRuleModel.getCheckLength();
                String section = barcodeRuleModel.getSection();
                String orderType = barcodeRuleModel.getOrderType();
                if (TextUtils.isEmpty(checkLen) || TextUtils.isEmpty(section) ||
                        TextUtils.isEmpty(orderType)) {
                    return false;
                }
                // The rule's prefix length is applied to the 13-digit body. flag records that at
                // least one prefix matched, and the message at the end depends on it.
                String str = bill12New.substring(0, Integer.parseInt(checkLen));
                if (section.contains(str)) {
                    flag = true;
                    sum = 0;
                    // With thirteen zero digits, type "1" scores 13×(22×66)=18876 and type "4"
                    // scores the same. Both need the code 76, so "000000000000076" passes either
                    // type. Type "2" gives 13×60³=2808000 and type "3" gives 13×(50²+50³)=1657500,
                    // so each needs 00.
                    switch (orderType) {
                        case "1":
                            // Type 1 pairs each digit plus 22 with the following digit plus 66,
                            // and the last digit is paired with a bare 66.
                            for (int i = 0; i < bill12New.length() - 1; i++) {
                                sum += (Integer.parseInt(bill12New.substring(i, i + 1)) + 22) * (Integer.parseInt(bill12New.substring(i + 1, i + 2)) + 66);
                            }
                            sum += (Integer.parseInt(bill12New.substring(bill12New.length() - 1)) + 22) * 66;
                            break;
                        case "2":
                            for (int i = 0; i < bill12New.length(); i++) {
                                sum += (Integer.parseInt(bill12New.substring(i, i + 1)) + 60) * (Integer.parseInt((bill12New.substring(i, i + 1))) + 60) * (Integer.parseInt(bill12New.substring(i, i + 1)) + 60);
                            }
                            break;
                        case "3":
                            for (int i = 0; i < bill12New.length(); i++) {
                                sum += ((Integer.parseInt(bill12New.substring(i, i + 1))) * 2 + 50) * ((Integer.parseInt(bill12New.substring(i, i + 1))) * 2 + 50) + ((Integer.parseInt(bill12New.substring(i, i + 1))) + 50) * ((Integer.parseInt(bill12New.substring(i, i + 1))) + 50) * ((Integer.parseInt(bill12New.substring(i, i + 1))) + 50);
                            }
                            break;
                        case "4":
                            for (int i = 0; i < bill12New.length(); i++) {
                                sum += (Integer.parseInt(bill12New.substring(i, i + 1)) + 22) * (Integer.parseInt((bill12New.substring(i, i + 1))) + 66);
                            }
                            break;
                        // An unknown orderType leaves sum at 0, so only a code of 00 passes.
                        default:
                            break;
                    }
                    // On a mismatch the loop moves on to the next rule, which is scored from
                    // zero.
                    if (sum % 100 == code2) {
                        return true;
                    }
                }
            }

        }
        // flag true means a prefix was recognised but every checksum failed, so "单号格式错误" is shown.
        // Otherwise no prefix matched and "同行面单" is shown.
        if (flag) {
            AndroidCommonUtil.showMessage("单号格式错误", YunDaApplication.application.getApplicationContext());
        } else {
            AndroidCommonUtil.showMessage("同行面单", YunDaApplication.application.getApplicationContext());
        }
        return false;
    }


    /**
     * 云仓面单
     *
     * @param
     * @return
     */
    public static boolean IsKYbill(String billNo) {
        // Accepts 15 or 20 characters, but only the first 15 are checked: KY plus 13 digits. The
        // last five characters of a 20-character value are never inspected.
        if (billNo.length() != 20 && billNo.length() != 15) {
            return false;
        }
        return billNo.substring(0, 15).matches("^(KY)\\d{13}$");
    }

    /**
     * 逻辑隔口
     *
     * @param
     * @return
     */
    public static boolean IsValidGeKou(String geKou) {
        // GK plus three digits, uppercase only.
        return geKou.matches("^GK[0-9]{3}$");
    }

    /**
     * 大包签快运
     *
     * @param
     * @return
     */
    public static boolean IsValidBigPkgLabel2(String strValue) {
        // At 13 digits only the prefix is checked: 900, 93, 94, 95 or 99.
        if (strValue.length() == 13) {
            return strValue.matches("^((900)\\d{10})|((93)\\d{11})|((94)\\d{11})|((95)\\d{11})|((99)\\d{11})$");
        } else if (strValue.length() == 18) {
            if (strValue.matches("^((900)\\d{15})|((93)\\d{16})|((94)\\d{16})|((95)\\d{16})|((99)\\d{16})$")) {
                // The digit sum of positions 0–12 is multiplied by the four-digit value at
                // positions 13–16, and the product's last digit must equal digit 17. Example:
                // "9300000000000" sums to 12, and "0002" makes 24, so "930000000000000024" passes.
                String beforeNum = strValue.substring(0, 13);
                String code = strValue.substring(13, 17);
                String endNum = strValue.substring(17, 18);
                int num = Integer.parseInt(code);
                int sum = 0;
                for (int i = 0; i < beforeNum.length(); i++) {
                    sum += Integer.parseInt(beforeNum.substring(i, i + 1)) * num;
                }
                if (sum % 10 == Integer.parseInt(endNum)) {
                    return true;
                }
            }
        } else {
            // Any length other than 13 or 18 lands here and fails unless it is 24 digits with an
            // allowed prefix.
            if (strValue.matches("^((900)\\d{21})|((93)\\d{22})|((94)\\d{22})|((95)\\d{22})|((99)\\d{22})$")) {
                // Same product rule, with the check digit at position 23; positions 17–22 do not
                // enter the sum.
                String beforeNum = strValue.substring(0, 13);
                String code = strValue.substring(13, 17);
                String maid = strValue.substring(17, 23);
                String endNum = strValue.substring(23, 24);
                int num = Integer.parseInt(code);
                int sum = 0;
                for (int i = 0; i < beforeNum.length(); i++) {
                    sum += Integer.parseInt(beforeNum.substring(i, i + 1)) * num;
                }
                if (sum % 10 == Integer.parseInt(endNum)) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * 大包签
     *
     * @param
     * @return
     */
    public static boolean IsValidBigPkgLabel3(String strValue) {
        // Same rules as IsValidBigPkgLabel2, with prefix 96 also accepted at all three lengths.
        if (strValue.length() == 13) {
            return strValue.matches("^((900)\\d{10})|((93)\\d{11})|((94)\\d{11})|((95)\\d{11})|((96)\\d{11})|((99)\\d{11})$");
        } else if (strValue.length() == 18) {
            if (strValue.matches("^((900)\\d{15})|((93)\\d{16})|((94)\\d{16})|((95)\\d{16})|((96)\\d{16})|((99)\\d{16})$")) {
                // Same 18-digit checksum as IsValidBigPkgLabel2: digit sum of positions 0–12 times
                // the value at 13–16, last digit compared with digit 17.
                String beforeNum = strValue.substring(0, 13);
                String code = strValue.substring(13, 17);
                String endNum = strValue.substring(17, 18);
                int num = Integer.parseInt(code);
                int sum = 0;
                for (int i = 0; i < beforeNum.length(); i++) {
                    sum += Integer.parseInt(beforeNum.substring(i, i + 1)) * num;
                }
                if (sum % 10 == Integer.parseInt(endNum)) {
                    return true;
                }
            }
        } else {
            if (strValue.matches("^((900)\\d{21})|((93)\\d{22})|((94)\\d{22})|((95)\\d{22})|((96)\\d{22})|((99)\\d{22})$")) {
                // 24-digit form: same product, with the check digit at position 23.
                String beforeNum = strValue.substring(0, 13);
                String code = strValue.substring(13, 17);
                String maid = strValue.substring(17, 23);
                String endNum = strValue.substring(23, 24);
                int num = Integer.parseInt(code);
                int sum = 0;
                for (int i = 0; i < beforeNum.length(); i++) {
                    sum += Integer.parseInt(beforeNum.substring(i, i + 1)) * num;
                }
                if (sum % 10 == Integer.parseInt(endNum)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 物理格口
     * @return
     */
     public static boolean IsPhysGeKou(String GeKou){
         // Three to five digits.
         return GeKou.matches("^[0-9]{3,5}$");
     }

     public static boolean isMostTwoNumber(String mostTwoNumber){
        // One or two digits.
        return mostTwoNumber.matches("^[0-9]{1,2}$");
     }

    public  static  boolean IsValidWayBillCheck(String billNo){
        // Same YD stripping and length gate as the waybill checks. After the gate, only the first
        // two characters are looked up.
        String bill = billNo.replaceFirst("YD", "").trim();
        if (bill.length() != 13 && bill.length() != 18
                && bill.length() != 24 && bill.length() != 15) {
            return false;
        }
        TmsBarcodeCheck barcodeCheck = new TmsBarcodeCheck();
        // True only when TmsBarcodeCheck reports state "1" for that two-character prefix.
        return barcodeCheck.getStateByBarcode(bill.substring(0,2)).equals("1");
    }

    //线体
    public static boolean isLinebodyNum(String linebodyNumber) {
        // Uppercased before matching, so "xt07" passes; exactly two digits must follow XT.
        return linebodyNumber.toUpperCase().matches("(^XT)\\d{2}$");
    }
    public static boolean isLinebodyNum1(String linebodyNumber) {
        // XT followed by one or two digits, e.g. "XT7" or "xt07".
        return linebodyNumber.toUpperCase().matches("(^XT)[0-9]{1,2}$");
    }

    public static boolean isLinebodyNum2(String linebodyNumber) {
        // Exactly two digits; uppercasing has no effect on digits.
        return linebodyNumber.toUpperCase().matches("\\d{2}$");
    }


    //工段号
    public static boolean isSectionNum(String sectionNumber){
        // One or two digits.
        return sectionNumber.matches("[0-9]{1,2}");
    }

    //云仓面单
    public static boolean isCloudchamBill(String cloudchambill){
        // 13 characters: P then twelve digits, where the third digit after P must be 0–1 and the
        // fifth 0–3, e.g. "P000000000000".
        return cloudchambill.matches("^P(\\d{2})([0-1]{1})([0-9]{1})([0-3]{1})([0-9]{1})(\\d{6})");
    }

    //云仓箱码
    public static boolean isCloudchamBox(String cloudchamBox){
        // 18 digits, with the third digit limited to 0–1 and the fifth to 0–3.
        return cloudchamBox.matches("^((\\d{2})([0-1]{1})([0-9]{1})([0-3]{1})([0-9]{1})(\\d{12}))");
    }


    //返空的ECO货箱号
    public static   boolean isEcobagNumber1(String boxno){
        // 12 digits led by 23, 24 or 25.
        return  boxno.matches("(^(23)|^(24)|^(25))\\d{10}$");
    }

    //卸车的ECO货箱号
    public static   boolean isEcobagNumber2(String boxno){
        // 12 digits led by 22 through 26, a wider set than isEcobagNumber1.
        return  boxno.matches("(^(22)|^(23)|^(24)|^(25)|^(26))\\d{10}$");
    }

    //ECO箱子
    public static boolean isEcobagNumber3(String boxno){
        // 12 digits led by 23 only.
        return boxno.matches("^(23)\\d{10}$");
    }



    //分拨码
    public static  boolean isDispatch(String dispatchNumber){
        // Z followed by 12 digits.
        return  dispatchNumber.matches("^Z\\d{12}$");
    }


    //货箱
    public static  boolean isBox(String boxNumber){
        // Any length from 13 to 18 digits.
        return  boxNumber.matches("^\\d{13,18}$");
    }


    //MAC地址校验
    public static boolean isValidMac(String mac){
        // Null and empty values are rejected before the regex. Six hex pairs are joined by '-',
        // ',' or ':', separators may be mixed and letters may be either case, e.g.
        // "AA:bb-01,23:45:67".
        return mac != null && !mac.equals("") && mac.matches("([A-Fa-f0-9]{2}[-,:]){5}[A-Fa-f0-9]{2}");
    }

    //特殊件
    public static boolean isSpecialParts(String billNo){
        // Strips the first YD and trims, like the waybill checks; only the local parameter
        // changes.
        billNo = billNo.replaceFirst("YD", "").trim();
        // Four 13-digit forms: one of the listed two-digit prefixes plus 11 digits; 5300 followed
        // by 10–99 plus 7 digits; 530001 or 530006 plus 7 digits; or 311 plus 10 digits.
        if(billNo.matches("(^(77)|^(18)|^(50)|^(58)|^(60)|^(66)|^(68)|^(71)|^(73)|^(80)|^(85)|^(90)|^(94)|^(99))\\d{11}") ||
                billNo.matches("^(5300[1-9][0-9])\\d{7}$") ||billNo.matches("^530001\\d{7}|^530006\\d{7}") || billNo.matches("^311\\d{10}"))
        {
            return true;
        }
        return false;
    }
    //无头码
    public static boolean isNoheadCode(String noHeadCode){
        // Exactly 14 digits.
        return noHeadCode.matches("^\\d{14}$");
    }

    //货位号
    public  static boolean isShelfNum(String shelfNumber){
        // Digit, letter, then dash-separated groups of 2, 3 and 2 digits, e.g. "1A-01-001-01".
        return shelfNumber.matches("[0-9]{1}[A-Za-z]{1}(-)\\d{2}(-)\\d{3}(-)\\d{2}");
    }

    //用户号
    public  static boolean  isUserNum(String userNumber){
        // 4, 6, 8 or 9 digits; unlike IsValidUserID, 6- and 9-digit values pass.
        return userNumber.matches("^(\\d{4})|(\\d{6})|(\\d{8})|(\\d{9})$");
    }

    /**
     * 航空面单
     * @param aviationBill
     * @return
     */

    public static boolean isAvaitionBill(String aviationBill){
        // Three digits, a dash, eight digits, e.g. "123-12345678".
        return  aviationBill.matches("^\\d{3}(-)\\d{8}$");
    }

    /**
     * 限制粤B...等
     * @return boolean
     */
    public static boolean isCarLicense(String carLicense){
     try{
         // One CJK character in U+4E00–U+9FA5, one uppercase letter, then 5 or 6 letters, digits
         // or underscores, 7 or 8 characters in all. A null argument throws inside the try and
         // yields false.
         return carLicense.matches("[\u4E00-\u9FA5]{1}[A-Z]{1}[A-Z_a-z_0-9]{5,6}");
     }catch (Exception e){
         return false;
     }

    }

}
