package cc.zuv.service.storage.dfs.aliyun;

/**
 * 阿里云OSS图片处理: builds the x-oss-process part of an object URL.
 */
public class AliImageUtils {

	private static final String PROCESS = "x-oss-process=";

	/**
	 * Resize parameter, e.g. resize,w_200,h_100; a width or height that is not positive is left out.
	 */
	public static String bldResizeParam(int width, int height) {
		StringBuilder sb = new StringBuilder("resize");
		if (width > 0) {
			sb.append(",w_").append(width);
		}
		if (height > 0) {
			sb.append(",h_").append(height);
		}
		return sb.toString();
	}

	/**
	 * Auto-orient parameter: auto-orient,1 turns the image by its EXIF orientation, auto-orient,0 does not.
	 */
	public static String bldAutoOrientParam(boolean autoorient) {
		return "auto-orient," + (autoorient ? 1 : 0);
	}

	/**
	 * The URL with the image parameters applied in order.
	 */
	public static String getUrlByParam(String url, String[] params) {
		return url + (url.contains("?") ? "&" : "?") + PROCESS + "image/" + String.join("/", params);
	}

	/**
	 * The URL with a style defined on the bucket applied.
	 */
	public static String getUrlByStyle(String url, String style) {
		return url + (url.contains("?") ? "&" : "?") + PROCESS + "style/" + style;
	}

}
