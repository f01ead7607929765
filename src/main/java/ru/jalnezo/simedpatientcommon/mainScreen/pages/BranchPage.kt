/*
 * Shows one clinic branch in a view-binding layout hosted by AndroidView. The branch comes from
 * the shared ClinicRepository flow, which is loaded if the list is empty. The factory inflates the
 * layout once and wires the buttons that do not depend on the branch. update then fills the texts
 * and rebinds the branch-dependent buttons each time it runs. The map button opens an external map
 * app through a geo URI.
 */
package ru.jalnezo.simedpatientcommon.mainScreen.pages

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import ru.jalnezo.andromeda.databinding.FragmentBranchBinding
import ru.jalnezo.simedpatientcommon.core.repository.ClinicRepository

/** Филиал клиники с id branchId (иначе первый филиал). */
@Composable
fun BranchPage(
    branchId: Int,
    navigateToWorkers: (branchId: Int) -> Unit,
    navigateToServices: () -> Unit,
    navigateToRecord: () -> Unit,
    navigateHome: () -> Unit
) {
    val context = LocalContext.current
    val repository = remember { ClinicRepository.getInstance(context) }
    val branches by repository.branches.collectAsState()
    // Tried only once, on entry, and only when no branches are loaded yet.
    LaunchedEffect(Unit) { if (branches.isEmpty()) repository.load() }
    // Falls back to the first branch when branchId is not found, and to null while the list is
    // empty, which blanks every text.
    val branch = branches.firstOrNull { it.id == branchId } ?: branches.firstOrNull()

    AndroidView(
        modifier = Modifier.fillMaxSize(),
        factory = {
            FragmentBranchBinding.inflate(LayoutInflater.from(it)).apply {
                // Акции филиала и встроенная карта не показываются: карта открывается кнопкой.
                listOf(recyclerPromotion, mapFragmentContainer).forEach { v -> v.visibility = View.GONE }
                // These listeners are set once in the factory, so they keep the lambdas from the
                // first composition.
                andromedaBranchBtnServices.setOnClickListener { navigateToServices() }
                andromedaClinicsBtnRecord.setOnClickListener { navigateToRecord() }
                andromedaBtnHome.setOnClickListener { navigateHome() }
            }.root
        },
        update = { root ->
            val binding = FragmentBranchBinding.bind(root)
            binding.andromedaBranchTvName.text = branch?.name ?: ""
            binding.andromedaBranchTvAddress.text = branch?.address ?: ""
            binding.andromedaBranchTvPhones.text = branch?.phones ?: ""
            binding.andromedaBranchTvEmail.text = branch?.email ?: ""
            binding.andromedaBranchTvWorkingPeriod.text = branch?.workingPeriod ?: ""
            binding.andromedaBranchTvAbout.text = branch?.about ?: ""
            binding.andromedaBranchBtnWorkers.setOnClickListener { navigateToWorkers(branch?.id ?: 0) }
            binding.andromedaBranchBtnMap.visibility = if (branch != null) View.VISIBLE else View.GONE
            binding.andromedaBranchBtnMap.setOnClickListener {
                // The branch is captured as of the last update call; if it was null then, the
                // click is ignored.
                if (branch == null) return@setOnClickListener
                // The coordinates go in the geo path and the URL-encoded address goes in q; e.g.
                // latitude 55.7 and longitude 37.6 give geo:55.7,37.6?q= followed by the encoded
                // address.
                val uri = Uri.parse("geo:${branch.latitude},${branch.longitude}?q=" + Uri.encode(branch.address))
                try {
                    context.startActivity(Intent(Intent.ACTION_VIEW, uri))
                } catch (e: ActivityNotFoundException) {
                    // When no installed app handles the geo URI, a long toast is shown and the
                    // exception goes no further.
                    Toast.makeText(context, "Нет приложения для карт", Toast.LENGTH_LONG).show()
                }
            }
        }
    )
}
