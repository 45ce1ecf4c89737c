/*
 * Sends SMS through an HTTP gateway and queries its balance, delivery reports and incoming
 * messages, using URLs and account settings copied from a properties object when the service is
 * built. Each remote call puts the account and password into a form map, posts it with OkHttpConn
 * to one of four URLs, and throws ZuvException if the HTTP response is not a success. It then
 * parses the JSON body with Gson into one of the inner classes, whose success() is true only when
 * the result code is 0. The sign-name send overloads put the sign in front of the template and
 * pass it to the plain overloads. report and mo post to the same report URL and filter the
 * returned lists locally.
 */
package cc.zuv.service.smser.langyu;

import cc.zuv.ZuvException;
import cc.zuv.collections.ArrayUtils;
import cc.zuv.document.support.json.GsonParser;
import cc.zuv.ios.httpconn.IHttpRes;
import cc.zuv.ios.httpconn.httpok.OkHttpConn;
import cc.zuv.lang.StringUtils;
import cc.zuv.service.smser.ISmserService;
import cc.zuv.utility.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class LySmserService implements ISmserService {

	/**
	 * Pattern for parsing reportTime and moTime strings: ten digits, two each for year, month,
	 * day, hour and minute, with no seconds.
	 */
	public static final String DATE_PATTERN = "yyMMddHHmm";

	private String submitbatUrl; //批量提交URI
	private String submitvarUrl; //变量提交URI
	private String getbalanceUrl; //余额获取URI
	private String getreportUrl; //状态报告获取URI

	private String account;
	private String password;
	private String productId;
	private String extno;

	/**
	 * Each setting is read once here, so later changes to the properties object do not reach this
	 * service.
	 */
	public LySmserService(LySmserProperties properties) {
		this.submitbatUrl = properties.getSubmitbatUrl();
		this.submitvarUrl = properties.getSubmitvarUrl();
		this.getbalanceUrl = properties.getGetbalanceUrl();
		this.getreportUrl = properties.getGetreportUrl();
		this.account = properties.getAccount();
		this.password = properties.getPassword();
		this.productId = properties.getProductId();
		this.extno = properties.getExtno();
	}

	@Override
	public String send(String[] mobiles, String template, Map<String, String> param) {
		if (param != null && param.size() > 0) {
			for (String key : param.keySet()) {
				// Each "${key}" is replaced with its value, e.g. {"code":"1234"} turns "Code
				// ${code}" into "Code 1234". Key and value are taken literally.
				template = template.replace("${" + key + "}", param.get(key));
			}
		}

		Map<String, Object> data = new HashMap<>();
		data.put("account", this.account);
		data.put("pswd", this.password);
		data.put("needstatus", true);
		data.put("product", this.productId);
		data.put("extno", this.extno);

		// All numbers go into the single mobile field, built by ArrayUtils.concat with "," as the
		// separator.
		data.put("mobile", ArrayUtils.concat(mobiles, ","));
		data.put("msg", template);
		data.put("resptype", "json");
		IHttpRes response = OkHttpConn.conn(this.submitbatUrl).data(data).post();
		if (!response.success()) {
			log.error("request error {} {}", response.status(), response.message());
			throw new ZuvException("request error" + response.message());
		}
		String resstr = response.string();
		log.debug("resstr {}", resstr);
		Result result = GsonParser.fromJson(resstr, Result.class);
		log.debug("result {}", result);

		// A successful HTTP response can still carry a nonzero result code; that code is turned
		// into a string and placed in the thrown ZuvException.
		if (!result.success()) {
			log.error("send error {}: {} {}", result.getResult(), result.getSuc(), result.getFail());
			throw new ZuvException("send error", "" + result.getResult(), null);
		}

		return result.getMsgid();
	}

	@Override
	public String send(String[] mobiles, String template, List<Map<String, String>> params) {
		if (mobiles == null || params == null || mobiles.length != params.size() || params.size() == 0) {
			throw new ZuvException("参数错误");
		}

		StringBuilder _params = new StringBuilder();
		int line = mobiles.length;
		for (int i = 0; i < line; i++) {
			_params.append(mobiles[i]);
			Map<String, String> lineparams = params.get(i);
			// Only the map values are sent, in the map's iteration order, so keys are not matched
			// to placeholders by name. A number m with values v1 and v2 becomes "m,v1,v2".
			for (String v : lineparams.values()) {
				_params.append(",").append(v);
			}
			// Entries are separated by semicolons with none after the last, so two recipients give
			// "m1,a;m2,b".
			if (i < line - 1) {
				_params.append(";");
			}
		}

		Map<String, Object> data = new HashMap<>();
		data.put("account", this.account);
		data.put("pswd", this.password);
		data.put("needstatus", true);
		data.put("product", this.productId);
		data.put("extno", this.extno);

		data.put("msg", template);
		data.put("params", _params.toString());
		data.put("resptype", "json");
		IHttpRes response = OkHttpConn.conn(this.submitvarUrl).data(data).post();
		if (!response.success()) {
			log.error("request error {} {}", response.status(), response.message());
			throw new ZuvException("request error" + response.message());
		}
		String resstr = response.string();
		log.debug("resstr {}", resstr);
		Result result = GsonParser.fromJson(resstr, Result.class);
		log.debug("result {}", result);

		if (!result.success()) {
			log.error("send error {}: {} {}", result.getResult(), result.getSuc(), result.getFail());
			throw new ZuvException("send error", "" + result.getResult(), null);
		}
		return result.getMsgid();
	}

	@Override
	public String send(String[] mobiles, String signname, String template, Map<String, String> param) {
		// The sign name goes inside 【】 brackets in front of the template, so placeholder
		// substitution then runs over the whole string.
		String sign = "【" + signname + "】" + template;
		return send(mobiles, sign, param);
	}

	@Override
	public String send(String[] mobiles, String signname, String template, List<Map<String, String>> params) {
		String sign = "【" + signname + "】" + template;
		return send(mobiles, sign, params);
	}

	@Override
	public long balance(String productid) {
		if (StringUtils.IsEmpty(productid)) {
			throw new ZuvException("参数错误");
		}
		Map<String, Object> data = new HashMap<>();
		data.put("account", this.account);
		data.put("pswd", this.password);
		data.put("resptype", "json");
		IHttpRes response = OkHttpConn.conn(this.getbalanceUrl).data(data).post();
		if (!response.success()) {
			log.error("request error {} {}", response.status(), response.message());
			throw new ZuvException("request error" + response.message());
		}
		String resstr = response.string();
		log.debug("resstr {}", resstr);
		Balance result = GsonParser.fromJson(resstr, Balance.class);
		log.debug("result {}", result);

		if (!result.success() || result.getProducts() == null) {
			return 0;
		}

		for (Product product : result.getProducts()) {
			if (productid.equalsIgnoreCase(product.getProduct())) {
				return product.getNum();
			}
		}

		return 0;
	}

	@Override
	public String report(String msgid, String mobile, Date time) {
		if (StringUtils.IsEmpty(msgid)) {
			throw new ZuvException("参数错误");
		}
		if (time == null) {
			throw new ZuvException("参数错误");
		}

		Map<String, Object> data = new HashMap<>();
		data.put("account", this.account);
		data.put("pswd", this.password);
		data.put("resptype", "json");
		IHttpRes response = OkHttpConn.conn(this.getreportUrl).data(data).post();
		if (!response.success()) {
			log.error("request error {} {}", response.status(), response.message());
			throw new ZuvException("request error" + response.message());
		}
		String resstr = response.string();
		log.debug("resstr {}", resstr);
		Reports result = GsonParser.fromJson(resstr, Reports.class);
		log.debug("result {}", result);

		if (!result.success() || result.getReport() == null) {
			return null;
		}
		//按日过滤
		for (Report report : result.getReport()) {
			String reporttime = report.getReportTime();
			if (StringUtils.IsEmpty(reporttime)) {
				continue;
			}
			// Both dates are formatted as yyyy-MM-dd, so only the day is compared. A report at
			// 23:59 matches any time on that date.
			Date reportdate = DateUtils.format(reporttime, DATE_PATTERN);
			String filterdate = DateUtils.format(time, "yyyy-MM-dd");
			if (!DateUtils.format(reportdate, "yyyy-MM-dd").equalsIgnoreCase(filterdate)) {
				continue;
			}
			//msgid 相同
			if (!msgid.equalsIgnoreCase(report.getMsgid())) {
				continue;
			}
			//mobile 相同
			if (!mobile.equalsIgnoreCase(report.getMobile())) {
				continue;
			}
			return report.getStatus() + ":" + report.getReportTime();
		}

		return null;
	}

	@Override
	public List<String> mo(String mobile, Date begintime, Date endtime) {
		if (StringUtils.IsEmpty(mobile) || begintime == null || endtime == null) {
			throw new ZuvException("参数错误");
		}

		Map<String, Object> data = new HashMap<>();
		data.put("account", this.account);
		data.put("pswd", this.password);
		data.put("resptype", "json");
		IHttpRes response = OkHttpConn.conn(this.getreportUrl).data(data).post();
		if (!response.success()) {
			log.error("request error {} {}", response.status(), response.message());
			throw new ZuvException("request error" + response.message());
		}
		String resstr = response.string();
		log.debug("resstr {}", resstr);
		Reports result = GsonParser.fromJson(resstr, Reports.class);
		log.debug("result {}", result);

		if (!result.success() || result.getMo() == null) {
			return null;
		}

		//按时间范围过滤
		List<String> list = new ArrayList<>();
		for (Mo mo : result.getMo()) {
			String motime = mo.getMoTime();
			if (StringUtils.IsEmpty(motime)) {
				continue;
			}
			Date modate = DateUtils.format(motime, DATE_PATTERN);
			if (modate.before(begintime)) {
				continue;
			}
			if (modate.after(endtime)) {
				continue;
			}
			if ("1".equalsIgnoreCase(mo.getIsems())) {
				continue;
			}
			//mobile 相同
			if (!mobile.equalsIgnoreCase(mo.getMobile())) {
				continue;
			}
			list.add(mo.getMoTime() + ":" + mo.getDestcode() + ":" + mo.getMsg());
		}

		return list;
	}

	@Override
	public String provider() {
		return "LANGYU";
	}

	@Override
	public boolean receive_report(String msgid, String status, String mobile, Date stamp) {
		log.info("receive_report {} {} {} {}", msgid, status, mobile, stamp);
		return true;
	}

	/**
	 * 接收上行消息
	 */
	@Override
	public boolean receive_mo(String message, String dstcode, String mobile, Date stamp) {
		log.info("receive_mo {} {} {} {}", message, dstcode, mobile, stamp);
		return true;
	}

	@Getter
	@Setter
	@ToString
	public class Result {
		private long ts;
		private int result; //错误码应答
		private int suc; //正确群发数
		private int fail;//失败群发数
		private String msgid; //对应ID

		public boolean success() {
			return this.result == 0;
		}
	}

	@Getter
	@Setter
	@ToString
	public class Balance {
		private long ts;
		private int result; //错误码应答
		private List<Product> products;

		public boolean success() {
			return this.result == 0;
		}
	}

	@Getter
	@Setter
	@ToString
	public class Product {
		private String product;
		private int num;
	}

	@Getter
	@Setter
	@ToString
	public class Reports {
		private int result; //错误码应答
		private List<Report> report;
		private List<Mo> mo;

		public boolean success() {
			return this.result == 0;
		}
	}

	@Getter
	@Setter
	@ToString
	public class Report {
		private String msgid;
		private String status;
		private String mobile;
		private String reportTime;
	}

	@Getter
	@Setter
	@ToString
	public class Mo {
		private String destcode;
		private String spCode;
		private String msg;
		private String mobile;
		private String moTime;
		private String isems;
		private String emshead;
	}

}
