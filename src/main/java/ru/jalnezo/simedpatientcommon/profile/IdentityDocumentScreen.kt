/*
 * Hosts Fragments inside Compose screens. FragmentScreen places a FragmentContainerView with a
 * generated id. An effect keyed on the caller's key swaps a freshly created fragment into that
 * container and removes it when the key changes or the screen leaves composition.
 * IdentityDocumentScreen keys on the patient id from the activity-scoped model, so each patient
 * gets a new ProfileDocumentFragment. AddProfileScreen keys on Unit and creates its fragment once
 * per visit.
 */
package ru.jalnezo.simedpatientcommon.profile

import android.view.View
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.jalnezo.simedpatientcommon.core.models.IdentityDocumentViewModel
import ru.jalnezo.simedpatientcommon.profile.newProfile.AddProfileFragment
import ru.jalnezo.simedpatientcommon.profile.ui.ProfileDocumentFragment

@Composable
fun IdentityDocumentScreen() {
    val model: IdentityDocumentViewModel = viewModel(LocalContext.current as FragmentActivity)
    val patientId by model.patientId.collectAsState()
    FragmentScreen(patientId) { ProfileDocumentFragment.newInstance(patientId) }
}

/**
 * Добавление члена семьи (AddProfileFragment); после добавления фрагмент возвращается назад
 */
@Composable
fun AddProfileScreen() {
    FragmentScreen(Unit) { AddProfileFragment() }
}

/**
 * Показывает фрагмент в контейнере на экране; новый фрагмент создаётся при смене key
 */
@Composable
private fun FragmentScreen(key: Any, create: () -> Fragment) {
    val activity = LocalContext.current as FragmentActivity
    // The id is remembered, so the container view and later transactions refer to the same id
    // across recompositions.
    val containerId = remember { View.generateViewId() }

    AndroidView(
        factory = { FragmentContainerView(it).apply { id = containerId } },
        modifier = Modifier.fillMaxSize()
    )

    // The removal runs only while the manager's state is not saved. Committing after the state is
    // saved throws IllegalStateException.
    DisposableEffect(key) {
        val fragmentManager = activity.supportFragmentManager
        val fragment = create()
        // The container is attached by the time the queued transaction runs
        fragmentManager.beginTransaction().replace(containerId, fragment).commit()
        onDispose {
            if (!fragmentManager.isStateSaved)
                fragmentManager.beginTransaction().remove(fragment).commit()
        }
    }
}
