package com.taldetec.ionreporter.ir.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;

import com.pelrotra.iontorrent.ionreporter.ir.services.AnalysisService;
import com.pelrotra.iontorrent.ionreporter.ir.services.SharedAnalysisService;
import com.pelrotra.iontorrent.ionreporter.ir.services.SharedAnalysisService.SharedAnalysisResultsBundle;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.server.CompletedAnalysis;
import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ngs.mgc.util.EncryptDecryptUtil;

/**
 * An analysis shared with someone outside the installation: the share mails the links of its
 * results bundles, and the token of a link downloads them without signing in.
 */
public class SharedAnalysisJobTest {

	/** The names and contents of the entries of a zip. */
	private static String entries(SharedAnalysisResultsBundle bundle) throws Exception {
		StringBuilder text = new StringBuilder();
		ZipInputStream zip = new ZipInputStream(bundle.getInputStream());
		try {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				text.append(entry.getName()).append('\n').append(IOUtils.toString(zip, StandardCharsets.UTF_8)).append('\n');
			}
		} finally {
			zip.close();
		}
		return text.toString();
	}

	@Test
	public void sharedAnalysisResultsAreDownloadedWithTheMailedToken() throws Exception {
		TestServer.signInAsAdmin();
		TestServer.bindRequest();
		String partner = "partner" + System.nanoTime() + "@example.org";
		TestServer.bean(AnalysisService.class).share(CompletedAnalysis.get(), partner);
		String mail = TestServer.queuedMail(partner, "shared analyses with you");
		assertNotNull("no mail to " + partner, mail);
		Matcher link = Pattern.compile("shared/analysis/resultsbundle/([^?\"]+)\\?filtered=true").matcher(mail);
		assertTrue(mail, link.find());
		String token = link.group(1);

		// the one who downloads is not signed in: an anonymous web request
		SecurityContextHolder.clearContext();
		SecurityContextHolder.getContext().setAuthentication(new AnonymousAuthenticationToken("shared", "anonymousUser",
				AuthorityUtils.createAuthorityList("ROLE_ANONYMOUS")));
		SharedAnalysisService service = TestServer.bean(SharedAnalysisService.class);
		String filtered = entries(service.downloadFilteredAnalysisResultsBundle(token));
		String unfiltered = entries(service.downloadUnfilteredAnalysisResultsBundle(token));
		// the variants table of the sample, with the variants of the analysis
		for (String[] variant : CompletedAnalysis.VARIANTS) {
			String row = variant[0] + ":" + variant[1] + "\tSNV\t" + variant[2] + "\t" + variant[3] + "\t" + variant[4];
			assertTrue(row, filtered.contains(row));
			assertTrue(row, unfiltered.contains(row));
		}

		// a link to an analysis that is gone, or that was never shared
		try {
			service.downloadFilteredAnalysisResultsBundle(EncryptDecryptUtil.encryptString(partner + "_no-such-analysis"));
			fail("a bundle of no analysis");
		} catch (ErrorCodeException e) {
			assertEquals("33036", e.getErrorCode().getErrorCode());
		}
	}
}
