package com.dravotix.ancientstar1

import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as a person would: MainActivity, created, started and resumed. Lifecycle 2.3 keeps
 * the first test's Application in a static factory, whose files a later test's view model would use:
 * it is cleared first.
 */
fun launchApp(): MainActivity {
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
        .apply { isAccessible = true }.set(null, null)
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

/** Runs what is queued on the main thread. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

val MainActivity.navHost get() = supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment
val MainActivity.nav: NavController get() = navHost.navController
/** The screen on show. */
val MainActivity.screen: Fragment get() = navHost.childFragmentManager.primaryNavigationFragment!!
val MainActivity.viewModel get() = rootView
