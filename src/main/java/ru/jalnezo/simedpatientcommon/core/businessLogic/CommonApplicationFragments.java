// Kept out of the build (see README): the nested factory of ApplicationDataManager whose four target
// fragments this program does not have; nothing calls it.
package ru.jalnezo.simedpatientcommon.core.businessLogic;

import androidx.fragment.app.Fragment;

import ru.jalnezo.simedpatientcommon.clinics.authentication.ClinicWaitingAuthenticationFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.doctors.WorkersFragment;
import ru.jalnezo.simedpatientcommon.notifications.ui.NotificationInformationFragment;
import ru.jalnezo.simedpatientcommon.notifications.ui.NotificationsFragment;
import ru.jalnezo.simedpatientcommon.profile.ui.ProfileFragment;

/**
 * The outer holder is package-private; the nested class carries the static factories.
 */
class CommonApplicationFragmentsHolder {
    /**
     * Обеспечивает создание Fragment'ов
     */
    public static class CommonApplicationFragments {
        /**
         * The profile and notifications-list screens take no arguments; the notifications one is
         * returned as a plain Fragment.
         */
        public static ProfileFragment GetProfileFragment() {
            return new ProfileFragment();
        }

        public static Fragment GetNotificationsFragment() {
            return new NotificationsFragment();
        }

        /**
         * Builds the waiting-for-authentication screen from clinicId and branchId through its
         * newInstance factory.
         */
        public static Fragment GetAuthenticationFragment(int clinicId, int branchId, PrivateFragmentChangeListener listener) {
            return ClinicWaitingAuthenticationFragment.newInstance(clinicId, branchId);
        }

        /**
         * Workers screen for one clinic and branch, built through newInstance.
         */
        public static Fragment GetWorkerFragment(int clinicId, int branchId) {
            return WorkersFragment.newInstance(clinicId, branchId);
        }

        /**
         * Opens a single notification by its id.
         */
        public static NotificationInformationFragment GetNotificationFragment(int id) {
            return NotificationInformationFragment.newInstance(id);
        }
    }
}
