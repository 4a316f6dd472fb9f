/*
 * View contract for voucher allocation: the result, a failure signal and the loading states.
 */
package com.fenlerio.sleekapp.view;

import com.fenlerio.sleekapp.model.AllocateVoucherResponse;

public interface AllocateVoucherView extends LoadingView {
    void provideData(AllocateVoucherResponse response);

    void webserviceFailure();
}
