/*
 * Settings view contract whose two provideData overloads are chosen by argument type: a plain
 * BaseResponse or the SOSAlertSettings.
 */
package com.fenlerio.sleekapp.view;

import com.fenlerio.sleekapp.model.BaseResponse;
import com.fenlerio.sleekapp.model.SOSAlertSettings;

public interface SosSettingsView extends LoadingView {
    void provideData(BaseResponse response);

    void provideData(SOSAlertSettings response);

    void webserviceFailure();
}
