package com.novell.teaming.portlet.migration;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.dom4j.Document;
import org.kablink.teaming.domain.Definition;
import org.kablink.teaming.domain.Entry;
import org.kablink.teaming.domain.Folder;
import org.kablink.teaming.domain.FolderEntry;
import org.kablink.teaming.module.binder.impl.WriteEntryDataException;
import org.kablink.teaming.module.definition.DefinitionUtils;
import org.kablink.teaming.module.file.WriteFilesException;
import org.kablink.teaming.module.shared.EmptyInputData;
import org.kablink.teaming.module.shared.InputDataAccessor;
import org.kablink.teaming.portletadapter.MultipartFileSupport;
import org.kablink.teaming.util.NLT;
import org.kablink.teaming.web.portlet.SAbstractController;
import org.kablink.teaming.web.util.PortletRequestUtils;
import org.kablink.teaming.web.util.WebHelper;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.portlet.ModelAndView;

/**
* Controller for accepting forum imports in certain formats
 */
public class ForumImportController extends SAbstractController 
{
	/**
	 * Imports an uploaded forum archive ("forumFile") into the folder named by binderId. Failures
	 * are collected into the ssErrorList render parameter. With no errors, the opener window is
	 * reloaded.
	 */
	public void handleActionRequestAfterValidation(ActionRequest request, 
			ActionResponse response) throws Exception 
	{
        Map formData = request.getParameterMap();
        
		// The ID has been verified as being present before we get called.
    	Long folderId = new Long(PortletRequestUtils.getRequiredLongParameter(request, "binderId"));
        // Only an okBtn POST carrying multipart files is an import. Cancel closes the window, and
        // anything else falls through to render.
        if (formData.containsKey("okBtn") && request instanceof MultipartFileSupport && WebHelper.isMethodPost(request) ) {
        	// This is a file upload request
            Map fileMap = ((MultipartFileSupport) request).getFileMap();
            
            if (fileMap != null) {                
                List<String> errors = new ArrayList<String>();
                
                MultipartFile myFile = null;
                myFile = (MultipartFile) fileMap.get("forumFile");
                // With no forumFile in the upload, errors stays empty and the opener is reloaded
                // just as on success.
                if (myFile != null) {
                	// Figure out what type of entry we are importing
                	String entryType = PortletRequestUtils.getStringParameter(request, "entryType", null);
                	// Configure a parser to import the file. The import logic is split between
                	// two objects: ForumExportParser parses the file, and this adaptor class
                	// meshes it with Teaming's object model.
                	ForumExportParser parser = new ForumExportParser();
                	// Maps archive entry numbers to the entries created for them. Replies and
                	// attachments look up their target here, so a parent must come before its
                	// replies and files in the archive.
                	final Map<Long, Entry> entries = new HashMap();
                	try {
	                	// Failures while writing one entry are recorded and parsing continues. An
	                	// IOException or ParseException stops the import, and entries already
	                	// created stay.
	                	parser.parse(myFile.getInputStream(), new ForumExportParser.ForumElementHandler() {

	                		public void handleEntry(Long entryNumber, Long parentEntryNumber, InputDataAccessor entryData) {
	        	            	logger.debug("Entry number: " + entryNumber);
	                			try {
	                				// Get the parent, if any
	                				Entry parentEntry = null;
	                				if ( parentEntryNumber != null ) {
	                					parentEntry = entries.get(parentEntryNumber);
	                				}
	                				// Now create the entry
	                        			Long entryId = null;
	                        			// A parent number that was never created here is treated
	                        			// as no parent, so the entry becomes a top-level entry.
	                        			if ( parentEntry == null ) {
	                        				entryId = getFolderModule().addEntry(folderId, entryType, entryData, new HashMap(), null).getId();
	                        			} else {
	                        				// This is a reply. We have to figure out the parent's reply style.
	                        				Document defDoc = parentEntry.getEntryDefDoc();
	                        				// Only the first reply style listed in the parent's
	                        				// definition is used.
	                        				List replyStyles = DefinitionUtils.getPropertyValueList(defDoc.getRootElement(), "replyStyle");
		        		            		if ( !replyStyles.isEmpty() ) {
		        		            			String replyStyleId = (String) replyStyles.get(0);
		        		            			entryId = getFolderModule().addReply(folderId, parentEntry.getId(), replyStyleId, entryData, new HashMap(), null).getId();
		        		            		}
	                        			}
		                			// The stored entry is what later replies and attachments find
		                			// through entries.
		                			FolderEntry entry = getFolderModule().getEntry(folderId, entryId);
		                			// All that's left is to stash the entry into the map indexed by its
		                			// id, in case it does have children.
		                			entries.put(entryNumber, entry);
	                			} catch (WriteFilesException e) {
	                				// Messages carry the archive entry number, not the new entry's
	                				// id.
	                				errors.add(NLT.get("forum_import.error.unexpected", new Object[]{entryNumber}));
	                				logger.warn("WriteFilesException should never happen here!");
		                		} catch (WriteEntryDataException e) {
	                				errors.add(NLT.get("forum_import.error.unexpected", new Object[]{entryNumber}));
	                				logger.warn("WriteEntryDataException should never happen here!");
	                			}
	                		}

	                		public void handleFile(long fileSize, Long entryNumber, MultipartFile file) throws IOException {
		                        // The archive entry number is resolved to the entry created for it
		                        // earlier.
		                        Entry entry = entries.get(entryNumber);
		                        Map<String, MultipartFile> fileMap = new HashMap<String, MultipartFile>();
		                        // The attachment is passed under the form field name
		                        // "ss_attachFile1".
		                        fileMap.put("ss_attachFile1", file);
	        	            	logger.debug("File, length = " + fileSize);
	                        	// Use an input data object that contains nothing because we don't want to change
	                        	// the entry's existing metadata.
	                        	// Attach the file to the entry.
	                        	try {
	                        		getFolderModule().modifyEntry(new Long(folderId), entry.getId(), new EmptyInputData(), fileMap, null, null, null);
	                        	} catch ( WriteFilesException e ) {
	                                logger.warn("Error writing files during Forum import: " + e);
	                                errors.add(NLT.get("forum_import.error.attachment", new Object[]{entryNumber}));
	                            } catch ( WriteEntryDataException e ) {
	                                logger.warn("Error writing entry during Forum import: " + e);
	                                errors.add(NLT.get("forum_import.error.attachment", new Object[]{entryNumber}));
	                            }
	                		}
	                		
	                	});
	        	    } catch (IOException e) {
	        	    	errors.add(NLT.get("forum_import.error.ioexception"));
	                } catch (ParseException e) {
	        	    	errors.add(NLT.get("forum_import.error.parseexception"));
	                }
	        	}
                // The form is re-rendered with the submitted parameters plus the error list.
                if (!errors.isEmpty()) {
                    response.setRenderParameters(formData);
                    response.setRenderParameter("ssErrorList", 
                    		errors.toArray(new String[0]));
                } else {
                    setupReloadOpener(response, folderId);
                }
            }
        } else if (formData.containsKey("cancelBtn")) {
            setupCloseWindow(response);
        } else {
        	// Wait until our render method gets called.
        	response.setRenderParameters(formData);
        	return;
        }
	}
	
	private void setupReloadOpener(ActionResponse response, Long folderId)
    {
        response.setRenderParameter("action", "reload_opener");
        response.setRenderParameter("binderId", folderId.toString());
    }
	
    private void setupCloseWindow(ActionResponse response)
    {
        response.setRenderParameter("action", "close_window");
    }

	/**
	 * Builds the model for the forum/forum_import view. It offers a choice of entry definitions
	 * only when the folder has more than one.
	 */
	public ModelAndView handleRenderRequestAfterValidation(RenderRequest request,
		RenderResponse response) throws Exception 
	{
		Map model = new HashMap();
		String path = "forum/forum_import";
		
		// The ID has been verified as being present before we get called.
		Long folderId = new Long(PortletRequestUtils.getRequiredLongParameter(request, "binderId"));
		Folder folder = getFolderModule().getFolder(folderId);
	    model.put("ssBinder", folder);
	    
	    // Only ask the user for the record type if we have to.
	    List definitions = folder.getEntryDefinitions();
	    // Choices map definition id to "title (name)".
	    if ( definitions.size() > 1 ) {
	    	Map<String, String> entryChoices = new HashMap<String, String>();
	    	for ( Object item : definitions ) {
	    		Definition d = (Definition)item;
	    		String title = NLT.getDef(d.getTitle());
	    		String text = title + " (" + d.getName() + ")";
	    		entryChoices.put(d.getId(), text);
	    	}
		    model.put("ssDefinitionChoices", entryChoices);
	    } else {
	    	// The folder must have at least one entry definition, because get(0) throws on an
	    	// empty list.
	    	Definition d = (Definition) definitions.get(0);
	    	model.put("ssDefinition", d);
	    }

		// If we have any errors from the previous request, display them.
		model.put("ssErrorList", request.getParameterValues("ssErrorList"));

		return new ModelAndView(path, model);
	}
}
