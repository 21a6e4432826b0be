// Stand-in for the host application's SAbstractController (not in this repository): only the members this project uses.
package org.kablink.teaming.web.portlet;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.kablink.teaming.module.folder.FolderModule;
import org.springframework.web.portlet.ModelAndView;
import org.springframework.web.portlet.mvc.AbstractController;

/**
 * A portlet controller whose requests reach the subclass through the "AfterValidation" methods.
 * Spring's base class supplies the logger.
 */
public abstract class SAbstractController extends AbstractController {

	private FolderModule folderModule;

	protected FolderModule getFolderModule() {
		return folderModule;
	}

	public void setFolderModule(FolderModule folderModule) {
		this.folderModule = folderModule;
	}

	@Override
	protected void handleActionRequestInternal(ActionRequest request, ActionResponse response) throws Exception {
		handleActionRequestAfterValidation(request, response);
	}

	@Override
	protected ModelAndView handleRenderRequestInternal(RenderRequest request, RenderResponse response) throws Exception {
		return handleRenderRequestAfterValidation(request, response);
	}

	public abstract void handleActionRequestAfterValidation(ActionRequest request, ActionResponse response) throws Exception;

	public abstract ModelAndView handleRenderRequestAfterValidation(RenderRequest request, RenderResponse response) throws Exception;
}
