/*
 * Holds the shared base for label printers: constants for paper, rotation, text, barcode, QR and
 * status codes, the input and output streams passed in at construction, and setup and draw methods
 * that do nothing until a subclass overrides them. Subclasses build commands and push them through
 * writeData, which splits large payloads into 10000-byte writes, and poll for replies with
 * readData. imageProcess turns a Bitmap into a one-bit-per-pixel raster, and drawVectorText uses
 * get_text_image to render text to a bitmap first so it can go out through the subclass's
 * drawImage. disconnect drops both stream references, after which writeData returns false and
 * readData returns an empty array.
 */
package forbarcode.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

public abstract class LabelPrinter {
    public static final int COLOR_BLACK = 0;
    public static final int COLOR_WHITE = 1;

    public static final int PAPER_TYPE_GAP = 0;
    public static final int PAPER_TYPE_BLINE = 1;
    public static final int PAPER_TYPE_COUTINUE = 2;

    /**
     * Rotation values are in degrees; the subclass's draw methods compare against these literal
     * numbers.
     */
    public static final int STYLE_ROTATION_0 = 0;
    public static final int STYLE_ROTATION_90 = 90;
    public static final int STYLE_ROTATION_180 = 180;
    public static final int STYLE_ROTATION_270 = 270;

    /**
     * Text styles are bit flags meant to be OR-ed together, e.g. BOLD | UNDERLINE = 5.
     */
    public static final int STYLE_TEXT_NO = 0;
    public static final int STYLE_TEXT_BOLD = 1;
    public static final int STYLE_TEXT_ITALIC = 2;
    public static final int STYLE_TEXT_UNDERLINE = 4;

    public static final int STYLE_BARCODE_CODE128 = 0;
    public static final int STYLE_BARCODE_CODE39 = 1;
    public static final int STYLE_BARCODE_CODE93 = 2;
    public static final int STYLE_BARCODE_CODABAR = 3;
    public static final int STYLE_BARCODE_EAN8 = 4;
    public static final int STYLE_BARCODE_EAN13 = 5;
    public static final int STYLE_BARCODE_UPCA = 6;
    public static final int STYLE_BARCODE_UPCE = 7;
    public static final int STYLE_BARCODE_I2OF5 = 8;
    public static final int STYLE_LINE_FULL = 0;
    public static final int STYLE_LINE_DOTTED = 1;

    /**
     * The mobile subclass's setPage tests only ORIENTATION_DEFAULT and treats every other value
     * alike.
     */
    public static final int ORIENTATION_DEFAULT = 0;
    public static final int ORIENTATION_LEFT = 2;
    public static final int ORIENTATION_RIGHT = 3;
    public static final int ORIENTATION_DOWN = 1;

    /**
     * Point sizes; the subclass's text mapping gives each listed value its own font and
     * magnification.
     */
    public static final int FONT_SIZE_128 = 128;
    public static final int FONT_SIZE_96 = 96;
    public static final int FONT_SIZE_84 = 84;
    public static final int FONT_SIZE_72 = 72;
    public static final int FONT_SIZE_64 = 64;
    public static final int FONT_SIZE_56 = 56;
    public static final int FONT_SIZE_48 = 48;
    public static final int FONT_SIZE_40 = 40;
    public static final int FONT_SIZE_32 = 32;
    public static final int FONT_SIZE_28 = 28;
    public static final int FONT_SIZE_24 = 24;
    public static final int FONT_SIZE_20 = 20;

    public static final int FONT_SIZE_16 = 16;

    public static final int QRCODE_CORRECTION_LEVEL_L = 0;
    public static final int QRCODE_CORRECTION_LEVEL_M = 1;
    public static final int QRCODE_CORRECTION_LEVEL_Q = 2;
    public static final int QRCODE_CORRECTION_LEVEL_H = 3;

    /**
     * Codes returned by getPrinterStatus; STATUS_DISCONNECT also covers the case where a stream is
     * missing.
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_COVER_OPENED = 1;
    public static final int STATUS_NOPAPER = 2;
    public static final int STATUS_OVER_HEATING = 8;
    public static final int STATUS_BATTERY_LOW = 4;
    public static final int STATUS_PRINTING = 16;
    public static final int STATUS_PAPERJAM = 64;
    public static final int STATUS_DISCONNECT = 32;
    public static final int STATUS_OTHER = -1;
    public static final int STATUS_OTHER2 = -2;

    /**
     * Package-visible so subclasses can test them directly; disconnect sets both to null.
     */
    InputStream mInStream;
    OutputStream mOutStream;

    /**
     * @param is InputStream
     * @param os OutputStream
     */
    public LabelPrinter(InputStream is, OutputStream os) {
        mInStream = is;
        mOutStream = os;
    }

    /**
     * Only clears the references and does not close the streams, so whoever opened them must close
     * them.
     */
    public void disconnect() {
        mInStream = null;
        mOutStream = null;
    }


    /**
     * @param paper_type     ,0-Gap,1-BLine,2-Continue
     * @param paper_width
     * @param paper_height   0 if type is PAPER_TYPE_CONTINUE
     */
    public void setPaperType(int paper_type, int paper_width, int paper_height) {
    }

    /**
     * @param print_width    :paper-width,unit dot
     * @param print_height   :0 if type is PAPER_TYPE_CONTINUE
     * @param print_rotation :0=NORMAL,1=180T
     */
    public void setPage(int print_width, int print_height, int print_rotation) {
    }


    public void drawLine(int x_start, int y_start, int x_end, int y_end, int line_width, int line_style) {
    }

    public void drawRect(int x_start, int y_start, int x_end, int y_end, int line_width) {
    }

    /**
     * The bitmap's own width and height are passed to drawImage, so the raster header and the data
     * sizes match. Underline is off, and output depends on the subclass's drawImage, which does
     * nothing in this base class.
     */
    public void drawVectorText(int start_x, int start_y, String text, int font_size) {
        Bitmap tmp = get_text_image(font_size, text, false);
        this.drawImage(start_x, start_y, tmp, tmp.getWidth(), tmp.getHeight());
    }

    /**
     * Note:If Chinese,write gb2312 code
     *
     * @param outter_width   //0-no width limit;
     *                       //>0,the max width.If >0 and outter_height>0,the line will be wrapped if overflow
     * @param outter_height  //0-no height limit;
     *                       //>0,the max height.If >0 and outter_width>0,the line will be wrapped if overflow
     * @param content
     * @param font_size      //Fontsize
     * @param style          //see STYLE_TEXT_*
     * @param rotation       :STYLE_ROTATION_0/90/180/270
     */
    public void drawText(int x, int y, int outter_width, int outter_height, String content, int font_size, int style, int rotation) {
    }

    /**
     * barcode_style :1,Code 39;2,Code 93;3:Codabar;0:Code 128; 4:EAN8;5:EAN13;
     */
    public void drawBarCode(int barcode_x, int barcode_y, int barcode_width, int barcode_height,
                            String barcode_content, int barcode_style, int barcode_orientation) {
    }

    public void drawQRCode(int qrcode_x, int qrcode_y, String qrcode_content, int qrcode_modulesize, int correction_level) {
    }

    /**
     * Note: bmp will not be recycle in this Function
     */
    public void drawImage(int x, int y, Bitmap bmp, int bmp_srcwidth, int bmp_srcheight) {
    }

    public void print() {
    }

    /**
     * The base reports STATUS_OK without querying any device.
     */
    public int getPrinterStatus() {
        return STATUS_OK;
    }

    /**
     * Returns false if there is no output stream or a write throws; an empty array writes nothing
     * and returns true.
     */
    public boolean writeData(byte bufSend[]) {
        boolean state = true;
        int ll = bufSend.length;
        byte buffer[] = new byte[10000];
        int kk = 0, jj = 0;

        try {
            if (mOutStream == null) {
                state = false;
                return state;
            }
            // send in chunks of buffer.length bytes, then the remainder
            for (kk = 0; kk < ll / buffer.length; kk++) {
                for (jj = kk * buffer.length; jj < (kk + 1) * buffer.length; jj++) {
                    buffer[jj % buffer.length] = bufSend[jj];
                }
                mOutStream.write(buffer, 0, buffer.length);
                mOutStream.flush();
            }
            // Runs after the loop, so kk equals the number of full chunks and marks where the
            // remainder starts.
            if (ll % buffer.length != 0) {

                byte bufSend_1[] = new byte[bufSend.length - kk * buffer.length];
                for (jj = kk * buffer.length; jj < bufSend.length; jj++) {
                    bufSend_1[jj - kk * buffer.length] = bufSend[jj];
                }
                mOutStream.write(bufSend_1, 0, bufSend_1.length);
                mOutStream.flush();

            }

        } catch (IOException e) {
            state = false;
        }
        return state;
    }


    /**
     * Timeout counts one-second sleeps, so readData(2) waits at most about two seconds. It returns
     * the first batch that is available without waiting for more, and an empty array on a null
     * stream, a timeout or an interrupt.
     */
    public byte[] readData(int Timeout) {
        int i = 0;
        byte[] status = new byte[0];

        if (mInStream == null) {
            return status;
        }
        // waits up to Timeout seconds for incoming data
        while (i < Timeout) {
            try {
                int available = mInStream.available();
                if (available > 0) {
                    status = new byte[available];
                    mInStream.read(status);
                    return status;
                }
                TimeUnit.MILLISECONDS.sleep(1000);
                i++;
            } catch (IOException e) {
                e.printStackTrace();
                // An IOException from available or read uses up one poll instead of ending the
                // wait.
                i++;
            } catch (InterruptedException e) {
                // Restores the interrupt flag that sleep cleared before returning the empty array.
                Thread.currentThread().interrupt();
                e.printStackTrace();
                return status;
            }
        }

        return status;
    }


    /**
     * Returns rows of ceil(width / 8) bytes with the high bit as the leftmost pixel and 1 meaning
     * dark, or null if an exception occurs.
     */
    byte[] imageProcess(Bitmap bmp) {
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        byte[] data = null;

        try {
            int bytebyteWidth;

            // Example: width 10 gives 2 bytes per row, and the last 6 bits of each row stay 0.
            if (bmpWidth % 8 == 0)
                bytebyteWidth = bmpWidth / 8;
            else
                bytebyteWidth = bmpWidth / 8 + 1;

            data = new byte[bmpHeight * bytebyteWidth];
            for (int i = 0; i < data.length; i++) {
                data[i] = 0;
            }

            int[] buffer;
            int bit = 0, jj = 0;

            for (int i = 0; i < bmpHeight; i++) {
                bit = 0;
                jj = 0;
                int j = 0;
                int k = i * bytebyteWidth;

                int width = bmpWidth;
                buffer = new int[width];
                bmp.getPixels(buffer, 0, width, 0, i, width, 1);
                for (j = 0; j < width; j++) {
                    int color;

                    color = buffer[j];
                    // bit counts 1 to 8 within the current byte; on the ninth pixel k moves to the
                    // next byte and bit restarts at 1.
                    bit++;

                    if (bit > 8) {
                        k++;
                        bit = 1;
                    }

                    // non-white pixels darker than mid-grey become set bits, MSB first
                    if (color != 0xFFFFFFFF) {
                        jj = 0x80 >> (bit - 1);
                        int cc = Color.red(color) + Color.green(color) + Color.blue(color);
                        // A pixel prints when the average of its red, green and blue is below 128;
                        // e.g. (100,120,90) averages 103 and sets its bit, while (200,200,200)
                        // stays blank.
                        if (cc / 3 < 128) {
                            data[k] |= jj;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            data = null;
        }

        return data;
    }

    /**
     * Renders text in bold monospace onto a bitmap cropped to the text bounds.
     */
    private Bitmap get_text_image(int fsize, String text, boolean is_underline) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        // Draws on a fixed 576 by 300 canvas; Bitmap.createBitmap throws IllegalArgumentException
        // when the crop exceeds these bounds, so text wider than 569 pixels or deeper than 300
        // cannot be rendered.
        Bitmap temp = Bitmap.createBitmap(576, 300, Bitmap.Config.RGB_565);
        Canvas cv = new Canvas(temp);

        cv.drawColor(Color.WHITE);
        paint.setColor(Color.BLACK);
        paint.setUnderlineText(is_underline);

        paint.setTextSize(fsize);
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        // Seven extra pixels of margin on the right; the crop always starts at x 0, whatever
        // rect.left is.
        int text_width = rect.width() + 7;

        // The baseline sits at y = fsize, so the glyphs rise above it inside the bitmap and
        // descenders extend by rect.bottom below it.
        cv.drawText(text, 0, fsize, paint);
        // The height fsize + rect.bottom reaches the lowest glyph row below the baseline.
        temp = Bitmap.createBitmap(temp, 0, 0, text_width, fsize + rect.bottom);

        return temp;
    }


}
