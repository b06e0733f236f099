/*
 * Shows a dialog form for adding a new shipping address or editing an existing one, prefilled from
 * the given Address and the stored user profile. Server traffic goes through JsonConnService
 * intents. The constructor asks for the country and region lists, picking another country asks for
 * that country's regions, and the change button checks the fields and sends the address. Each
 * reply reaches updateService, which fills the spinners or, for an "update" reply, recreates the
 * host activity and closes the dialog. The dialog puts itself in Define.CURDIALOG in the
 * constructor and again before sending an update.
 */
package ekim.cart.gamecardsvn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class EditShippingAddrDialog extends Dialog implements OnClickListener,OnItemSelectedListener,initActivity {
    private Activity activity;
    private Spinner spAddrstate, spAddrcountry;
    private EditText txtAddrname, txtAddrstreet, txtAddrcity, txtAddrzip, txtAddrphone;
    private Button btnClose,btnChange;
    private LinearLayout zipcode_container;
    /**
     * Source of the prefilled values and the id. An id above zero marks an existing address, and
     * its state name is used to preselect the region spinner once regions arrive.
     */
    private Address addr;
    private ImageButton btnCancel;
	
	public EditShippingAddrDialog(Context context, Address addr) {
		super(context);
        // The context must be an Activity, since the cast fails otherwise and the activity is
        // needed to start the service and to recreate it after a successful update.
        this.activity = (Activity)context;
        Define.CURDIALOG = this;
        this.addr = addr;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_shipping_addr);
        btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        btnChange = findViewById(R.id.btnChange);
        btnChange.setOnClickListener(this);
        zipcode_container = findViewById(R.id.zipcode_container);
        btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);
        txtAddrname = findViewById(R.id.txtAddrname);
        txtAddrstreet = findViewById(R.id.txtAddrstreet);
        txtAddrphone = findViewById(R.id.txtAddrsphone);
        txtAddrzip = findViewById(R.id.txtAddrzip);
        txtAddrcity = findViewById(R.id.txtAddrCity);
        // Profile fields 1 and 2, joined by a space, prefill the name. For an existing address the
        // stored name replaces them just below.
        String[] profile = Utilities.getUserInfo(context);
        if ( profile != null ) {
            txtAddrname.setText(profile[1] + " " + profile[2]);
        }
        // Only an existing address (id above zero) copies its own values into the fields. A new
        // address keeps the profile name and empty fields.
        if ( Integer.parseInt(this.addr.getAddrid()) > 0 ) {
            txtAddrname.setText(this.addr.getAddrname());
            txtAddrstreet.setText(this.addr.getAddrstreet());
            txtAddrphone.setText(this.addr.getAddrphone());
            txtAddrzip.setText(this.addr.getAddrzipcode());
            txtAddrcity.setText(this.addr.getAddrcity());
        }
        spAddrstate = findViewById(R.id.spAddrstate);
        spAddrcountry = findViewById(R.id.spAddrcountry);
        // The listener goes on before any adapter exists. When updateService later installs the
        // country list and sets its selection, this listener can fire and ask for that country's
        // regions.
        spAddrcountry.setOnItemSelectedListener(this);
        try {
            Intent intent = new Intent(activity, JsonConnService.class);
            intent.putExtra("isDialog",true);
            JSONObject obj = new JSONObject();
            if ( Integer.parseInt(this.addr.getAddrid()) > 0 ) {
                // For these two countries the zip row is hidden and filled with "0000", so the
                // required zip check in onClick still passes without user input.
                if( !this.addr.getAddrcountry().equals("Vietnam") && !this.addr.getAddrcountry().equals("Korea, South") ) {
                    zipcode_container.setVisibility(View.VISIBLE);
                    zipcode_container.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    // View.INVISIBLE still takes space, so the height is also set to 0 to
                    // collapse the row.
                    zipcode_container.setVisibility(View.INVISIBLE);
                    zipcode_container.getLayoutParams().height = 0;
                    txtAddrzip.setText("0000");
                }
                obj.put("country",this.addr.getAddrcountry());
                // An existing address that already has a name gets its name field locked.
                if ( !this.addr.getAddrname().equals("") ) {
                    txtAddrname.setEnabled(false);
                }
            } else {
                // A new address sends an empty country in the list request.
                obj.put("country", "");
            }
            obj.put("_token", Utilities.getToken(activity));
            intent.putExtra("PairData", obj.toString());
            // This script name differs from the region-only request sent when the country changes.
            intent.putExtra("ScriptName", "android/getRegionandCityList");
            activity.startService(intent);
        } catch (Exception e) {
            System.out.println("EditShippingAddrDialog error: " + e.getMessage());
        }
	}

    @Override
    public void onClick(View v) {
        // Cancel and close both dismiss without sending anything.
        if ( v.getId() == btnCancel.getId() || v.getId() == btnClose.getId() ) {
            dismiss();
        } else if ( v.getId() == btnChange.getId() ) {
            try {
                // Name, street, city, zip and phone are all required. Every field is still read
                // after one is found empty, and state and country are not checked.
                boolean flag_Submit = true;
                String addrname = Utilities.getFormValue(txtAddrname, false);
                if ( addrname.equals("") ) {
                    flag_Submit = false;
                }
                String addrstreet = Utilities.getFormValue(txtAddrstreet, false);
                if ( addrstreet.equals("") ) {
                    flag_Submit = false;
                }
                String addrcity = Utilities.getFormValue(txtAddrcity, false);
                if ( addrcity.equals("") ) {
                    flag_Submit = false;
                }
                String addrstate = Utilities.getFormValue(spAddrstate, false);
                String addrcountry = Utilities.getFormValue(spAddrcountry, false);
                String addrzip = Utilities.getFormValue(txtAddrzip, false);
                if ( addrzip.equals("") ) {
                    flag_Submit = false;
                }
                String addrphone = Utilities.getFormValue(txtAddrphone, false);
                if ( addrphone.equals("") ) {
                    flag_Submit = false;
                }
                if ( flag_Submit ) {
                    Define.CURDIALOG = this;
                    //Prepare intent
                    JSONObject obj = new JSONObject();
                    obj.put("_token", Utilities.getToken(activity));
                    // Only an existing address puts its id in the payload. A new address sends the
                    // same fields without an id.
                    if ( Integer.parseInt(this.addr.getAddrid()) > 0 ) {
                        obj.put("id", this.addr.getAddrid());
                    }
                    // The phone is stored locally as the user's mobile number before the request
                    // is sent, whatever the server later answers.
                    Utilities.setUserInfo(activity,"mobile",Utilities.getFormValue(txtAddrphone,false));
                    obj.put("name",addrname);
                    obj.put("street",addrstreet);
                    obj.put("city",addrcity);
                    obj.put("state",addrstate);
                    obj.put("country",addrcountry);
                    obj.put("zipcode",addrzip);
                    obj.put("phone",addrphone);
                    Intent intent = new Intent(activity, JsonConnService.class);
                    intent.putExtra("isDialog", true);
                    intent.putExtra("ScriptName","android/updateAddress");
                    intent.putExtra("PairData", obj.toString());
                    activity.startService(intent);
                } else {
                    Utilities.showMessage(activity,"alert","Input Validate",activity.getString(R.string.input_require_validate),null);
                }
            } catch (Exception e) {
                System.out.println("Prepare update address error: " + e.getMessage());
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the country spinner is acted on. The state spinner has no listener.
        if ( parent.getId() == spAddrcountry.getId() ) {
            try {
                Intent intent = new Intent(activity, JsonConnService.class);
                intent.putExtra("isDialog",true);
                JSONObject obj = new JSONObject();
                String country = spAddrcountry.getItemAtPosition(position).toString();
                // Same zip rule as in the constructor. Changing back to another country makes the
                // row visible again and clears the "0000" placeholder.
                if ( country.equals("Vietnam") || country.equals("Korea, South") ) {
                    txtAddrzip.setText("0000");
                    zipcode_container.setVisibility(View.INVISIBLE);
                    zipcode_container.getLayoutParams().height = 0;
                } else {
                    // Only the exact placeholder is cleared. For example, a typed zip "12345" is
                    // kept when switching away from Vietnam, but "0000" becomes empty.
                    if (txtAddrzip.getText().toString().equals("0000")) txtAddrzip.setText("");
                    zipcode_container.setVisibility(View.VISIBLE);
                    zipcode_container.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                obj.put("country",country);
                obj.put("_token", Utilities.getToken(activity));
                intent.putExtra("PairData", obj.toString());
                intent.putExtra("ScriptName", "android/getRegionList");
                activity.startService(intent);
            } catch (Exception e) {
                System.out.println("Create intent state city error: " + e.getMessage());
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void updateService(String result) {
        // An empty reply is ignored. A parse or missing-key error is printed and ends processing
        // of the remaining blocks.
        if ( result.length() > 0 ) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if( jsonObject.has("regions") ) {
                    JSONObject objStates = jsonObject.getJSONObject("regions");
                    if ( objStates.length() > 0 ) {
                        List<String> states = new ArrayList<String>();
                        // Region names are the keys of the "regions" object, and their values are
                        // not used. The names are sorted alphabetically for display.
                        for(Iterator iter = objStates.keys(); iter.hasNext();) {
                            states.add( (String) iter.next());
                        }
                        Collections.sort(states);
                        // The stored state is found in the sorted list, and indexOf gives -1 when
                        // it is not present.
                        int selectedIndex = states.indexOf(addr.getAddrstate());
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.spinner_item_addr, states);
                        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_addr);
                        spAddrstate.setAdapter(adapter);
                        spAddrstate.setSelection(selectedIndex);
                    }
                }
                if ( jsonObject.has("countries") ) {
                    JSONObject obj = jsonObject.getJSONObject("countries");
                    if ( obj.length() > 0 ) {
                        List<String> countries = new ArrayList<String>();
                        for(Iterator iter = obj.keys(); iter.hasNext();) {
                            countries.add( (String) iter.next());
                        }
                        Collections.sort(countries);
                        // The country to select comes from the reply's own "country" field, not
                        // from addr. getString throws when that field is missing.
                        int selectedIndex = countries.indexOf(jsonObject.getString("country"));
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.spinner_item_addr, countries);
                        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_addr);
                        spAddrcountry.setAdapter(adapter);
                        spAddrcountry.setSelection(selectedIndex);
                    }
                }
                if ( jsonObject.has("update") ) {
                    JSONObject objUpdate = jsonObject.getJSONObject("update");
                    if( objUpdate.has("success")) {
                        // On success the host activity is recreated so it shows the new data, and
                        // the dialog closes.
                        activity.recreate();
                        dismiss();
                    } else {
                        // Without "success", the "error" text is shown centered for a long toast.
                        Toast toast = Toast.makeText(activity, objUpdate.getString("error"), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            } catch (Exception e) {
                System.out.println("updateService in EditShippingAddrDialog error: " + e.getMessage());
            }
        }
    }

    @Override
    public void changeUI() {
        
    }
}
