/*
 * Callback contract for AppService: success, or the failure's exception.
 */
package com.quatano.common.android.service;

public interface IAppServiceResponse
{
    void onAppServiceLoaded();
    void onServiceException(Exception e);
}
