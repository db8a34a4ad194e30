/*
 * Translates the abstract label-drawing calls into text printer commands, one command string per
 * call. Each string is encoded in the charset held in LanguageEncode, handed to the inherited
 * writeData and logged as the same text. Nothing is buffered, so each method writes as soon as it
 * is called and the order of calls is the order the printer receives: setPage emits the page
 * header, the draw methods add objects and print closes the form. drawText splits long text into
 * lines before passing each to the private printText, and drawImage pairs a command header with
 * bitmap bytes packed by imageProcess. getPrinterStatus is the one call that also reads a reply.
 */
package forbarcode.printer;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class LabelMobilePrinter extends LabelPrinter {
    /**
     * Charset used for every command string; if the runtime lacked it, getBytes would throw, the
     * catch would leave the empty array and writeData would send zero bytes, so that command never
     * reaches the printer.
     */
    String LanguageEncode = "gb2312";

    public LabelMobilePrinter(InputStream is, OutputStream os) {
        super(is, os);
    }

    @Override
    public void setPaperType(int type, int pageWidth, int pageHeight) {
        String TPL_PAGE_INFO = "";

        // PAPER_TYPE_COUTINUE sends a zero gap and ignores pageWidth and pageHeight; any other
        // unknown type leaves TPL_PAGE_INFO empty, so nothing is written. Example: PAPER_TYPE_GAP
        // with 60 and 40 gives "GAP 60 mm,40 mm".
        switch (type) {
            case PAPER_TYPE_GAP:
                TPL_PAGE_INFO = String.format("GAP %d mm,%d mm\r\n", pageWidth, pageHeight);
                break;
            case PAPER_TYPE_BLINE:
                TPL_PAGE_INFO = String.format("BLINE %d mm,%d mm\r\n", pageWidth, pageHeight);
                break;
            case PAPER_TYPE_COUTINUE:
                TPL_PAGE_INFO = String.format("GAP %d mm,%d mm\r\n", 0, 0);
                break;
        }

        byte buff[] = new byte[0];
        try {
            buff = TPL_PAGE_INFO.getBytes(LanguageEncode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        writeData(buff);
        Log.d("TAG", TPL_PAGE_INFO);
    }

    @Override
    public void setPage(int pageWidth, int pageHeight, int orientation) {
        StringBuffer TPL_TPCL = new StringBuffer();

        // The header carries pageHeight in its fourth field and is followed by the width line, so
        // this must be sent before the draw calls that belong to the page.
        TPL_TPCL.append("! 0 200 200 " + pageHeight + " 1 \r\n");
        TPL_TPCL.append("PW " + pageWidth + "\r\n");
        // Only ORIENTATION_DEFAULT gives 0; ORIENTATION_DOWN, ORIENTATION_LEFT and
        // ORIENTATION_RIGHT all produce 1.
        if (orientation == ORIENTATION_DEFAULT)
            TPL_TPCL.append("PRINT-ORIENT 0\r\n");
        else
            TPL_TPCL.append("PRINT-ORIENT 1\r\n");

        byte buff[] = new byte[0];
        try {
            buff = TPL_TPCL.toString().getBytes(LanguageEncode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        writeData(buff);
        Log.d("TAG", TPL_TPCL.toString());
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2, int size, int style) {
        String LinePrm = "";
        byte buff[] = new byte[0];

        // The command carries only the two end points and the thickness size; style is not part of
        // it.
        LinePrm = String.format("LINE %d %d %d %d %d\r\n", x1, y1, x2, y2, size);
        try {
            buff = LinePrm.getBytes(LanguageEncode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        writeData(buff);
        Log.d("TAG", LinePrm);
    }

    @Override
    public void drawRect(int x1, int y1, int x2, int y2, int size) {
        String LinePrm = "";
        byte buff[] = new byte[0];

        // Example: corners (10,10) and (200,80) with size 2 give "BOX 10 10 200 80 2".
        LinePrm = String.format("BOX %d %d %d %d %d\r\n", x1, y1, x2, y2, size);
        try {
            buff = LinePrm.getBytes(LanguageEncode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        writeData(buff);
        Log.d("TAG", LinePrm);
    }

    private void printText(int x, int y, String text, int textsize, int style, int rotation) {
        String TextPrm = "";
        String TextPrmSub = "";
        byte buff[] = new byte[0];
        String font = "1";
        int magw = 1, magh = 1;

        // Maps the point size to a font id and an equal horizontal and vertical magnification.
        // Sizes 32, 40 and 64 keep the default font "1", and a size missing from the switch falls
        // back to font "1" at magnification 1. Example: 48 gives font "0" with SETMAG 2 2.
        switch (textsize) {
            case FONT_SIZE_16:    //16
                font = "1";
                magw = magh = 1;
                break;
            case FONT_SIZE_20:    //20
                font = "1";
                magw = magh = 1;
                break;
            case FONT_SIZE_24:    //24
            case FONT_SIZE_28:    //28
                font = "0";
                magw = magh = 1;
                break;
            case FONT_SIZE_32:    //32
            case FONT_SIZE_40:    //40
                magw = magh = 2;
                break;
            case FONT_SIZE_48:    //48
            case FONT_SIZE_56:    //56
                font = "0";
                magw = magh = 2;
                break;
            case FONT_SIZE_64:    //64
                magw = magh = 4;
                break;
            case FONT_SIZE_96:    //96
                font = "0";
                magw = magh = 4;
                break;
            case FONT_SIZE_72:    //72
            case FONT_SIZE_84:    //84
                font = "0";
                magw = magh = 3;
                break;
            case FONT_SIZE_128:    //128
                font = "0";
                magw = magh = 5;
                break;
        }
        String orient = "";
        // The quarter turns are swapped, so 90 sends T270 and 270 sends T90; any value other than
        // 0, 90, 180 or 270 prints unrotated.
        switch (rotation) {
            case 0:
                orient = "T";
                break;
            case 90:
                orient = "T270";
                break;
            case 180:
                orient = "T180";
                break;
            case 270:
                orient = "T90";
                break;
            default:
                orient = "T";
                break;
        }
        // Bold and underline are set explicitly before every text command, so one call's style
        // never carries into the next; the italic bit is not read.
        if ((style & LabelPrinter.STYLE_TEXT_BOLD) == LabelPrinter.STYLE_TEXT_BOLD)
            TextPrmSub = TextPrmSub + "SETBOLD 2\r\n";
        else
            TextPrmSub = TextPrmSub + "SETBOLD 0\r\n";

        if ((style & STYLE_TEXT_UNDERLINE) == STYLE_TEXT_UNDERLINE)
            TextPrmSub += "UNDERLINE ON\r\n";
        else
            TextPrmSub += "UNDERLINE OFF\r\n";

        TextPrmSub += String.format("SETMAG %d %d\r\n", magw, magh);

        // The fields are direction, font, a fixed 0, x, y and the raw text, e.g. "T 0 0 10 20 ABC"
        // for size 24 at rotation 0.
        TextPrm = TextPrmSub +
                String.format("%s %s %d %d %d %s\r\n", orient, font, 0, x, y, text);
        try {
            buff = TextPrm.getBytes(LanguageEncode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        writeData(buff);
        Log.d("TAG", TextPrm);
    }

    @Override
    public void drawText(int x, int y, int width, int height, String text, int textsize, int style, int rotate) {
        // Null or empty text writes nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // If either limit is 0, the whole string goes on one line; wrapping applies only when both
        // are set, and height is not otherwise used as a limit.
        if ((width == 0) || (height == 0)) {
            printText(x, y, text, textsize, style, rotate);
        } else {
            char[] buf = text.toCharArray();
            int w = 0;
            String texts = "";
            for (int ii = 0; ii < buf.length; ii++) {
                // non-single-byte characters take the full font width, others half of it
                if ((char) (byte) (buf[ii]) != buf[ii]) {
                    w = w + textsize;
                } else {
                    w = w + (textsize / 2);
                }
                // Width is checked after adding the character, so the character that reaches or
                // passes width still ends the current line. Example: textsize 24, width 100, ASCII
                // text: each character adds 12, the ninth makes w = 108, so lines hold 9
                // characters and y steps by 26.
                if (w < width) {
                    texts += buf[ii] + "";
                } else {
                    texts += buf[ii] + "";
                    printText(x, y, texts, textsize, style, rotate);
                    y += textsize + 2;
                    texts = "";
                    w = 0;
                }
            }
            // Prints the trailing characters that never reached the width.
            if (texts.isEmpty() == false)
                printText(x, y, texts, textsize, style, rotate);
        }
    }

    @Override
    public void drawBarCode(int x, int y, int Width, int Height, String szText, int style, int rotate) {
        String BarCodeType = "128";
        String BarCodeOrient = "B";
        int wn = 1;    //wide:narrow

        if (TextUtils.isEmpty(szText))
            return;

        // An unlisted style keeps the Code 128 default.
        switch (style) {
            case STYLE_BARCODE_CODE128:
                BarCodeType = "128";
                break;
            case STYLE_BARCODE_CODE39:
                BarCodeType = "39";
                break;
            case STYLE_BARCODE_CODE93:
                BarCodeType = "93";
                break;
            case STYLE_BARCODE_CODABAR:
                BarCodeType = "CODABAR";
                break;
            case STYLE_BARCODE_EAN8:
                BarCodeType = "EAN8";
                break;
            case STYLE_BARCODE_EAN13:
                BarCodeType = "EAN13";
                break;
            case STYLE_BARCODE_UPCA:
                BarCodeType = "UPCA";
                break;
            case STYLE_BARCODE_UPCE:
                BarCodeType = "UPCE";
                break;
            case STYLE_BARCODE_I2OF5:
                BarCodeType = "I2OF5";
                break;
            default:
                break;
        }
        // 0 and 180 both give the horizontal command and 90 and 270 the vertical one, so the two
        // directions within each pair produce the same output; other values keep "B".
        switch (rotate) {
            case 0:
            case 180:
                BarCodeOrient = "B";
                break;
            case 90:
            case 270:
                BarCodeOrient = "VB";
                break;
            default:
                break;
        }
        // The field order is Height, the fixed ratio wn, Width, then x and y. Example: Width 2,
        // Height 80 at (10,20) for Code 128 gives "B 128 80 1 2 10 20 " followed by the content.
        String LinePrm = String.format("%s %s %d %d %d %d %d %s\r\n",
                BarCodeOrient, BarCodeType, Height, wn, Width, x, y, szText);
        byte buff[] = new byte[0];
        try {
            buff = LinePrm.getBytes(LanguageEncode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        writeData(buff);
        Log.d("TAG", LinePrm);
    }

    @Override
    public void drawQRCode(int x, int y, String Content, int W, int Correct_Level) {
        int CellWidth = 2;
        //L<M<Q<H
        String Correct_Level_String = "M";

        if (TextUtils.isEmpty(Content))
            return;

        // Unknown levels keep "M".
        switch (Correct_Level) {
            case QRCODE_CORRECTION_LEVEL_L:
                Correct_Level_String = "L";
                break;
            case QRCODE_CORRECTION_LEVEL_M:
                Correct_Level_String = "M";
                break;
            case QRCODE_CORRECTION_LEVEL_Q:
                Correct_Level_String = "Q";
                break;
            case QRCODE_CORRECTION_LEVEL_H:
                Correct_Level_String = "H";
                break;
            default:
                break;
        }

        // The field after M is the fixed CellWidth 2, and W goes into the field after U. The data
        // line starts with the level letter and "A,", and ENDQR closes the block. Example: x 10, y
        // 20, W 6, level Q gives "BARCODE QR 10 20 M 2 U 6", then "QA," plus the content, then
        // "ENDQR".
        String LinePrm = String.format("BARCODE QR %d %d M %d U %d\r\n", x, y, CellWidth, W);
        LinePrm += String.format("%sA,%s\r\n", Correct_Level_String, Content);
        LinePrm += "ENDQR\r\n";
        byte buff[] = new byte[0];
        try {
            buff = LinePrm.getBytes(LanguageEncode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        writeData(buff);
        Log.d("TAG", LinePrm);
    }

    @Override
    public void drawImage(int x, int y, Bitmap bmp, int bw, int bh) {
        // The header gives bytes per row, rounded up from bw, and the row count bh; e.g. bw 100
        // gives 13. imageProcess packs rows by bmp.getWidth(), so the header and the data agree
        // only when bw and bh match the bitmap's size.
        String LinePrm = String.format("CG %d %d %d %d ", (bw + 7) / 8, bh, x, y);
        byte[] dat = imageProcess(bmp);
        byte buff[] = new byte[0];
        try {
            buff = LinePrm.getBytes(LanguageEncode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The header and the raster are written separately with no line break between them, so the
        // raster bytes follow the header's trailing space directly.
        writeData(buff);
        writeData(dat);
        Log.d("TAG", LinePrm);
    }

    @Override
    public int getPrinterStatus() {
        // Stays STATUS_DISCONNECT when either stream is null or the query cannot be written.
        int status = STATUS_DISCONNECT;
        byte[] buffer1 = {0x1D, (byte) 0x99, 0x0, 0x0};

        if (mInStream != null && mOutStream != null) {
            if (writeData(buffer1) == true) {
                // The argument is a timeout in one-second polls, not a byte count; the reply is
                // whatever bytes are available first.
                buffer1 = readData(2);
                Log.e("msg", Arrays.toString(buffer1));
                // Only the third byte is inspected, and replies shorter than three bytes fall
                // through to STATUS_OTHER. Bits are tested lowest first, so a value of 0x03
                // reports STATUS_NOPAPER rather than cover open.
                if (buffer1.length > 2 && buffer1[2] == 0) {
                    status = STATUS_OK;
                } else if (buffer1.length > 2 && (buffer1[2] & 0x01) > 0) {
                    status = STATUS_NOPAPER;
                } else if (buffer1.length > 2 && (buffer1[2] & 0x02) > 0) {
                    status = STATUS_COVER_OPENED;
                } else if (buffer1.length > 2 && (buffer1[2] & 0x04) > 0) {
                    status = STATUS_OVER_HEATING;
                } else if (buffer1.length > 2 && (buffer1[2] & 0x08) > 0) {
                    status = STATUS_BATTERY_LOW;
                } else if ((buffer1.length > 2) && (buffer1[2] & 0x10) > 0
                        || (buffer1.length > 2) && (buffer1[2] & 0x20) > 0) {
                    status = STATUS_PRINTING;
                } else {
                    status = STATUS_OTHER;
                }

            }
            Log.d("TAG", "status = " + status);
        }
        return status;
    }

    @Override
    public void print() {
        String LinePrm = "";
        byte buff[] = new byte[0];

        // Closes the form and prints everything sent since setPage.
        LinePrm = "FORM\r\nPRINT\r\n";
        try {
            buff = LinePrm.getBytes(LanguageEncode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        writeData(buff);
        Log.d("TAG", LinePrm);
    }

}
