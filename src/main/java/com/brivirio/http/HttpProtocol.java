/*
 * Builds the parameter maps that the HTTP layer sends for each server call, next to int constants
 * naming those calls and the expected result codes. Most builders identify the device the same
 * way: they read an encrypted device ID from preferences through getEncryptDeviceID and send it as
 * "device_enc", falling back to the raw device UUID as "dvid" when nothing is stored. The purchase
 * and leave builders instead pack their fields into one colon-separated "data1" string. Each call
 * returns a new HashMap, so requests share no state.
 */
package com.brivirio.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.brivirio.data.GoogleProductData;
import com.brivirio.vfirstloveglo.R;
import com.fentevia.net.http.HttpDefProtocol;
import com.fentevia.util.UFile;
import com.fentevia.util.UPreferences;
import com.fentevia.util.UUtil;
import com.onestore.iap.api.PurchaseData;

import java.io.File;
import java.util.HashMap;

public class HttpProtocol implements HttpDefProtocol {

    // 返回代码
    public static final String APP_SUCCESS = "200";//成功
    public static final String APP_NODATA  = "0";  //无数据

    //接口列表
    public static final int API_CS              = 16;
    /**
     * Together with API_CS above and API_USERINFO below, the request identifiers use each value
     * from 1 to 17 exactly once, so any one of them picks a single call.
     */
    public static final int API_GACHA_PAYMENT_TSTORE = 15;
    public static final int API_GACHA_LOG       = 14;
    public static final int API_GACHA_INFO      = 13;
    public static final int API_GACHA_PAYMENT   = 12;
    public static final int API_GACHA_LIST      = 11;
    public static final int API_CHAPTER         = 10;
    public static final int API_LIST_CID        = 9;
    public static final int API_MEMBER_LEAVE    = 8;
    public static final int API_AGREEMENT       = 7;
    public static final int API_AGREEMENT_CHILD = 6;

    public static final int API_PUSH            = 5;
    public static final int API_READ_LOG        = 4;

    public static final int API_PAYMENT_TSTORE  = 3;
    public static final int API_PAYMENT         = 2;

    public static final int API_SECRET_MEMBER   = 1;

    public static final int API_USERINFO        = 17;

    //获取app_code
	public HashMap<String, String> getVersion() {

        // Only the app code and market flag are sent here; no device identity is attached.
        HashMap<String, String> data = new HashMap<>();
        data.put("app_code", "bp_single_global_fisrtlove");
        data.put("market",   "1");

		return data;
	}

    public HashMap<String, byte[]> getMMSImage( String imageFileName ) {

        File file = new File(imageFileName);
        // The whole file is read into memory and sent as the upload body under the "mms" part
        // name.
        byte[] dataImg = UFile.readFile(file);

        HashMap<String, byte[]> results = new HashMap<>();
        results.put("mms", dataImg);

        return results;
    }

    //contactos
    public HashMap<String, String> getCs(Context context, String name, String phone, String email, String content) {

        HashMap<String, String> data = new HashMap<>();

        // Exactly one of "device_enc" or "dvid" ends up in the map. TextUtils.isEmpty treats a
        // null preference the same as an empty one, so a device with no stored encrypted ID still
        // sends its raw UUID.
        String device_enc = getEncryptDeviceID(context);
        if( TextUtils.isEmpty(device_enc) ) {
            data.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            data.put("device_enc", device_enc);
        }

        data.put("app_code", "bp_single_global_fisrtlove");

        data.put("name",     name);
        data.put("phone",    phone);
        data.put("email",    email);
        data.put("txt",     content);

        // The model name and the OS release are joined by an underscore into a single field.
        data.put("model", Build.MODEL + "_" + Build.VERSION.RELEASE);

        return data;
    }


    //thiết bị thông báo ID
    public HashMap<String, String> setPushId(Context context, String push_id) {

        HashMap<String, String> data = new HashMap<>();
        String app_ver = UUtil.getVersionName(context);
        String dev_id = UUtil.getDevicesUUID(context);

        data.put("app_ver", app_ver);
        data.put("device_id", dev_id);
        data.put("app_code", "bp_single_global_fisrtlove");
        data.put("market", "1");

        // Concatenating with an empty string turns a null push_id into the text "null" rather than
        // leaving the key out.
        data.put("push_id", "" + push_id);

        return data;
    }


    // Get di động ID đã được mã hóa
    public String getEncryptDeviceID(Context context) {
        // Returns whatever is stored under the preference key named by the string resource.
        // Callers check the result for null or empty before they use it.
        return UPreferences.getString(context, context.getString(R.string.pref_deviceid_enc));
    }

    public HashMap<String, String> setAgreementChild(Context context) {
        HashMap<String, String> data = new HashMap<>();
        data.put("app_code", "bp_single_global_fisrtlove");

        String device_enc = getEncryptDeviceID(context);
        if( TextUtils.isEmpty(device_enc) ) {
            data.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            data.put("device_enc", device_enc);
        }
        return data;
    }

    // Khi khởi động
    public HashMap<String, String> setInit(Context context) {
        HashMap<String, String> data = new HashMap<>();

        data.put("app_code", "bp_single_global_fisrtlove");
        // Startup always sends the raw device UUID, even when an encrypted ID is already stored.
        data.put("dvid", UUtil.getDevicesUUID(context));
        data.put("bid", "7087");

        return data;
    }

    // Đăng ký bí mật
    public HashMap<String, String> setSecretMember(Context context) {
        HashMap<String, String> data = new HashMap<>();

        data.put("app_code", "bp_single_global_fisrtlove");
        String device_enc = getEncryptDeviceID(context);
        if( TextUtils.isEmpty(device_enc) ) {
            data.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            data.put("device_enc", device_enc);
        }
        data.put("bid", "7087");

        return data;
    }

    // mulu
    public HashMap<String, String> setListCid(Context context) {

        HashMap<String, String> data = new HashMap<>();
        data.put("app_code", "bp_single_global_fisrtlove");

        String device_enc = getEncryptDeviceID(context);
        if( TextUtils.isEmpty(device_enc) ) {
            data.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            data.put("device_enc", device_enc);
        }

        data.put("bid", "7087");

        return data;
    }

    public HashMap<String, String> setCoinChargeGoogle(Context context, GoogleProductData googleData) {

        HashMap<String, String> data = new HashMap<>();
        data.put("app_code", "bp_single_global_fisrtlove");
        data.put("bid", "7087");
        data.put("market", "1");

        String device_enc = getEncryptDeviceID(context);
        if( TextUtils.isEmpty(device_enc) ) {
            data.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            data.put("device_enc", device_enc);
        }

        // The purchase fields are copied from the Google product data. reg_date is the long time
        // written as decimal text.
        data.put("pcode",       googleData.strProductId);
        data.put("signed_data", googleData.strOriginalJson);
        data.put("signature",   googleData.strSignature);
        data.put("orderid",     googleData.strOrderId);
        data.put("reg_date",    "" + googleData.longTime);

        return data;
    }


    public HashMap<String, String> setOneCharge(Context context, PurchaseData itemInfo) {

        // Five fields are joined by ':' in a fixed order: device UUID, order ID, app code, product
        // ID and purchase time. No value is escaped, so a ':' inside any of them adds an extra
        // separator.
        String data1 = UUtil.getDevicesUUID(context) + ":" +
                itemInfo.getOrderId() + ":" +
                "bp_single_global_fisrtlove" + ":" +
                itemInfo.getProductId() + ":" +
                itemInfo.getPurchaseTime();

        HashMap<String, String> data = new HashMap<>();
        data.put("data1", data1);

        return data;
    }

    //cho gacha
    public HashMap<String, String> setOneChargeGacha(Context context, PurchaseData itemInfo) {


        // Same layout as setOneCharge, but two constant fields sit between the app code and the
        // product ID, giving seven ':'-separated fields in all.
        String data1 = UUtil.getDevicesUUID(context) + ":" +
                itemInfo.getOrderId() + ":" +
                "bp_single_global_fisrtlove" + ":" +

                "7087" + ":" +
                "1" + ":" +

                itemInfo.getProductId() + ":" +
                itemInfo.getPurchaseTime();

        HashMap<String, String> data = new HashMap<>();
        data.put("data1", data1);

        return data;
    }


    // Đọc log
    public HashMap<String, String> setReadLog(Context context, String cid) {

        HashMap<String, String> data = new HashMap<>();
        data.put("app_code", "bp_single_global_fisrtlove");
        data.put("market",   "1");

        String device_enc = getEncryptDeviceID(context);
        if( TextUtils.isEmpty(device_enc) ) {
            data.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            data.put("device_enc", device_enc);
        }

        // The cid argument is sent under the "read_book" key.
        data.put("read_book", cid);

        return data;
    }

    // Hủy dịch vụ
    public HashMap<String, String> getLeave(Context context, int delType) {

        String dev_id = UUtil.getDevicesUUID(context);

        // Three fields: device UUID, deletion type and app code. For delType 2 the string reads
        // "<uuid>:2:" followed by the app code.
        String data1 = dev_id + ":" + delType + ":"+"bp_single_global_fisrtlove";

        HashMap<String, String> data = new HashMap<>();
        data.put("data1", data1);

        return data;
    }

    // Outline
    public HashMap<String, String> getChapter(Context context, String cid) {

        HashMap<String, String> data = new HashMap<>();

        String device_enc = getEncryptDeviceID(context);
        if( TextUtils.isEmpty(device_enc) ) {
            data.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            data.put("device_enc", device_enc);
        }

        data.put("bid",  "7087");
        // The cid argument is sent under the "uid" key, and this request carries no app code.
        data.put("uid", cid);

        return data;
    }

    // Hộp quà
    public HashMap<String, String> getGalleryList(Context context) {

        HashMap<String, String> data = new HashMap<>();


        String device_enc = getEncryptDeviceID(context);
        if( TextUtils.isEmpty(device_enc) ) {
            data.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            data.put("device_enc", device_enc);
        }

        // As in getChapter, no app_code is added; the map holds only the device identity and the
        // fixed bid.
        data.put("bid", "7087");

        return data;
    }

    // Lịch sử quay thẻ
    public HashMap<String, String> setGacahLog(Context context, int page) {

        HashMap<String, String> data = new HashMap<>();
        data.put("app_code", "bp_single_global_fisrtlove");

        String device_enc = getEncryptDeviceID(context);
        if( TextUtils.isEmpty(device_enc) ) {
            data.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            data.put("device_enc", device_enc);
        }

        data.put("bid",  "7087");
        // The page number is sent as decimal text, so page 3 becomes "3".
        data.put("page", ""+page);

        return data;
    }


}
