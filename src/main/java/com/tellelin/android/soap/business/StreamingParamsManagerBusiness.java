package com.tellelin.android.soap.business;

import com.tellelin.android.data.StreamingParamsDTO;
import com.tellelin.android.exceptions.StreamingParamsNotFoundException;

/**
 * Chooses which streaming server parameters to use: a preferred one, an alternative, or a fixed
 * one for LAN.
 */
public interface StreamingParamsManagerBusiness {

    /**
     * Defines a streaming server to be used in a given environment
     */
    public StreamingParamsDTO getPreferedStreamingParams();

    /**
     * Defines a streaming server to be used as an alternative
     *
     * @throws StreamingParamsNotFoundException
     */
    public StreamingParamsDTO getAnotherStreamingParams() throws StreamingParamsNotFoundException;


    /**
     * Defines an exact streaming server for LAN env
     */
    public StreamingParamsDTO getLANStreamingParams();

}
