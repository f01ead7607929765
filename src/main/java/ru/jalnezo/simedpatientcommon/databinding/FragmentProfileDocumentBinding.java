/*
 * Binds the fragment_profile_document layout to typed fields for its buttons, inputs, spinner,
 * progress bar, table and labels. Both inflate methods create the view hierarchy and then delegate
 * to bind, which can also be called on a root inflated elsewhere. bind resolves the 20 required
 * children one by one in a fixed order and builds the binding only when every lookup succeeds.
 * Otherwise it throws a NullPointerException naming the first ID not found.
 */
package ru.jalnezo.simedpatientcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalnezo.simedpatientcommon.R;

/**
 * The constructor is private, so bind is the only way to get an instance, and it guarantees every
 * field refers to a view.
 */
public final class FragmentProfileDocumentBinding implements ViewBinding {
  /**
   * Typed as ScrollView, which makes the cast in bind a requirement on the layout's top element;
   * any other root type throws ClassCastException there.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * The public fields are final and each comes from a null-checked lookup in bind, so they can be
   * used without further null checks.
   */
  @NonNull
  public final Button btnSaveProfileDocument;

  @NonNull
  public final TextView dataOfIssue;

  @NonNull
  public final EditText etCodeOrganization;

  @NonNull
  public final EditText etDataOfIssue;

  @NonNull
  public final EditText etNumber;

  @NonNull
  public final EditText etSeries;

  @NonNull
  public final EditText etSnils;

  @NonNull
  public final EditText etWhoIssue;

  @NonNull
  public final ProgressBar spLoad;

  @NonNull
  public final Spinner spinnerDocumentForPerson;

  @NonNull
  public final TableLayout table;

  @NonNull
  public final TextView tcCodeOrganization;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvFio;

  @NonNull
  public final TextView tvNumber;

  @NonNull
  public final TextView tvSendDate;

  @NonNull
  public final TextView tvSeries;

  @NonNull
  public final TextView tvSnils;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvWhoIssue;

  /**
   * Stores the views in the order bind found them; it does no checking of its own.
   */
  private FragmentProfileDocumentBinding(@NonNull ScrollView rootView,
      @NonNull Button btnSaveProfileDocument, @NonNull TextView dataOfIssue,
      @NonNull EditText etCodeOrganization, @NonNull EditText etDataOfIssue,
      @NonNull EditText etNumber, @NonNull EditText etSeries, @NonNull EditText etSnils,
      @NonNull EditText etWhoIssue, @NonNull ProgressBar spLoad,
      @NonNull Spinner spinnerDocumentForPerson, @NonNull TableLayout table,
      @NonNull TextView tcCodeOrganization, @NonNull TextView tvError, @NonNull TextView tvFio,
      @NonNull TextView tvNumber, @NonNull TextView tvSendDate, @NonNull TextView tvSeries,
      @NonNull TextView tvSnils, @NonNull TextView tvTitle, @NonNull TextView tvWhoIssue) {
    this.rootView = rootView;
    this.btnSaveProfileDocument = btnSaveProfileDocument;
    this.dataOfIssue = dataOfIssue;
    this.etCodeOrganization = etCodeOrganization;
    this.etDataOfIssue = etDataOfIssue;
    this.etNumber = etNumber;
    this.etSeries = etSeries;
    this.etSnils = etSnils;
    this.etWhoIssue = etWhoIssue;
    this.spLoad = spLoad;
    this.spinnerDocumentForPerson = spinnerDocumentForPerson;
    this.table = table;
    this.tcCodeOrganization = tcCodeOrganization;
    this.tvError = tvError;
    this.tvFio = tvFio;
    this.tvNumber = tvNumber;
    this.tvSendDate = tvSendDate;
    this.tvSeries = tvSeries;
    this.tvSnils = tvSnils;
    this.tvTitle = tvTitle;
    this.tvWhoIssue = tvWhoIssue;
  }

  /**
   * Returns the ScrollView stored at construction, giving callers the concrete type instead of
   * View.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Same as calling the three-argument inflate with a null parent and attachToParent false.
   */
  @NonNull
  public static FragmentProfileDocumentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileDocumentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false regardless of attachToParent, so the returned view is always
    // the layout's root and the parent, when given, only supplies layout parameters.
    View root = inflater.inflate(R.layout.fragment_profile_document, parent, false);
    // A true attachToParent needs a non-null parent, since addView is invoked on it without a
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is attached before binding, so a missing view throws after the root is already
    // inside parent.
    return bind(root);
  }

  /**
   * Each lookup is generic and its result is assigned to a concrete type, so a view present under
   * an expected ID but of a different class throws ClassCastException rather than breaking out.
   */
  @NonNull
  public static FragmentProfileDocumentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its ID in id for the error message.
    int id;
    missingId: {
      // The checks run in a fixed order and the first null ends the block, so with both
      // btn_save_profile_document and tv_who_issue missing, only btn_save_profile_document is
      // reported.
      id = R.id.btn_save_profile_document;
      Button btnSaveProfileDocument = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveProfileDocument == null) {
        break missingId;
      }

      id = R.id.data_of_issue;
      TextView dataOfIssue = ViewBindings.findChildViewById(rootView, id);
      if (dataOfIssue == null) {
        break missingId;
      }

      id = R.id.et_code_organization;
      EditText etCodeOrganization = ViewBindings.findChildViewById(rootView, id);
      if (etCodeOrganization == null) {
        break missingId;
      }

      id = R.id.et_data_of_issue;
      EditText etDataOfIssue = ViewBindings.findChildViewById(rootView, id);
      if (etDataOfIssue == null) {
        break missingId;
      }

      id = R.id.et_number;
      EditText etNumber = ViewBindings.findChildViewById(rootView, id);
      if (etNumber == null) {
        break missingId;
      }

      id = R.id.et_series;
      EditText etSeries = ViewBindings.findChildViewById(rootView, id);
      if (etSeries == null) {
        break missingId;
      }

      id = R.id.et_snils;
      EditText etSnils = ViewBindings.findChildViewById(rootView, id);
      if (etSnils == null) {
        break missingId;
      }

      id = R.id.et_who_issue;
      EditText etWhoIssue = ViewBindings.findChildViewById(rootView, id);
      if (etWhoIssue == null) {
        break missingId;
      }

      id = R.id.sp_load;
      ProgressBar spLoad = ViewBindings.findChildViewById(rootView, id);
      if (spLoad == null) {
        break missingId;
      }

      id = R.id.spinner_document_for_person;
      Spinner spinnerDocumentForPerson = ViewBindings.findChildViewById(rootView, id);
      if (spinnerDocumentForPerson == null) {
        break missingId;
      }

      id = R.id.table;
      TableLayout table = ViewBindings.findChildViewById(rootView, id);
      if (table == null) {
        break missingId;
      }

      id = R.id.tc_code_organization;
      TextView tcCodeOrganization = ViewBindings.findChildViewById(rootView, id);
      if (tcCodeOrganization == null) {
        break missingId;
      }

      id = R.id.tv_error;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tv_fio;
      TextView tvFio = ViewBindings.findChildViewById(rootView, id);
      if (tvFio == null) {
        break missingId;
      }

      id = R.id.tv_number;
      TextView tvNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvNumber == null) {
        break missingId;
      }

      id = R.id.tv_send_date;
      TextView tvSendDate = ViewBindings.findChildViewById(rootView, id);
      if (tvSendDate == null) {
        break missingId;
      }

      id = R.id.tv_series;
      TextView tvSeries = ViewBindings.findChildViewById(rootView, id);
      if (tvSeries == null) {
        break missingId;
      }

      id = R.id.tv_snils;
      TextView tvSnils = ViewBindings.findChildViewById(rootView, id);
      if (tvSnils == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_who_issue;
      TextView tvWhoIssue = ViewBindings.findChildViewById(rootView, id);
      if (tvWhoIssue == null) {
        break missingId;
      }

      // Reached only after all 20 lookups succeeded; the ScrollView cast is the only check on
      // rootView's own type.
      return new FragmentProfileDocumentBinding((ScrollView) rootView, btnSaveProfileDocument,
          dataOfIssue, etCodeOrganization, etDataOfIssue, etNumber, etSeries, etSnils, etWhoIssue,
          spLoad, spinnerDocumentForPerson, table, tcCodeOrganization, tvError, tvFio, tvNumber,
          tvSendDate, tvSeries, tvSnils, tvTitle, tvWhoIssue);
    }
    // Only a break leads here, leaving id set to the ID that failed; getResourceName gives its
    // package:type/entry name, so a missing tv_error yields a message ending in id/tv_error.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here rather than returning null means no caller ever holds a binding with unset
    // fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
