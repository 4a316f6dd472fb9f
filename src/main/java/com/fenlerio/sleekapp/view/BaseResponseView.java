/*
 * View contract that receives a plain BaseResponse, a failure signal and the loading states.
 */
package com.fenlerio.sleekapp.view;

import com.fenlerio.sleekapp.model.BaseResponse;

public interface BaseResponseView extends LoadingView {
    void provideData(BaseResponse response);

    void webserviceFailure();
}
