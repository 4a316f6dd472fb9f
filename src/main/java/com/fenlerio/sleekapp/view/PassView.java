/*
 * Pass view contract: a BaseResponse result, a failure signal, and loading show and hide.
 */
package com.fenlerio.sleekapp.view;

import com.fenlerio.sleekapp.model.BaseResponse;

public interface PassView extends LoadingView {
    void provideData(BaseResponse response);

    void webserviceFailure();
}
