/*
 * Stand-in for Aliyun media processing (MTS, RPC style) behind mts.<region>.aliyuncs.com:
 * SubmitSnapshotJob, SubmitJobs (transcode and watermark) and QueryJobList. Media is not
 * processed here. The RPC signature is checked; each job gets a new id and keeps its input and
 * outputs as sent. A job whose input object is missing from the OSS stand-in of the same harness
 * fails with InvalidParameter.ResourceNotFound, and one whose watermark image is missing there fails
 * in processing (TranscodeFail, with that code); other jobs finish at once (TranscodeSuccess, 100
 * percent). QueryJobList lists unknown ids under NonExistJobIds, as MTS does.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class MtsStandIn implements HostService {

	private final String accessKey;
	private final String secret;
	private final OssStandIn oss;

	/** The jobs by id, as answered by QueryJobList. */
	public final Map<String, JsonObject> jobs = new LinkedHashMap<>();

	public MtsStandIn(String accessKey, String secret, OssStandIn oss) {
		this.accessKey = accessKey;
		this.secret = secret;
		this.oss = oss;
	}

	@Override
	public boolean serves(String host) {
		return host.matches("mts\\.[a-z0-9-]+\\.aliyuncs\\.com");
	}

	@Override
	public synchronized MockResponse handle(RecordedRequest request, String host) throws Exception {
		Map<String, String> params = AliSmsStandIn.params(request);
		JsonObject ret = new JsonObject();
		ret.addProperty("RequestId", UUID.randomUUID().toString().toUpperCase());
		MockResponse refused = AliSmsStandIn.refused(request, params, accessKey, secret, ret);
		if (refused != null) {
			return refused;
		}
		switch (params.getOrDefault("Action", "")) {
		case "SubmitSnapshotJob": {
			JsonObject job = job(params.get("Input"));
			if (job.has("Code")) {
				return AliSmsStandIn.error(ret, 404, job.get("Code").getAsString(), job.get("Message").getAsString());
			}
			job.add("SnapshotConfig", new JsonParser().parse(params.get("SnapshotConfig")));
			job.addProperty("Id", job.get("JobId").getAsString());
			ret.add("SnapshotJob", job);
			return json(ret);
		}
		case "SubmitJobs": {
			JsonArray results = new JsonArray();
			for (com.google.gson.JsonElement output : new JsonParser().parse(params.get("Outputs")).getAsJsonArray()) {
				JsonObject job = job(params.get("Input"));
				job.add("Output", output);
				job.addProperty("OutputBucket", params.get("OutputBucket"));
				JsonObject result = new JsonObject();
				result.addProperty("Success", !job.has("Code"));
				if (job.has("Code")) {
					result.add("Code", job.get("Code"));
					result.add("Message", job.get("Message"));
				} else {
					result.add("Job", job);
					for (com.google.gson.JsonElement mark : output.getAsJsonObject().has("WaterMarks")
							? output.getAsJsonObject().getAsJsonArray("WaterMarks") : new JsonArray()) {
						String gone = mark.getAsJsonObject().has("InputFile") ? missing(mark.getAsJsonObject().getAsJsonObject("InputFile")) : null;
						if (gone != null) {
							job.addProperty("State", "TranscodeFail");
							job.addProperty("Percent", 0);
							job.addProperty("Code", "InvalidParameter.ResourceNotFound");
							job.addProperty("Message", gone);
						}
					}
				}
				results.add(result);
			}
			JsonObject list = new JsonObject();
			list.add("JobResult", results);
			ret.add("JobResultList", list);
			return json(ret);
		}
		case "QueryJobList": {
			JsonArray found = new JsonArray();
			JsonArray missing = new JsonArray();
			for (String id : params.getOrDefault("JobIds", "").split(",")) {
				if (jobs.containsKey(id)) {
					found.add(jobs.get(id));
				} else {
					missing.add(id);
				}
			}
			JsonObject list = new JsonObject();
			list.add("Job", found);
			JsonObject nonexist = new JsonObject();
			nonexist.add("String", missing);
			ret.add("JobList", list);
			ret.add("NonExistJobIds", nonexist);
			return json(ret);
		}
		default:
			return AliSmsStandIn.error(ret, 404, "InvalidAction.NotFound", "Specified api is not found, please check your url and method.");
		}
	}

	/** A new job on the input: kept when the input object exists, else only its failure. */
	private JsonObject job(String input) throws Exception {
		JsonObject file = new JsonParser().parse(input).getAsJsonObject();
		JsonObject job = new JsonObject();
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		job.addProperty("JobId", UUID.randomUUID().toString().replace("-", ""));
		job.add("Input", file);
		job.addProperty("CreationTime", utc.format(new Date()));
		String gone = missing(file);
		if (gone != null) {
			job.addProperty("Code", "InvalidParameter.ResourceNotFound");
			job.addProperty("Message", gone);
			return job;
		}
		job.addProperty("State", "TranscodeSuccess");
		job.addProperty("Percent", 100);
		job.addProperty("FinishTime", utc.format(new Date()));
		jobs.put(job.get("JobId").getAsString(), job);
		return job;
	}

	/** MTS's message when the OSS stand-in does not hold the file (its object URL-encoded), else null. */
	private String missing(JsonObject file) throws Exception {
		String bucket = file.get("Bucket").getAsString();
		String object = URLDecoder.decode(file.get("Object").getAsString().replace("+", "%2B"), "UTF-8");
		return oss.bucket(bucket) != null && oss.bucket(bucket).containsKey(object) ? null
				: "The resource operated \"" + bucket + "/" + object + "\" cannot be found";
	}

	private static MockResponse json(JsonObject body) {
		return new MockResponse().setHeader("Content-Type", "application/json;charset=utf-8").setBody(body.toString());
	}

}
