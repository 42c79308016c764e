/*
 * Lets a merchant set a URL and a method type and send both along with the session's user id and
 * type. The method choices come from a string array resource that initViews loads into the
 * spinner. On submit, the URL and the chosen method are checked, and submitSettings passes them to
 * the API client. A success shows the returned data and closes the activity.
 */
package app.merchant.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.model.SessionParams;
import app.network.ApiClient;

import app.util.AppUtils;

import com.peldedor.belshare.R;

import java.util.ArrayList;

/**
 * ProfileSetting
 * <pre>
 *     [Usage] Update the merchant url and method type.
 *
 * </pre>
 */

public class ProfileSettingFragment extends Fragment implements View.OnClickListener, ApiClient.ApiCallback {

    View rootView;
    Context appContext;
    EditText urlField;
    Button submitButton;
    String[] methodTypeNames;
    String enteredUrl = "", selectedMethodType = "";
    ArrayList<String> methodTypeList = new ArrayList<>();
    Spinner methodTypeSpinner;
    ApiClient merchantUpdatePresenter;
    SessionParams userSession;

    public ProfileSettingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_profile_setting, container, false);
        initViews();
        setListeners();
        return rootView;
    }

    private void setListeners() {
        submitButton.setOnClickListener(this);
    }

    private void initViews() {
        appContext = getActivity();
        merchantUpdatePresenter = new ApiClient(appContext, this);
        userSession = new SessionParams(appContext);
        methodTypeSpinner = (Spinner) rootView.findViewById(R.id.sp_method_type);
        submitButton = (Button) rootView.findViewById(R.id.btn_submit);
        urlField = (EditText) rootView.findViewById(R.id.et_url);

        // Copies the resource array into methodTypeList, so the spinner position read in onClick
        // indexes the same list the adapter shows.
        methodTypeNames = getActivity().getResources().getStringArray(R.array.method_type_ar);
        for (int i = 0; i < methodTypeNames.length; i++) {
            methodTypeList.add(methodTypeNames[i]);
        }
        populateMethodSpinner();
    }



    public void populateMethodSpinner() {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, methodTypeList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        methodTypeSpinner.setAdapter(dataAdapter);
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.btn_submit) {
            // The URL is trimmed, so an entry of only spaces counts as blank.
            enteredUrl = urlField.getText().toString().trim();
            selectedMethodType = methodTypeList.get(methodTypeSpinner.getSelectedItemPosition());

            if (TextUtils.isEmpty(enteredUrl)) {
                Toast.makeText(getActivity(), getResources().getString(R.string.put_url_blank), Toast.LENGTH_SHORT).show();
                return;
            } else if (selectedMethodType.equals("Select Method")) {
                Toast.makeText(getActivity(), getResources().getString(R.string.correct_method_type), Toast.LENGTH_SHORT).show();
                return;
            }
            submitSettings(1);
        }
    }


    /**
     * Only step 1 exists. When offline, a toast is shown and nothing is sent.
     */
    public void submitSettings(int stepNo) {
        if (!AppUtils.isNetworkAvailable(appContext)) {
            Toast.makeText(appContext, getResources().getString(R.string.net_connection), Toast.LENGTH_SHORT).show();
        } else {
            switch (stepNo) {
                case 1:
                    merchantUpdatePresenter.updateCallback(userSession.userId, userSession.userType, enteredUrl, selectedMethodType);
                    break;

            }
        }

    }

    @Override
    public void onSuccess(String userData, final String message, String methodType) {
        // Shows the returned data rather than message, then closes the hosting activity.
        Toast.makeText(appContext, userData, Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }

    @Override
    public void onError(String message) {
        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(String message) {
        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
    }

}
