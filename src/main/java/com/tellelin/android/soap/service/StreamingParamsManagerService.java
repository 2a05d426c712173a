package com.tellelin.android.soap.service;

import com.tellelin.android.data.StreamingParamsDTO;
import com.tellelin.android.exceptions.StreamingParamsNotFoundException;

public interface StreamingParamsManagerService {

	/**
	 * May throw StreamingParamsNotFoundException when no alternative params can be found.
	 */
	StreamingParamsDTO getAnotherStreamingParams() throws StreamingParamsNotFoundException;
	/**
	 * Method used to get the LAN streaming params.
	 * 
	 * @return StreamingParamsDTO
	 */
	StreamingParamsDTO getLANStreamingParams();
	/**
	 * Returns the params to try first.
	 */
	StreamingParamsDTO getPreferedStreamingParams();

}
