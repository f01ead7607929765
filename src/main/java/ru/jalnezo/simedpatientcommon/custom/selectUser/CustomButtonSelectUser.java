/*
 * Shows the active user's initials on a button that opens user selection when tapped. newInstance
 * stores the enabled flag in the arguments bundle and onCreate reads it back. onCreateView
 * inflates the layout, takes two view models scoped to the host activity, writes the current
 * initials and then follows the active-user observable. Since the view models belong to the
 * activity, fragments in that activity share the same user state.
 */
package ru.jalnezo.simedpatientcommon.custom.selectUser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.core.models.SelectUserViewModel;
import ru.jalnezo.simedpatientcommon.core.models.UserDataViewModel;

public class CustomButtonSelectUser extends Fragment
{
    private static final String ARG_ENABLE = "button_enable";
    private UserDataViewModel userDataViewModel;
    private SelectUserViewModel selectUserModel;

    private Button changeUser; //Кнопка изменения пользователя
    private TextView mText; //Инициалы активного пользователя
    /**
     * Stays true when no arguments bundle was set.
     */
    private boolean customButtonEnable = true; //Включена ли кнопка для пользователя

    //Создаем фрагмент
    public static CustomButtonSelectUser newInstance(boolean enable)
    {
        CustomButtonSelectUser fragment = new CustomButtonSelectUser();
        Bundle args = new Bundle();
        args.putBoolean(ARG_ENABLE, enable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is read from the arguments here so it survives recreation, because the
        // framework keeps the arguments bundle.
        if (getArguments() != null) {
            customButtonEnable = getArguments().getBoolean(ARG_ENABLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.button_select_user, container, false);

        userDataViewModel = new ViewModelProvider(getActivity()).get(UserDataViewModel.class);
        selectUserModel = new ViewModelProvider(getActivity()).get(SelectUserViewModel.class);

        changeUser = view.findViewById(R.id.change_user);
        mText = view.findViewById(R.id.tv_change_user);

        //ДОБАВЛЯЕМ СМЕНУ ИНИЦИАЛОВ
        updateText(userDataViewModel.getActiveUser().getValue());
        // The observer is bound to the view lifecycle, so updates stop after onDestroyView. Null
        // values are skipped, so the last initials stay on screen.
        userDataViewModel.getActiveUserLD().observe(getViewLifecycleOwner(), new Observer<UserDataModel>() {

            @Override
            public void onChanged(UserDataModel activeUser) {
                if (activeUser!=null)
                {
                    updateText(activeUser);
                }
            }
        });

        changeUser.setEnabled(customButtonEnable);

        changeUser.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectUserModel.showSelectUser(false,false,null);
            }
        });

        return view;
    }

    //Изменение текста кнопки, для подстановки новых инициалов
    public void updateText(UserDataModel model) {
        // A null model leaves the text as it was.
        if (model!=null)
        {
            mText.setText(getInitials(model));
        }
    }

    //Составление инициалов
    private String getInitials(UserDataModel user) {
        // Joins the first character of Name and the first of Surname, e.g. Name "Ab" and Surname
        // "Cd" give "AC". An empty Name or Surname throws, because substring(0, 1) and charAt(0)
        // need at least one character.
        return user.Name.substring(0, 1) + user.Surname.charAt(0);
    }
}
