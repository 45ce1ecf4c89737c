package cc.zuv.service.spider.lucene;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.cjk.CJKAnalyzer;
import org.apache.lucene.util.Version;

/**
 * The analyzer shared by SpiderIndexer and SpiderSearcher, so a keyword is split the same way as
 * the text it is searched in. Chinese, Japanese and Korean text is split into overlapping pairs of
 * characters, other text into words.
 */
public class SpiderParser {

	private final Analyzer analyzer = new CJKAnalyzer(Version.LUCENE_46);

	public Analyzer getAnalyzer() {
		return analyzer;
	}

}
