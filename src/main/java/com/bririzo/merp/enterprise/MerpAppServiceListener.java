/*
 * Receives a license server call's outcome: parsed response, or failure.
 */
package com.bririzo.merp.enterprise;

import com.bririzo.merp.enterprise.dto.response.BaseResponse;

public interface MerpAppServiceListener<T> {

    void success(BaseResponse<T> res);

    void fail();
}
