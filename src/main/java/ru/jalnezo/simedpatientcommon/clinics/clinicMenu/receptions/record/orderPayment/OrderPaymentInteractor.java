/*
 * Runs a visit payment in stages. First it posts an order request to the server. Next it saves the
 * returned document as doc.html and shows it in a consent dialog. After a confirmation step it
 * opens OrderPaymentActivity with the order's payment URL. Both payOrder overloads copy the
 * caller's context, fragment manager and loading view into fields, and the shared listeners read
 * them later, so only one payment should be in progress per instance. The server response is kept
 * in orderinformation between the document step and the payment step.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.orderPayment;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentManager;

import java.io.File;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.ToastMaster;
import ru.jalnezo.simedpatientcommon.authorization.accountManager.CommonPhoneGetMessageFragment;
import ru.jalnezo.simedpatientcommon.clinics.UserConsentDialog;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.orderPayment.models.CreateOrderRequestResponse;
import ru.jalnezo.simedpatientcommon.core.ILoadingView;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.helpers.FileHelper;
import ru.jalnezo.simedpatientcommon.core.network.HttpAsyncHelper;

/**
 * Возможность оплаты посещения МО
 */

public class OrderPaymentInteractor {
    /**
     * These fields are set by payOrder and only read by the callbacks below, so payOrder must run
     * before any callback fires.
     */
    private Context context;
    private FragmentManager fragmentManager;
    private IPaymentView view;
    private ILoadingView loadingView;
    /**
     * Holds the latest server response, which is read by showDocumentDialog and again by
     * showOrderPayment after the user confirms.
     */
    private CreateOrderRequestResponse orderinformation;
    private UserConsentDialog dialog;

    public interface IPaymentView {
        Context getViewContext();
        FragmentManager getViewFragmentManager();
        ILoadingView getloadingView();
        void onPaymentStart();
        void onPaymentError(String error);
    }

    public static class CreateOrderIdrRequest {
        public int medorgId;
        public String name;
        public String surname;
        public String patronimic;
        public String bornDate;
        public String sex;
        public String idr;
    }
    public static class CreateOrderRequest {
        public int medorgId;
        public String name;
        public String surname;
        public String patronimic;
        public String bornDate;
        public String sex;
        public String phone;
        public String recordGUID;
        public String barcode;
        public int sourceType;
    }

    public void payOrder(final IPaymentView view, final CreateOrderRequest model) {
        this.view = view;
        this.context = view.getViewContext();
        this.fragmentManager = view.getViewFragmentManager();
        this.loadingView = view.getloadingView();
        // Clearing the previous response means a failed request cannot reopen an older order's
        // document or payment URL.
        this.orderinformation = null;

        String serverUrl = DataPathDefault.getServerUrl(context);
        // This overload posts to the endpoint in R.string.create_order_at_guid, and the
        // CreateOrderIdrRequest overload posts to create_order_at_idr; both share
        // onPayOrderResponseListener.
        String path = context.getResources().getString(R.string.create_order_at_guid);
        HttpAsyncHelper<CreateOrderRequest, CreateOrderRequestResponse> sender =
                new HttpAsyncHelper<>(serverUrl + path, onPayOrderResponseListener);
        sender.post(model, CreateOrderRequestResponse.class);
    }

    public void payOrder(final IPaymentView view, final CreateOrderIdrRequest model) {
        this.view = view;
        this.context = view.getViewContext();
        this.loadingView = view.getloadingView();
        this.orderinformation = null;
        this.fragmentManager = view.getViewFragmentManager();

        String serverUrl = DataPathDefault.getServerUrl(context);
        String path = context.getResources().getString(R.string.create_order_at_idr);
        HttpAsyncHelper<CreateOrderIdrRequest, CreateOrderRequestResponse> sender =
                new HttpAsyncHelper<>(serverUrl + path, onPayOrderResponseListener);
        sender.post(model, CreateOrderRequestResponse.class);
    }

    OnAsynchronousProcessingChangesListener<CreateOrderRequestResponse> onPayOrderResponseListener =
            new OnAsynchronousProcessingChangesListener<CreateOrderRequestResponse>() {
                @Override
                public void onPreExecute() {
                    // The null checks on loadingView let a view with no loading indicator still
                    // take part in payment.
                    if (loadingView != null) loadingView.showLoading();
                }

                @Override
                public void doInBackground() {
                }

                @Override
                public void onCancelled() {
                    if (loadingView != null) loadingView.hideLoading();
                    view.onPaymentError("Отменено");
                }

                @Override
                public void onPostExecute(CreateOrderRequestResponse result) {
                    if (result != null) {
                        try {
                            orderinformation = result;
                            // A response without a document makes this line throw, and the catch
                            // below reports the same unavailable-service message as a null result.
                            String content = result.document.content;
                            // The document must be written under the name doc.html before the
                            // dialog opens, because showDocumentDialog builds its URL from that
                            // same file name.
                            FileHelper.writeFile(context, "doc.html", content);
                            if (loadingView != null) loadingView.hideLoading();
                            showDocumentDialog();
                        } catch (Exception ex) {
                            if (loadingView != null) loadingView.hideLoading();
                            view.onPaymentError("Сервис оплаты временно недоступен. Попробуйте позднее");
                        }
                    } else {
                        if (loadingView != null) loadingView.hideLoading();
                        view.onPaymentError("Сервис оплаты временно недоступен. Попробуйте позднее");
                    }
                }

                @Override
                public void onError(Exception ex) {
                    // Error order: a debug toast first, then the view is told, then loading is
                    // hidden.
                    ToastMaster.Debug(context, ex.getMessage());
                    view.onPaymentError(ex.getLocalizedMessage());
                    if (loadingView != null) loadingView.hideLoading();
                }
            };

    UserConsentDialog.OnYesNoButtonClinicListener onYesNoButtonClinicListener = new UserConsentDialog.OnYesNoButtonClinicListener() {
        @Override
        public void onYesButtonClick() {
            // Agreeing does not start payment at once; the phone-message fragment must first
            // report success.
            CommonPhoneGetMessageFragment getMessageFragment = CommonPhoneGetMessageFragment.newInstanceSignDocument();
            getMessageFragment.setSuccessfullyComplete(() -> {
                // The listener is set only from showDocumentDialog, so dialog is already assigned
                // when this runs.
                dialog.closeDialog();
                view.onPaymentStart();
                showOrderPayment();
            });
            getMessageFragment.showNow(fragmentManager, "CommonPhoneGetMessageFragment");
        }

        @Override
        public void onNoButtonClick() {
            if(dialog != null)
                dialog.closeDialog();
        }
    };

      private void showOrderPayment() {
        // Without an order in the response nothing is launched, and the user gets no message from
        // this method.
        if(orderinformation != null && orderinformation.order != null) {
            Intent browseIntent = new Intent(context, OrderPaymentActivity.class);
            // OrderPaymentActivity reads the URL under the key "payment_url", so this key must
            // match there.
            browseIntent.putExtra("payment_url", orderinformation.order.paymentUrl);
            context.startActivity(browseIntent);
        }
    }

    private void showDocumentDialog() {
        try {
            if(orderinformation != null && orderinformation.document != null) {
                dialog = new UserConsentDialog();
                // The URL points at the doc.html file written in onPostExecute, under
                // getFilesDir().
                String url = "file:///" + context.getFilesDir() + File.separator + "doc.html";
                dialog.setUrl(url);
                dialog.setSendMessageMode(true);
                dialog.setOnYesNoBtnClickListener(onYesNoButtonClinicListener);
                dialog.setOriginalDocumentInClinicTextVisibility(true);
                dialog.show(fragmentManager, "OrderPaymentDocument");
            }
        } catch (Exception ex) {
            // An exception while building or showing the dialog only raises a toast;
            // onPaymentError is not called on this path.
            ToastMaster.Message(context, "Не удалось открыть договор на оказание услуг. ");
        }
    }
}
