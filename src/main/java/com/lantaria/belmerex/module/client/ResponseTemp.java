/*
 * Holds an ErrorCode with one program response and one stream response, each null until assigned.
 */
package com.lantaria.belmerex.module.client;

import com.lantaria.belmerex.module.ErrorCode;
import com.lantaria.belmerex.module.ResponseGetLiveProgramURL;
import com.lantaria.belmerex.module.ResponseGetLiveStreamURL;

public class  ResponseTemp {
    public ErrorCode errorCode = null;
    public ResponseGetLiveProgramURL rGetLiveProgramURL = null;
    public ResponseGetLiveStreamURL responseGetLiveStreamURL = null;
}
