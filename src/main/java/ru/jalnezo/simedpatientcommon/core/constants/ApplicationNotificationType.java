/*
 * Maps integer notification type codes to enum constants and back, using a lookup table built once
 * when the enum class loads.
 */
package ru.jalnezo.simedpatientcommon.core.constants;

import java.util.HashMap;
import java.util.Map;

public enum ApplicationNotificationType {
    unknown(0),
    reception_record(1),
    SiMedMobileProblem(2),
    emr_documents(3),
    SiMedLoyaltyTransaction(7),
    notification(100),  // уведомление
    Action(101),
    DocumentForReview(103),
    ReceptionRecordReminder(104),
    DocumentForReviewAdvanced(105),
    SiMedLoyaltyExpirePoints(106);

    private final int applicationTargetViewType;

    /**
     * Filled by the static block after all constants exist; codes are sparse (4 to 6 and 8 to 99
     * have no constant), and each code is distinct, so no entry overwrites another.
     */
    private static final Map<Integer, ApplicationNotificationType> map = new HashMap<>();

    static {
        for (ApplicationNotificationType applicationNotificationType : ApplicationNotificationType.values()) {
            map.put(applicationNotificationType.applicationTargetViewType, applicationNotificationType);
        }
    }

    /**
     * Returns null, not unknown, for a code with no constant, for example 4.
     */
    public static ApplicationNotificationType getValue(int value) {
        return map.get(value);
    }
    /**
     * Integer.parseInt throws NumberFormatException for text such as "" or "abc"; "101" gives
     * Action.
     */
    public static ApplicationNotificationType getValue(String value) {
        return map.get(Integer.parseInt(value));
    }

    ApplicationNotificationType(int applicationTargetViewType) {
        this.applicationTargetViewType = applicationTargetViewType;
    }

    public int getTypeCode() {
        return this.applicationTargetViewType;
    }

}
