/*
 * Wraps composable content with the identity-document checks that must pass before the
 * sign-documents dialog opens. The composable registers onRequestSigning as the sign-request
 * listener on SignDocsViewModel and reacts to its flows. editUserId drives navigation to or away
 * from the document editor, continueSignDocs reruns the check after a document is saved, and
 * showSetIdDialog shows the prompt. onRequestSigning requires successful identity documents before
 * calling setShowSignDocsDialog(true), for a minor also on the main user.
 */
package ru.jalnezo.simedpatientcommon.profile

import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.core.constants.ActionStatus
import ru.jalnezo.simedpatientcommon.core.models.IdentityDocumentViewModel
import ru.jalnezo.simedpatientcommon.core.models.SignDocsViewModel
import ru.jalnezo.simedpatientcommon.core.models.UserDataViewModel
import ru.jalnezo.simedpatientcommon.profile.dialogs.SetIdentityDocumentDialog

@Composable
fun SetIdentityDocumentContext(
    navigateToEditIdentityDoc: () -> Unit,
    popIdentityDocFragment: () -> Unit,
    signDocsModel: SignDocsViewModel,
    activeUserMode: Boolean = true,
    content: @Composable () -> Unit
) {
    // The cast throws if the context is not a ComponentActivity; passing it to viewModel scopes
    // both models to the activity rather than to this composable.
    val ctx = LocalContext.current as ComponentActivity
    val userModel: UserDataViewModel = viewModel(ctx)
    val identityDocModel: IdentityDocumentViewModel = viewModel(ctx)
    val showSetIdDialog by signDocsModel.showSetIdDialog.collectAsState()
    val legalPersonMode by signDocsModel.legalPersonMode.collectAsState()
    val onSetIdentityDoc by signDocsModel.onSetIdentityDoc.collectAsState()
    val continueSignDocs by signDocsModel.continueSignDocs.collectAsState()
    val editUserId by signDocsModel.editUserId.collectAsState()
    val identityDocumentCallback by identityDocModel.identityDocumentCallback.collectAsState()

    // Keyed on Unit, so the listener is registered once and keeps the activeUserMode value from
    // the first composition.
    LaunchedEffect(Unit) {
        signDocsModel.setOnSignRequestListener {
            onRequestSigning(activeUserMode, userModel, signDocsModel, ctx, identityDocModel)
        }
    }
    LaunchedEffect(identityDocumentCallback) {
        if (identityDocumentCallback == null) signDocsModel.setEditUserIdentityDoc(null)
    }
    // Null means nothing to do, and zero pops the editor. Any other value is a patient id: for 42,
    // setCurrentUser(42) runs and then the editor opens.
    LaunchedEffect(editUserId) {
        if (editUserId != null) {
            if (editUserId != 0) {
                identityDocModel.setCurrentUser(editUserId!!)
                navigateToEditIdentityDoc()

            } else {
                popIdentityDocFragment()
            }
        }
    }
    LaunchedEffect(continueSignDocs) {
        if (continueSignDocs) {
            // The flag is reset before rerunning, so a later true is a new key value and
            // relaunches this effect.
            signDocsModel.setContinueSignDocs(false)
            onRequestSigning(activeUserMode, userModel, signDocsModel, ctx, identityDocModel)
        }
    }

    // Both buttons hide the dialog; the second then runs onSetIdentityDoc when it is not null.
    if (showSetIdDialog) SetIdentityDocumentDialog(
        {
            signDocsModel.setShowSetIdDialog(false)
        },
        {
            signDocsModel.setShowSetIdDialog(false)
            onSetIdentityDoc?.invoke()
        },
        legalPersonMode
    )

    content()
}

private fun onRequestSigning(
    activeUserMode: Boolean,
    userModel: UserDataViewModel,
    signDocsModel: SignDocsViewModel,
    ctx: ComponentActivity,
    identityDocModel: IdentityDocumentViewModel
) {

    // A null status fails the != true test below but not the == false test, so only an explicit
    // false triggers the legal-age check on the main user.
    val mainIsContractSigned =
        if (activeUserMode) userModel.activeUserIsContractSigned.value else userModel.isCurrentUserContractSigned.value

    // Throws if the chosen user is not loaded yet.
    val user = if (activeUserMode) userModel.activeUser.value!!
               else userModel.currentUser.value!!

    val identityDocumentStatus = if (activeUserMode) userModel.activeUserIdentityDocumentStatus.value
                                 else userModel.currentUserIdentityDocStatus.value

    if (mainIsContractSigned != true && userModel.isContractSigningEnabled()) {
        // A minor can only sign when the main user is of legal age
        if (mainIsContractSigned == false && userModel.isContractSigningEnabled() && user.age < userModel.legalAge) {
            val mainUser = userModel.mainUser.value!!
            val legalPersonNeeded = mainUser.age < userModel.legalAge

            if (legalPersonNeeded) {
                Toast.makeText(
                    ctx,
                    ctx.resources.getString(R.string.sign_contract_need_legal_person),
                    Toast.LENGTH_LONG
                ).show()
                return
            }
        }

        // A minor needs their own document first, then the main user's, and only then gets the
        // sign dialog.
        if (user.age < userModel.legalAge) {
            if (identityDocumentStatus != ActionStatus.Success) {
                signDocsModel.setShowSetIdDialog(true) {
                    identityDocModel.setIdentityDocumentResultListener {
                        if (it == ActionStatus.Success) {
                            // Instead of opening the sign dialog, this reruns onRequestSigning
                            // through the continueSignDocs effect, so the main user's document is
                            // checked next.
                            signDocsModel.setContinueSignDocs(true)
                            signDocsModel.unsetEditUserIdentityDoc()

                        }
                    }
                    signDocsModel.setEditUserIdentityDoc(user.PatientId)
                }

            } else if (userModel.mainUserIdentityDocStatus.value != ActionStatus.Success) {
                // Same prompt as for the minor, but with a second flag and targeting the main
                // user's patient id.
                signDocsModel.setShowSetIdDialog(true, true) {
                    identityDocModel.setIdentityDocumentResultListener {
                        if (it == ActionStatus.Success) {
                            signDocsModel.unsetEditUserIdentityDoc()
                            signDocsModel.setShowSignDocsDialog(true)

                        }
                    }
                    signDocsModel.setEditUserIdentityDoc(userModel.mainUser.value!!.PatientId)
                }

            } else {
                signDocsModel.setShowSignDocsDialog(true)
            }
        } else {
            // An adult user needs only their own document; success opens the sign dialog directly.
            if (identityDocumentStatus != ActionStatus.Success) {
                signDocsModel.setShowSetIdDialog(true) {
                    identityDocModel.setIdentityDocumentResultListener {
                        if (it == ActionStatus.Success) {
                            signDocsModel.unsetEditUserIdentityDoc()
                            signDocsModel.setShowSignDocsDialog(true)
                        }
                    }
                    signDocsModel.setEditUserIdentityDoc(user.PatientId)
                }
            } else {
                signDocsModel.setShowSignDocsDialog(true)
            }
        }
        return
    }

    // Reached when the contract is already signed or contract signing is disabled, so no document
    // check applies.
    signDocsModel.setShowSignDocsDialog(true)
}
