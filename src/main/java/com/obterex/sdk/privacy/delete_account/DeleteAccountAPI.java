package com.obterex.sdk.privacy.delete_account;

import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.obterex.sdk.privacy.PrivacyInternal;

import org.json.JSONObject;

/**
 * Requests to the privacy server, whose base URL is the one given to FPPrivacy.attach.
 */
public class DeleteAccountAPI {

    /**
     * A plain JSON POST to base URL + path, timing out after 10 s.
     */
    public static FunRequest buildAccountRequest(String path, JSONObject params) {
        return new FunRequest.Builder()
                .url(PrivacyInternal.Impl.mBaseUrl + path)
                .post(FunRequestBody.createJsonBody(params.toString()))
                .timeout(10 * 1000)
                .build();
    }
}
