/*
 * Tests the forum import portlet controller against stored definitions and folders. It covers
 * uploading an archive, handling one that fails to parse, cancelling, and building the render
 * model. The post helper builds each action request as a POST that names the folder and the
 * pressed button, and the archive is attached as the forumFile upload. An import is checked by
 * loading the folder's entries in id order and examining their parent links, entry definitions and
 * attachment contents. Render checks read the model the controller returns.
 */
package com.novell.teaming.portlet.migration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.junit.BeforeClass;
import org.junit.Test;
import org.kablink.teaming.context.request.RequestContextHolder;
import org.kablink.teaming.dao.CoreDao;
import org.kablink.teaming.domain.Definition;
import org.kablink.teaming.domain.FileAttachment;
import org.kablink.teaming.domain.Folder;
import org.kablink.teaming.domain.FolderEntry;
import org.kablink.teaming.module.file.FileModule;
import org.kablink.teaming.portletadapter.MultipartFileSupport;
import org.springframework.context.ApplicationContext;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockMultipartActionRequest;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;
import org.springframework.web.portlet.ModelAndView;

import example.ExampleHost;

public class ForumImportControllerTest {

	/** The host's portlet adapter hands the controller requests that carry the uploaded files. */
	static class UploadRequest extends MockMultipartActionRequest implements MultipartFileSupport {
	}

	/**
	 * Shared by all tests and filled once by start, so each test creates its own folder and
	 * definitions under distinct names.
	 */
	private static ApplicationContext ctx;
	private static CoreDao coreDao;
	private static ForumImportController controller;

	@BeforeClass
	public static void start() {
		ctx = ExampleHost.start();
		coreDao = ctx.getBean("coreDao", CoreDao.class);
		controller = ctx.getBean("forumImportController", ForumImportController.class);
	}

	@Test
	public void uploadImportsEntriesReplyAndFile() throws Exception {
		Definition reply = newDefinition("forumReply", "<definition/>");
		// The topic definition's replyStyle property holds the reply definition's id, and the
		// imported reply is expected to use that definition.
		Definition topic = newDefinition("forumTopic", "<definition><properties><property name=\"replyStyle\" value=\""
				+ reply.getId() + "\"/></properties></definition>");
		Folder folder = newFolder("forum-import", topic);
		byte[] archive;
		try (InputStream in = getClass().getResourceAsStream("forum-archive.txt")) {
			archive = in.readAllBytes();
		}
		UploadRequest request = post(folder, "okBtn");
		// The entry type chosen for the import is the topic definition's id.
		request.addParameter("entryType", topic.getId());
		request.addFile(new MockMultipartFile("forumFile", "forum.txt", "text/plain", archive));
		MockActionResponse response = new MockActionResponse();
		controller.handleActionRequest(request, response);

		assertEquals("reload_opener", response.getRenderParameter("action"));
		// A successful import answers with reload_opener and the folder id as render parameters.
		assertEquals(folder.getId().toString(), response.getRenderParameter("binderId"));
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("folderId", folder.getId());
		// Ordering by id fixes the order in which the title list below is compared.
		List<FolderEntry> entries = coreDao.loadObjects("from org.kablink.teaming.domain.FolderEntry e where e.parentFolder.id=:folderId order by e.id", params, 0);
		List<String> titles = new ArrayList<String>();
		for (FolderEntry entry : entries)
			titles.add(entry.getTitle());
		assertEquals(List.of("First topic", "Re: First topic", "Second topic"), titles);
		FolderEntry first = entries.get(0), replyEntry = entries.get(1);
		// The second archive entry becomes a reply to the first, and the third has no parent.
		assertEquals(first.getId(), replyEntry.getParentEntry().getId());
		assertEquals(reply.getId(), replyEntry.getEntryDef().getId());
		assertNull(entries.get(2).getParentEntry());
		FileAttachment notes = first.getFileAttachment("notes.txt");
		try (InputStream in = ctx.getBean("fileModule", FileModule.class).readFile(folder, first, notes)) {
			// The notes.txt attachment is read back through the file module and must hold exactly
			// the 12 bytes of text from the archive.
			assertEquals("hello forum\n", new String(in.readAllBytes(), "UTF-8"));
		}
		assertEquals(Collections.emptySet(), replyEntry.getAttachments());
	}

	@Test
	public void brokenArchiveListedAndCancelClosesWindow() throws Exception {
		Folder folder = newFolder("forum-broken", newDefinition("forumBroken", "<definition/>"));
		UploadRequest request = post(folder, "okBtn");
		// A one-line archive that the controller fails to parse.
		request.addFile(new MockMultipartFile("forumFile", "broken.txt", "text/plain", "Not_a_header\n".getBytes("UTF-8")));
		MockActionResponse response = new MockActionResponse();
		controller.handleActionRequest(request, response);
		// A parse failure is reported as a single message key in ssErrorList, and no action
		// parameter is set.
		assertArrayEquals(new String[] { "forum_import.error.parseexception" }, response.getRenderParameterValues("ssErrorList"));
		assertNull(response.getRenderParameter("action"));

		response = new MockActionResponse();
		// Pressing cancel, with no file attached, yields close_window.
		controller.handleActionRequest(post(folder, "cancelBtn"), response);
		assertEquals("close_window", response.getRenderParameter("action"));
	}

	@Test
	public void renderModelHoldsFolderAndDefinitionOrChoices() throws Exception {
		Definition one = newDefinition("forumOne", "<definition/>");
		Folder single = newFolder("forum-render-one", one);
		MockRenderRequest request = new MockRenderRequest();
		request.addParameter("binderId", single.getId().toString());
		// An ssErrorList parameter on the render request is passed into the model unchanged.
		request.addParameter("ssErrorList", "earlier error");
		ModelAndView mav = controller.handleRenderRequest(request, new MockRenderResponse());
		assertEquals("forum/forum_import", mav.getViewName());
		assertEquals(single, mav.getModel().get("ssBinder"));
		// With one entry definition on the folder, the model holds that definition as
		// ssDefinition.
		assertEquals(one.getId(), ((Definition) mav.getModel().get("ssDefinition")).getId());
		assertArrayEquals(new String[] { "earlier error" }, (String[]) mav.getModel().get("ssErrorList"));

		Definition two = newDefinition("forumTwo", "<definition/>");
		Folder several = newFolder("forum-render-two", one, two);
		request = new MockRenderRequest();
		request.addParameter("binderId", several.getId().toString());
		mav = controller.handleRenderRequest(request, new MockRenderResponse());
		Map<String, String> choices = new HashMap<String, String>();
		choices.put(one.getId(), "Title of forumOne (forumOne)");
		choices.put(two.getId(), "Title of forumTwo (forumTwo)");
		// With two definitions, the model instead offers choices keyed by definition id, labelled
		// with the title followed by the name in parentheses, and holds no ssDefinition.
		assertEquals(choices, mav.getModel().get("ssDefinitionChoices"));
		assertNull(mav.getModel().get("ssDefinition"));
	}

	/**
	 * Builds a POST action request for the folder; the button's name is added as a parameter,
	 * which is what separates the OK and cancel cases in these tests.
	 */
	private static UploadRequest post(Folder folder, String button) {
		UploadRequest request = new UploadRequest();
		request.setMethod("POST");
		request.addParameter("binderId", folder.getId().toString());
		request.addParameter(button, "OK");
		return request;
	}

	private static Definition newDefinition(String name, String xml) throws Exception {
		Definition def = new Definition();
		def.setName(name);
		// This title is what the render choices show before the name.
		def.setTitle("Title of " + name);
		def.setDefinition(DocumentHelper.parseText(xml));
		coreDao.save(def);
		return def;
	}

	private static Folder newFolder(String name, Definition... definitions) {
		Folder folder = new Folder();
		folder.setName(name);
		// The folder is placed in the current request's zone, and each given definition is added
		// to its entry definitions before saving.
		folder.setZoneId(RequestContextHolder.getRequestContext().getZoneId());
		for (Definition def : definitions)
			folder.getEntryDefinitions().add(def);
		coreDao.save(folder);
		return folder;
	}
}
