package cc.zuv.service.coder;

import cc.zuv.utility.HashIdsUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * 编码服务: HashIds encoding with the salt and minimum length of CoderConfiguration's bean.
 */
@Service
@ConditionalOnProperty(name = "zuvboot.coder.enabled", havingValue = "true")
public class CoderService {

	@Autowired
	private HashIdsUtils hashIdsUtils;

	public String hashIdsEncode(long[] ids) {
		return hashIdsUtils.encode(ids);
	}

	/**
	 * An empty array when hash is no hash id of this salt.
	 */
	public long[] hashIdsDecode(String hash) {
		return hashIdsUtils.decode(hash);
	}

}
