/*
 * Provides streaming parameter lookups by delegating each call straight to a
 * StreamingParamsManagerBusinessImpl built from the given Context. It adds no logic of its own and
 * runs on the caller's thread.
 */
package com.tellelin.android.soap.service;

import android.content.Context;

import com.tellelin.android.data.StreamingParamsDTO;
import com.tellelin.android.exceptions.StreamingParamsNotFoundException;
import com.tellelin.android.soap.business.StreamingParamsManagerBusiness;
import com.tellelin.android.soap.business.StreamingParamsManagerBusinessImpl;

/*
 * Implementation of the streaming params service.
 * It calls methods from StreamingParamsManagerBusinessImpl.
 */
public class StreamingParamsManagerServiceImpl implements StreamingParamsManagerService {
	/**
	 * Created once in the constructor, so all three lookups go to the same business instance.
	 */
	private StreamingParamsManagerBusiness streamingParamsManagerBusiness;

	public StreamingParamsManagerServiceImpl(Context context) {
		this.streamingParamsManagerBusiness = new StreamingParamsManagerBusinessImpl(
				context);
	}

	/**
	 * Fetches the preferred streaming params.
	 */
	@Override
	public StreamingParamsDTO getPreferedStreamingParams() {
		return streamingParamsManagerBusiness.getPreferedStreamingParams();
	}

	@Override
	public StreamingParamsDTO getAnotherStreamingParams()
			throws StreamingParamsNotFoundException {
		// A StreamingParamsNotFoundException from the business layer reaches the caller unchanged.
		return streamingParamsManagerBusiness.getAnotherStreamingParams();
	}

	@Override
	public StreamingParamsDTO getLANStreamingParams() {
		return streamingParamsManagerBusiness.getLANStreamingParams();
	}
}
