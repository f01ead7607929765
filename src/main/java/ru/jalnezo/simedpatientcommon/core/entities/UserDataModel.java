/*
 * Mutable patient record that DBHelper reads from and writes to the patients table. Besides its
 * fields, it builds a display name and computes age from Birthdate. equals compares every field,
 * while the hash code is just the patient id.
 */
package ru.jalnezo.simedpatientcommon.core.entities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

/**
 * Пациент. Birthdate хранится в виде yyyy-MM-dd.
 */
public class UserDataModel {
    public int PatientId;
    public String Phone;
    public String Name;
    public String Surname;
    public String Patronymic;
    public String Birthdate;
    public String Gender;
    public Integer Role;
    public boolean LastSelected;

    /**
     * Trims each of surname, name and patronymic, skips null or blank ones and joins the rest with
     * single spaces. For example, " X ", null and "Z" give "X Z".
     */
    public String FIO() {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{Surname, Name, Patronymic}) {
            if (part != null && !part.trim().isEmpty()) {
                if (sb.length() > 0) sb.append(' ');
                sb.append(part.trim());
            }
        }
        return sb.toString();
    }

    /**
     * Полных лет на сегодня; -1, если дата рождения не задана или не разбирается.
     */
    public int getAge() {
        if (Birthdate == null) return -1;
        Calendar birth = Calendar.getInstance();
        try {
            birth.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(Birthdate));
        } catch (ParseException e) {
            return -1;
        }
        Calendar now = Calendar.getInstance();
        // Year difference, minus one if this year's birthday has not arrived yet. For a birthday
        // on month 6, day 15 with a year gap of 24, day 14 of month 6 gives 23 and day 15 gives
        // 24.
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    public boolean isLastSelected() {
        return LastSelected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserDataModel)) return false;
        UserDataModel u = (UserDataModel) o;
        return PatientId == u.PatientId && LastSelected == u.LastSelected && Objects.equals(Phone, u.Phone)
                && Objects.equals(Name, u.Name) && Objects.equals(Surname, u.Surname)
                && Objects.equals(Patronymic, u.Patronymic) && Objects.equals(Birthdate, u.Birthdate)
                && Objects.equals(Gender, u.Gender) && Objects.equals(Role, u.Role);
    }

    @Override
    public int hashCode() {
        // The id alone; this stays consistent with equals because equal objects always share
        // PatientId.
        return PatientId;
    }
}
