/*
 * Result of submitting a job: request and job ids, a success flag, and a code and message, with
 * Lombok accessors.
 */
package cc.zuv.service.aliyun.mts.message;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class MtsSubmitJobRes {
	private String requestId;
	private String jobId;
	private boolean success;
	private String code;
	private String message;
}
