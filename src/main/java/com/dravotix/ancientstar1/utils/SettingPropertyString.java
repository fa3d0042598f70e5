package com.dravotix.ancientstar1.utils;

import androidx.core.math.MathUtils;
import androidx.lifecycle.ViewModelLazy;

import com.dravotix.ancientstar1.AppViewModel;
import com.dravotix.ancientstar1.NewGameFragment;
import com.dravotix.ancientstar1.NewGameFragment$special$$inlined$activityViewModels$default$1;

import java.util.ArrayList;

import kotlin.jvm.internal.Reflection;

/**
 * Each instance registers its commit callback in the caller's list exactly once, during
 * construction.
 */
public final class SettingPropertyString {
	public final ViewModelLazy viewModel$delegate;

	/**
	 * The callback is added before the view model is set up, so l still holds this object if that
	 * setup throws.
	 */
	public SettingPropertyString(final NewGameFragment fragment, ArrayList l) {
		// Registers a reference to this object's commit(Context) in the list
		l.add(new SettingPropertyInt$1(1, this, SettingPropertyString.class, "commit",
				"commit(Landroid/content/Context;)V", 7));
		// View model shared with the hosting activity
		viewModel$delegate = MathUtils.createViewModelLazy(fragment,
				Reflection.getOrCreateKotlinClass(AppViewModel.class),
				new NewGameFragment$special$$inlined$activityViewModels$default$1(fragment, 6),
				new NewGameFragment$special$$inlined$activityViewModels$default$1(fragment, 7),
				new NewGameFragment$special$$inlined$activityViewModels$default$1(fragment, 8));
	}
}
