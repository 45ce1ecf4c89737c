/*
 * Converts a small text file with the autowired DocumentConverter, which the jodconverter.enabled
 * property switches on. It checks each result by its content: a PDF whose extracted text holds the
 * input, an OpenDocument file, and the error raised for a missing input.
 */
package cc.zuv.service.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cc.zuv.service.ServiceStartupApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.jodconverter.DocumentConverter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

/** Document conversion through ServiceStartupApplication with LibreOffice (Debian's) on. */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = ServiceStartupApplication.class, properties = "jodconverter.enabled=true")
public class LibreOfficeConfigTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Autowired
	private DocumentConverter converter;

	@Test
	public void convertsDocuments() throws Exception {
		File text = tmp.newFile("note.txt");
		Files.write(text.toPath(), "quarterly figures rising".getBytes(StandardCharsets.UTF_8));
		File pdf = new File(tmp.getRoot(), "note.pdf");
		// The output format follows from the extension of the target file.
		converter.convert(text).to(pdf).execute();
		byte[] bytes = Files.readAllBytes(pdf.toPath());
		// A PDF file begins with the ASCII bytes %PDF-.
		assertEquals("%PDF-", new String(bytes, 0, 5, StandardCharsets.US_ASCII));
		try (PDDocument document = PDDocument.load(pdf)) {
			// PDFBox extracts the text, so this checks that the words were carried over and not
			// just that some PDF was written.
			assertTrue(new PDFTextStripper().getText(document).contains("quarterly figures rising"));
		}
		// and to another format: an OpenDocument text, a zip
		File odt = new File(tmp.getRoot(), "note.odt");
		converter.convert(text).to(odt).execute();
		assertEquals("PK", new String(Files.readAllBytes(odt.toPath()), 0, 2, StandardCharsets.US_ASCII));
		try {
			converter.convert(new File(tmp.getRoot(), "none.txt")).to(new File(tmp.getRoot(), "none.pdf")).execute();
			// Reached only if no exception was thrown; an AssertionError is not caught by the
			// IllegalArgumentException handler below, so the test fails.
			throw new AssertionError("converted a missing file");
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("File not found") && e.getMessage().contains("none.txt"));
		}
	}

}
