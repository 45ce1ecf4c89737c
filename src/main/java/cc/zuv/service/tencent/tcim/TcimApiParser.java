/*
 * Wraps a set of instant-messaging REST actions behind methods that return a boolean or a list.
 * Each method builds a small request object, sends it through the shared post helper and reads the
 * reply into a result type. post signs every call as the configured admin user, using an expiry of
 * 3600 and a six-digit random query value, so each public method only picks the action path and
 * the body. Instances built without properties are disabled: every public method then returns
 * false or null before any signing or network work. Request and reply shapes are inner classes;
 * only the role and member item classes are public, because lists of them are returned.
 */
package cc.zuv.service.tencent.tcim;

import cc.zuv.ios.httpconn.IHttpRes;
import cc.zuv.ios.httpconn.httpok.OkHttpConn;
import cc.zuv.utility.RandomUtils;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class TcimApiParser {

	/**
	 * Set true only by the properties constructor. Every public method checks it first, and
	 * genUserSig returns null when it is false.
	 */
	private boolean enabled;// 是否启用
	private Long appid;// 腾讯的APPID
	private String adminUser;// 管理员账号
	/**
	 * Expiry handed to the signer by the two-argument genUserSig only; post ignores it and passes
	 * 3600 instead.
	 */
	private Long sigExpire;// 签名过期时间
	/**
	 * Passed to the HTTP builder's debug switch on every request.
	 */
	private Boolean verbose;// 是否输出接口调试信息
	/**
	 * Built from the app id and secret key, and null on a disabled instance, so it must only be
	 * reached after the enabled check.
	 */
	private UserSigUtil util;

	private static final String API_URL_BASE = "https://console.tim.qq.com/%s?sdkappid=%d&identifier=%s&usersig=%s&random=%s&contenttype=json";

	public TcimApiParser(TcimProperties properties) {
		this.enabled = true;
		this.appid = properties.getAppid();
		this.sigExpire = properties.getSigExpire();
		this.adminUser = properties.getAdminUser();
		this.verbose = properties.isVerbose();
		this.util = new UserSigUtil(appid, properties.getSecretKey());
	}

	/**
	 * Disabled instance: appid, util and the other settings stay null, which the enabled checks
	 * keep out of reach.
	 */
	public TcimApiParser() {
		this.enabled = false;
	}

	/**
	 * 生成调用IM-API的通用签名
	 * 
	 * @param userid 用户ID
	 * 
	 * @return 通用签名
	 */
	public String genUserSig(String userid, byte[] buf) {
		// Guards util, which is null when the instance was built without properties.
		if (!enabled)
			return null;
		return util.genSig(userid, sigExpire, buf);
	}

	/**
	 * 生成调用IM-API的通用签名
	 * 
	 * @param userid 用户ID
	 * @param expire 超时时间
	 * 
	 * @return 通用签名
	 */
	public String genUserSig(String userid, long expire, byte[] buf) {
		if (!enabled)
			return null;
		return util.genSig(userid, expire, buf);
	}

	/**
	 * 构造并发送POST请求
	 * 
	 * @param action 接口名称
	 * @param req    请求JSON对象
	 * 
	 * @return TCIM接口JSON返回结果
	 */
	private IHttpRes post(String action, Object req) {

		// 构造完整的URL
		String adminusersig = genUserSig(adminUser, 3600, null);
		// Six random digits kept as a string so leading zeros survive; the same value goes into
		// both the real URL and the logged one.
		String rnd = RandomUtils.randomNumeric(6);
		String url = String.format(API_URL_BASE, action, appid, adminUser, adminusersig, rnd);
		// 日志中隐藏签名
		log.info("url {}", String.format(API_URL_BASE, action, appid, adminUser, "***", rnd));

		// 发送POST请求
		IHttpRes response = OkHttpConn.conn(url).header("Accept", "application/json")
				.header("Content-Type", "application/json;charset=utf-8").mime_json("utf-8").data(req)
				.debug(verbose).timeout(600, 600, 600).post();

		// The status is only logged. The response is returned whatever it is, and each caller
		// decides through success() whether to parse it.
		int status = response.status();
		log.info("status : {}", status);

		return response;
	}

	/**
	 * 帐号导入
	 */
	public boolean account_import(String userid, String usernick, String userlogo) {
		if (!enabled)
			return false;

		// 接口名称
		String action = "v4/im_open_login_svc/account_import";

		// 构造请求对象
		AccountImport req = new AccountImport(userid, usernick, userlogo);

		// 发送POST请求
		IHttpRes response = post(action, req);
		// A failed HTTP call returns false without parsing. A parsed reply that is not successful
		// logs its error code and info, then returns false.
		if (!response.success())
			return false;

		TcimApiResult res = response.object(TcimApiResult.class);
		boolean success = res.success();
		if (!success)
			log.error("res {} {}", res.getErrorCode(), res.getErrorInfo());
		return success;
	}

	/**
	 * The all-args constructor takes fields in declaration order (id, nickname, avatar URL),
	 * matching the call in account_import. The instance is handed to data() as the JSON body, so
	 * renaming fields may change what is sent.
	 */
	@AllArgsConstructor
	@NoArgsConstructor
	@Getter
	@Setter
	private class AccountImport {
		private String Identifier;
		private String Nick;
		private String FaceUrl;
	}

	/**
	 * 帐号删除
	 */
	public boolean account_delete(String... userids) {
		if (!enabled)
			return false;

		// 接口名称
		String action = "v4/im_open_login_svc/account_delete";

		// 构造请求对象
		AccountDelete req = new AccountDelete();
		// An empty userids array still sends a request, with an empty DeleteItem list.
		for (String userid : userids) {
			req.addItem(userid);
		}

		// 发送POST请求
		IHttpRes response = post(action, req);
		if (!response.success())
			return false;

		// Per-user ResultItem entries are parsed but not examined; only the overall result decides
		// the return value.
		AccountRes res = response.object(AccountRes.class);
		boolean success = res.success();
		if (!success)
			log.error("res {} {}", res.getErrorCode(), res.getErrorInfo());

		return success;
	}

	@AllArgsConstructor
	@Getter
	@Setter
	private class AccountDelete {
		private List<AccountItem> DeleteItem;

		public AccountDelete() {
			this.DeleteItem = new ArrayList<>();
		}

		public void addItem(String userid) {
			this.DeleteItem.add(new AccountItem(userid));
		}
	}

	@NoArgsConstructor
	@AllArgsConstructor
	@Getter
	@Setter
	private class AccountItem {
		private String UserID;
	}

	/**
	 * Shared reply shape for the delete and check actions; the no-arg constructor starts
	 * ResultItem as an empty list.
	 */
	@AllArgsConstructor
	@Getter
	@Setter
	private class AccountRes extends TcimApiResult {
		private List<AccountResItem> ResultItem;

		public AccountRes() {
			this.ResultItem = new ArrayList<>();
		}
	}

	@NoArgsConstructor
	@AllArgsConstructor
	@Getter
	@Setter
	private class AccountResItem {
		private String UserID;
		private int ResultCode;
		private String ResultInfo;
		private String AccountStatus;
	}

	/**
	 * 帐号检测
	 */
	public boolean account_check(String... userids) {
		if (!enabled)
			return false;

		// 接口名称
		String action = "v4/im_open_login_svc/account_check";

		// 构造请求对象
		AccountCheck req = new AccountCheck();
		for (String userid : userids) {
			req.addItem(userid);
		}

		// 发送POST请求
		IHttpRes response = post(action, req);
		if (!response.success())
			return false;

		// Returns overall success only. Whether each account is imported sits in ResultItem and is
		// ignored here; account_exist is the variant that reads it.
		AccountRes res = response.object(AccountRes.class);
		boolean success = res.success();
		if (!success)
			log.error("res {} {}", res.getErrorCode(), res.getErrorInfo());

		return success;
	}

	/**
	 * 帐号检测（单个）
	 */
	public boolean account_exist(String userid) {
		if (!enabled)
			return false;

		// 接口名称
		String action = "v4/im_open_login_svc/account_check";

		// 构造请求对象
		AccountCheck req = new AccountCheck();
		req.addItem(userid);

		// 发送POST请求
		IHttpRes response = post(action, req);
		if (!response.success())
			return false;

		AccountRes res = response.object(AccountRes.class);
		boolean success = res.success();
		if (!success)
			log.error("res {} {}", res.getErrorCode(), res.getErrorInfo());

		// True only when the call succeeded and the first result item reports status Imported,
		// ignoring case. For example, ResultItem [{UserID: u1, AccountStatus: NotImported}] gives
		// false even though the call itself succeeded.
		return success && res.getResultItem() != null && res.getResultItem().size() >= 1
				&& "Imported".equalsIgnoreCase(res.getResultItem().get(0).getAccountStatus());
	}

	@AllArgsConstructor
	@Getter
	@Setter
	private class AccountCheck {
		private List<AccountItem> CheckItem;

		public AccountCheck() {
			this.CheckItem = new ArrayList<>();
		}

		public void addItem(String userid) {
			this.CheckItem.add(new AccountItem(userid));
		}
	}

	/**
	 * 查询帐号在线状态
	 */
	public boolean account_state(String... userids) {
		if (!enabled)
			return false;

		// 接口名称
		String action = "v4/openim/querystate";

		// 构造请求对象
		QueryState req = new QueryState();
		for (String userid : userids) {
			req.addItem(userid);
		}

		// 发送POST请求
		IHttpRes response = post(action, req);
		if (!response.success())
			return false;

		QueryRes res = response.object(QueryRes.class);
		boolean success = res.success();
		if (!success)
			log.error("res {} {}", res.getErrorCode(), res.getErrorInfo());

		// As with account_check, per-user states are parsed but only overall success is returned;
		// account_online reads the first state.
		return success;
	}

	/**
	 * 查询帐号在线状态（单个）
	 */
	public boolean account_online(String userid) {
		if (!enabled)
			return false;

		// 接口名称
		String action = "v4/openim/querystate";

		// 构造请求对象
		QueryState req = new QueryState();
		req.addItem(userid);

		// 发送POST请求
		IHttpRes response = post(action, req);
		if (!response.success())
			return false;

		QueryRes res = response.object(QueryRes.class);
		boolean success = res.success();
		if (!success)
			log.error("res {} {}", res.getErrorCode(), res.getErrorInfo());

		// True only when the call succeeded and the first QueryResult entry has Status Online,
		// ignoring case; any other status or an empty list gives false.
		return success && res.getQueryResult() != null && res.getQueryResult().size() >= 1
				&& "Online".equalsIgnoreCase(res.getQueryResult().get(0).getStatus());
	}

	/**
	 * To_Account is a plain list of ids, unlike the account requests, which wrap each id in an
	 * AccountItem.
	 */
	@AllArgsConstructor
	@Getter
	@Setter
	private class QueryState {
		private List<String> To_Account;
		public QueryState() {
			this.To_Account = new ArrayList<>();
		}
		public void addItem(String userid) {
			To_Account.add(userid);
		}
	}

	@AllArgsConstructor
	@Getter
	@Setter
	private class QueryRes extends TcimApiResult {
		private List<QueryResItem> QueryResult;
		public QueryRes() {
			this.QueryResult = new ArrayList<>();
		}
	}

	@NoArgsConstructor
	@AllArgsConstructor
	@Getter
	@Setter
	private class QueryResItem {
		private String To_Account;
		private String Status;
	}

	/**
	 * 创建群组
	 */
	public boolean group_create(String type, String grpname, String grpid, String grplogo, String ownuser, String intro, 
			String notice, int maxmemb, String joinoption) {
		if (!enabled)
			return false;

		// 接口名称
		String action = "v4/group_open_http_svc/create_group";

		// 构造请求对象
		CreateGroup req = new CreateGroup(type, grpname, grpid, ownuser, intro, notice, grplogo, maxmemb, joinoption);

		// 发送POST请求
		IHttpRes response = post(action, req);
		if (!response.success())
			return false;

		// The GroupId in the reply is parsed but not returned.
		CreateGroupRes res = response.object(CreateGroupRes.class);
		boolean success = res.success();
		if (!success)
			log.error("res {} {}", res.getErrorCode(), res.getErrorInfo());

		return success;
	}

	/**
	 * The all-args constructor follows field order, not group_create's parameter order.
	 * group_create passes grplogo after notice so that it lands in FaceUrl, so reordering these
	 * fields would silently move values between keys.
	 */
	@AllArgsConstructor
	@NoArgsConstructor
	@Getter
	@Setter
	private class CreateGroup {
		private String Type;
		private String Name;
		private String GroupId;
		private String Owner_Account;
		private String Introduction;
		private String Notification;
		private String FaceUrl;
		private int MaxMemberCount;
		private String ApplyJoinOption;
	}

	@AllArgsConstructor
	@NoArgsConstructor
	@Getter
	@Setter
	private class CreateGroupRes extends TcimApiResult {
		private String GroupId;
	}

	/**
	 * 修改群组基础信息
	 */
	public boolean group_update(String grpid, String grpname, String grplogo, 
			String intro, String notice, int maxmemb, String joinoption, String shutup) {
		if (!enabled)
			return false;

		// 接口名称
		String action = "v4/group_open_http_svc/modify_group_base_info";

		// 构造请求对象
		UpdateGroup req = new UpdateGroup(grpid, grpname, intro, notice, grplogo, maxmemb, joinoption, shutup);

		// 发送POST请求
		IHttpRes response = post(action, req);
		if (!response.success())
			return false;

		TcimApiResult res = response.object(TcimApiResult.class);
		boolean success = res.success();
		if (!success)
			log.error("res {} {}", res.getErrorCode(), res.getErrorInfo());

		return success;
	}

	/**
	 * 修改群组基础信息（禁言）
	 */
	public boolean group_update_shutup(String grpid, boolean shutup) {
		if (!enabled)
			return false;

		// 接口名称
		String action = "v4/group_open_http_svc/modify_group_base_info";

		// 构造请求对象
		UpdateGroup req = new UpdateGroup(grpid, shutup);

		// 发送POST请求
		IHttpRes response = post(action, req);
		if (!response.success())
			return false;

		TcimApiResult res = response.object(TcimApiResult.class);
		boolean success = res.success();
		if (!success)
			log.error("res {} {}", res.getErrorCode(), res.getErrorInfo());

		return success;
	}

	/**
	 * The same field-order rule applies to the eight-argument constructor used by group_update.
	 * MaxMemberCount is an Integer so that the shutup-only constructor can leave it null, along
	 * with every other field except GroupId and ShutUpAllMember.
	 */
	@AllArgsConstructor
	@NoArgsConstructor
	@Getter
	@Setter
	private class UpdateGroup {
		private String GroupId;
		private String Name;
		private String Introduction;
		private String Notification;
		private String FaceUrl;
		private Integer MaxMemberCount;
		private String ApplyJoinOption;
		private String ShutUpAllMember;

		/**
		 * Maps true to On and false to Off; for example, (g1, true) gives GroupId g1 and
		 * ShutUpAllMember On, with all other fields null.
		 */
		public UpdateGroup(String id, boolean shutup) {
			this.GroupId = id;
			this.ShutUpAllMember = (shutup ? "On" : "Off");
		}
	}

	/**
	 * 解散群组
	 */
	public boolean group_destroy(String grpid) {
		if (!enabled)
			return false;

		// 接口名称
		String action = "v4/group_open_http_svc/destroy_group";

		// 构造请求对象
		DestroyGroup req = new DestroyGroup(grpid);

		// 发送POST请求
		IHttpRes response = post(action, req);
		if (!response.success())
			return false;

		TcimApiResult res = response.object(TcimApiResult.class);
		boolean success = res.success();
		if (!success)
			log.error("res {} {}", res.getErrorCode(), res.getErrorInfo());

		return success;
	}

	@AllArgsConstructor
	@NoArgsConstructor
	@Getter
	@Setter
	private class DestroyGroup {
		private String GroupId;
	}

	/**
	 * 禁言群成员
	 */
	public boolean group_update_shutup(String grpid, Long shutuptime, String... userids) {
		if (!enabled)
			return false;

		// 接口名称
		String action = "v4/group_open_http_svc/forbid_send_msg";

		// 构造请求对象
		ForbidSendMsg req = new ForbidSendMsg(grpid, shutuptime);
		// Members are appended after construction; with no userids the list is sent empty.
		for (String userid : userids)
			req.addItem(userid);

		// 发送POST请求
		IHttpRes response = post(action, req);
		if (!response.success())
			return false;

		TcimApiResult res = response.object(TcimApiResult.class);
		boolean success = res.success();
		if (!success)
			log.error("res {} {}", res.getErrorCode(), res.getErrorInfo());

		return success;
	}

	@NoArgsConstructor
	@AllArgsConstructor
	@Getter
	@Setter
	private class ForbidSendMsg {
		private String GroupId;
		private Long ShutUpTime;
		/**
		 * The initializer covers the no-arg constructor; the two-argument constructor assigns a
		 * fresh list again.
		 */
		private List<String> Members_Account = new ArrayList<>();

		public ForbidSendMsg(String GroupId, Long ShutUpTime) {
			this.GroupId = GroupId;
			this.ShutUpTime = ShutUpTime;
			this.Members_Account = new ArrayList<>();
		}

		public void addItem(String account) {
			this.Members_Account.add(account);
		}
	}

	/**
	 * 发送文字内容
	 */
	public boolean group_send_message(String grpid, String fromaccount, String content) {
		// Delegates with a null random, which SendMessage replaces with RandomUtils.nextInt().
		return group_send_message(grpid, fromaccount, content, null);
	}

	/**
	 * 发送文字内容
	 */
	public boolean group_send_message(String grpid, String fromaccount, String content, Integer random) {
		if (!enabled)
			return false;

		// 接口名称
		String action = "v4/group_open_http_svc/send_group_msg";

		// 构造请求对象
		SendMessage req = new SendMessage(grpid, fromaccount, random, content);

		// 发送POST请求
		IHttpRes response = post(action, req);
		if (!response.success())
			return false;

		TcimApiResult res = response.object(TcimApiResult.class);
		boolean success = res.success();
		if (!success)
			log.error("res {} {}", res.getErrorCode(), res.getErrorInfo());

		return success;
	}

	/**
	 * 发送自定义（系统）消息
	 */
	public boolean group_send_message(String grpid, String fromaccount, String data, String desc, String ext) {
		// Delegates with a null random, as the text overload does.
		return group_send_message(grpid, fromaccount, data, desc, ext, null);
	}

	/**
	 * 发送自定义（系统）消息
	 */
	public boolean group_send_message(String grpid, String fromaccount, String data, String desc, String ext,
			Integer random) {
		if (!enabled)
			return false;

		// 接口名称
		String action = "v4/group_open_http_svc/send_group_msg";

		// 构造请求对象
		SendMessage req = new SendMessage(grpid, fromaccount, random, data, desc, ext);

		// 发送POST请求
		IHttpRes response = post(action, req);
		if (!response.success())
			return false;

		TcimApiResult res = response.object(TcimApiResult.class);
		boolean success = res.success();
		if (!success)
			log.error("res {} {}", res.getErrorCode(), res.getErrorInfo());

		return success;
	}

	@NoArgsConstructor
	@AllArgsConstructor
	@Getter
	@Setter
	private class SendMessage {
		private String GroupId;
		private Integer Random;
		private String From_Account;
		private List<SendMessageBody> MsgBody = new ArrayList<>();

		public SendMessage(String id, String from, Integer random, String text) {
			this.GroupId = id;
			// A value from the caller is kept as is, so repeating a send with the same number
			// repeats the same Random; null draws a new one.
			this.Random = (random == null ? RandomUtils.nextInt() : random);
			this.From_Account = from;
			this.MsgBody = new ArrayList<>();
			this.addText(text);
		}

		public SendMessage(String id, String from, Integer random, String data, String desc, String ext) {
			this.GroupId = id;
			this.Random = (random == null ? RandomUtils.nextInt() : random);
			this.From_Account = from;
			this.MsgBody = new ArrayList<>();
			this.addCustom(data, desc, ext);
		}

		/**
		 * Each call appends one text element, and each constructor calls an add method exactly
		 * once, so a message built here carries one element.
		 */
		public void addText(String text) {
			SendMessageBody body = new SendMessageBody();
			body.setMsgType("TIMTextElem");
			body.setMsgContent(new SendMessageContent(text));
			this.MsgBody.add(body);
		}

		public void addCustom(String data, String desc, String ext) {
			SendMessageBody body = new SendMessageBody();
			body.setMsgType("TIMCustomElem");
			// Sound is always null on this path and Text stays null, so a custom element carries
			// only Data, Desc and Ext.
			body.setMsgContent(new SendMessageContent(data, desc, ext, null));
			this.MsgBody.add(body);
		}
	}

	@NoArgsConstructor
	@AllArgsConstructor
	@Getter
	@Setter
	private class SendMessageBody {
		private String MsgType;
		private SendMessageContent MsgContent;
	}

	@NoArgsConstructor
	@AllArgsConstructor
	@Getter
	@Setter
	private class SendMessageContent {
		private String Text;
		private String Data;
		private String Desc;
		private String Ext;
		private String Sound;

		/**
		 * Leaves Data, Desc, Ext and Sound null, so a text element carries only Text.
		 */
		public SendMessageContent(String text) {
			this.Text = text;
		}

		public SendMessageContent(String data, String desc, String ext, String sound) {
			this.Data = data;
			this.Desc = desc;
			this.Ext = ext;
			this.Sound = sound;
		}
	}

	/**
	 * 发送群系统通知消息
	 */
	public boolean group_send_notification(String grpid, String content) {
		if (!enabled)
			return false;

		// 接口名称
		String action = "v4/group_open_http_svc/send_group_system_notification";

		// 构造请求对象
		SendNotice req = new SendNotice(grpid, content);

		// 发送POST请求
		IHttpRes response = post(action, req);
		if (!response.success())
			return false;

		TcimApiResult res = response.object(TcimApiResult.class);
		boolean success = res.success();
		if (!success)
			log.error("res {} {}", res.getErrorCode(), res.getErrorInfo());

		return success;
	}

	@NoArgsConstructor
	@AllArgsConstructor
	@Getter
	@Setter
	private class SendNotice {
		private String GroupId;
		private String Content;
	}

	/**
	 * 获取用户在群里的角色
	 */
	public List<UserRoleItem> group_get_userrole(String grpid, String... userids) {
		// Unlike the boolean methods, this returns null both on a disabled instance and on a
		// failed HTTP call.
		if (!enabled)
			return null;

		// 接口名称
		String action = "v4/group_open_http_svc/get_role_in_group";

		// 获取用户在群里的角色请求对象
		UserRole req = new UserRole();
		req.setGroupId(grpid);
		for (String userid : userids)
			req.addAccount(userid);

		// 发送POST请求
		IHttpRes response = post(action, req);
		if (!response.success())
			return null;

		UserRoleRes res = response.object(UserRoleRes.class);
		boolean success = res.success();
		if (!success)
			log.error("res {} {}", res.getErrorCode(), res.getErrorInfo());

		// The list is returned even when the parsed result is not successful, after the error is
		// logged, so callers get whatever UserIdList held, which may be null.
		return res.UserIdList;
	}

	@AllArgsConstructor
	@Getter
	@Setter
	private class UserRole {
		private String GroupId;
		private List<String> User_Account;
		public UserRole() {
			this.User_Account = new ArrayList<>();
		}
		public void addAccount(String account) {
			this.User_Account.add(account);
		}
	}

	@NoArgsConstructor
	@AllArgsConstructor
	@Getter
	@Setter
	private class UserRoleRes extends TcimApiResult {
		private List<UserRoleItem> UserIdList;
	}

	/**
	 * Public because group_get_userrole returns lists of it. As a non-static inner class, it can
	 * only be constructed from outside through an enclosing instance.
	 */
	@NoArgsConstructor
	@AllArgsConstructor
	@Getter
	@Setter
	@ToString
	public class UserRoleItem {
		private String Member_Account;
		private String Role;
	}

	/**
	 * 获取群成员列表
	 */
	public List<GroupMemberItem> group_get_member(String grpid) {
		if (!enabled)
			return null;

		// 接口名称
		String action = "v4/group_open_http_svc/get_group_member_info";

		// 获取群成员列表请求对象
		GroupQuery req = new GroupQuery(grpid);

		// 发送POST请求
		IHttpRes response = post(action, req);
		if (!response.success())
			return null;

		GroupQueryRes res = response.object(GroupQueryRes.class);
		boolean success = res.success();
		if (!success)
			log.error("res {} {}", res.getErrorCode(), res.getErrorInfo());

		// MemberNum is parsed but dropped. As with roles, the list comes back even after a logged
		// failure, and it is null only for a disabled instance or a failed HTTP call.
		return res.MemberList;
	}

	@NoArgsConstructor
	@AllArgsConstructor
	@Getter
	@Setter
	private class GroupQuery {
		private String GroupId;
	}

	@AllArgsConstructor
	@Getter
	@Setter
	private class GroupQueryRes extends TcimApiResult {
		private Integer MemberNum;
		private List<GroupMemberItem> MemberList;
		/**
		 * Starts MemberList empty on the no-arg path.
		 */
		public GroupQueryRes() {
			this.MemberList = new ArrayList<>();
		}
	}

	/**
	 * Public for the same reason as UserRoleItem: group_get_member returns lists of it.
	 */
	@NoArgsConstructor
	@AllArgsConstructor
	@Getter
	@Setter
	@ToString
	public class GroupMemberItem {
		private String Member_Account;
		private String Role;
	}

	/**
	 * 通过获取群成员判断群是否存在
	 */
	public boolean group_exist(String grpid) {
		// Reuses the member-info action. A group counts as existing whenever that call succeeds,
		// and the member list itself is not looked at.
		if (!enabled)
			return false;

		// 接口名称
		String action = "v4/group_open_http_svc/get_group_member_info";

		// 构造请求对象
		GroupQuery req = new GroupQuery(grpid);

		// 发送POST请求
		IHttpRes response = post(action, req);
		if (!response.success())
			return false;

		GroupQueryRes res = response.object(GroupQueryRes.class);
		boolean success = res.success();
		if (!success)
			log.error("res {} {}", res.getErrorCode(), res.getErrorInfo());
		return success;
	}

}
