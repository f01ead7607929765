/*
 * Holds a clinic worker's profile (names, photo, post and work conditions) in mostly public
 * fields, with helpers that format the name, decode the photo into a Bitmap and describe the
 * object. equals compares the profile fields but leaves out id, doctors, branchIDs, services,
 * freeDay and freeDayChecked, and hashCode uses a subset of the fields equals compares. freeDay is
 * the only private field and is reached through its getter and setter.
 */
package ru.jalnezo.simedpatientcommon.core.entities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Objects;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.constants.WorkerPostType;

public class WorkerDataModel {
    public int id;
    public int medorgId;
    public int workerId;
    public String surname;
    public String name;
    public String patronimic;
    public String photo;
    public List<DoctorModel> doctors;
    public String description;
    public String specialization;
    public String qualification;
    public String postName;
    public int postType;
    public String experience;
    public int orderForPrice;
    public boolean workWithDMS;
    public boolean freeDayChecked = false; // чекалось ли наличие дня исключений для данного спца
    private String freeDay;
    public boolean newWorker;
    public boolean staffer;
    public String services;
    public String workWith;
    public boolean workWithAdult;
    public boolean workWithPediatrician;
    public String workWithPediatricianFrom;
    public String workWithPediatricianTo;
    public boolean recordPrepaidOnly;
    public boolean denyRecordCancel;

    public List<Integer> branchIDs;

    /**
     * Joins surname, name and patronimic with single spaces and drops null parts; surname "S",
     * name "N" and patronimic null give "S N". A null surname prints as "null" through string
     * concatenation.
     */
    public String GetFIO() {
        return surname + (name == null ? "" : " " + name) + (patronimic == null ? "" : " " + patronimic);
    }

    /**
     * Keeps the full surname and cuts name and patronimic down to their first letter plus a dot,
     * skipping null or empty parts; "S", "Anna", "" gives "S A.".
     */
    public String getInitials() {
        return surname + (name == null || name.isEmpty() ? "" : " " + name.charAt(0) + ".") + (patronimic == null || patronimic.isEmpty() ? "" : " " + patronimic.charAt(0) + ".");
    }

    /**
     * Falls back to the bundled profile drawable when photo is null or empty, or when decoding
     * throws.
     */
    public Bitmap GetLogo(Context context, boolean highQuality) {
        if (photo == null || photo.isEmpty()) {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.profile);
        } else {
            // Takes the segment after the first comma as the Base64 payload, as with a data URI
            // header such as "data:image/png;base64,..."; with no comma the whole string is
            // decoded.
            String base64Image = photo.contains(",") ? this.photo.split(",")[1] : photo;
            try {
                byte[] imageAsBytes = Base64.decode(base64Image, Base64.DEFAULT);
                System.gc();

                BitmapFactory.Options options = new BitmapFactory.Options();

                if (highQuality) {
                    options.inSampleSize = 1;
                } else {
                    // A sample size of 4 cuts each dimension to a quarter, so a 400x400 image
                    // decodes to 100x100 using a sixteenth of the pixels.
                    options.inSampleSize = 4;
                }
                // BitmapFactory returns null instead of throwing when the bytes are not a readable
                // image, so callers can get null here. Base64.decode throws
                // IllegalArgumentException on bad input, and the catch turns that into the default
                // image.
                return BitmapFactory.decodeStream(new ByteArrayInputStream(imageAsBytes), null, options);
            } catch (Exception e) {
                Log.e("WorkerDataModel", "Не удалось отобразить лого врача");
                return BitmapFactory.decodeResource(context.getResources(), R.drawable.profile);
            }
        }
    }

    public String getFreeDay() {
        return freeDay;
    }

    public void setFreeDay(String freeDay) {
        this.freeDay = freeDay;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WorkerDataModel that = (WorkerDataModel) o;
        return medorgId == that.medorgId && workerId == that.workerId && Objects.equals(surname, that.surname) && Objects.equals(name, that.name) && Objects.equals(patronimic, that.patronimic) && Objects.equals(photo, that.photo) && Objects.equals(description, that.description) && Objects.equals(specialization, that.specialization) && Objects.equals(qualification, that.qualification) && Objects.equals(workWith, that.workWith) && Objects.equals(workWithAdult, that.workWithAdult) && Objects.equals(workWithPediatrician, that.workWithPediatrician) && Objects.equals(workWithPediatricianFrom, that.workWithPediatricianFrom) && Objects.equals(workWithPediatricianTo, that.workWithPediatricianTo) && Objects.equals(recordPrepaidOnly, that.recordPrepaidOnly) && Objects.equals(denyRecordCancel, that.denyRecordCancel) && Objects.equals(postName, that.postName) && Objects.equals(postType, that.postType) && Objects.equals(experience, that.experience) && Objects.equals(orderForPrice, that.orderForPrice)
                && Objects.equals(workWithDMS, that.workWithDMS) && Objects.equals(newWorker, that.newWorker) && Objects.equals(staffer, that.staffer);
    }

    @Override
    public int hashCode() {
        // Only fields that equals compares, so equal workers have equal hash codes.
        return Objects.hash(
                medorgId,
                workerId,
                surname,
                name,
                patronimic,
                photo,
                description,
                specialization,
                qualification,
                postName,
                experience,
                orderForPrice,
                workWithDMS,
                newWorker,
                staffer
        );
    }

    @Override
    public String toString() {
        return "WorkerDataModel{" +
                "id=" + id +
                ", medorgId=" + medorgId +
                ", workerId=" + workerId +
                ", surname='" + surname + '\'' +
                ", name='" + name + '\'' +
                ", patronimic='" + patronimic + '\'' +
                ", doctors=" + (doctors == null ? null : getStringDoctor(doctors)) + '\'' +
                ", branchIDs=" + branchIDs +
                '}';
    }

    /**
     * Builds "[", then each doctor's id, a space and the name, then "]". A null list would throw
     * NullPointerException in the loop, and toString checks for null before calling.
     */
    public String getStringDoctor(List<DoctorModel> doctors) {
        String result = "[";
        for (DoctorModel doctorModel : doctors) {
            result += doctorModel.id+" "+doctorModel.name;
        }
        result +="]";
        return result;
    }

    public WorkerPostType getWorkerPostType() {
        return WorkerPostType.Companion.fromInt(postType);
    }
}
