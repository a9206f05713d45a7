package org.cymeren.javafx;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;

/**
 * Runs test code on the JavaFX thread and finds nodes in a scene graph.
 */
public class Fx {

	static {
		Platform.startup( () -> {});
		Platform.setImplicitExit(false);
	}

	//-------------------------------------------------------------------
	public static <T> T call(Callable<T> task) throws Exception {
		FutureTask<T> future = new FutureTask<>(task);
		Platform.runLater(future);
		return future.get(60, TimeUnit.SECONDS);
	}

	//-------------------------------------------------------------------
	/**
	 * @return all nodes of exactly that class below root, depth first
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Node> List<T> find(Node root, Class<T> type) {
		List<T> ret = new ArrayList<>();
		if (root.getClass()==type)
			ret.add((T)root);
		if (root instanceof Parent) {
			for (Node child : ((Parent)root).getChildrenUnmodifiable())
				ret.addAll(find(child, type));
		}
		return ret;
	}

}
