// Stand-in for the DT50 RFID module SDK com.module.interaction.ModuleConnector: opens the module's serial port.
package com.module.interaction;

import android.content.Context;

public interface ModuleConnector {
    boolean connectCom(String port, int baudRate, Context context);

    void disConnect();
}
