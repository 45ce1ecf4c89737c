/*
 * Wraps a JPush client so callers can build push payloads, send them now or on a schedule, and
 * manage a device's alias and tags by registration id. A caller picks an audience with an
 * audience_ method and passes it to a build_ method to get a PushPayload. That payload then goes
 * to one of the send overloads. The production flag given at construction goes into the APNs
 * options of the payloads that set options. Each remote call catches the client's connection and
 * request exceptions, logs them, and returns a fallback (0L, null or false) instead of throwing.
 */
package cc.zuv.service.pusher.jpush;

import cn.jpush.api.JPushClient;
import cn.jpush.api.common.TimeUnit;
import cn.jpush.api.common.resp.APIConnectionException;
import cn.jpush.api.common.resp.APIRequestException;
import cn.jpush.api.common.resp.DefaultResult;
import cn.jpush.api.device.OnlineStatus;
import cn.jpush.api.device.TagAliasResult;
import cn.jpush.api.push.PushResult;
import cn.jpush.api.push.model.Message;
import cn.jpush.api.push.model.Options;
import cn.jpush.api.push.model.Platform;
import cn.jpush.api.push.model.PushPayload;
import cn.jpush.api.push.model.audience.Audience;
import cn.jpush.api.push.model.notification.AndroidNotification;
import cn.jpush.api.push.model.notification.IosNotification;
import cn.jpush.api.push.model.notification.Notification;
import cn.jpush.api.report.ReceivedsResult;
import cn.jpush.api.report.UsersResult;
import cn.jpush.api.schedule.ScheduleResult;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//JPush Parser
public class JPushParser {

	private static final Logger log = LoggerFactory.getLogger(JPushParser.class);

	/**
	 * Set once in the constructor and read only when building Options, as the APNs production
	 * switch; payloads built without Options never see it.
	 */
	private boolean production;

	private JPushClient jpushClient;

	public JPushParser(String appkey, String mastersecret, int maxretrytimes, boolean production) {
		// The client constructor takes mastersecret before appkey, the reverse of this
		// constructor's parameter order; maxretrytimes is passed through unchanged.
		jpushClient = new JPushClient(mastersecret, appkey, maxretrytimes);
		this.production = production;
	}

	/**
	 * Pushes the payload at once and returns the service's message id; 0L means one of the two
	 * exceptions was caught, so the return value alone does not say which one.
	 */
	public long send(PushPayload payload) {
		try {
			PushResult result = jpushClient.sendPush(payload);
			// A result that is not OK is only logged at info level, and its msg_id is still
			// returned to the caller.
			if (!result.isResultOK()) {
				log.info("result = {}", result);
			}
			return result.msg_id;
		} catch (APIConnectionException e) {
			log.error("Connection error. Should retry later. ", e);
		} catch (APIRequestException e) {
			// Request errors are logged at info level with status, error code and message, and the
			// message id goes to debug.
			log.info("HTTP Status ({}) : Error {} {}",
					new Object[] { e.getStatus(), e.getErrorCode(), e.getErrorMessage() });
			log.debug("Msg ID: " + e.getMsgId());
		}
		return 0L;
	}

	// 计划任务
	public String send(PushPayload payload, String time, String taskname) {
		// Registers a one-off schedule named taskname that fires at time; the time string is
		// passed to the client as given, with no parsing here. Returns the schedule id, or null if
		// an exception was caught.
		try {
			ScheduleResult result = jpushClient.createSingleSchedule(taskname, time, payload);
			if (!result.isResultOK()) {
				log.info("result = {}", result);
			}
			return result.getSchedule_id();
		} catch (APIConnectionException e) {
			log.error("Connection error. Should retry later. ", e);
		} catch (APIRequestException e) {
			log.info("HTTP Status ({}) : Error {} {}",
					new Object[] { e.getStatus(), e.getErrorCode(), e.getErrorMessage() });
			log.debug("Msg ID: " + e.getMsgId());
		}
		return null;
	}

	// ----------极光推送API封装------------

	public Audience audience_all() {
		return Audience.all();
	}

	public Audience audience_alias(String... alias) {
		return Audience.alias(alias);
	}

	/**
	 * Matches devices that carry any of the given tags (a union); audience_tags_and below instead
	 * needs every tag to be present.
	 */
	public Audience audience_tags_or(String... tags) {
		return Audience.tag(tags);
	}

	public Audience audience_tags_and(String... tags) {
		// Intersection of tags: a device must carry all of them, e.g. tags "a","b" skip a device
		// tagged only "a".
		return Audience.tag_and(tags);
	}

	public Audience audience_regid(String... regid) {
		return Audience.registrationId(regid);
	}

	/**
	 * One plain alert for every platform, with no title or extras; Options carry the production
	 * flag for APNs.
	 */
	public PushPayload build_notification(Audience audience, String alert) {
		Notification notification = Notification.newBuilder().setAlert(alert).build();
		Options options = Options.newBuilder().setApnsProduction(production).build();
		return PushPayload.newBuilder().setPlatform(Platform.all()).setAudience(audience).setNotification(notification)
				.setOptions(options).build();
	}

	/**
	 * Builds a custom message for all platforms instead of a notification; no Options are set, so
	 * the production flag is not applied.
	 */
	public PushPayload build_transmission(Audience audience, String content, String title, Map<String, String> extras) {
		Message message = Message.newBuilder().setMsgContent(content).setTitle(title).addExtras(extras).build();
		return PushPayload.newBuilder().setPlatform(Platform.all()).setAudience(audience).setMessage(message).build();
	}

	public PushPayload build_android_notification(Audience audience, String alert, String title,
			Map<String, String> extras) {
		// Alert, title and extras all sit on the Android part; the payload sets no Options.
		AndroidNotification builder = AndroidNotification.newBuilder().setAlert(alert).setTitle(title).addExtras(extras)
				.build();
		Notification notification = Notification.newBuilder().addPlatformNotification(builder).build();
		return PushPayload.newBuilder().setPlatform(Platform.android()).setAudience(audience)
				.setNotification(notification).build();
	}

	public PushPayload build_ios_notification(Audience audience, String alert, Map<String, String> extras) {
		// incrBadge(1) raises the app badge by one for each delivery instead of setting a fixed
		// number.
		IosNotification builder = IosNotification.newBuilder().setAlert(alert).incrBadge(1).addExtras(extras).build();
		Notification notification = Notification.newBuilder().addPlatformNotification(builder).build();
		Options options = Options.newBuilder().setApnsProduction(production).build();
		return PushPayload.newBuilder().setPlatform(Platform.ios()).setAudience(audience).setNotification(notification)
				.setOptions(options).build();
	}

	public PushPayload build_android_ios_notification(Audience audience, String alert, String title,
			Map<String, String> extras) {
		AndroidNotification builder_android = AndroidNotification.newBuilder().setTitle(title).addExtras(extras)
				.build();
		IosNotification builder_ios = IosNotification.newBuilder().incrBadge(1).addExtras(extras).build();
		// The alert is set once on the shared Notification for both platform parts to use; only
		// the Android part gets the title, and both parts get the same extras map.
		Notification notification = Notification.newBuilder().setAlert(alert)
				.addPlatformNotification(builder_android).addPlatformNotification(builder_ios).build();
		Options options = Options.newBuilder().setApnsProduction(production).build();
		return PushPayload.newBuilder().setPlatform(Platform.android_ios()).setAudience(audience)
				.setNotification(notification).setOptions(options).build();
	}

	/**
	 * Puts a notification and a custom message for Android in one payload; title and extras are
	 * set on both the notification and the message.
	 */
	public PushPayload build_android(Audience audience, String alert, String title, String content,
			Map<String, String> extras) {
		AndroidNotification builder = AndroidNotification.newBuilder().setTitle(title).addExtras(extras).build();
		Notification notification = Notification.newBuilder().setAlert(alert).addPlatformNotification(builder).build();
		Message message = Message.newBuilder().setMsgContent(content).setTitle(title).addExtras(extras).build();
		return PushPayload.newBuilder().setPlatform(Platform.android()).setAudience(audience)
				.setNotification(notification).setMessage(message).build();
	}

	public PushPayload build_ios(Audience audience, String alert, String title, String content,
			Map<String, String> extras) {
		// Here the iOS notification gets only alert, badge increment and extras, while title and
		// content go into the custom message.
		IosNotification builder = IosNotification.newBuilder().setAlert(alert).incrBadge(1).addExtras(extras).build();
		Notification notification = Notification.newBuilder().addPlatformNotification(builder).build();
		Message message = Message.newBuilder().setMsgContent(content).setTitle(title).addExtras(extras).build();
		Options options = Options.newBuilder().setApnsProduction(production).build();
		return PushPayload.newBuilder().setPlatform(Platform.ios()).setAudience(audience).setNotification(notification)
				.setMessage(message).setOptions(options).build();
	}

	public PushPayload build_android_ios(Audience audience, String alert, String title, String content,
			Map<String, String> extras, boolean silent, boolean apns) {
		// silent picks the iOS sound name, "default" when false and an empty name when true; the
		// Android part gets no sound setting.
		String sound = silent ? "" : "default";
		IosNotification builder_ios = IosNotification.newBuilder().incrBadge(1).addExtras(extras).setSound(sound)
				.build();
		AndroidNotification builder_android = AndroidNotification.newBuilder().setTitle(title).addExtras(extras)
				.build();
		Notification notification = Notification.newBuilder().setAlert(alert)
				.addPlatformNotification(builder_android).addPlatformNotification(builder_ios).build();
		Message message = Message.newBuilder().setMsgContent(content).setTitle(title).addExtras(extras).build();
		// When apns is false the Options are built empty, so the production flag is left off; when
		// true it is set as in the other iOS builders.
		Options options = apns ? Options.newBuilder().setApnsProduction(production).build() : Options.newBuilder()
				.build();
		return PushPayload.newBuilder().setPlatform(Platform.android_ios()).setAudience(audience)
				.setNotification(notification).setMessage(message).setOptions(options).build();
	}

	// ---------------用户alias,tags管理--------------
	public String get_alias(String regid) {
		// Reads the device's stored tags and alias and returns only the alias; get_tags makes the
		// same request for the tag list, so reading both costs two calls.
		try {
			TagAliasResult result = jpushClient.getDeviceTagAlias(regid);
			return result.alias;
		} catch (APIConnectionException e) {
			log.error("Connection error. Should retry later. ", e);
		} catch (APIRequestException e) {
			log.info("HTTP Status ({}) : Error {} {}",
					new Object[] { e.getStatus(), e.getErrorCode(), e.getErrorMessage() });
			log.debug("Msg ID: " + e.getMsgId());
		}
		return null;
	}

	public boolean set_alias(String regid, String alias) {
		try {
			// The flags mean clear alias and keep tags, so this first request empties only the
			// alias before the next request writes the new one.
			DefaultResult clear = jpushClient.updateDeviceTagAlias(regid, true, false);
			log.debug("clear={}", clear.isResultOK());
			DefaultResult setter = jpushClient.updateDeviceTagAlias(regid, alias, null, null);
			log.debug("setter={}", setter.isResultOK());
			// True only if both requests report OK. If the first one throws, the second is never
			// sent. If the second throws after the first succeeded, the device is left without an
			// alias and false is returned.
			return clear.isResultOK() && setter.isResultOK();
		} catch (APIConnectionException e) {
			log.error("Connection error. Should retry later. ", e);
		} catch (APIRequestException e) {
			log.info("HTTP Status ({}) : Error {} {}",
					new Object[] { e.getStatus(), e.getErrorCode(), e.getErrorMessage() });
			log.debug("Msg ID: " + e.getMsgId());
		}
		return false;
	}

	public List<String> get_tags(String regid) {
		try {
			TagAliasResult result = jpushClient.getDeviceTagAlias(regid);
			return result.tags;
		} catch (APIConnectionException e) {
			log.error("Connection error. Should retry later. ", e);
		} catch (APIRequestException e) {
			log.info("HTTP Status ({}) : Error {} {}",
					new Object[] { e.getStatus(), e.getErrorCode(), e.getErrorMessage() });
			log.debug("Msg ID: " + e.getMsgId());
		}
		return null;
	}

	public boolean set_tags(String regid, String... tags) {
		Set<String> taginsert = new TreeSet<String>();
		// The TreeSet drops duplicates and sorts, e.g. tags "b","a","b" are sent as {a, b}.
		Collections.addAll(taginsert, tags);
		try {
			// Clears every existing tag (the alias stays), then adds the given set, so the tags
			// are replaced rather than merged.
			DefaultResult clear = jpushClient.updateDeviceTagAlias(regid, false, true);
			log.debug("clear={}", clear.isResultOK());
			DefaultResult setter = jpushClient.updateDeviceTagAlias(regid, null, taginsert, null);
			log.debug("setter={}", setter.isResultOK());
			return clear.isResultOK() && setter.isResultOK();
		} catch (APIConnectionException e) {
			log.error("Connection error. Should retry later. ", e);
		} catch (APIRequestException e) {
			log.info("HTTP Status ({}) : Error {} {}",
					new Object[] { e.getStatus(), e.getErrorCode(), e.getErrorMessage() });
			log.debug("Msg ID: " + e.getMsgId());
		}
		return false;
	}

	/**
	 * Read-modify-write over three requests: fetch the tags, add one locally, clear all tags on
	 * the device, then write the merged set back. It returns true only if all three report OK, yet
	 * the clear and write run even when the read did not report OK.
	 */
	public boolean add_tag(String regid, String tag) {
		try {
			TagAliasResult getter = jpushClient.getDeviceTagAlias(regid);
			log.debug("getter={}", getter.isResultOK());
			List<String> tags = getter.tags;
			Set<String> taginsert = new TreeSet<String>(tags);
			// Adding a tag already present leaves the set unchanged, e.g. existing [x, y] plus "y"
			// writes back {x, y}.
			taginsert.add(tag);
			DefaultResult clear = jpushClient.updateDeviceTagAlias(regid, false, true);
			log.debug("clear={}", clear.isResultOK());
			DefaultResult setter = jpushClient.updateDeviceTagAlias(regid, null, taginsert, null);
			log.debug("setter={}", setter.isResultOK());
			return getter.isResultOK() && clear.isResultOK() && setter.isResultOK();
		} catch (APIConnectionException e) {
			log.error("Connection error. Should retry later. ", e);
		} catch (APIRequestException e) {
			log.info("HTTP Status ({}) : Error {} {}",
					new Object[] { e.getStatus(), e.getErrorCode(), e.getErrorMessage() });
			log.debug("Msg ID: " + e.getMsgId());
		}
		return false;
	}

	/**
	 * Sends a removal request for the single tag; true if it reports OK.
	 */
	public boolean del_tag(String regid, String tag) {
		try {
			Set<String> tagremove = new TreeSet<String>();
			tagremove.add(tag);
			// Only this tag is removed; the others stay.
			DefaultResult setter = jpushClient.updateDeviceTagAlias(regid, null, null, tagremove);
			log.debug("setter={}", setter.isResultOK());
			return setter.isResultOK();
		} catch (APIConnectionException e) {
			log.error("Connection error. Should retry later. ", e);
		} catch (APIRequestException e) {
			log.info("HTTP Status ({}) : Error {} {}",
					new Object[] { e.getStatus(), e.getErrorCode(), e.getErrorMessage() });
			log.debug("Msg ID: " + e.getMsgId());
		}
		return false;
	}

	public boolean clear_alias_tags(String regid) {
		try {
			// Both flags are true, so one request removes the alias and all tags together.
			DefaultResult clear = jpushClient.updateDeviceTagAlias(regid, true, true);
			return clear.isResultOK();
		} catch (APIConnectionException e) {
			log.error("Connection error. Should retry later. ", e);
		} catch (APIRequestException e) {
			log.info("HTTP Status ({}) : Error {} {}",
					new Object[] { e.getStatus(), e.getErrorCode(), e.getErrorMessage() });
			log.debug("Msg ID: " + e.getMsgId());
		}
		return false;
	}

	// 用户在线状态:获取用户在线状态
	public boolean get_user_onlinestatus(String regid) {
		try {
			// The service returns statuses keyed by registration id; a device missing from the map
			// counts as offline.
			Map<String, OnlineStatus> result = jpushClient.getUserOnlineStatus(regid);
			log.debug("status={}", result.get(regid));
			// False is also returned when an exception is caught, so false does not prove the
			// device is offline.
			return (result.get(regid) != null) ? result.get(regid).getOnline() : false;
		} catch (APIConnectionException e) {
			log.error("Connection error. Should retry later. ", e);
		} catch (APIRequestException e) {
			log.info("HTTP Status ({}) : Error {} {}",
					new Object[] { e.getStatus(), e.getErrorCode(), e.getErrorMessage() });
			log.debug("Msg ID: " + e.getMsgId());
		}
		return false;
	}

	public String get_message_report(String msgid) {
		try {
			// Returns the raw response body for the message id instead of parsed counts.
			ReceivedsResult recv = jpushClient.getReportReceiveds(msgid);
			int code = recv.getResponseCode();
			// A non-200 code is logged at error level, but the body is still returned to the
			// caller.
			if (code != 200) {
				log.error("recv : {}", code);
			}
			return recv.getOriginalContent();
		} catch (APIConnectionException e) {
			log.error("Connection error. Should retry later. ", e);
		} catch (APIRequestException e) {
			log.info("HTTP Status ({}) : Error {} {}",
					new Object[] { e.getStatus(), e.getErrorCode(), e.getErrorMessage() });
			log.debug("Msg ID: " + e.getMsgId());
		}
		return null;
	}

	// 日活用户:获取用户数据
	public void get_user_report(String start, int duration) {
		try {
			// Requests daily active-user data in day units, duration steps from start. The result
			// is only logged, and the method returns nothing.
			UsersResult result = jpushClient.getReportUsers(TimeUnit.DAY, start, duration);
			log.info("result={}", result);
		} catch (APIConnectionException e) {
			log.error("Connection error. Should retry later. ", e);
		} catch (APIRequestException e) {
			log.info("HTTP Status ({}) : Error {} {}",
					new Object[] { e.getStatus(), e.getErrorCode(), e.getErrorMessage() });
			log.debug("Msg ID: " + e.getMsgId());
		}
		return;
	}
}
