/*
 * Exposes WeChat Pay operations (prepay, close, reverse, refund, red packets, coupons, bills,
 * callback parsing and enterprise payments) over a library WxPayService client chosen per app.
 * Nearly every method first resolves that client by appid through WechatPayConfig, builds or
 * passes on a request, and calls the library. Where the call can throw WxPayException, it is
 * logged and rethrown as ZuvException with the original as cause. The prepay and refund paths
 * share bld_prepay_request and the notify URL builders. Those builders point callbacks at
 * "/porter/wechat/wxpay/{appid}/callback/notify/..." so the notify_* parsers can later pick the
 * same per-app client.
 */
package cc.zuv.service.wechat.wxpay.service;

import cc.zuv.ZuvException;
import cc.zuv.lang.StringUtils;
import cc.zuv.service.wechat.wxpay.config.WechatPayConfig;

import com.github.binarywang.wxpay.bean.coupon.WxPayCouponInfoQueryRequest;
import com.github.binarywang.wxpay.bean.coupon.WxPayCouponInfoQueryResult;
import com.github.binarywang.wxpay.bean.coupon.WxPayCouponSendRequest;
import com.github.binarywang.wxpay.bean.coupon.WxPayCouponSendResult;
import com.github.binarywang.wxpay.bean.coupon.WxPayCouponStockQueryRequest;
import com.github.binarywang.wxpay.bean.coupon.WxPayCouponStockQueryResult;
import com.github.binarywang.wxpay.bean.entpay.EntPayBankQueryResult;
import com.github.binarywang.wxpay.bean.entpay.EntPayBankRequest;
import com.github.binarywang.wxpay.bean.entpay.EntPayBankResult;
import com.github.binarywang.wxpay.bean.entpay.EntPayQueryResult;
import com.github.binarywang.wxpay.bean.entpay.EntPayRequest;
import com.github.binarywang.wxpay.bean.entpay.EntPayResult;
import com.github.binarywang.wxpay.bean.notify.WxPayOrderNotifyResult;
import com.github.binarywang.wxpay.bean.notify.WxPayRefundNotifyResult;
import com.github.binarywang.wxpay.bean.notify.WxScanPayNotifyResult;
import com.github.binarywang.wxpay.bean.order.WxPayAppOrderResult;
import com.github.binarywang.wxpay.bean.order.WxPayMpOrderResult;
import com.github.binarywang.wxpay.bean.order.WxPayNativeOrderResult;
import com.github.binarywang.wxpay.bean.request.WxPayMicropayRequest;
import com.github.binarywang.wxpay.bean.request.WxPayOrderReverseRequest;
import com.github.binarywang.wxpay.bean.request.WxPayRefundRequest;
import com.github.binarywang.wxpay.bean.request.WxPayReportRequest;
import com.github.binarywang.wxpay.bean.request.WxPaySendRedpackRequest;
import com.github.binarywang.wxpay.bean.request.WxPayUnifiedOrderRequest;
import com.github.binarywang.wxpay.bean.result.WxPayBillResult;
import com.github.binarywang.wxpay.bean.result.WxPayMicropayResult;
import com.github.binarywang.wxpay.bean.result.WxPayOrderCloseResult;
import com.github.binarywang.wxpay.bean.result.WxPayOrderQueryResult;
import com.github.binarywang.wxpay.bean.result.WxPayOrderReverseResult;
import com.github.binarywang.wxpay.bean.result.WxPayRedpackQueryResult;
import com.github.binarywang.wxpay.bean.result.WxPayRefundQueryResult;
import com.github.binarywang.wxpay.bean.result.WxPayRefundResult;
import com.github.binarywang.wxpay.bean.result.WxPaySendRedpackResult;
import com.github.binarywang.wxpay.bean.result.WxPayUnifiedOrderResult;
import com.github.binarywang.wxpay.exception.WxPayException;
import com.github.binarywang.wxpay.service.WxPayService;

import java.io.File;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * The bean holds no fields besides the logger; every per-app client and the shared notify URL come
 * from static methods of WechatPayConfig, so configuration changes belong there.
 */
@Service
public class WechatPayService {

	private static final Logger log = LoggerFactory.getLogger(WechatPayService.class);

	/**
	 * Lookup by appkey for callers that hold one; every operation below resolves its client by
	 * appid instead.
	 */
	public WxPayService getServiceByAppkey(String appkey) {
		return WechatPayConfig.getServiceByAppkey(appkey);
	}

	/**
	 * Lookup used by all operations in this class. If it yields null, the following library call
	 * throws NullPointerException, which the catch blocks below do not wrap because they only
	 * catch WxPayException.
	 */
	public WxPayService getServiceByAppid(String appid) {
		return WechatPayConfig.getServiceByAppid(appid);
	}

	/**
	 * Translates an appid into the matching appkey using the same configuration as the two lookups
	 * above.
	 */
	public String getAppkeyByAppid(String appid) {
		return WechatPayConfig.getAppkeyByAppid(appid);
	}

	/**
	 * Builds the request shared by jsapi_prepay, app_prepay and native_prepay. The fee is a whole
	 * number of cents, e.g. 12.50 yuan is 1250. Trade type is JSAPI and sign type MD5 for requests
	 * built here, and the notify URL is left unset; jsapi_prepay, app_prepay and native_prepay add
	 * it, and the last two set their own trade type.
	 */
	public WxPayUnifiedOrderRequest bld_prepay_request(String ordercode, String ordermemo, Integer orderfee, String openid, String host) {
		WxPayUnifiedOrderRequest request = new WxPayUnifiedOrderRequest();// 统一下单请求参数
		request.setOutTradeNo(ordercode);// 商户订单号
		request.setOpenid(openid);// 用户标识
		request.setBody(ordermemo);// 商品信息
		request.setTotalFee(orderfee);// 支付总金额，单位分
		request.setSpbillCreateIp(host);// 客户端IP地址
		request.setSignType("MD5");// 签名算法类型
		request.setTradeType("JSAPI");// 交易类型：JSAPI,NATIVE,APP
		return request;
	}

	/**
	 * Joins prefix, appid and a fixed path with String.format, e.g. servername "S" and appid "A"
	 * give "S/porter/wechat/wxpay/A/callback/notify/order". A prefix ending in "/" yields a
	 * doubled slash, and a null prefix becomes the literal text "null".
	 */
	private String bldNotifyOrderUrl(String appid, String servername) {
		String url = String.format("%s/porter/wechat/wxpay/%s/callback/notify/order", servername, appid);
		return url;
	}

	/**
	 * Same layout as the order callback but ending in "/refund", so refund notices for an app
	 * reach a path separate from its payment notices.
	 */
	private String bldNotifyRefundUrl(String appid, String servername) {
		String url = String.format("%s/porter/wechat/wxpay/%s/callback/notify/refund", servername, appid);
		return url;
	}

	/**
	 * Same layout again with the "/scanpay" suffix.
	 */
	private String bldNotifyScanpayUrl(String appid, String servername) {
		String url = String.format("%s/porter/wechat/wxpay/%s/callback/notify/scanpay", servername, appid);
		return url;
	}

	/**
	 * JSAPI统一下单接口
	 */
	public WxPayMpOrderResult jsapi_prepay(String appid, String ordercode, String ordermemo, Integer orderfee, String openid, String servername,
			String host) {
		// Resolved before the request is built, so every order for this appid is signed with that
		// app's merchant settings.
		WxPayService service = getServiceByAppid(appid);
		WxPayUnifiedOrderRequest request = bld_prepay_request(ordercode, ordermemo, orderfee, openid, host);
		// The configured notify URL wins; the servername argument is used only when the configured
		// value is empty. For example, config empty and servername "S" gives
		// "S/porter/wechat/wxpay/{appid}/callback/notify/order".
		String notifyUrl = WechatPayConfig.getNotifyUrl();
		if (StringUtils.IsEmpty(notifyUrl)) {
			notifyUrl = servername;
		}
		request.setNotifyUrl(bldNotifyOrderUrl(appid, notifyUrl));// 通知地址

		// Logs the final callback URL, which is where WeChat will post the payment result, so a
		// wrong prefix shows up here before any payment is made.
		log.info("jsapi_prepay notifyurl {}", request.getNotifyUrl());
		try {
			// With trade type JSAPI the library returns the fields a web page or mini program
			// needs to start payment on the client side.
			WxPayMpOrderResult result = service.createOrder(request);
			// The package value has the form "prepay_id=<id>"; removing the prefix leaves the bare
			// id, e.g. "prepay_id=wx42" logs as "wx42". Only the log uses it; the full result is
			// returned unchanged.
			String prepayid = result.getPackageValue().replace("prepay_id=", "");
			log.info("prepayid = {}", prepayid);
			return result;
		} catch (WxPayException e) {
			log.error("jsapi_prepay Error {}", e.getMessage());
			throw new ZuvException("jsapi_prepay Error", e);
		}
	}

	public WxPayAppOrderResult app_prepay(String appid, String ordercode, String ordermemo, Integer orderfee, String openid, String host) {
		// The openid from bld_prepay_request is still set on APP orders; it is passed through as
		// given.
		WxPayService service = getServiceByAppid(appid);
		WxPayUnifiedOrderRequest request = bld_prepay_request(ordercode, ordermemo, orderfee, openid, host);
		// createOrder answers by trade type, and every order needs its notify URL.
		request.setTradeType("APP");
		request.setNotifyUrl(bldNotifyOrderUrl(appid, WechatPayConfig.getNotifyUrl()));
		try {
			WxPayAppOrderResult result = service.createOrder(request);// App支付下单接口
			// For APP orders the prepay id comes directly from the result, with no prefix to strip
			// as in jsapi_prepay.
			String prepayid = result.getPrepayId();
			log.info("prepayid = {}", prepayid);
			return result;
		} catch (WxPayException e) {
			log.error("app_prepay Error {}", e.getMessage());
			throw new ZuvException("app_prepay Error", e);
		}
	}

	/**
	 * 统一下单 NATIVE
	 */
	public WxPayNativeOrderResult native_prepay(String appid, String ordercode, String ordermemo, Integer orderfee, String openid, String host) {
		// Uses the shared builder, then replaces the trade type; the JSAPI default would make
		// createOrder return the wrong result type.
		WxPayService service = getServiceByAppid(appid);
		WxPayUnifiedOrderRequest request = bld_prepay_request(ordercode, ordermemo, orderfee, openid, host);
		// A NATIVE order needs a product id: the order itself is the product here.
		request.setTradeType("NATIVE");
		request.setProductId(ordercode);
		request.setNotifyUrl(bldNotifyOrderUrl(appid, WechatPayConfig.getNotifyUrl()));
		try {
			WxPayNativeOrderResult result = service.createOrder(request);
			// The code URL is what the payer scans; scanpay_qrcode2 can turn it into a QR image.
			String codeurl = result.getCodeUrl();
			log.info("codeurl = {}", codeurl);
			return result;
		} catch (WxPayException e) {
			log.error("native_prepay Error {}", e.getMessage());
			throw new ZuvException("native_prepay Error", e);
		}
	}

	/**
	 * Closes by merchant order number only, so the caller needs the ordercode used at prepay time.
	 */
	public WxPayOrderCloseResult close_order(String appid, String ordercode) {
		WxPayService service = getServiceByAppid(appid);
		try {
			WxPayOrderCloseResult result = service.closeOrder(ordercode);
			return result;
		} catch (WxPayException e) {
			log.error("close_order Error {}", e.getMessage());
			throw new ZuvException("close_order Error", e);
		}
	}

	public WxPayOrderReverseResult reverse_order(String appid, String ordercode) {
		WxPayService service = getServiceByAppid(appid);
		try {
			// Only the merchant order number is set; the library fills in app and merchant ids and
			// the signature from the resolved client.
			WxPayOrderReverseRequest request = new WxPayOrderReverseRequest();
			request.setOutTradeNo(ordercode);
			WxPayOrderReverseResult result = service.reverseOrder(request);
			return result;
		} catch (WxPayException e) {
			log.error("reverse_order Error {}", e.getMessage());
			throw new ZuvException("reverse_order Error", e);
		}
	}

	/**
	 * 通过微信订单号或商户订单号获取订单信息
	 * 
	 * @param appid
	 * @param ordercode
	 * @param paycode
	 * @return
	 */
	public WxPayOrderQueryResult query_order(String appid, String ordercode, String paycode) {
		WxPayService service = getServiceByAppid(appid);
		try {
			// The library takes the WeChat transaction id first and the merchant order number
			// second, the reverse of this method's parameters; either may be null when the other
			// identifies the order.
			WxPayOrderQueryResult result = service.queryOrder(paycode, ordercode);
			return result;
		} catch (WxPayException e) {
			log.error("query_order Error {}", e.getMessage());
			throw new ZuvException("query_order Error", e);
		}
	}

	/**
	 * 微信退款接口
	 * 
	 * @param appid
	 * @param ordercode
	 * @param paycode
	 * @param payfee
	 * @param refundordercode
	 * @param refundfee
	 * @param refunduid
	 * @param refundmemo
	 * @param servername
	 * @return
	 */
	public WxPayRefundResult refund_order(String appid, String ordercode, String paycode, Integer payfee, String refundordercode, Integer refundfee,
			String refunduid, String refundmemo, String servername) {
		WxPayService service = getServiceByAppid(appid);
		try {
			WxPayRefundRequest request = new WxPayRefundRequest();// 退款请求对象
			// Same rule as jsapi_prepay: the configured notify URL first, servername only when it
			// is empty, giving a ".../callback/notify/refund" path.
			String notifyUrl = WechatPayConfig.getNotifyUrl();
			if (StringUtils.IsEmpty(notifyUrl)) {
				notifyUrl = servername;
			}
			request.setNotifyUrl(bldNotifyRefundUrl(appid, notifyUrl));
			request.setOutTradeNo(ordercode);
			request.setTransactionId(paycode);
			// Both fees are whole cents: payfee is the order's original total and refundfee the
			// part returned now, e.g. 1000 and 250 refund 2.50 of a 10.00 order.
			request.setTotalFee(payfee);
			// The merchant refund number names this refund; separate refunds on one order each
			// need their own number.
			request.setOutRefundNo(refundordercode);
			request.setRefundFee(refundfee);
			request.setOpUserId(refunduid);
			request.setRefundDesc(refundmemo);
			WxPayRefundResult result = service.refund(request);
			return result;
		} catch (WxPayException e) {
			log.error("refund_order Error {}", e.getMessage());
			throw new ZuvException("refund_order Error", e);
		}
	}

	/**
	 * 微信退款查询接口
	 * 
	 * @param appid
	 * @param ordercode
	 * @param paycode
	 * @param refundordercode
	 * @param refundcode
	 * @return
	 */
	public WxPayRefundQueryResult query_refund(String appid, String ordercode, String paycode, String refundordercode, String refundcode) {
		WxPayService service = getServiceByAppid(appid);
		try {
			// Passes the four identifiers in the library's order (transaction id, merchant order
			// number, merchant refund number, WeChat refund id), which differs from this method's
			// parameter order.
			WxPayRefundQueryResult result = service.refundQuery(paycode, ordercode, refundordercode, refundcode);
			return result;
		} catch (WxPayException e) {
			log.error("query_refund Error {}", e.getMessage());
			throw new ZuvException("query_refund Error", e);
		}
	}

	/**
	 * 统一下单接口
	 * 
	 * @param appid
	 * @param request
	 * @return
	 */
	public WxPayUnifiedOrderResult unified_prepay(String appid, WxPayUnifiedOrderRequest request) {
		// Sends the caller's request as is: unlike the prepay helpers, no notify URL, trade type
		// or sign type is added here.
		WxPayService service = getServiceByAppid(appid);
		try {
			WxPayUnifiedOrderResult result = service.unifiedOrder(request);
			String prepayid = result.getPrepayId();
			String tradetype = result.getTradeType();
			String mweburl = result.getMwebUrl();
			String codeurl = result.getCodeURL();
			// Logs all four result fields; fields that do not apply to the request's trade type
			// come back empty and log as null.
			log.info("prepayid = {}, {}, {}, {}", prepayid, tradetype, mweburl, codeurl);
			return result;
		} catch (WxPayException e) {
			log.error("unified_prepay Error {}", e.getMessage());
			throw new ZuvException("unified_prepay Error", e);
		}
	}

	/**
	 * 统一下单接口 NATIVE
	 * 
	 * @param appid
	 * @param ordercode
	 * @param ordermemo
	 * @param orderfee
	 * @param productid
	 * @param openid
	 * @param host
	 * @return
	 */
	public String unified_native_prepay(String appid, String ordercode, String ordermemo, Integer orderfee, String productid, String openid, String host) {
		// Builds its own NATIVE request rather than using bld_prepay_request, so the product id is
		// chosen by the caller and no sign type is set here. Only the code URL is returned to the
		// caller.
		WxPayService service = getServiceByAppid(appid);
		try {
			WxPayUnifiedOrderRequest request = new WxPayUnifiedOrderRequest();
			request.setTradeType("NATIVE");
			request.setOutTradeNo(ordercode);// 商户订单号
			request.setBody(ordermemo);// 商品信息
			request.setTotalFee(orderfee);// 支付总金额，单位分
			request.setProductId(productid); // 商品ID
			request.setOpenid(openid);// 用户OPENID
			request.setSpbillCreateIp(host);
			// Uses the configured notify URL with no servername fallback, since this method takes
			// none.
			request.setNotifyUrl(bldNotifyOrderUrl(appid, WechatPayConfig.getNotifyUrl()));
			WxPayUnifiedOrderResult result = service.unifiedOrder(request);
			String prepayid = result.getPrepayId();
			String codeurl = result.getCodeURL();
			log.info("prepayid = {}, {}", prepayid, codeurl);
			return codeurl;
		} catch (WxPayException e) {
			log.error("unified_prepay Error {}", e.getMessage());
			throw new ZuvException("unified_prepay Error", e);
		}
	}

	/**
	 * Mode 1 QR code built from a product id, returned as image bytes with the given logo and side
	 * length. No WxPayException is caught here, so library errors reach the caller unwrapped.
	 */
	public byte[] scanpay_qrcode1(String appid, String productid, File logofile, Integer sidelength) {
		WxPayService service = getServiceByAppid(appid);
		return service.createScanPayQrcodeMode1(productid, logofile, sidelength);
	}

	/**
	 * Same mode 1 code, but returns its text content instead of an image, for callers that render
	 * the QR themselves.
	 */
	public String scanpay_qrcode1(String appid, String productid) {
		WxPayService service = getServiceByAppid(appid);
		return service.createScanPayQrcodeMode1(productid);
	}

	/**
	 * Mode 2 QR image built from a code URL from a NATIVE prepay, such as the one native_prepay or
	 * unified_native_prepay returns.
	 */
	public byte[] scanpay_qrcode2(String appid, String codeurl, File logofile, Integer sidelength) {
		WxPayService service = getServiceByAppid(appid);
		return service.createScanPayQrcodeMode2(codeurl, logofile, sidelength);
	}

	/**
	 * 刷卡支付接口
	 * 
	 * @param appid
	 * @param ordercode
	 * @param ordermemo
	 * @param orderfee
	 * @param authcode
	 * @param host
	 * @return
	 */
	public WxPayMicropayResult micropay(String appid, String ordercode, String ordermemo, Integer orderfee, String authcode, String host) {
		WxPayService service = getServiceByAppid(appid);
		try {
			// No notify URL, trade type or openid is set; the payer is identified by the auth code
			// scanned from their device.
			WxPayMicropayRequest request = new WxPayMicropayRequest();
			request.setOutTradeNo(ordercode);
			request.setBody(ordermemo);
			request.setTotalFee(orderfee);
			request.setAuthCode(authcode);// 授权码
			request.setSpbillCreateIp(host);
			WxPayMicropayResult result = service.micropay(request);
			return result;
		} catch (WxPayException e) {
			log.error("micropay Error {}", e.getMessage());
			throw new ZuvException("micropay Error", e);
		}
	}

	/**
	 * 发送红包接口
	 * 
	 * @param appid
	 * @param request
	 * @return
	 */
	public WxPaySendRedpackResult send_redpack(String appid, WxPaySendRedpackRequest request) {
		WxPayService service = getServiceByAppid(appid);
		try {
			// The caller builds the whole red packet request; only the client choice by appid is
			// added here.
			WxPaySendRedpackResult result = service.sendRedpack(request);
			return result;
		} catch (WxPayException e) {
			log.error("send_redpack Error {}", e.getMessage());
			throw new ZuvException("send_redpack Error", e);
		}
	}

	/**
	 * 查询红包记录
	 * 
	 * @param appid
	 * @param mchbillno
	 * @return
	 */
	public WxPayRedpackQueryResult query_redpack(String appid, String mchbillno) {
		WxPayService service = getServiceByAppid(appid);
		try {
			// Looks up a red packet by the merchant bill number given when it was sent.
			WxPayRedpackQueryResult result = service.queryRedpack(mchbillno);
			return result;
		} catch (WxPayException e) {
			log.error("query_redpack Error {}", e.getMessage());
			throw new ZuvException("query_redpack Error", e);
		}
	}

	/**
	 * Pass-through coupon send; the request is forwarded unchanged to the app's client.
	 */
	public WxPayCouponSendResult send_coupon(String appid, WxPayCouponSendRequest request) {
		WxPayService service = getServiceByAppid(appid);
		try {
			WxPayCouponSendResult result = service.sendCoupon(request);
			return result;
		} catch (WxPayException e) {
			log.error("send_coupon Error {}", e.getMessage());
			throw new ZuvException("send_coupon Error", e);
		}
	}

	/**
	 * Pass-through query of a coupon stock, with the caller supplying the full request.
	 */
	public WxPayCouponStockQueryResult query_coupon_stock(String appid, WxPayCouponStockQueryRequest request) {
		WxPayService service = getServiceByAppid(appid);
		try {
			WxPayCouponStockQueryResult result = service.queryCouponStock(request);
			return result;
		} catch (WxPayException e) {
			log.error("query_coupon_stock Error {}", e.getMessage());
			throw new ZuvException("query_coupon_stock Error", e);
		}
	}

	/**
	 * Pass-through query of one coupon's details.
	 */
	public WxPayCouponInfoQueryResult query_coupon_info(String appid, WxPayCouponInfoQueryRequest request) {
		WxPayService service = getServiceByAppid(appid);
		try {
			WxPayCouponInfoQueryResult result = service.queryCouponInfo(request);
			return result;
		} catch (WxPayException e) {
			log.error("query_coupon_info Error {}", e.getMessage());
			throw new ZuvException("query_coupon_info Error", e);
		}
	}

	/**
	 * 下载对账单
	 * 
	 * @param appid
	 * @param billDate
	 * @param billType
	 * @param tarType
	 * @param deviceInfo
	 * @return
	 */
	public WxPayBillResult download_bill(String appid, String billDate, String billType, String tarType, String deviceInfo) {
		WxPayService service = getServiceByAppid(appid);
		try {
			// The date, bill type, tar type and device filters go to the library unchanged; their
			// format is whatever the library expects.
			WxPayBillResult result = service.downloadBill(billDate, billType, tarType, deviceInfo);
			return result;
		} catch (WxPayException e) {
			log.error("download_bill Error {}", e.getMessage());
			throw new ZuvException("download_bill Error", e);
		}
	}

	/**
	 * 交易保障接口
	 * 
	 * @param appid
	 * @param request
	 */
	public void exec_report(String appid, WxPayReportRequest request) {
		WxPayService service = getServiceByAppid(appid);
		try {
			// Returns nothing on success; the only outcome the caller sees is a ZuvException on
			// failure.
			service.report(request);
		} catch (WxPayException e) {
			log.error("exec_report Error {}", e.getMessage());
			throw new ZuvException("exec_report Error", e);
		}
	}

	/**
	 * 拉取订单评价数据
	 * 
	 * @param appid
	 * @param begindate
	 * @param enddate
	 * @param offset
	 * @param limit
	 * @return
	 */
	public String query_comment(String appid, Date begindate, Date enddate, Integer offset, Integer limit) {
		WxPayService service = getServiceByAppid(appid);
		try {
			// Returns the library's raw string result for the date range, with offset and limit
			// paging through it.
			String result = service.queryComment(begindate, enddate, offset, limit);
			return result;
		} catch (WxPayException e) {
			log.error("query_comment Error {}", e.getMessage());
			throw new ZuvException("query_comment Error", e);
		}
	}

	public String query_sandbox_signkey(String appid) {
		WxPayService service = getServiceByAppid(appid);
		try {
			// Returns the sandbox signing key straight to the caller without logging it; only
			// failures are logged.
			String key = service.getSandboxSignKey();
			return key;
		} catch (WxPayException e) {
			log.error("query_sandbox_signkey Error {}", e.getMessage());
			throw new ZuvException("query_sandbox_signkey Error", e);
		}
	}

	/**
	 * Parses the XML body WeChat posts to the order callback URL, using the client for the appid
	 * in that URL.
	 */
	public WxPayOrderNotifyResult notify_order(String appid, String xmldata) {
		WxPayService service = getServiceByAppid(appid);
		try {
			// Parsing or checking errors in the XML surface as WxPayException and leave this
			// method as ZuvException, so the caller should treat a thrown exception as an
			// unaccepted notice.
			WxPayOrderNotifyResult result = service.parseOrderNotifyResult(xmldata);
			return result;
		} catch (WxPayException e) {
			log.error("notify_order Error {}", e.getMessage());
			throw new ZuvException("notify_order Error", e);
		}
	}

	/**
	 * Parses the XML posted to the refund callback path for this appid, using that app's client.
	 */
	public WxPayRefundNotifyResult notify_refund(String appid, String xmldata) {
		WxPayService service = getServiceByAppid(appid);
		try {
			WxPayRefundNotifyResult result = service.parseRefundNotifyResult(xmldata);
			return result;
		} catch (WxPayException e) {
			log.error("notify_refund Error {}", e.getMessage());
			throw new ZuvException("notify_refund Error", e);
		}
	}

	/**
	 * Parses the XML posted for scan-pay mode 1 callbacks.
	 */
	public WxScanPayNotifyResult notify_scanpay(String appid, String xmldata) {
		WxPayService service = getServiceByAppid(appid);
		try {
			WxScanPayNotifyResult result = service.parseScanPayNotifyResult(xmldata);
			return result;
		} catch (WxPayException e) {
			log.error("notify_scanpay Error {}", e.getMessage());
			throw new ZuvException("notify_scanpay Error", e);
		}
	}

	/**
	 * 企业付款到零钱功能
	 */
	public EntPayResult ent_pay(String appid, EntPayRequest request) {
		WxPayService service = getServiceByAppid(appid);
		try {
			// Enterprise payments use a sub-service of the same client, so they share the app's
			// merchant settings.
			EntPayResult result = service.getEntPayService().entPay(request);
			return result;
		} catch (WxPayException e) {
			log.error("ent_pay Error {}", e.getMessage());
			throw new ZuvException("ent_pay Error", e);
		}
	}

	/**
	 * 查询企业付款到零钱的付款信息
	 * 
	 * @param appid
	 * @param ordercode
	 * @return
	 */
	public EntPayQueryResult ent_pay_query(String appid, String ordercode) {
		WxPayService service = getServiceByAppid(appid);
		try {
			// Looks up an enterprise payment by the merchant order number used when paying.
			EntPayQueryResult result = service.getEntPayService().queryEntPay(ordercode);
			return result;
		} catch (WxPayException e) {
			log.error("ent_pay_query {}", e.getMessage());
			throw new ZuvException("ent_pay_query Error", e);
		}
	}

	/**
	 * 企业付款到银行卡
	 * 
	 * @param appid
	 * @param request
	 * @return
	 */
	public EntPayBankResult ent_paybank(String appid, EntPayBankRequest request) {
		WxPayService service = getServiceByAppid(appid);
		try {
			// Bank card payment through the same enterprise sub-service; the request comes
			// complete from the caller.
			EntPayBankResult result = service.getEntPayService().payBank(request);
			return result;
		} catch (WxPayException e) {
			log.error("ent_paybank Error {}", e.getMessage());
			throw new ZuvException("ent_paybank Error", e);
		}
	}

	/**
	 * 查询企业付款到银行卡
	 * 
	 * @param appid
	 * @param ordercode
	 * @return
	 */
	public EntPayBankQueryResult ent_paybank_query(String appid, String ordercode) {
		WxPayService service = getServiceByAppid(appid);
		try {
			// Looks up a bank card payment by its merchant order number.
			EntPayBankQueryResult result = service.getEntPayService().queryPayBank(ordercode);
			return result;
		} catch (WxPayException e) {
			log.error("ent_paybank_query {}", e.getMessage());
			throw new ZuvException("ent_paybank_query Error", e);
		}
	}

	/**
	 * 企业付款到银行卡公钥
	 * 
	 * @param appid
	 * @return
	 */
	public String ent_pubkey(String appid) {
		WxPayService service = getServiceByAppid(appid);
		try {
			// Returns the key text from the enterprise payment sub-service of the resolved client.
			String result = service.getEntPayService().getPublicKey();
			return result;
		} catch (WxPayException e) {
			log.error("ent_pubkey {}", e.getMessage());
			throw new ZuvException("ent_pubkey Error", e);
		}
	}

}
