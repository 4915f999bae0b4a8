package com.application.koinbazar.ui

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.application.koinbazar.R
import com.application.koinbazar.controller.AWSUtil
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Activity that collects the KYC AML details (occupation, source of funds, income range and a
 * radio choice) and sends them in one request.
 */
public class IndianKYC : AppCompatActivity(), AWSUtil.AWSAction{

    
    /**
     * The three lists back the spinners and must be filled before the matching load call, because
     * each loader reads them when it builds its adapter.
     */
    var occupation_list = ArrayList<String>()

    
    var source_list = ArrayList<String>()

    
    var income_range_list = ArrayList<String>()

    
    private var sharedPref: SharedPreference? = null

    
    private var commonclass: Commonclass? = null

    
    /**
     * Each selection holds the text of the chosen item and starts empty, so a spinner that never
     * reports a selection is sent as an empty string.
     */
    var selected_occupation: String? = ""

    
    var selected_sourceoffund: String? = ""

    
    var selected_income: String? = ""

    
    private var selected_radio: String = ""

    
    private var adapter: ArrayAdapter<String>? = null

    
    /**
     * Must be set before the Aadhaar field reaches 12 characters, since the watcher unwraps it
     * with !! at that length.
     */
    var adhaar_api_status: String? = null

    /**
     * Submits the KYC AML details
     */
    private fun submit_retrofit() {
        
        // A missing or empty an_ex_t falls back to 50000; a stored value that is not an integer
        // makes toInt throw here, before any request is built.
        val amount_textt = if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) 50000 else sharedPref!!.getPreferenz("an_ex_t")!!.toInt()
        
        val id = sharedPref!!.getID("loginId")!!
        println("Login--->" + id)
        
        println("Occupation--->" + selected_occupation!!)
        
        println("Soureoffund--->" + selected_sourceoffund!!)
        
        println("incomeRange--->" + selected_income!!)
        
        println("selected_radio--->" + selected_radio)

        val userApis = Commonclass().userModal()!!
        // Arguments are positional. Every !! throws before enqueue if a preference or selection is
        // null.
        userApis.userKycAML(commonclass!!.getJToken(amount_textt), "android", sharedPref!!.getID("loginId")!!, sharedPref!!.getToken("token")!!, selected_occupation!!, selected_sourceoffund!!, selected_income!!, selected_radio, "1").enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    try {
                        
                        val body = response.body()
                        
                        // The body stream can be read only once, so its string is taken once and
                        // parsed here.
                        val json = JSONObject(body?.string()!!)
                        
                        val status = json.getString("status")
                        
                        val message = json.getString("message")
                        Log.d("submit_retrofit", status)
                        // Only status "1" closes the screen. The toast below runs for every parsed
                        // response, so the server message shows on success and failure alike.
                        if (status == "1") {
                            overridePendingTransition(R.anim.exit_left_to_right, R.anim.exit_left_to_right)
                            finish()
                        }
                        Toast.makeText(this@IndianKYC, message.toString(), Toast.LENGTH_SHORT).show()

                    } catch (e: java.lang.Exception) {
                }
                }
            }

        })

     }

    /**
     *  Load Occupation SpinnerData
     */
    fun loadOccupationSpinnerData() {
        try {
        
            val adapter = ArrayAdapter(this, R.layout.spinner_text, R.id.tv_spinner, occupation_list)
            adapter.setDropDownViewResource(R.layout.dropdown_spinnertext)
        findViewById<Spinner>(R.id.occupation_spinner)!!.adapter = adapter
        // Reading index 0 throws on an empty list. The catch below then leaves the spinner without
        // a listener.
        selected_occupation = occupation_list[0]

        findViewById<Spinner>(R.id.occupation_spinner)!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {
                TODO("Not yet implemented")
            }

            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                
                findViewById<Spinner>(R.id.occupation_spinner)!!.setSelection(position)
                selected_occupation = occupation_list[position]
            }

            override fun onItemClick(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                TODO("Not yet implemented")
            }

        }
    } catch (e: Exception) {
    }
    }

    /**
     *  Load Fund SpinnerData
     */
    fun loadFundSpinnerData() {
        try {
        
            val adapter = ArrayAdapter(this, R.layout.spinner_text, R.id.tv_spinner, source_list)
            adapter.setDropDownViewResource(R.layout.dropdown_spinnertext)

        findViewById<Spinner>(R.id.source_of_fund_spinner)!!.adapter = adapter
        // Same rule as occupation: source_list must not be empty, or the default and the listener
        // are never set.
        selected_sourceoffund = source_list[0]

        findViewById<Spinner>(R.id.source_of_fund_spinner)!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {
                TODO("Not yet implemented")
            }

            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                
                findViewById<Spinner>(R.id.source_of_fund_spinner)!!.setSelection(position)
                selected_sourceoffund = source_list[position]
            }

            override fun onItemClick(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                TODO("Not yet implemented")
            }

        }
    } catch (e: Exception) {
    }}

    /**
     *  Load Income Range SpinnerData
     */
    fun loadIncomeSpinnerData() {
        try {
        
            val adapter = ArrayAdapter(this, R.layout.spinner_text, R.id.tv_spinner, income_range_list)
            adapter.setDropDownViewResource(R.layout.dropdown_spinnertext)
        // Unlike the other two spinners, no default is taken from index 0, so selected_income
        // stays empty until onItemSelected fires.
        findViewById<Spinner>(R.id.income_range_spinner)!!.adapter = adapter
        findViewById<Spinner>(R.id.income_range_spinner)!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {
                TODO("Not yet implemented")
            }

            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                
                findViewById<Spinner>(R.id.income_range_spinner)!!.setSelection(position)
                selected_income = income_range_list[position]
            }

            override fun onItemClick(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                TODO("Not yet implemented")
            }

        }
    } catch (e: Exception) {
    }

    }


    /**
     * Listerns Call
     */
    fun listeners() {


        findViewById<EditText>(R.id.readhaar_edit).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The OTP button shows only for a full 12-character number while both
                // adhaar_api_status and adhaar_number_status are "0".
                if (s.length == 12)
                    if (adhaar_api_status!! == "0" && adhaar_number_status.equals("0", false)) {
                        findViewById<TextView>(R.id.send_aadhaar_otp).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.send_aadhaar_otp).visibility = View.GONE
                    }
                else
                    findViewById<TextView>(R.id.send_aadhaar_otp).visibility = View.GONE
                // These checks run in order and each may override the visibility set above. For 12
                // characters with edit_status "1", a number different from documentNumber shows
                // the button, and a matching one shows the OTP layout.
                if (edit_status.equals("1", false) && s.length == 12 && !findViewById<EditText>(R.id.readhaar_edit).text.equals(documentNumber)) {
                    findViewById<TextView>(R.id.send_aadhaar_otp).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.aadhaar_otp_lay).visibility = View.GONE
                }
                if (edit_status.equals("1", false) && s.length == 12 && findViewById<EditText>(R.id.readhaar_edit).text.toString().equals(documentNumber)) {
                    findViewById<TextView>(R.id.send_aadhaar_otp).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.aadhaar_otp_lay).visibility = View.VISIBLE
                }
                // Any length other than 12 always hides the OTP layout, whatever the earlier
                // checks set.
                if (s.length != 12) {
                    findViewById<LinearLayout>(R.id.aadhaar_otp_lay).visibility = View.GONE
                }
                // for UserIdProof Status
                if (userIdProofStatus.equals("Pending", false)) {
                    findViewById<TextView>(R.id.send_aadhaar_otp).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.aadhaar_otp_lay).visibility = View.GONE
                    findViewById<ImageView>(R.id.aadharr_editz).visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
            }

        })


        findViewById<EditText>(R.id.adhaar_otp_edit).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                // Six characters counts as a complete OTP.
                if (s.length == 6) {
                
                    try {
                        // Hide the keyboard once the full OTP is entered
                        val inputManager = this@IndianKYC.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        // currentFocus can be null here; the catch keeps that from ending the text
                        // callback with an exception.
                        inputManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
                    } catch (e: Exception) {

                }}
            }


        })
    }
}
