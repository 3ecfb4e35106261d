/*
 * Callback that receives a finished Response built by RestWebserviceTask.
 */
package com.elbeto.makook.controller.server;

import com.elbeto.makook.controller.enums.Response;

public interface OnResponseReady {
    void onResponseReady(Response response);
}
