/*
 * Bundles the Resourcesable to save with a caller-supplied id echoed in the success event.
 */
package com.taldatra.app.asynctasks;

import com.taldatra.app.loaders.Resourcesable;

public final class SaveResourcesableTaskInput {
	final Resourcesable mResourcesable;
	final long mRes_id_in;
	public SaveResourcesableTaskInput(Resourcesable resourcesable, long res_id_in) {
		mResourcesable = resourcesable;
		mRes_id_in = res_id_in;
	}
}
