/*
 * Runs the TruckToAirBLL download. Status 1 is the single success value and sets the event
 * successful; anything else throws a DisplayException carrying the response message.
 */
package com.selderix.yundainside.runners;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.bll.TruckToAirBLL;
import com.selderix.yundainside.model.Response;

/**
 * 功能描述：下载货站下属航空公司
 */
public class DownloadTruckToAirRunner implements EventManager.OnEventRunner {

    @Override
    public void onEventRun(Event event) throws Exception {
        TruckToAirBLL truckToAirBLL = new TruckToAirBLL();
        Response downLoadStatus = truckToAirBLL.download();
        if (downLoadStatus.getStatus() != 1) {
            throw new DisplayException(downLoadStatus.getMessage());
        }
        event.setSuccess(true);
    }
}
