/*
 * Gson target for an overlay response: BaseResponse fields plus an OverlayTO payload read from the
 * JSON key data.
 */
package com.tellelin.android.network.rest.responses.data;

import com.tellelin.android.data.OverlayTO;

public class GetOverlayResponse extends BaseResponse {

    private OverlayTO data;

    public OverlayTO getData() {
        return data;
    }

    public void setData(OverlayTO data) {
        this.data = data;
    }
}
