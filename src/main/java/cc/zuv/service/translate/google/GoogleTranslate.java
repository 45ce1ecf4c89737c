package cc.zuv.service.translate.google;

import cc.zuv.ios.httpconn.IHttpRes;
import cc.zuv.ios.httpconn.httpok.OkHttpConn;
import cc.zuv.service.translate.AbstractTranslate;
import cc.zuv.service.translate.Language;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoogleTranslate extends AbstractTranslate {
	private final static Logger log = LoggerFactory.getLogger(GoogleTranslate.class);
	private boolean debug;

	public GoogleTranslate() {
		this(false);
	}

	public GoogleTranslate(boolean debug) {
		this.debug = debug;
	}

	/**
	 * Google takes the shared tags as they are, zh-CN and zh-TW included.
	 */
	@Override
	public String getLocaleLang(Language lang) {
		return lang.getCode();
	}

	String url = "https://translate.googleapis.com/translate_a/single";

	@Override
	public String call(String content, String source, String target) {
		// A null source is sent as "auto".
		IHttpRes res = OkHttpConn.conn(url).ssl(true).debug(debug).data("client", "gtx")
				.data("sl", source == null ? "auto" : source).data("tl", target).data("dt", "t").data("q", content)
				.get();
		if (res.success()) {
			// The reply is an array whose first element lists the translated segments, each an
			// array that starts with the translated text. A missing part returns the input.
			JsonArray items = res.object(JsonArray.class);
			if (items != null && items.size() > 0 && items.get(0).isJsonArray()) {
				StringBuilder sb = new StringBuilder();
				for (JsonElement segment : items.get(0).getAsJsonArray()) {
					sb.append(segment.getAsJsonArray().get(0).getAsString());
				}
				return sb.toString();
			}
		} else {
			log.error("ERROR: {} {}", res.status(), res.message());
		}
		return content;
	}
}
