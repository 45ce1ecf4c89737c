/*
 * index opens a writer over the directory given at construction on each call, applies each
 * document in turn, and commits once at the end, so one call's changes are committed together. The
 * analyzer comes from the SpiderParser passed in, which is the one searching also uses. Field
 * names come from ISpiderCode.
 */
package cc.zuv.service.spider.lucene;

import cc.zuv.service.spider.ISpiderCode;
import cc.zuv.service.spider.ISpiderDocument;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.LongField;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes documents into a Lucene index on disk, in the fields SpiderSearcher reads. The identity
 * field holds "<catalog>-<identity>", so a document indexed again replaces the earlier one.
 */
public class SpiderIndexer implements ISpiderCode {
	private static final Logger log = LoggerFactory.getLogger(SpiderIndexer.class);

	private File indexDirectory;

	private SpiderParser parser;

	public SpiderIndexer(String indexerpath, SpiderParser parser) {
		indexDirectory = new File(indexerpath);
		// Creates the directory and any missing parents the first time the path is used.
		if (!indexDirectory.exists())
			indexDirectory.mkdirs();
		this.parser = parser;
	}

	/**
	 * Adds or replaces each document, or removes it when it is marked deleted.
	 */
	public boolean index(ISpiderDocument... documents) {
		IndexWriterConfig config = new IndexWriterConfig(Version.LUCENE_46, parser.getAnalyzer());
		// CREATE_OR_APPEND opens an existing index and creates one only when the directory holds
		// none, so earlier documents are kept.
		config.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
		// The resources close in reverse order, writer before directory; an IOException anywhere
		// in here, closing included, is logged and reported as false.
		try (Directory dir = FSDirectory.open(indexDirectory); IndexWriter writer = new IndexWriter(dir, config)) {
			for (ISpiderDocument document : documents) {
				// Matches the untokenized identity field written by serialize, e.g. catalog 3 and
				// identity "42" give "3-42"; the same value in both places lets update and delete
				// find the earlier document.
				Term identity = new Term(KEY_IDENTITY, document.getCatalog() + "-" + document.getIdentity());
				if (document.deleted()) {
					writer.deleteDocuments(identity);
				} else {
					// updateDocument removes any document holding the term and adds the new one,
					// so it also serves as the first insert.
					writer.updateDocument(identity, serialize(document));
				}
			}
			writer.commit();
			return true;
		} catch (IOException e) {
			log.error("IO Error", e);
			return false;
		}
	}

	private Document serialize(ISpiderDocument document) {
		Document doc = new Document();
		// The catalog is searched as the number followed by '-', as SpiderSearcher.build parses it.
		doc.add(new TextField(KEY_CATALOG, document.getCatalog() + "-", Field.Store.YES));
		// StringField keeps the whole value as one token, so the exact term lookup in index
		// matches it.
		doc.add(new StringField(KEY_IDENTITY, document.getCatalog() + "-" + document.getIdentity(), Field.Store.YES));
		// A null url, title or content is left out of the document, not stored empty.
		if (document.getUrler() != null)
			doc.add(new StoredField(KEY_URLER, document.getUrler()));
		if (document.getTitle() != null)
			doc.add(new TextField(KEY_TITLE, document.getTitle(), Field.Store.YES));
		if (document.getContent() != null)
			doc.add(new TextField(KEY_CONTENT, document.getContent(), Field.Store.YES));
		// LongField indexes the time as a number, so it can be used for numeric ranges and sorting
		// as well as being stored.
		doc.add(new LongField(KEY_MODIFIED, document.getModified(), Field.Store.YES));
		return doc;
	}

}
