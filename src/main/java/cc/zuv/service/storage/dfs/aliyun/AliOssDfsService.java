/*
 * Implements the storage service on OSS: each public operation ensures a bucket and client are
 * ready, checks its keys, then calls a *_native method that talks to the OSS client and rethrows
 * OSS or client errors as ZuvException after logging. setBucketKey chooses a configured bucket and
 * builds one client for that bucket's region endpoint; validate calls it with the first configured
 * key when no bucket has been chosen yet. URLs and endpoints are assembled from the shared
 * properties (https and internal-network flags) and the bucket's region, name and CDN settings.
 * Folders are keys ending in '/', written as empty objects and listed with a '/' delimiter.
 */
package cc.zuv.service.storage.dfs.aliyun;

import cc.zuv.ZuvException;
import cc.zuv.collections.CollectionUtils;
import cc.zuv.lang.NumberUtils;
import cc.zuv.lang.StringUtils;
import cc.zuv.service.IServiceCode;
import cc.zuv.service.storage.dfs.DfsBucket;
import cc.zuv.service.storage.dfs.DfsType;
import cc.zuv.service.storage.dfs.IDfsService;
import cc.zuv.service.storage.dfs.aliyun.AliOssProperties.Bucket;
import cc.zuv.utility.CodecUtils;
import cc.zuv.utility.HashIdsUtils;
import cc.zuv.utility.MimeUtils;

import com.aliyun.oss.ClientException;
import com.aliyun.oss.OSSClient;
import com.aliyun.oss.OSSException;
import com.aliyun.oss.model.CopyObjectRequest;
import com.aliyun.oss.model.CopyObjectResult;
import com.aliyun.oss.model.DeleteObjectsRequest;
import com.aliyun.oss.model.DeleteObjectsResult;
import com.aliyun.oss.model.GetObjectRequest;
import com.aliyun.oss.model.ListObjectsRequest;
import com.aliyun.oss.model.OSSObject;
import com.aliyun.oss.model.OSSObjectSummary;
import com.aliyun.oss.model.ObjectListing;
import com.aliyun.oss.model.ObjectMetadata;
import com.aliyun.oss.model.PutObjectResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The bucket and client fields are set together by setBucketKey and read by almost every
 * operation, so choosing another bucket retargets all later calls on this instance.
 */
public class AliOssDfsService implements IDfsService, IServiceCode {

	private static final Logger log = LoggerFactory.getLogger(AliOssDfsService.class);

	/**
	 * Supplies the bucket map keyed by bucket key, the access key and secret, and the https and
	 * internal flags read by every URL and endpoint builder.
	 */
	private AliOssProperties properties;

	private static final String HTTP = "http";
	private static final String HTTPS = "https";
	/**
	 * Host pieces joined by the helpers below: for region "r1" the public OSS host is
	 * "oss-r1.aliyuncs.com", the internal one "oss-r1-internal.aliyuncs.com", and the MTS public
	 * host "mts.r1.aliyuncs.com".
	 */
	private static final String MTS_HOST_PREFIX = "mts.";
	private static final String OSS_HOST_PREFIX = "oss-";
	private static final String OSS_HOST_PUBLIC = ".aliyuncs.com";
	private static final String OSS_HOST_INTERNAL = "-internal.aliyuncs.com";
	/**
	 * Suffix appended by getCdnNative to a bucket's cdn value.
	 */
	private static final String CDN_HOST = ".w.kunlungr.com";

	/**
	 * Null until setBucketKey runs; destroy calls shutdown on it.
	 */
	private OSSClient client;
	private Bucket bucket;

	public AliOssDfsService(AliOssProperties properties) {
		this.properties = properties;
	}

	/**
	 * Looks up any configured bucket by key, not just the active one, and never touches the active
	 * bucket or client; an unknown key throws ZuvException.
	 */
	public String getOssUrl(String bucketkey, String filepath) {
		if (!properties.getBuckets().containsKey(bucketkey)) {
			throw new ZuvException("找不到对应的bucket:" + bucketkey);
		}
		Bucket bucket = properties.getBuckets().get(bucketkey);
		return getOssUrl(bucket, filepath);
	}

	private String getOssUrl(Bucket bucket, String filepath) {
		return getOssUrl(bucket, filepath, false);
	}

	private String getOssUrl(Bucket bucket, String filepath, boolean nativecdn) {
		final String scheme = properties.isUsehttps() ? HTTPS : HTTP;
		final boolean useinter = properties.isUseinter();
		final String host = OSS_HOST_PREFIX + bucket.getRegion();
		final boolean usecdn = bucket.isUsecdn();
		final String name = bucket.getName();
		final String cdn = bucket.getCdn();

		final String cdnurl = nativecdn ? getCdnNative(scheme, cdn) : getCdn(scheme, cdn);
		final String endpoint = useinter ? getInterEndpoint(scheme, name, host) : getPublicEndpoint(scheme, name, host);

		final String url = usecdn ? cdnurl : endpoint;

		// A null filepath returns the bare base URL with no trailing slash, which baseuri uses;
		// otherwise the whole path is passed to CodecUtils.url_encode as one value.
		return filepath != null ? url + "/" + CodecUtils.url_encode(filepath) : url;
	}

	public String getBucketName(String bucketkey) {
		if (!properties.getBuckets().containsKey(bucketkey)) {
			throw new ZuvException("找不到对应的bucket:" + bucketkey);
		}
		Bucket bucket = properties.getBuckets().get(bucketkey);
		return bucket.getName();
	}

	public String getOssEndpoint(String bucketkey) {
		if (!properties.getBuckets().containsKey(bucketkey)) {
			throw new ZuvException("找不到对应的bucket:" + bucketkey);
		}
		Bucket bucket = properties.getBuckets().get(bucketkey);
		return getOssEndpoint(bucket);
	}

	private String getOssEndpoint(Bucket bucket) {
		// 获取终端节点的Endpoint
		final String scheme = properties.isUsehttps() ? HTTPS : HTTP;
		final boolean useinter = properties.isUseinter();
		final String host = OSS_HOST_PREFIX + bucket.getRegion();
		return useinter ? getInterEndpoint(scheme, host) : getPublicEndpoint(scheme, host);
	}

	public String getMtsEndpoint(String bucketkey) {
		if (!properties.getBuckets().containsKey(bucketkey)) {
			throw new ZuvException("找不到对应的bucket:" + bucketkey);
		}
		Bucket bucket = properties.getBuckets().get(bucketkey);
		return getMtsEndpoint(bucket);
	}

	/**
	 * Reuses the OSS host suffixes, so the internal MTS host for region "r1" is
	 * "mts.r1-internal.aliyuncs.com".
	 */
	private String getMtsEndpoint(Bucket bucket) {
		// 获取终端节点的Endpoint
		final String scheme = properties.isUsehttps() ? HTTPS : HTTP;
		final boolean useinter = properties.isUseinter();
		final String host = MTS_HOST_PREFIX + bucket.getRegion();
		return useinter ? getInterEndpoint(scheme, host) : getPublicEndpoint(scheme, host);
	}

	private String getInterHost(String host) {
		return host + OSS_HOST_INTERNAL;
	}

	private String getPublicHost(String host) {
		return host + OSS_HOST_PUBLIC;
	}

	/**
	 * Bucket-prefixed form, e.g. bucket "b" and host "oss-r1" give
	 * "b.oss-r1-internal.aliyuncs.com".
	 */
	private String getInterHost(String bucket, String host) {
		return bucket + "." + getInterHost(host);
	}

	private String getPublicHost(String bucket, String host) {
		return bucket + "." + getPublicHost(host);
	}

	private String getInterEndpoint(String scheme, String host) {
		return scheme + "://" + getInterHost(host);
	}

	private String getPublicEndpoint(String scheme, String host) {
		return scheme + "://" + getPublicHost(host);
	}

	private String getInterEndpoint(String scheme, String bucket, String host) {
		return scheme + "://" + getInterHost(bucket, host);
	}

	private String getPublicEndpoint(String scheme, String bucket, String host) {
		return scheme + "://" + getPublicHost(bucket, host);
	}

	private String getCdn(String scheme, String cdn) {
		return scheme + "://" + cdn;
	}

	/**
	 * Public, but within this class it is reached only through getOssUrl with nativecdn true.
	 */
	public String getCdnNative(String scheme, String cdn) {
		return scheme + "://" + cdn + CDN_HOST;
	}

	@Override
	public void setBucketKey(String bucketkey) {
		// A key missing from the map throws before either field changes, so the previous bucket
		// and client stay in use.
		if (!properties.getBuckets().containsKey(bucketkey)) {
			throw new ZuvException("找不到对应的bucket:" + bucketkey);
		}
		bucket = properties.getBuckets().get(bucketkey);
		// 获取密钥
		final String key = properties.getKey();
		final String secret = properties.getSecret();
		// Builds the region-level endpoint, so one client can address any bucket in that region by
		// name.
		final String endpoint = getOssEndpoint(bucket);
		// 创建OSSClient实例
		client = new OSSClient(endpoint, key, secret);
	}

	@Override
	public void initial() {
		log.info("initial");
	}

	@Override
	public void destroy() {
		log.info("destroy");
		// Expects a client to exist, i.e. setBucketKey or an operation that calls validate must
		// have run before destroy.
		client.shutdown();
	}

	@Override
	public DfsType getType() {
		return DfsType.ALIOSS;
	}

	@Override
	public Map<String, DfsBucket> getBuckets() {
		Map<String, Bucket> buckets = properties.getBuckets();
		if (buckets == null || buckets.size() == 0) {
			return null;
		}
		Map<String, DfsBucket> map = new HashMap<>();
		for (String key : buckets.keySet()) {
			Bucket bucket = buckets.get(key);
			DfsBucket.DfsBucketBuilder builder = DfsBucket.builder().name(key).obj1(bucket.getName()).obj2(bucket.getRegion()).obj3(bucket.getCdn()).obj4(bucket.getMemo());
			map.put(key, builder.build());
		}
		return map;
	}

	/**
	 * Lazily picks a default bucket: the first key the map's key iterator yields, so which bucket
	 * that is depends on the map implementation's order. If either field is null the client is
	 * rebuilt through setBucketKey.
	 */
	private void validate() {
		if (bucket == null || client == null) {
			Map<String, Bucket> buckets = properties.getBuckets();
			if (buckets == null || buckets.size() <= 0) {
				throw new ZuvException("服务未初始化, 请先指定BucketKey.");
			}
			String bucketkey = null;
			Iterator<String> iterator = buckets.keySet().iterator();
			if (iterator.hasNext()) {
				bucketkey = iterator.next();
			}
			log.info("未指定bucket,使用默认bucket: {}", bucketkey);
			setBucketKey(bucketkey);
		}
	}

	/**
	 * Used by the URL methods, which need only the bucket, so they neither pick a default nor
	 * create a client.
	 */
	private void validatebucket() {
		if (bucket == null) {
			throw new ZuvException("服务未初始化, 请先指定BucketKey.");
		}
	}

	/**
	 * Object keys are relative to the bucket, so null and a leading '/' are rejected; an empty
	 * string passes this check.
	 */
	private void validatepath(String key) {
		if (key == null || key.startsWith("/")) {
			throw new ZuvException("FileKey不能为空或以'/'开头. key:" + key);
		}
	}

	/**
	 * Also rejects the empty string, because it does not end with '/'.
	 */
	private void validatefold(String key) {
		validatepath(key);
		if (!key.endsWith("/")) {
			throw new ZuvException("目录的FileKey必须以'/'结尾. key:" + key);
		}
	}

	@Override
	public boolean upload(String targetpath, File sourcefile, Map<String, String> meta) {
		this.validate();
		this.validatepath(targetpath);

		final String disp = String.format("attachment; filename=%s", CodecUtils.url_encode(sourcefile.getName()));

		ObjectMetadata objmeta = new ObjectMetadata();
		objmeta.setContentLength(sourcefile.length());
		objmeta.setContentDisposition(disp);
		if (meta != null) {
			objmeta.setUserMetadata(meta);
		}
		String bucketname = bucket.getName();
		return upload_native(bucketname, targetpath, sourcefile, objmeta);
	}

	@Override
	public boolean upload(String targetpath, InputStream sourceis, Map<String, String> meta) {
		this.validate();
		this.validatepath(targetpath);

		ObjectMetadata objmeta = new ObjectMetadata();
		if (meta != null) {
			objmeta.setUserMetadata(meta);
		}
		String bucketname = bucket.getName();
		return upload_native(bucketname, targetpath, sourceis, objmeta);
	}

	@Override
	public boolean download(String sourcepath, File targetfile) {
		this.validate();
		this.validatepath(sourcepath);

		String bucketname = bucket.getName();
		return download_native(bucketname, sourcepath, targetfile);
	}

	@Override
	public boolean download(String sourcepath, OutputStream targetos) {
		this.validate();
		this.validatepath(sourcepath);

		String bucketname = bucket.getName();
		return download_native(bucketname, sourcepath, targetos);
	}

	@Override
	public boolean download(String sourcepath, File targetfile, Integer width, Integer height, Boolean autoorient) {
		return this.download(sourcepath, targetfile);
	}

	@Override
	public boolean download(String sourcepath, OutputStream targetos, Integer width, Integer height, Boolean autoorient) {
		return this.download(sourcepath, targetos);
	}

	@Override
	public boolean set_meta(String targetpath, Map<String, String> meta, String downloadname) {
		this.validate();
		this.validatepath(targetpath);

		String bucketname = bucket.getName();
		return set_meta_native(bucketname, targetpath, meta, downloadname);
	}

	@Override
	public Map<String, String> bld_meta(File sourcefile) {
		return bld_meta_native(sourcefile);
	}

	/**
	 * Rewrites metadata by copying the object onto its own key with a new metadata block built
	 * from the stored one. The current metadata is fetched first so bldMetadata can merge into it
	 * and carry over the content type.
	 */
	public boolean set_meta_native(String targetbucketname, String targetpath, Map<String, String> meta, String downloadname) {
		try {
			ObjectMetadata objmeta = client.getObjectMetadata(targetbucketname, targetpath);
			if (objmeta != null) {
				objmeta = bldMetadata(null, objmeta, meta, downloadname);
			}
			CopyObjectRequest request = new CopyObjectRequest(targetbucketname, targetpath, targetbucketname, targetpath);
			request.setNewObjectMetadata(objmeta);
			client.copyObject(request);
			return true;
		} catch (OSSException | ClientException e) {
			log.error("设置失败 {}", e.getMessage());
			throw new ZuvException("设置失败", e);
		}
	}

	@Override
	public boolean exist(String sourcepath) {
		this.validate();
		this.validatepath(sourcepath);

		String bucketname = bucket.getName();
		return exist_native(bucketname, sourcepath);
	}

	@Override
	public boolean movefile(String sourcepath, String targetpath) {
		this.validate();
		this.validatepath(sourcepath);
		this.validatepath(targetpath);

		String bucketname = bucket.getName();
		return move_native(bucketname, sourcepath, bucketname, targetpath);
	}

	@Override
	public boolean copyfold(String sourcefold, String targetfold) {
		this.validate();
		this.validatefold(sourcefold);
		this.validatefold(targetfold);

		String bucketname = bucket.getName();
		return copy_native(bucketname, sourcefold, bucketname, targetfold);
	}

	@Override
	public boolean copyfile(String sourcepath, String targetpath) {
		this.validate();
		this.validatepath(sourcepath);
		this.validatepath(targetpath);

		String bucketname = bucket.getName();
		return copy_native(bucketname, sourcepath, bucketname, targetpath);
	}

	@Override
	public boolean mkfold(String sourcefold) {
		this.validate();
		this.validatefold(sourcefold);

		String bucketname = bucket.getName();
		return touch_native(bucketname, sourcefold);
	}

	@Override
	public boolean rmfold(String sourcefold) {
		this.validate();
		this.validatefold(sourcefold);

		List<String> keys = new ArrayList<String>();
		List<Map<String, Object>> list = lsfold(sourcefold);
		for (Map<String, Object> item : list) {
			keys.add((String) item.get("FileKey"));
		}
		keys.add(sourcefold);

		String bucketname = bucket.getName();
		return delete_native(bucketname, keys);
	}

	@Override
	public boolean rmfile(String sourcepath) {
		this.validate();
		this.validatepath(sourcepath);

		String bucketname = bucket.getName();
		return delete_native(bucketname, sourcepath);
	}

	@Override
	public List<Map<String, Object>> lsfold(String sourcefold) {
		this.validate();
		this.validatefold(sourcefold);

		String bucketname = bucket.getName();
		ListObjectsRequest request = new ListObjectsRequest(bucketname);
		// 列举文件
		request.setDelimiter("/");
		if (sourcefold != null && !sourcefold.isEmpty()) {
			request.setPrefix(sourcefold);
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		final ObjectListing listing = client.listObjects(request);
		log.debug("文件");
		for (OSSObjectSummary s : listing.getObjectSummaries()) {
			String key = s.getKey();
			log.debug("\t" + key);
			// Drops summaries ending in '/', such as the folder's own marker "a/", because
			// subfolders are already reported through the common prefixes.
			if (!key.endsWith("/")) {
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("FileKey", key);
				data.put("FileKind", FILE_KIND_FILE);
				list.add(data);
			}
		}
		log.debug("目录");
		for (String c : listing.getCommonPrefixes()) {
			log.debug("\t" + c);
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("FileKey", c);
			data.put("FileKind", FILE_KIND_FOLD);
			list.add(data);
		}
		return list;
	}

	@Override
	public Map<String, Object> filemeta(String sourcepath) {
		this.validate();
		this.validatepath(sourcepath);

		String bucketname = bucket.getName();
		return get_meta_native(bucketname, sourcepath);
	}

	@Override
	public String filehash(String sourcepath) {
		this.validate();
		this.validatepath(sourcepath);

		String bucketname = bucket.getName();
		Map<String, Object> meta = get_meta_native(bucketname, sourcepath);
		return meta.containsKey("FileHash") ? (String) meta.get("FileHash") : null;
	}

	@Override
	public long filedate(String sourcepath) {
		this.validate();
		this.validatepath(sourcepath);

		String bucketname = bucket.getName();
		Map<String, Object> meta = get_meta_native(bucketname, sourcepath);
		// FileDate is the last-modified time in milliseconds; the 0 fallback is used only when the
		// key is absent.
		return meta.containsKey("FileDate") ? (long) meta.get("FileDate") : 0;
	}

	@Override
	public long filesize(String sourcepath) {
		this.validate();
		this.validatepath(sourcepath);

		String bucketname = bucket.getName();
		Map<String, Object> meta = get_meta_native(bucketname, sourcepath);
		return meta.containsKey("FileSize") ? (long) meta.get("FileSize") : 0;
	}

	@Override
	public String phypath(String sourcepath) {
		this.validatebucket();

		String bucketname = bucket.getName();
		return "/" + bucketname + "/" + sourcepath;
	}

	@Override
	public String fileuri(String sourcepath) {
		this.validatebucket();
		this.validatepath(sourcepath);

		return getOssUrl(this.bucket, sourcepath);
	}

	@Override
	public String fileuri(String sourcepath, Integer width, Integer height, Boolean autoorient) {
		String fileuri = this.fileuri(sourcepath);
		List<String> params = new ArrayList<String>();
		// A resize parameter is added only when width or height is positive; a null one counts as
		// 0. Orientation is added only when autoorient is non-null.
		int _width = width != null ? width : 0;
		int _height = height != null ? height : 0;
		if (_width > 0 || _height > 0) {
			params.add(AliImageUtils.bldResizeParam(_width, _height));
		}
		if (autoorient != null) {
			params.add(AliImageUtils.bldAutoOrientParam(autoorient.booleanValue()));
		}
		if (params.size() > 0) {
			fileuri = AliImageUtils.getUrlByParam(fileuri, CollectionUtils.toArray(String.class, params));
		}
		return fileuri;
	}

	@Override
	public String baseuri() {
		this.validatebucket();

		return getOssUrl(this.bucket, null);
	}

	/**
	 * Returns true on success and throws ZuvException on any OSS or client error, so callers never
	 * see false; the other single-object native methods follow the same pattern.
	 */
	public boolean upload_native(String targetbucketname, String targetpath, File sourcefile, ObjectMetadata objmeta) {
		try {
			PutObjectResult result = client.putObject(targetbucketname, targetpath, sourcefile, objmeta);
			log.info("filekey: {}, ETag: {}", targetpath, result.getETag());
			return true;
		} catch (OSSException | ClientException e) {
			log.error("上传失败 {}", e.getMessage());
			throw new ZuvException("上传失败", e);
		}
	}

	public boolean upload_native(String targetbucketname, String targetpath, InputStream sourceis, ObjectMetadata objmeta) {
		try {
			PutObjectResult result = client.putObject(targetbucketname, targetpath, sourceis, objmeta);
			log.info("filekey: {}, ETag: {}", targetpath, result.getETag());
			return true;
		} catch (OSSException | ClientException e) {
			log.error("上传失败 {}", e.getMessage());
			throw new ZuvException("上传失败", e);
		}
	}

	public boolean download_native(String sourcebucketname, String sourcepath, File targetfile) {
		try {
			ObjectMetadata objmeta = client.getObject(new GetObjectRequest(sourcebucketname, sourcepath), targetfile);
			log.info("filekey: {}, ETag: {}", sourcepath, objmeta.getETag());
			return true;
		} catch (OSSException | ClientException e) {
			log.error("下载失败 {}", e.getMessage());
			throw new ZuvException("下载失败", e);
		}
	}

	/**
	 * Streams the object into targetos and then closes targetos, so the caller cannot write to it
	 * afterwards. IOExceptions from the copy or from closing the content stream are wrapped too.
	 */
	public boolean download_native(String sourcebucketname, String sourcepath, OutputStream targetos) {
		try {
			OSSObject object = client.getObject(sourcebucketname, sourcepath);
			try (InputStream content = object.getObjectContent()) {
				IOUtils.copy(content, targetos);
			}
			// The caller's stream is closed here, even though it was opened elsewhere.
			IOUtils.closeQuietly(targetos);
			log.info("filekey: {}, ETag: {}", sourcepath, object.getObjectMetadata().getETag());
			return true;
		} catch (OSSException | ClientException | IOException e) {
			log.error("下载失败 {}", e.getMessage());
			throw new ZuvException("下载失败", e);
		}
	}

	public boolean exist_native(String sourcebucketname, String sourcepath) {
		try {
			return client.doesObjectExist(sourcebucketname, sourcepath);
		} catch (OSSException | ClientException e) {
			log.error("查询文件失败 {}", e.getMessage());
			throw new ZuvException("查询文件失败", e);
		}
	}

	public boolean touch_native(String sourcebucketname, String sourcepath) {
		try {
			// Puts an empty stream with no metadata; mkfold relies on this to create a folder
			// marker.
			PutObjectResult result = client.putObject(sourcebucketname, sourcepath, new ByteArrayInputStream(new byte[] {}));
			log.info("filekey: {}, ETag: {}", sourcepath, result.getETag());
			return true;
		} catch (OSSException | ClientException e) {
			log.error("创建文件失败 {}", e.getMessage());
			throw new ZuvException("创建文件失败", e);
		}
	}

	/**
	 * Copy comes first so the source is deleted only after the copy succeeded; if the delete
	 * throws, the copy stays in place and ZuvException is raised.
	 */
	public boolean move_native(String sourcebucketname, String sourcepath, String targetbucketname, String targetpath) {
		try {
			CopyObjectResult result = client.copyObject(sourcebucketname, sourcepath, targetbucketname, targetpath);
			log.info("filekey: {}, ETag: {}", targetpath, result.getETag());
			client.deleteObject(sourcebucketname, sourcepath);
			return true;
		} catch (OSSException | ClientException e) {
			log.error("移动文件失败 {}", e.getMessage());
			throw new ZuvException("移动文件失败", e);
		}
	}

	public boolean copy_native(String sourcebucketname, String sourcepath, String targetbucketname, String targetpath) {
		try {
			CopyObjectResult result = client.copyObject(sourcebucketname, sourcepath, targetbucketname, targetpath);
			log.info("filekey: {}, ETag: {}", targetpath, result.getETag());
			return true;
		} catch (OSSException | ClientException e) {
			log.error("复制文件失败 {}", e.getMessage());
			throw new ZuvException("复制文件失败", e);
		}
	}

	/**
	 * Unlike the other natives this can return false: with 3 keys and 2 reported deleted, sizes
	 * differ and the result is false. Service errors still throw.
	 */
	public boolean delete_native(String sourcebucketname, List<String> keys) {
		try {
			// 删除文件
			DeleteObjectsResult result = client.deleteObjects(new DeleteObjectsRequest(sourcebucketname).withKeys(keys));
			List<String> deleteds = result.getDeletedObjects();
			return keys.size() == deleteds.size();
		} catch (OSSException | ClientException e) {
			log.error("删除文件失败 {}", e.getMessage());
			throw new ZuvException("删除文件失败", e);
		}
	}

	public boolean delete_native(String sourcebucketname, String sourcepath) {
		try {
			// 删除文件
			client.deleteObject(sourcebucketname, sourcepath);
			log.info("filepath: {}", sourcepath);
			return true;
		} catch (OSSException | ClientException e) {
			log.error("删除文件失败 {}", e.getMessage());
			throw new ZuvException("删除文件失败", e);
		}
	}

	/**
	 * Fixed entries are filled first and the stored user metadata is added last, so a user entry
	 * with the same name as a fixed key replaces it.
	 */
	public Map<String, Object> get_meta_native(String sourcebucketname, String sourcepath) {
		try {
			Map<String, Object> data = new HashMap<String, Object>();
			ObjectMetadata objmeta = client.getObjectMetadata(sourcebucketname, sourcepath);
			data.put("FileHash", objmeta.getContentMD5());
			data.put("FileSize", objmeta.getContentLength());
			data.put("FileEtag", objmeta.getETag());
			data.put("FileDate", objmeta.getLastModified().getTime());
			data.put("FileMime", objmeta.getContentType());
			data.putAll(objmeta.getUserMetadata());
			return data;
		} catch (OSSException | ClientException e) {
			log.error("查询文件信息失败 {}", e.getMessage());
			throw new ZuvException("查询文件信息失败", e);
		}
	}

	/**
	 * Builds metadata from a local file without touching OSS; returns null when the file does not
	 * exist. Every value is a string: size and date in milliseconds are turned to text, and
	 * FileKind holds the byte constant as text.
	 */
	public Map<String, String> bld_meta_native(File sourcefile) {
		if (!sourcefile.exists()) {
			return null;
		}

		final long filesize = sourcefile.length();
		final long filedate = sourcefile.lastModified();
		final String filehash = CodecUtils.md5(sourcefile);
		final String filename = sourcefile.getName();
		final String filemime = MimeUtils.guessMimeByFileName(filename);
		final byte filekind = sourcefile.isDirectory() ? FILE_KIND_FOLD : FILE_KIND_FILE;
		// The etag is a HashIds encoding of the modified time and size, so it changes when either
		// of them changes.
		final String fileetag = new HashIdsUtils().encode(new long[] { filedate, filesize });

		Map<String, String> data = new HashMap<String, String>();
		data.put("FileName", filename);// xxx.txt
		data.put("FileHash", filehash);
		data.put("FileSize", filesize + "");
		data.put("FileEtag", fileetag);
		data.put("FileDate", filedate + "");
		data.put("FileMime", filemime);
		data.put("FileKind", filekind + "");
		return data;
	}

	private ObjectMetadata bldMetadata(File file, Map<String, String> meta, String downloadname) {
		ObjectMetadata _objmeta = new ObjectMetadata();
		if (meta == null) {
			meta = new HashMap<>();
		}

		final String filename = meta.get("FileName");
		final String filedate = meta.get("FileDate");
		final String origname = meta.get("OrigName");

		if (StringUtils.IsEmpty(downloadname)) {
			downloadname = origname;
		}

		if (StringUtils.IsEmpty(downloadname)) {
			downloadname = filename;
		}

		if (StringUtils.IsEmpty(downloadname) && file != null) {
			downloadname = file.getName();
		}

		final String _filedisp = StringUtils.IsEmpty(downloadname) ? null : String.format("attachment; filename=%s", CodecUtils.url_encode(downloadname));
		Date _filedate = new Date();

		if (filedate != null) {
			_filedate = new Date(NumberUtils.toLong(filedate));
		}
		if (file != null) {
			_filedate = new Date(file.lastModified());
		}

		_objmeta.setLastModified(_filedate);
		if (_filedisp != null) {
			_objmeta.setContentDisposition(_filedisp);
		}
		_objmeta.setUserMetadata(meta);
		return _objmeta;
	}

	/**
	 * Builds a fresh metadata block. When stored user metadata exists, the download name is chosen
	 * in order: explicit downloadname, then OrigName, then FileName, then the file's name. The
	 * date is now, replaced by FileDate and then by the file's time. With no stored user metadata,
	 * no disposition is set, the date is now and meta is the caller's map alone.
	 */
	private ObjectMetadata bldMetadata(File file, ObjectMetadata objmeta, Map<String, String> meta, String downloadname) {
		ObjectMetadata _objmeta = new ObjectMetadata();
		if (meta == null) {
			meta = new HashMap<>();
		}

		String _filedisp = null;
		Date _filedate = new Date();

		if (objmeta != null && objmeta.getUserMetadata() != null) {

			// New entries are merged over the stored ones (which OSS gives back in lower case), so
			// the lookups below see the caller's values first, and the object keeps all of them.
			final Map<String, String> sourcedata = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			sourcedata.putAll(objmeta.getUserMetadata());
			sourcedata.putAll(meta);
			meta = sourcedata;

			final String filename = sourcedata.get("FileName");
			final String filedate = sourcedata.get("FileDate");
			final String origname = sourcedata.get("OrigName");

			// Example: downloadname null, caller meta with OrigName "r.pdf", stored filename
			// "f.pdf" gives a disposition naming "r.pdf".
			if (StringUtils.IsEmpty(downloadname)) {
				downloadname = origname;
			}

			if (StringUtils.IsEmpty(downloadname)) {
				downloadname = filename;
			}

			if (StringUtils.IsEmpty(downloadname) && file != null) {
				downloadname = file.getName();
			}

			_filedisp = StringUtils.IsEmpty(downloadname) ? null : String.format("attachment; filename=%s", CodecUtils.url_encode(downloadname));
			// FileDate is read as a millisecond count; a file's modified time, checked next, takes
			// precedence over it.
			if (filedate != null) {
				_filedate = new Date(NumberUtils.toLong(filedate));
			}
			if (file != null) {
				_filedate = new Date(file.lastModified());
			}
		}
		_objmeta.setLastModified(_filedate);
		if (_filedisp != null) {
			_objmeta.setContentDisposition(_filedisp);
		}
		// _objmeta starts empty, so the stored content type is copied explicitly to keep it in the
		// new metadata block.
		if (objmeta != null && objmeta.getContentType() != null) {
			_objmeta.setContentType(objmeta.getContentType());
		}
		_objmeta.setUserMetadata(meta);
		return _objmeta;
	}
}
