package com.dravotix.ancientstar1

class GalaxyMapFragmentActivityViewModelLambda(@JvmField val fragment: GalaxyMapFragment, @JvmField val position: Int) :
    Function0<Any> {
    /**
     * These come from the activity, so view models made with them are shared with the activity.
     * requireActivity throws when the fragment is detached.
     */
    override fun invoke(): Any {
        return when (position) {
            0 -> {
                val viewModelStore = fragment.requireActivity().viewModelStore
                viewModelStore
            }

            1 -> {
                val defaultViewModelCreationExtras =
                    fragment.requireActivity().defaultViewModelCreationExtras
                defaultViewModelCreationExtras
            }

            else -> {
                val defaultViewModelProviderFactory =
                    fragment.requireActivity().defaultViewModelProviderFactory
                defaultViewModelProviderFactory
            }
        }
    }
}
