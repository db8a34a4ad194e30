/*
 * Runs the UsersProfileBLL download and checks its Response. Status 1 marks the event successful,
 * and any other status throws a DisplayException with the response message, so callers receive the
 * failure text.
 */
package com.selderix.yundainside.runners;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.bll.UsersProfileBLL;
import com.selderix.yundainside.model.Response;

/**
 * 功能描述：下载用户信息
 */
public class DownloadUserProfileRunner implements EventManager.OnEventRunner {

    @Override
    public void onEventRun(Event event) throws Exception {
        UsersProfileBLL usersProfileBLL = new UsersProfileBLL();
        Response downLoadStatus = usersProfileBLL.download();
        if (downLoadStatus.getStatus() != 1) {
            throw new DisplayException(downLoadStatus.getMessage());
        }
        event.setSuccess(true);
    }
}
