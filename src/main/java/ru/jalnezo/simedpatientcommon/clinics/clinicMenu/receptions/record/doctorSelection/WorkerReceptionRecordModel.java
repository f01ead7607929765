/*
 * Holds one worker's profile for the doctor-selection step of recording a reception, as public
 * mutable fields filled by a single constructor. Callers read and write the fields directly; the
 * only logic is turning the integer post type into a WorkerPostType.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.doctorSelection;

import java.util.ArrayList;

import ru.jalnezo.simedpatientcommon.core.constants.WorkerPostType;

public class WorkerReceptionRecordModel {
    public int id;
    public String name;
    public String photo;
    public String desc;
    public String specialization;
    public String qualification;
    public String services;
    public boolean onlyPrepaid;
    public String workWith;
    public boolean workWithAdult;
    public boolean workWithPediatrician;
    public String workWithPediatricianFrom;
    public String workWithPediatricianTo;
    public boolean denyRecordCancel;
    /**
     * The constructor stores the caller's list itself, so later changes to that list show up here
     * and the other way round.
     */
    public ArrayList<Integer> DOCT_IDs;
    public String postName;
    public int postType;
    public String experience;
    public int orderForPrice;
    public boolean workWithDMS;
    public boolean newWorker;
    public boolean staffer;

    /**
     * The parameter order differs from the field order: workWithDMS, newWorker and staffer come
     * before orderForPrice, which is last, so positional calls must follow this signature and not
     * the field list.
     */
    public WorkerReceptionRecordModel(int id, String name, String photo, String desc, String specialization, String qualification, String services, boolean onlyPrepaid, String workWith, boolean workWithAdult, boolean workWithPediatrician, String workWithPediatricianFrom, String workWithPediatricianTo, boolean denyRecordCancel, ArrayList<Integer> DOCT_IDs, String postName, int postType, String experience, boolean workWithDMS, boolean newWorker, boolean staffer, int orderForPrice) {
        this.id = id;
        this.name = name;
        this.photo = photo;
        this.desc = desc;
        this.specialization = specialization;
        this.qualification = qualification;
        this.services = services;
        this.onlyPrepaid = onlyPrepaid;
        this.workWith = workWith;
        this.workWithAdult = workWithAdult;
        this.workWithPediatrician = workWithPediatrician;
        this.workWithPediatricianFrom = workWithPediatricianFrom;
        this.workWithPediatricianTo = workWithPediatricianTo;
        this.denyRecordCancel = denyRecordCancel;
        this.DOCT_IDs = DOCT_IDs;
        this.postName = postName;
        this.postType = postType;
        this.experience = experience;
        this.workWithDMS = workWithDMS;
        this.newWorker = newWorker;
        this.staffer = staffer;
        this.orderForPrice = orderForPrice;
    }

    /**
     * Worked out again on each call from the current postType, so a changed postType takes effect
     * at once; the mapping itself belongs to WorkerPostType.Companion.fromInt.
     */
    public WorkerPostType getWorkerPostType() {
        return WorkerPostType.Companion.fromInt(postType);
    }
}
