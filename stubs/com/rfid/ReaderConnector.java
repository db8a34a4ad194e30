// Stand-in for the DT50 RFID module SDK com.rfid.ReaderConnector: the serial link to the reader.
package com.rfid;

import android.content.Context;

import com.module.interaction.ModuleConnector;

public class ReaderConnector implements ModuleConnector {

    /** The stand-in reader is always present, so the port opens. */
    @Override
    public boolean connectCom(String port, int baudRate, Context context) {
        return true;
    }

    /** The stand-in holds no port, so there is nothing to close. */
    @Override
    public void disConnect() {
    }
}
