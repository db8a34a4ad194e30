/*
 * Holds a code, a next value and a line, and turns them into XML-style message strings, op 1 from
 * toPkgString and op 2 from toTruckString. Both messages share a header whose <f> and <t> are the
 * same text, the logged-in site ID and user ID joined by an underscore, so a site "S1" and user
 * "U9" give "<f>S1_U9</f><t>S1_U9</t>". The fields start as "", so an unset value produces an
 * empty element rather than the text "null". Values are appended as they are, with no escaping,
 * and Common.loginUser must be set before either method is called.
 */
package com.selderix.yundainside.model;

import com.selderix.yundainside.util.Common;

public class ExpresSmailRoutingPackageModle {

    //包裹号
    private String code = "";

    //下一站编号
    private String nextString = "";

    //路线编号
    private String line = "";

    public ExpresSmailRoutingPackageModle() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getNextString() {
        return nextString;
    }

    public void setNextString(String nextString) {
        this.nextString = nextString;
    }

    public String getLine() {
        return line;
    }

    public void setLine(String line) {
        this.line = line;
    }

    /**
     * The body carries just <code> and <next>, in that order.
     */
    public String toPkgString() {
        StringBuffer sb = new StringBuffer();
        sb.append("<m op=\"1\">")
                .append("<h>").append("<s>").append("</ver>").append("</s>").append("<v>1</v>")
                .append("<f>").append(Common.loginUser.getSiteID() + "_" + Common.loginUser.getUserID())
                .append("</f>").append("<t>").append(Common.loginUser.getSiteID() + "_" + Common.loginUser.getUserID())
                .append("</t>").append("</h>")

                .append("<b>")
                .append("<code>").append(code).append("</code>")
                .append("<next>").append(nextString).append("</next>")
                .append("</b>")

                .append("</m>");
        return sb.toString();
    }


    /**
     * The body carries <code>, <line>, <current> (the site ID again) and <next>, in that order.
     */
    public String toTruckString() {
        StringBuffer sb = new StringBuffer();
        sb.append("<m op=\"2\">")
                .append("<h>").append("<s>").append("</ver>").append("</s>").append("<v>1</v>")
                .append("<f>").append(Common.loginUser.getSiteID() + "_" + Common.loginUser.getUserID())
                .append("</f>").append("<t>").append(Common.loginUser.getSiteID() + "_" + Common.loginUser.getUserID())
                .append("</t>").append("</h>")

                .append("<b>")
                .append("<code>").append(code).append("</code>")
                .append("<line>").append(line).append("</line>")
                .append("<current>").append(Common.loginUser.getSiteID()).append("</current>")
                .append("<next>").append(nextString).append("</next>")
                .append("</b>")

                .append("</m>");
        return sb.toString();
    }


}
