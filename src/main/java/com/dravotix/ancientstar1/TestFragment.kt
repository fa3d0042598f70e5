/*
 * Offers test buttons that start the Google Play Games sign-in flow and sign the account out
 * again, plus a label filled with fixed text.
 */
package com.dravotix.ancientstar1

import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

class TestFragment : Fragment() {

    /**
     * Request code sent with the sign-in intent, so the result can be matched to this request.
     */
    val RC_SIGN_IN = 9001;

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.fragment_test, container, false).also { view ->
        view.findViewById<View>(R.id.games_sign_in).setOnClickListener {
            val signInIntent: Intent = GoogleSignIn.getClient(requireActivity(), GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signInIntent
            // The outcome arrives through the fragment's activity-result callback, tagged with
            // RC_SIGN_IN.
            startActivityForResult(signInIntent, RC_SIGN_IN)
        }
        view.findViewById<View>(R.id.games_sign_out).setOnClickListener {
            // A fresh client is built with the same games sign-in options as the sign-in button,
            // so sign-out acts on the same configuration.
            GoogleSignIn.getClient(requireActivity(), GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut().addOnCompleteListener(requireActivity()) { results ->

            }
        }
        view.findViewById<TextView>(R.id.test_text).apply {
            this.text = SpannableStringBuilder()
                .append("Test text")
        }
    }

    override fun onViewCreated(view: View, @Suppress("UNUSED_PARAMETER") savedInstanceState: Bundle?) = Unit
}
