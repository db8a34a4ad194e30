/*
 * Parses XML response text with an Android pull parser into response models. getList reads the dta
 * status attributes plus ver and time text, and gathers each o element's d children into rows of
 * strings held in instance fields. getList1 reads the same header into a CjtResponseModle together
 * with result and detail text and keeps no rows. Both walk events until END_DOCUMENT, acting on
 * start and end tags.
 */
package com.selderix.yundainside.util;

import android.util.Xml;

import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.model.http.CjtResponseModle;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析xml的基类
 */
public class BaseXmlParsing {
	/**
	 * Reset at START_DOCUMENT and filled while getList runs, so one instance parsing two documents
	 * at once would mix their rows.
	 */
	protected List<ArrayList<String>> xmlHandlerlist;
	protected BaseResponseModel baseResponseModle = null;
	public ArrayList<String> d;// 当前行
	/**
	 * 解析Xml数据
	 */
	public BaseResponseModel getList(String xmlString) throws Exception {
		// getBytes() uses the platform default charset while the parser is told UTF-8; on Android
		// the default is UTF-8, so the two agree.
		ByteArrayInputStream inputStream=new ByteArrayInputStream(xmlString.getBytes());
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inputStream, "UTF-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					xmlHandlerlist = new ArrayList<>();
					baseResponseModle = new BaseResponseModel();
					break;
				case XmlPullParser.START_TAG:
					if("dta".equals(parser.getName())){
						// Attributes are read by position, not name: the first is the status; the
						// second is the error code when the status is not "ok" and the result
						// otherwise, so ("ok","1") sets St "ok" and Res "1".
						baseResponseModle.setSt(parser.getAttributeValue(0));
						if(!"ok".equals(parser.getAttributeValue(0))) {
							baseResponseModle.setErrcode(parser.getAttributeValue(1));
						}else {
							baseResponseModle.setRes(parser.getAttributeValue(1));
						}
					}
					if("o".equals(parser.getName())){
						// Each o starts a new row, and d values are appended to the current row,
						// so a d element must come after an o start tag.
						d=new ArrayList<>();
					}
					if("ver".equals(parser.getName())){
						// nextText() consumes the element's text and its end tag, so the END_TAG
						// case never sees ver, time or d.
						baseResponseModle.setVer(parser.nextText());
					}
					if("time".equals(parser.getName())){
						baseResponseModle.setTime(parser.nextText());
					}
					if ("d".equals(parser.getName())) {
						d.add(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if ("o".equals(parser.getName())) {
						// A row is added when its o closes, e.g. <o><d>A</d><d>B</d></o> adds the
						// row [A, B].
						xmlHandlerlist.add(d);
					}
					if("dta".equals(parser.getName())){
						// The row list is attached only when dta closes, so a document without a
						// dta element returns a model with no list set.
						baseResponseModle.setvWclist(xmlHandlerlist);
					}
					break;
			}
			eventType = parser.next();
		}
		return baseResponseModle;
	}
	
	public CjtResponseModle getList1(String xmlString) throws Exception {
		ByteArrayInputStream inputStream=new ByteArrayInputStream(xmlString.getBytes());
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inputStream, "UTF-8");
		int eventType = parser.getEventType();
		// getList1 creates its model before the loop and never touches the instance fields used by
		// getList.
		CjtResponseModle baseResponseModle = new CjtResponseModle();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if("dta".equals(parser.getName())){
						baseResponseModle.setSt(parser.getAttributeValue(0));
						if(!"ok".equals(parser.getAttributeValue(0))) {
							baseResponseModle.setErrcode(parser.getAttributeValue(1));
						}else {
							baseResponseModle.setRes(parser.getAttributeValue(1));
						}
					}
					if("ver".equals(parser.getName())){
						baseResponseModle.setVer(parser.nextText());
					}
					if("time".equals(parser.getName())){
						baseResponseModle.setTime(parser.nextText());
					}
					if("result".equals(parser.getName())) {
						baseResponseModle.setResult(parser.nextText());
					}
					if("detail".equals(parser.getName())) {
						baseResponseModle.setDetail(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if ("o".equals(parser.getName())) {
						
					}
					if("dta".equals(parser.getName())){
						
					}
					break;
			}
			eventType = parser.next();
		}
		return baseResponseModle;
	}

}
