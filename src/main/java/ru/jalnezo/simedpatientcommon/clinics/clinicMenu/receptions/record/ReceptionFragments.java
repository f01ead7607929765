package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record;

import androidx.fragment.app.Fragment;

import java.util.List;

import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.doctorSelection.DoctorSelectionFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection.WorkerSelectionBranchFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection.WorkerSelectionFragment;

// методы для получения фрагментов для записи на приём
public class ReceptionFragments {
    /**
     * Информационное окно с выбором даты
     *
     * @return DateTimeSelectionFragment
     */
    public static DateTimeSelectionFragment getDateTimeSelectionFragment() {
        return new DateTimeSelectionFragment();
    }

    /**
     * Информационное окно с предложением выбора филиала организации
     *
     * @param medorganizationId идентификатор организации, где записываемся
     * @return DoctorSelectionFragment
     */
    public static DoctorSelectionFragment getDoctorSelectionFragment(int medorganizationId) {
        return DoctorSelectionFragment.newInstance(medorganizationId);
    }

    /**
     * Информационное окно с предложением выбора врача (особи)
     *
     * @return WorkerSelectionFragment
     */
    public static WorkerSelectionFragment getWorkerSelectionFragment() {
        return new WorkerSelectionFragment();
    }

    /**
     * Фрагмент для выбора особи из списка сотрудников организации
     *
     * @param branchId идентификатор филиала
     * @return WorkerSelectionBranchFragment
     */
    public static WorkerSelectionBranchFragment getWorkerSelectionBranchFragment(int branchId) {
        return WorkerSelectionBranchFragment.newInstance(branchId);
    }

    public static ServiceSelectionFragment getServiceSelectionFragment() {
        return new ServiceSelectionFragment();
    }

    /**
     * Информационное окно с подтвеждением правильности выбранных данных
     *
     * @return RecordConfirmationFragment
     */
    public static RecordConfirmationFragment getRecordConfirmationFragment() {
        return new RecordConfirmationFragment();
    }

    /**
     * Главный фрагмент записи на приём
     *
     * @param model модель записи на приём
     * @return Fragment
     */
    public static Fragment getReceptionFragment(ReceptionRecordViewModel model) {
        // Steps are checked in a fixed order (doctor, worker, date and time, services,
        // confirmation), and the first one still missing decides the screen. A null model starts
        // from doctor selection with organization id 0.
        if (model == null) {
            return getDoctorSelectionFragment(0);
        }
        // если есть выбранный доктор
        if (model.getDoctorId() != null && model.getDoctorId().getValue() != null && model.getDoctorId().getValue() > 0) {
            // если есть выбранный врач
            if (model.getWorkerId() != null && model.getWorkerId().getValue() != null && model.getWorkerId().getValue() > 0) {
                // проверяем свойства даты и времени приёма
                if (model.getSelectedReceptionRecordDate().getValue() != null
                        && model.getSelectedReceptionRecordTime().getValue() != null
                        && model.getSelectedReceptionRecordTime().getValue().size() > 0) {
                    // услуги выбраны либо отмечено, что они не нужны
                    if (model.getSelectedServices() != null && model.getSelectedServices().getValue() != null && (model.getSelectedServices().getValue().size() > 0 || model.getNoServicesFlag().getValue())) {
                        // Reached when at least one service is chosen, or the list is empty but
                        // the no-services flag is set.
                        return getRecordConfirmationFragment();
                    } else {
                        return getServiceSelectionFragment();
                    }
                } else {
                    // Needs both a date and a non-empty time list; a date alone is not enough.
                    return getDateTimeSelectionFragment();
                }
            } else {
                return getWorkerSelectionFragment();
            }
        } else {
            // No doctor chosen yet. A non-null services list, even an empty one, sends the user to
            // worker selection for a branch. Otherwise it goes to doctor selection for the known
            // organization.
            if (model.getMedorganizationId().getValue() != null) {
                if (model.getSelectedServices().getValue() != null) {
                    if (model.getBranchId().getValue() != null) {
                        return getWorkerSelectionBranchFragment(model.getBranchId().getValue());
                    } else {
                        // Branch id 0 is passed when no branch has been selected.
                        return getWorkerSelectionBranchFragment(0);
                    }
                } else {
                    return getDoctorSelectionFragment(model.getMedorganizationId().getValue());
                }
            } else {
                // Neither a doctor nor an organization is known, so selection starts with
                // organization id 0.
                return getDoctorSelectionFragment(0);
            }
        }
    }
}
