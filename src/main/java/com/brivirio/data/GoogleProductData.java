package com.brivirio.data;

/**
 * 스토어 구매 정보 (HttpProtocol.setCoinChargeGoogle 로 서버에 전송)
 */
public class GoogleProductData {

    public String strProductId;
    public String strOriginalJson;
    public String strSignature;
    public String strOrderId;
    /**
     * Copied from the store purchase's longTime.
     */
    public long longTime;
}
