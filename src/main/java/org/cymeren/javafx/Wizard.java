package org.cymeren.javafx;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

import org.cymeren.javafx.skin.ManagedScreenStructuredSkin;

/**
 * A screen that walks the user through its pages with Back, Next, Finish
 * and Cancel.
 */
public class Wizard extends ManagedScreen {

	private ObservableList<WizardPage> pages = FXCollections.observableArrayList();
	private ReadOnlyObjectWrapper<WizardPage> currentPage = new ReadOnlyObjectWrapper<>();

	//-------------------------------------------------------------------
	public Wizard() {
		pages.addListener( (ListChangeListener<WizardPage>)c -> showPage((currentPage.get()==null)?pages.get(0):currentPage.get()));
		setSkin(new ManagedScreenStructuredSkin(this));
	}

	//-------------------------------------------------------------------
	public ObservableList<WizardPage> getPages() {
		return pages;
	}

	//-------------------------------------------------------------------
	public ReadOnlyObjectProperty<WizardPage> currentPageProperty() {
		return currentPage.getReadOnlyProperty();
	}

	//-------------------------------------------------------------------
	/**
	 * @return TRUE, if the wizard may be finished now
	 */
	public boolean canBeFinished() {
		return true;
	}

	//-------------------------------------------------------------------
	private void showPage(WizardPage page) {
		currentPage.set(page);
		setTitle(page.getTitle());
		setContent(new HBox(20, new ImageView(page.getImage()), page.getContent()));
		int index = pages.indexOf(page);
		List<CloseType> buttons = new ArrayList<>();
		if (index>0)
			buttons.add(CloseType.BACK);
		if (index<pages.size()-1)
			buttons.add(CloseType.NEXT);
		if (canBeFinished() && page.finishButton.get())
			buttons.add(CloseType.FINISH);
		buttons.add(CloseType.CANCEL);
		// One change, so the skin rebuilds its buttons once
		getNavigButtons().setAll(buttons);
	}

	//-------------------------------------------------------------------
	/**
	 * Leaves the current page. Back and Next move to another page and
	 * keep the wizard open; Finish closes it only when allowed.
	 */
	public boolean close(CloseType type) {
		WizardPage page = currentPage.get();
		if (type==CloseType.FINISH && !(canBeFinished() && page.finishButton.get()))
			return false;
		page.pageLeft(type);
		if (type==CloseType.NEXT || type==CloseType.BACK) {
			showPage(pages.get(pages.indexOf(page) + ((type==CloseType.NEXT)?1:-1)));
			return false;
		}
		return true;
	}

}
