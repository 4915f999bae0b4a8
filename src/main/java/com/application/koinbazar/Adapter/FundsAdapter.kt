/*
 * Binds a list of fundsrow wallet entries into RecyclerView rows, each showing a coin name, an
 * icon and four balance figures, with a details section that expands and collapses when the row is
 * tapped. Each time RecyclerView creates a holder, the adapter copies account state (profile, KYC,
 * corporate, security, bank and withdraw flags) from Funds_unsigned and the shared preferences
 * into its own fields. Each row's withdraw and deposit buttons pass through a one-second tap
 * debounce. They then walk an ordered chain over that state, which opens a setup screen, shows a
 * toast or snackbar, or opens the deposit or withdraw sheet or screen. The companion fields and
 * the two callback interfaces report which row was tapped, and each bind dismisses any loader
 * dialog that loaderViewdd showed.
 */
package com.application.koinbazar.Adapter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.Transformation
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.NonNull
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.animation.doOnEnd
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.fundsrow
import com.application.koinbazar.pushdownanim.PushDownAnim
import com.application.koinbazar.ui.AddBankActivity
import com.application.koinbazar.ui.BankListingActivity
import com.application.koinbazar.ui.Funds_unsigned
import com.application.koinbazar.ui.IndianKYC
import com.application.koinbazar.ui.IndianKYC_Old
import com.application.koinbazar.ui.KYC_VerificationActivity
import com.application.koinbazar.ui.Payment_Type_BottomFragment
import com.application.koinbazar.ui.ProfileActivity
import com.application.koinbazar.ui.SecurityTFA
import com.application.koinbazar.ui.SupportActivity
import com.application.koinbazar.ui.WthdrawFiat
import com.application.koinbazar.ui.markettrades.fragments.bottomsheet.Deposit_Notes_Bottom
import com.application.koinbazar.ui.markettrades.fragments.bottomsheet.WithdrawBottomFragment
import com.bumptech.glide.Glide

import java.util.ArrayList
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * pairlist supplies the rows and can be replaced through notify. positiondata hears about deposit
 * and withdraw taps, and itemPosition hears about row taps. context inflates helpers, launches
 * activities and shows fragments. The click paths cast it to Activity, FragmentActivity and
 * AppCompatActivity, so it must be an AppCompatActivity, or those paths throw ClassCastException.
 */
class FundsAdapter(
    var pairlist: ArrayList<fundsrow>,
    var positiondata: getPosition,
    var itemPosition: itemClickPosition,
    var context: Context
) :
    RecyclerView.Adapter<FundsAdapter.ViewHolder>() {
    lateinit var appCompatActivity: AppCompatActivity
    lateinit var fragmentManager: FragmentManager
    private var currentAnimator: ValueAnimator? = null
    private var expandedPosition = -1
    private var selectedBooleanPosition = -1
    var opened = false
    /**
     * Deposit notes sheet shown by fiat deposits. A new non-cancelable instance replaces this one
     * each time a holder is created, so every row shows the most recently created instance.
     */
    lateinit var popup: Deposit_Notes_Bottom
    private var isAnimating: Boolean = false
    /**
     * Both are assigned in onCreateViewHolder and force-unwrapped afterwards, so binding relies on
     * a holder having been created first, which RecyclerView does before any bind.
     */
    var sharedPref: SharedPreference? = null
    var commonclass: Commonclass? = null
    /**
     * Loader dialog built by loaderViewdd and dismissed by clossDialogue. The field boolean
     * records whether it is currently showing.
     */
    var dialog: Dialog? = null
    /**
     * Every accepted tap overwrites types with the row's type and status with "withdraw" or
     * "deposit". The withdraw chain then reads status back to pick its branch.
     */
    var types: String? = null
    var status: String? = null
    var securetype: String? = null
    var withdrawstatuss: String? = null
    /**
     * The status strings from here down are snapshots taken in onCreateViewHolder, except
     * coindepositstatus and coinwithdrawstatus. Those two are copied from the tapped row's
     * depositStatus or withdrawStatus by each tap. They are compared only against literals such as
     * "0", "1", "Verified", "India", "Pending" or "None", so a null value fails every equality
     * test; only corporate_type and corporate_verified are force-unwrapped.
     */
    var kycstatus: String? = null
    var kycverified: String? = null
    var userTFAStatus: String? = null
    var profileStatus: String? = null
    var coindepositstatus: String? = null
    var coinwithdrawstatus: String? = null
    var bankstatus: String? = null
    var addbankStatus: String? = null
    var kycVerifiedText: String? = null
    var kycAdhaar_status: String? = null
    var upiStatus: String? = null
    var country: String? = null
    var corporate_verified_text: String? = null
    var corporate_verified: String? = null
    var corporate_type: String? = null
    var bank_counts: String? = null
    var main_securityType: String? = null
    /**
     * Elapsed-realtime stamp of the last accepted button tap. Both buttons of every row share it,
     * so the one-second debounce applies across the whole list, not per button.
     */
    var lastClickTime: Long = 0
    /**
     * Set to the tapped row's bind-time position on each accepted deposit or withdraw tap.
     */
    var selectedPosition: Int = 0
    var lastpairModel: fundsrow? = null
    /**
     * True while the loader dialog from loaderViewdd is showing. It stops a second dialog from
     * being built and stops clossDialogue from dismissing one that was never shown.
     */
    var boolean = false

    /**
     * Callback for deposit and withdraw taps. It runs after the debounce and before the gating
     * chain, with the row's bind-time position and the tapped button.
     */
    interface getPosition {
        fun getClickPosition(position: Int, view: View)
    }

    /**
     * Callback for row taps. It runs after the row's details have started to expand or collapse,
     * with the row position and the details layout.
     */
    interface itemClickPosition {
        fun itemClick(position: Int, view: View)
    }

    /**
     * Replaced in onCreateViewHolder from Funds_unsigned. The Indian KYC branches act only on "0"
     * or "1"; any other value there opens no screen but still shows the KYC toast.
     */
    var indian_auto_kyc = "-1"

    /**
     * Inflates wallet_item and, as a side effect, refreshes the adapter-wide status snapshot from
     * Funds_unsigned and the shared preferences. This runs only when RecyclerView needs a new
     * holder. Later changes to those sources therefore reach the adapter only when another holder
     * is created, not on notify or on rebinding an existing holder.
     */
    @NonNull
    override fun onCreateViewHolder(@NonNull parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.wallet_item, parent, false)
        // withdrawstatuss is read here and is used only by the non-fiat withdraw chain, where
        // "disable" blocks the withdrawal.
        withdrawstatuss = Funds_unsigned.withdrawstatuss
        commonclass = Commonclass()
        sharedPref = SharedPreference(context)
        commonclass!!.networkCheck(context)
        // bank_counts comes only from the shared preferences, under u_bank_counts. It decides
        // between the add-bank screen ("0") and the bank list (anything else).
        bank_counts = sharedPref!!.getuserinfo("u_bank_counts")
        corporate_type = Funds_unsigned.corporate_type
        corporate_verified = Funds_unsigned.corporate_verified
        corporate_verified_text = Funds_unsigned.corporate_verified_text
        userTFAStatus = Funds_unsigned.userTFAStatus
        profileStatus = Funds_unsigned.profileStatus
        kycverified = Funds_unsigned.kycverified
        kycstatus = Funds_unsigned.kycstatus
        securetype = Funds_unsigned.securetype
        country = Funds_unsigned.country
        // The shared-preference value overwrites the one just read from Funds_unsigned. The same
        // happens for kycVerifiedText and kycAdhaar_status below, so the click chains see the
        // stored preference for all three.
        country = sharedPref!!.getuserinfo("u_country")
        kycVerifiedText = Funds_unsigned.kycVerifiedText
        kycVerifiedText = sharedPref!!.getuserinfo("u_kycVerifiedText")
        kycAdhaar_status = Funds_unsigned.kycAdhaar_status
        kycAdhaar_status = sharedPref!!.getuserinfo("u_kycAdhaar_status")

        indian_auto_kyc = Funds_unsigned.indian_auto_kyc
        // Stores the freshly read flag under indian_auto_kyc, so the stored copy is updated from
        // Funds_unsigned each time a holder is created.
        sharedPref!!.setuserinfo("indian_auto_kyc",indian_auto_kyc)


        bankstatus = Funds_unsigned.bankstatus
        // bankstatus and addbankStatus are both taken from Funds_unsigned.bankstatus, so the bank
        // checks test one value. An empty value is checked first, then "Pending", "Rejected" and
        // "Unverified".
        addbankStatus = Funds_unsigned.bankstatus
        upiStatus = Funds_unsigned.upiStatus
        main_securityType = Funds_unsigned.main_securityType
        // setCancelable(false) keeps the deposit notes sheet from being dismissed by the back
        // button or an outside touch; it must be closed from inside the sheet.
        popup = Deposit_Notes_Bottom()
        popup.setCancelable(false)
        return ViewHolder(v)
    }

    /**
     * Swaps in a new list and rebinds every row. The status snapshot is not refreshed here,
     * because that happens only in onCreateViewHolder.
     */
    fun notify(list: ArrayList<fundsrow>) {
        pairlist = list
        notifyDataSetChanged()
    }

    /**
     * Fills one row from pairlist[position], wires both buttons and the row tap, and closes any
     * loader dialog. The click listeners capture pairsModel and position from this bind, so a tap
     * acts on the row as it was when last bound.
     */
    override fun onBindViewHolder(
        @NonNull holder: ViewHolder,
        @SuppressLint("RecyclerView") position: Int
    ) {

        // Re-enables the buttons on every bind so that state set on a recycled view does not carry
        // over to this row. The withdraw button's enabled flag is not reset here.
        holder.deposit.setClickable(true);
        holder.withdraw.setClickable(true);
        holder.deposit.setEnabled(true);


        // Indexes pairlist directly, so position must fall within the current list. The row's
        // funds_cointype goes into the first TextView.
        val pairsModel: fundsrow = pairlist[position]
        holder.getTime!!.text = pairsModel.funds_cointype

        try {
            if (pairsModel.type == "coin") {
                // Coin rows pass 8 as the decimals argument with Locale.ENGLISH, and fiat rows
                // pass 2. Every other type, SHIB included, also passes 8, so both inner branches
                // below make the same calls.
                holder.getVolume.text = commonclass!!.trimWalletDecimals(
                    pairsModel.funds_amt!!.toDouble(),
                    8,
                    Locale.ENGLISH
                )
                holder.available_bal.text = commonclass!!.trimWalletDecimals(
                    pairsModel.available_crypto!!.toDouble(),
                    8,
                    Locale.ENGLISH
                )
                holder.total_bal.text = commonclass!!.trimWalletDecimals(
                    pairsModel.total_balance!!.toDouble(),
                    8,
                    Locale.ENGLISH
                )
                holder.hold_bal.text = commonclass!!.trimWalletDecimals(
                    pairsModel.hold_balance!!.toDouble(),
                    8,
                    Locale.ENGLISH
                )
            } else if (pairsModel.type == "fiat") {
                // Fiat rows use 2 as the decimals argument for all four figures. For example, a
                // funds_amt of "1520.5" is passed as the double 1520.5 with 2.
                holder.getVolume.text = commonclass!!.trimWalletDecimals(
                    pairsModel.funds_amt!!.toDouble(),
                    2,
                    Locale.ENGLISH
                )
                holder.available_bal.text = commonclass!!.trimWalletDecimals(
                    pairsModel.available_crypto!!.toDouble(),
                    2,
                    Locale.ENGLISH
                )
                holder.total_bal.text = commonclass!!.trimWalletDecimals(
                    pairsModel.total_balance!!.toDouble(),
                    2,
                    Locale.ENGLISH
                )
                holder.hold_bal.text = commonclass!!.trimWalletDecimals(
                    pairsModel.hold_balance!!.toDouble(),
                    2,
                    Locale.ENGLISH
                )
            } else {
                if (pairsModel.funds_cointype == "SHIB") {
                    holder.getVolume.text = commonclass!!.trimWalletDecimals(
                        pairsModel.funds_amt!!.toDouble(),
                        8,
                        Locale.ENGLISH
                    )
                    holder.available_bal.text = commonclass!!.trimWalletDecimals(
                        pairsModel.available_crypto!!.toDouble(),
                        8,
                        Locale.ENGLISH
                    )
                    holder.total_bal.text = commonclass!!.trimWalletDecimals(
                        pairsModel.total_balance!!.toDouble(),
                        8,
                        Locale.ENGLISH
                    )
                    holder.hold_bal.text = commonclass!!.trimWalletDecimals(
                        pairsModel.hold_balance!!.toDouble(),
                        8,
                        Locale.ENGLISH
                    )
                } else {
                    holder.getVolume.text = commonclass!!.trimWalletDecimals(
                        pairsModel.funds_amt!!.toDouble(),
                        8,
                        Locale.ENGLISH
                    )
                    holder.available_bal.text = commonclass!!.trimWalletDecimals(
                        pairsModel.available_crypto!!.toDouble(),
                        8,
                        Locale.ENGLISH
                    )
                    holder.total_bal.text = commonclass!!.trimWalletDecimals(
                        pairsModel.total_balance!!.toDouble(),
                        8,
                        Locale.ENGLISH
                    )
                    holder.hold_bal.text = commonclass!!.trimWalletDecimals(
                        pairsModel.hold_balance!!.toDouble(),
                        8,
                        Locale.ENGLISH
                    )
                }
            }
        }catch (ex:Exception){

        }
        val logo = pairlist[position].funds_coinname
        // Only a stored theme of "dark" loads darkIcon; an empty value or any other value loads
        // lightIcon. circleCrop crops the image to a circle before Glide places it in the
        // ImageView.
        if (sharedPref!!.getthme("theme") == "") {
            Glide.with(context)
                .load(pairsModel.lightIcon)
                .circleCrop()
                .into(holder.currency_image)
        } else if (sharedPref!!.getthme("theme") == "dark") {
            Glide.with(context)
                .load(pairsModel.darkIcon)
                .circleCrop()
                .into(holder.currency_image)
        } else {
            Glide.with(context)
                .load(pairsModel.lightIcon)
                .circleCrop()
                .into(holder.currency_image)
        }

        // PushDownAnim animates the button on press (50 ms push, 125 ms release) and then runs
        // this listener. The listener hides the keyboard, records the row's symbol, balance and
        // withdraw status, applies the debounce, notifies positiondata, then walks the gating
        // chain.
        PushDownAnim.setPushDownAnimTo(holder.withdraw)
            .setScale(1, 15f)
            .setDurationPush(50).setDurationRelease(125).setOnClickListener {
                // Hides the soft keyboard for the tapped view's window. Any failure here, such as
                // a failed cast, is ignored so the withdraw flow still runs.
                try {
                    val imm =
                        context.getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(it.windowToken, 0)
                } catch (ex: Exception) {
                }
                // These three assignments run before the debounce check. Even a rejected tap
                // therefore overwrites the shared symbol, totalblnc and coinwithdrawstatus with
                // this row's values.
                symbol = pairsModel.funds_cointype
                totalblnc = pairsModel.funds_amt
                coinwithdrawstatus = pairsModel.withdrawStatus
                // Example: after a tap accepted at 5000 ms of elapsed time, a tap at 5600 ms gives
                // 600 < 1000 and is dropped. A tap at 6100 ms gives 1100, is accepted and becomes
                // the new stamp.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return@setOnClickListener
                }
                lastClickTime = SystemClock.elapsedRealtime()
                status = "withdraw";
                // Listeners are told before any screen or sheet opens. They receive the position
                // captured at bind time and the withdraw button as the view.
                positiondata.getClickPosition(position, it)
                selectedPosition = position
                types = pairsModel.type



                // The fiat withdraw gates run in this order: profile ("0" opens ProfileActivity),
                // KYC, corporate verification, security type, then bank state (India only) and the
                // row and global withdraw flags. The first gate that fails handles the tap, and
                // the rest are skipped.
                if (types == "fiat") {
                    if (profileStatus == "0") {
                        Toast.makeText(
                            context.getApplicationContext(),
                            context.resources.getString(R.string.verifyprofile),
                            Toast.LENGTH_LONG
                        ).show()
                        context.startActivity(Intent(context, ProfileActivity::class.java))
                    } else if (kycVerifiedText != "Verified") {
                        // kyc
                        if(country == "India"){
                            // For India, an indian_auto_kyc of "0" picks the screen by
                            // kycAdhaar_status: "1" opens IndianKYC, "0" opens IndianKYC_Old, and
                            // anything else opens none. An indian_auto_kyc of "1" opens
                            // SupportActivity. Other countries always open
                            // KYC_VerificationActivity.
                            if(indian_auto_kyc.equals("0")){
                                if (kycAdhaar_status=="1"){
                                    context.startActivity(Intent(context,IndianKYC::class.java))
                                }
                                if (kycAdhaar_status=="0"){
                                    context.startActivity(Intent(context,IndianKYC_Old::class.java))
                                }

                            }
                            if(indian_auto_kyc.equals("1")){
                                context.startActivity(Intent(context,SupportActivity::class.java))
                            }
                        }
                        else
                        {
                            context.startActivity(Intent(context,KYC_VerificationActivity::class.java))
                        }
                        // The KYC toast appears whichever screen, if any, was opened above,
                        // whenever kycVerifiedText is not exactly "Verified".
                        Toast.makeText(
                            context?.getApplicationContext(),
                            context.resources.getString(R.string.verifykyc),
                            Toast.LENGTH_LONG
                        ).show()
                    } else if (corporate_type!!.equals("1") && !corporate_verified!!.equals("1")) {
                        // Reached only for corporate accounts (corporate_type "1") whose
                        // corporate_verified is not "1". Both fields are force-unwrapped, so they
                        // must be non-null once the profile and KYC gates pass. The toast shows
                        // corporate_verified_text as is.
                        Toast.makeText(
                            context?.getApplicationContext(),
                            corporate_verified_text,
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        // This listener has just set status to "withdraw", so a None security type
                        // leads to the SecurityTFA launch further down. That launch carries the
                        // tfachange and shownone extras and shows the enabletfa toast. Any other
                        // security type goes on to the withdraw branch.
                        if (main_securityType == "None") {
                            if (status == "deposit") {
                                if (country == "India") {
                                    if (bankstatus == "") {
                                        if (bank_counts == "0") {
                                            context.startActivity(Intent(context, AddBankActivity::class.java))

                                            Toast.makeText(
                                                context?.getApplicationContext(),
                                                context.resources.getString(R.string.pleaseaddbank),
                                                Toast.LENGTH_LONG
                                            ).show()
                                        } else {
                                            context.startActivity(Intent(context, BankListingActivity::class.java))
                                            Toast.makeText(
                                                context?.getApplicationContext(),
                                                context.resources.getString(R.string.pleaseverifybank),
                                                Toast.LENGTH_LONG
                                            ).show()
                                        }
                                    } else if (addbankStatus == "Pending") {
                                        commonclass!!.onSNACK1(
                                            (context as Activity).findViewById(android.R.id.content),
                                            context.getString(R.string.pleaseverifybankpending),
                                            context.resources.getColor(R.color.rose)
                                        )
                                    } else if (addbankStatus == "Rejected") {
                                        context.startActivity(Intent(context, BankListingActivity::class.java))
                                        Toast.makeText(
                                            context?.getApplicationContext(),
                                            context.resources.getString(R.string.pleaseverifybank),
                                            Toast.LENGTH_LONG
                                        ).show()
                                    } else if (addbankStatus == "Unverified") {
                                        if (bank_counts == "0") {
                                            context.startActivity(Intent(context, AddBankActivity::class.java))
                                            Toast.makeText(
                                                context?.getApplicationContext(),
                                                context.resources.getString(R.string.pleaseaddbank),
                                                Toast.LENGTH_LONG
                                            ).show()
                                        } else {
                                            context.startActivity(Intent(context, BankListingActivity::class.java))
                                            Toast.makeText(
                                                context?.getApplicationContext(),
                                                context.resources.getString(R.string.pleaseverifybank),
                                                Toast.LENGTH_LONG
                                            ).show()
                                        }
                                    } else if (coindepositstatus == "1" && Funds_unsigned.main_deposit_status == "1") {
                                        popup.show(
                                            (context as FragmentActivity).getSupportFragmentManager(),
                                            "popup"
                                        )
                                    } else if (coindepositstatus == "0") {
                                        commonclass!!.onSNACK1(
                                            (context as Activity).findViewById(android.R.id.content),
                                            pairsModel.deposit_text!!,
                                            context.resources.getColor(R.color.rose)
                                        )
                                    } else if (Funds_unsigned.main_deposit_status == "0") {
                                        commonclass!!.onSNACK1(
                                            (context as Activity).findViewById(android.R.id.content),
                                            Funds_unsigned.main_deposit_text!!,
                                            context.resources.getColor(R.color.rose)
                                        )
                                    }

                                } else {
                                    if (coindepositstatus == "1" && Funds_unsigned.main_deposit_status == "1") {
                                        popup.show(
                                            (context as FragmentActivity).getSupportFragmentManager(),
                                            "popup"
                                        )
                                    } else if (coindepositstatus == "0") {
                                        commonclass!!.onSNACK1(
                                            (context as Activity).findViewById(android.R.id.content),
                                            pairsModel.deposit_text!!,
                                            context.resources.getColor(R.color.rose)
                                        )
                                    } else if (Funds_unsigned.main_deposit_status == "0") {
                                        commonclass!!.onSNACK1(
                                            (context as Activity).findViewById(android.R.id.content),
                                            Funds_unsigned.main_deposit_text!!,
                                            context.resources.getColor(R.color.rose)
                                        )
                                    }
                                }

                            } else {
                                val login = Intent(context, SecurityTFA::class.java)
                                login.putExtra("tfachange", "1")
                                login.putExtra("shownone", "123")
                                context.startActivity(login)
                                Toast.makeText(
                                    context.getApplicationContext(),
                                    context.resources.getString(R.string.enabletfa),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        } else if (status == "withdraw") {
                            // Only Indian accounts must pass the bank checks before withdrawing.
                            // Other countries go straight to the withdraw flags below.
                            if (country == "India") {
                                // An empty bank status opens AddBankActivity when bank_counts is
                                // "0" and BankListingActivity otherwise, each with its own toast.
                                if (bankstatus == "") {
                                    if (bank_counts == "0") {
                                        context.startActivity(Intent(context, AddBankActivity::class.java))
                                        Toast.makeText(
                                            context?.getApplicationContext(),
                                            context.resources.getString(R.string.pleaseaddbank),
                                            Toast.LENGTH_LONG
                                        ).show()
                                    } else {
                                        context.startActivity(Intent(context, BankListingActivity::class.java))
                                        Toast.makeText(
                                            context?.getApplicationContext(),
                                            context.resources.getString(R.string.pleaseverifybank),
                                            Toast.LENGTH_LONG
                                        ).show()
                                    }
                                } else if (addbankStatus == "Pending") {
                                    // A pending bank gets only a snackbar on the activity's
                                    // content view; no screen opens and the withdrawal is not
                                    // attempted.
                                    commonclass!!.onSNACK1(
                                        (context as Activity).findViewById(android.R.id.content),
                                        context.getString(R.string.pleaseverifybankpending),
                                        context.resources.getColor(R.color.rose)
                                    )
                                } else if (addbankStatus == "Rejected") {
                                    // A rejected bank opens the bank list with the verify toast.
                                    // An unverified bank follows the same add-or-list split as an
                                    // empty status.
                                    context.startActivity(Intent(context, BankListingActivity::class.java))
                                    Toast.makeText(
                                        context?.getApplicationContext(),
                                        context.resources.getString(R.string.pleaseverifybank),
                                        Toast.LENGTH_LONG
                                    ).show()
                                } else if (addbankStatus == "Unverified") {
                                    if (bank_counts == "0") {
                                        context.startActivity(Intent(context, AddBankActivity::class.java))
                                        Toast.makeText(
                                            context?.getApplicationContext(),
                                            context.resources.getString(R.string.pleaseaddbank),
                                            Toast.LENGTH_LONG
                                        ).show()
                                    } else {
                                        context.startActivity(Intent(context, BankListingActivity::class.java))
                                        Toast.makeText(
                                            context?.getApplicationContext(),
                                            context.resources.getString(R.string.pleaseverifybank),
                                            Toast.LENGTH_LONG
                                        ).show()
                                    }
                                } else if (coinwithdrawstatus == "1" && Funds_unsigned.main_withdraw_status == "1") {
                                    // WthdrawFiat opens only when both the row's withdrawStatus
                                    // and Funds_unsigned.main_withdraw_status are "1". Otherwise
                                    // the row's "0" message takes priority over the global one. If
                                    // neither condition holds, for example the row flag is "1" and
                                    // the global one is null, the tap does nothing.
                                    context.startActivity(Intent(context, WthdrawFiat::class.java))
                                } else if (coinwithdrawstatus == "0") {
                                    // withdraw_text and main_withdraw_text are force-unwrapped, so
                                    // the matching message must be present whenever its flag is
                                    // "0".
                                    commonclass!!.onSNACK1(
                                        (context as Activity).findViewById(android.R.id.content),
                                        pairsModel.withdraw_text!!,
                                        context.resources.getColor(R.color.rose)
                                    )
                                } else if (Funds_unsigned.main_withdraw_status == "0") {
                                    commonclass!!.onSNACK1(
                                        (context as Activity).findViewById(android.R.id.content),
                                        Funds_unsigned.main_withdraw_text!!,
                                        context.resources.getColor(R.color.rose)
                                    )
                                }
                            } else {
                                // Non-Indian fiat withdrawals use the same flag order without any
                                // bank check.
                                if (coinwithdrawstatus == "1" && Funds_unsigned.main_withdraw_status == "1") {
                                    context.startActivity(Intent(context, WthdrawFiat::class.java))
                                } else if (coinwithdrawstatus == "0") {
                                    commonclass!!.onSNACK1(
                                        (context as Activity).findViewById(android.R.id.content),
                                        pairsModel.withdraw_text!!,
                                        context.resources.getColor(R.color.rose)
                                    )
                                } else if (Funds_unsigned.main_withdraw_status == "0") {
                                    commonclass!!.onSNACK1(
                                        (context as Activity).findViewById(android.R.id.content),
                                        Funds_unsigned.main_withdraw_text!!,
                                        context.resources.getColor(R.color.rose)
                                    )
                                }
                            }
                        } else {
                            if (country == "India") {
                                if (bankstatus == "") {
                                    if (bank_counts == "0") {
                                        context.startActivity(Intent(context, AddBankActivity::class.java))
                                        Toast.makeText(
                                            context?.getApplicationContext(),
                                            context.resources.getString(R.string.pleaseaddbank),
                                            Toast.LENGTH_LONG
                                        ).show()
                                    } else {
                                        context.startActivity(Intent(context, BankListingActivity::class.java))
                                        Toast.makeText(
                                            context?.getApplicationContext(),
                                            context.resources.getString(R.string.pleaseverifybank),
                                            Toast.LENGTH_LONG
                                        ).show()
                                    }
                                } else if (addbankStatus == "Pending") {
                                    commonclass!!.onSNACK1(
                                        (context as Activity).findViewById(android.R.id.content),
                                        context.getString(R.string.pleaseverifybankpending),
                                        context.resources.getColor(R.color.rose)
                                    )
                                } else if (addbankStatus == "Rejected") {
                                    context.startActivity(Intent(context, BankListingActivity::class.java))
                                    Toast.makeText(
                                        context?.getApplicationContext(),
                                        context.resources.getString(R.string.pleaseverifybank),
                                        Toast.LENGTH_LONG
                                    ).show()
                                } else if (addbankStatus == "Unverified") {
                                    if (bank_counts == "0") {
                                        context.startActivity(Intent(context, AddBankActivity::class.java))
                                        Toast.makeText(
                                            context?.getApplicationContext(),
                                            context.resources.getString(R.string.pleaseaddbank),
                                            Toast.LENGTH_LONG
                                        ).show()
                                    } else {
                                        context.startActivity(Intent(context, BankListingActivity::class.java))
                                        Toast.makeText(
                                            context?.getApplicationContext(),
                                            context.resources.getString(R.string.pleaseverifybank),
                                            Toast.LENGTH_LONG
                                        ).show()
                                    }
                                } else if (coindepositstatus == "1" && Funds_unsigned.main_deposit_status == "1") {
                                    popup.show(
                                        (context as FragmentActivity).getSupportFragmentManager(),
                                        "popup"
                                    )
                                } else if (coindepositstatus == "0") {
                                    commonclass!!.onSNACK1(
                                        (context as Activity).findViewById(android.R.id.content),
                                        pairsModel.deposit_text!!,
                                        context.resources.getColor(R.color.rose)
                                    )
                                } else if (Funds_unsigned.main_deposit_status == "0") {
                                    commonclass!!.onSNACK1(
                                        (context as Activity).findViewById(android.R.id.content),
                                        Funds_unsigned.main_deposit_text!!,
                                        context.resources.getColor(R.color.rose)
                                    )
                                }
                            } else {
                                if (coindepositstatus == "1" && Funds_unsigned.main_deposit_status == "1") {
                                    popup.show(
                                        (context as FragmentActivity).getSupportFragmentManager(),
                                        "popup"
                                    )
                                } else if (coindepositstatus == "0") {
                                    commonclass!!.onSNACK1(
                                        (context as Activity).findViewById(android.R.id.content),
                                        pairsModel.deposit_text!!,
                                        context.resources.getColor(R.color.rose)
                                    )
                                } else if (Funds_unsigned.main_deposit_status == "0") {
                                    commonclass!!.onSNACK1(
                                        (context as Activity).findViewById(android.R.id.content),
                                        Funds_unsigned.main_deposit_text!!,
                                        context.resources.getColor(R.color.rose)
                                    )
                                }
                            }
                        }
                    }

                } else {
                    if (status == "deposit") {
                        if (coindepositstatus == "1") {
                            val fragment = Payment_Type_BottomFragment()
                            fragment.show(
                                (context as AppCompatActivity).getSupportFragmentManager(),
                                "popup"
                            )
                            fragment.setCancelable(true)
                        } else {
                            commonclass!!.onSNACK1(
                                (context as Activity).findViewById(android.R.id.content),
                                pairsModel.deposit_text!!,
                                context.resources.getColor(R.color.rose)
                            )
                        }
                    } else {
                        // Non-fiat withdrawals share the fiat chain's profile, KYC and corporate
                        // gates. A None security type then opens SecurityTFA, and withdrawstatuss
                        // "disable" blocks with a snackbar. Only after those come the row and
                        // global withdraw flags. There are no bank checks on this path.
                        if (profileStatus == "0") {
                            Toast.makeText(
                                context?.getApplicationContext(),
                                context.resources.getString(R.string.verifyprofile),
                                Toast.LENGTH_LONG
                            ).show()
                            context.startActivity(Intent(context, ProfileActivity::class.java))
                        } else if (kycVerifiedText != "Verified") {
                            if(country == "India"){
                                if(indian_auto_kyc.equals("0")){
                                    if (kycAdhaar_status=="1"){
                                        context.startActivity(Intent(context,IndianKYC::class.java))
                                    }
                                    if (kycAdhaar_status=="0"){
                                        context.startActivity(Intent(context,IndianKYC_Old::class.java))
                                    }

                                }
                                if(indian_auto_kyc.equals("1")){
                                    context.startActivity(Intent(context,SupportActivity::class.java))
                                }
                            }
                            else
                            {
                                context.startActivity(Intent(context,KYC_VerificationActivity::class.java))
                            }
                            Toast.makeText(
                                context?.getApplicationContext(),
                                context.resources.getString(R.string.verifykyc),
                                Toast.LENGTH_LONG
                            ).show()
                        } else if (corporate_type!!.equals("1") && !corporate_verified!!.equals("1")) {
                            Toast.makeText(
                                context?.getApplicationContext(),
                                corporate_verified_text,
                                Toast.LENGTH_LONG
                            ).show()
                        } else if (main_securityType == "None") {
                            // Opens SecurityTFA with the same two extras as the fiat path and
                            // shows the enabletfa toast, so the withdraw flags are never checked
                            // while the security type is None.
                            val login = Intent(context, SecurityTFA::class.java)
                            login.putExtra("tfachange", "1")
                            login.putExtra("shownone", "123")
                            context.startActivity(login)
                            Toast.makeText(
                                context?.getApplicationContext(),
                                context.resources.getString(R.string.enabletfa),
                                Toast.LENGTH_LONG
                            ).show()
                        } else if (withdrawstatuss == "disable") {
                            // withdrawstatuss was copied from Funds_unsigned when the holder was
                            // created. "disable" blocks every non-fiat withdrawal with a snackbar
                            // before the per-row flags are checked.
                            commonclass!!.onSNACK1(
                                (context as Activity).findViewById(android.R.id.content),
                                context.getString(R.string.withdrawdisable),
                                context.resources.getColor(R.color.rose)
                            )
                        } else if (coinwithdrawstatus == "1" && Funds_unsigned.main_withdraw_status == "1") {
                            // No arguments are passed to the sheet. The tapped coin's symbol and
                            // balance are left in the companion fields set at the top of this
                            // listener.
                            val fragment = WithdrawBottomFragment()
                            fragment.show(
                                (context as AppCompatActivity).getSupportFragmentManager(),
                                "popup"
                            )
                            // Made non-cancelable after show, so back presses and outside touches
                            // do not dismiss the withdraw sheet.
                            fragment.setCancelable(false)
                        } else if (coinwithdrawstatus == "0") {
                            // The row message comes before the global one. If both flags are "1"
                            // the sheet above opened; any other combination without a "0" shows
                            // nothing.
                            commonclass!!.onSNACK1(
                                (context as Activity).findViewById(android.R.id.content),
                                pairsModel.withdraw_text!!,
                                context.resources.getColor(R.color.rose)
                            )
                        } else if (Funds_unsigned.main_withdraw_status == "0") {
                            commonclass!!.onSNACK1(
                                (context as Activity).findViewById(android.R.id.content),
                                Funds_unsigned.main_withdraw_text!!,
                                context.resources.getColor(R.color.rose)
                            )
                        }
                    }
                }
            }
        // The deposit listener records the row's symbol, balance and deposit status before the
        // shared debounce. It then notifies positiondata and chooses between the fiat
        // bank-and-flags chain and the non-fiat payment sheet. Unlike withdraw, it has no profile,
        // KYC, corporate or security gate and does not hide the keyboard.
        PushDownAnim.setPushDownAnimTo(holder.deposit)
            .setScale(1, 15f)
            .setDurationPush(50).setDurationRelease(125).setOnClickListener {
                symbol = pairsModel.funds_cointype
                totalblnc = pairsModel.funds_amt
                // coindepositstatus is refreshed from the tapped row here and never from
                // Funds_unsigned. It holds the last tapped row's value even when that tap was then
                // debounced.
                coindepositstatus = pairsModel.depositStatus
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return@setOnClickListener
                }
                lastClickTime = SystemClock.elapsedRealtime()
                status = "deposit"
                positiondata.getClickPosition(position, it)
                selectedPosition = position
                types = pairsModel.type

                if (types == "fiat") {
                    if (country == "India") {
                        // Indian fiat deposits check only an empty and a "Pending" bank status.
                        // "Rejected" and "Unverified" fall through to the deposit flags.
                        if (bankstatus == "") {
                            if (bank_counts == "0") {
                                context.startActivity(Intent(context, AddBankActivity::class.java))
                                Toast.makeText(
                                    context?.getApplicationContext(),
                                    context.resources.getString(R.string.pleaseaddbank),
                                    Toast.LENGTH_LONG
                                ).show()
                            } else {
                                context.startActivity(Intent(context, BankListingActivity::class.java))
                                Toast.makeText(
                                    context?.getApplicationContext(),
                                    context.resources.getString(R.string.pleaseverifybank),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        } else if (addbankStatus == "Pending") {
                            commonclass!!.onSNACK1(
                                (context as Activity).findViewById(android.R.id.content),
                                context.getString(R.string.pleaseverifybankpending),
                                context.resources.getColor(R.color.rose)
                            )
                        } else if (coindepositstatus == "1" && Funds_unsigned.main_deposit_status == "1") {
                            // Shows the non-cancelable deposit notes sheet created in
                            // onCreateViewHolder when both the row and global deposit flags are
                            // "1". Otherwise the row's "0" message wins over the global one, and
                            // if neither applies nothing happens.
                            popup.show(
                                (context as FragmentActivity).getSupportFragmentManager(),
                                "popup"
                            )
                        } else if (coindepositstatus == "0") {
                            commonclass!!.onSNACK1(
                                (context as Activity).findViewById(android.R.id.content),
                                pairsModel.deposit_text!!,
                                context.resources.getColor(R.color.rose)
                            )
                        } else if (Funds_unsigned.main_deposit_status == "0") {
                            commonclass!!.onSNACK1(
                                (context as Activity).findViewById(android.R.id.content),
                                Funds_unsigned.main_deposit_text!!,
                                context.resources.getColor(R.color.rose)
                            )
                        }
                    } else {
                        // Non-Indian fiat deposits skip the bank checks and go straight to the
                        // deposit flags.
                        if (coindepositstatus == "1" && Funds_unsigned.main_deposit_status == "1") {
                            popup.show(
                                (context as FragmentActivity).getSupportFragmentManager(),
                                "popup"
                            )
                        } else if (coindepositstatus == "0") {
                            commonclass!!.onSNACK1(
                                (context as Activity).findViewById(android.R.id.content),
                                pairsModel.deposit_text!!,
                                context.resources.getColor(R.color.rose)
                            )
                        } else if (Funds_unsigned.main_deposit_status == "0") {
                            commonclass!!.onSNACK1(
                                (context as Activity).findViewById(android.R.id.content),
                                Funds_unsigned.main_deposit_text!!,
                                context.resources.getColor(R.color.rose)
                            )
                        }
                    }
                } else if (coindepositstatus == "1") {
                    // Non-fiat coins open the payment type sheet, which stays cancelable, whenever
                    // the row's depositStatus is "1". Any other value, null included, shows the
                    // row's deposit_text, which must then be non-null.
                    val fragment = Payment_Type_BottomFragment()
                    fragment.show(
                        (context as AppCompatActivity).getSupportFragmentManager(),
                        "popup"
                    )
                    fragment.setCancelable(true)
                } else {
                    commonclass!!.onSNACK1(
                        (context as Activity).findViewById(android.R.id.content),
                        pairsModel.deposit_text!!,
                        context.resources.getColor(R.color.rose)
                    )
                }
            }
        // Each bind closes the loader dialog if loaderViewdd left one showing; a failure to
        // dismiss is ignored.
        try {
            clossDialogue(context)
        } catch (ex: java.lang.Exception) {

        }

        // The expand and collapse animations leave a fixed pixel height in layoutParams. Resetting
        // it to WRAP_CONTENT lets a recycled details view size itself for this row's content.
        holder.description.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Visibility and arrow rotation follow the row's isExpanded. The expanded state therefore
        // lives in the model and survives recycling and rebinding, which apply it without
        // animation.
        holder.description.visibility = if (pairsModel.isExpanded) View.VISIBLE else View.GONE
        holder.drop_icon.rotation = if (pairsModel.isExpanded) 180f else 0f
        // A row tap starts the details animation and flips isExpanded first, then calls
        // itemPosition with the bind-time position and the details layout.
        holder.itemView.setOnClickListener {
            toggleExpansion(pairsModel, holder.description, holder.drop_icon)
            itemPosition.itemClick(position, holder.description)

        }
    }

    /**
     * Reads isExpanded before flipping it. An expanded row collapses and its arrow rotates back to
     * 0 degrees; a collapsed row expands and its arrow rotates to 180. Both take 300 ms.
     */
    private fun toggleExpansion(item: fundsrow, view: View, icon: ImageView) {
        if (item.isExpanded) {
            collapse(view)
            icon.animate().rotation(0f).setDuration(300).start()
        } else {
            expand(view)

            icon.animate().rotation(180f).setDuration(300).start()
        }
        // The flag flips as soon as the animations start, so a second tap during an animation
        // starts the opposite animation while the first is still running.
        item.isExpanded = !item.isExpanded
    }

    /**
     * Launches the expansion on the main dispatcher in a new coroutine. It runs on the UI thread
     * once the dispatch is handled, not inside the click callback itself.
     */
    private fun expand(view: View) {
        CoroutineScope(Dispatchers.Main).launch {
            animateExpansion(view, expand = true)
        }
    }

    /**
     * Extension that builds an expand Animation for its receiver and returns it without starting
     * it. It measures the view at the parent's exact width with unbounded height, shrinks it to 1
     * px, makes it visible, then grows layoutParams.height toward the measured height.
     */
    fun View.expand_2(): Animation {
        // The view needs a parent View that has already been laid out, because that parent's width
        // becomes the exact measuring width.
        val matchParentMeasureSpec = View.MeasureSpec.makeMeasureSpec((this.parent as View).width, View.MeasureSpec.EXACTLY)
        val wrapContentMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

        measure(matchParentMeasureSpec, wrapContentMeasureSpec)

        // view height is now the measured height of the view
        val viewHeight = measuredHeight

        // start from a height of 1px so the animation can grow the view
        layoutParams.height = 1
        visibility = View.VISIBLE

        // grows the view to its measured height over the animation
        val animation = object : Animation() {
            // Example: with a measured height of 300 px, interpolatedTime 0.5 sets 150 px. At
            // exactly 1 the height switches to WRAP_CONTENT, so later content changes can resize
            // the view.
            override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                this@expand_2.layoutParams.height =
                    if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT
                    else (viewHeight * interpolatedTime).toInt()
                this@expand_2.requestLayout()
            }

            // Returning true tells the animation framework that the view's bounds change while the
            // animation runs.
            override fun willChangeBounds(): Boolean = true
        }

        // create and return expand animation
        return animation.apply {
            // Example: 300 px on a density 2.0 screen gives 150 ms, so the duration in ms equals
            // the height in dp and taller views animate longer.
            duration =
                (viewHeight / context.resources.displayMetrics.density).toLong() // Set duration according to expanded height
        }
    }

    /**
     * Shrinks the view from its last measured height to 0 over 300 ms by writing
     * layoutParams.height on every frame, then hides it. Example: starting from 240 px, the height
     * at the midpoint of the default interpolation is 120 px.
     */
    private fun collapse(view: View) {
        val initialHeight = view.measuredHeight
        ValueAnimator.ofInt(initialHeight, 0).apply {
            duration = 300
            addUpdateListener { animator ->
                val height = animator.animatedValue as Int
                view.layoutParams.height = height
                view.requestLayout()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // GONE is applied only at the end, so the view keeps its shrinking space
                    // during the animation. layoutParams.height stays 0 until the next bind resets
                    // it to WRAP_CONTENT.
                    view.visibility = View.GONE
                }
            })
        }.start()
    }


    /**
     * With expand true, measures the view at up to the parent's width with unbounded height. It
     * then animates layoutParams.height from 0 to that measured height over 300 ms with
     * deceleration. With expand false it animates from 400 down to 0 and hides the view at the
     * end.
     */
    private fun animateExpansion(view: View, expand: Boolean) {
        if (expand)
            // Measuring first gives measuredHeight the full content height even while the view is
            // GONE. This requires the parent to have a width.
            view.measure(
                View.MeasureSpec.makeMeasureSpec((view.parent as View).width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )

        // The final height stays in layoutParams after the animation, so an expanded view keeps a
        // fixed pixel height until the next bind resets it.
        ValueAnimator.ofInt(if (expand) 0 else 400, if (expand) view.measuredHeight else 0).apply {
            duration = 300
            interpolator = DecelerateInterpolator()
            addUpdateListener { animator ->
                val height = animator.animatedValue as Int
                view.layoutParams.height = height
                view.requestLayout()
            }
            doOnEnd {
                if (!expand) view.visibility = View.GONE
            }
            // The view is made visible before start so the frames, which begin at height 0, are
            // drawn as it grows.
            if (expand) view.visibility = View.VISIBLE
        }.start()
    }

    /**
     * Shows a non-cancelable loader dialog and loads the koin_loading_final drawable with Glide
     * into binan_loader. The boolean flag turns repeat calls into no-ops until clossDialogue runs.
     * Exceptions during setup are swallowed; if one happens after the flag is set, the flag stays
     * true.
     */
    fun loaderViewdd(context: Context) {
        try {
            if (!boolean) {
                boolean = true
                dialog = Dialog(context)
                dialog!!.setCancelable(false)
                dialog!!.setCanceledOnTouchOutside(false)
                dialog!!.setContentView(R.layout.loader)
                Glide.with(context).load(R.drawable.koin_loading_final).into(dialog!!.findViewById<ImageView>(R.id.binan_loader))
                // A transparent window background means only the loader layout is drawn, not a
                // coloured dialog panel behind it.
                dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog!!.show()
            }
        } catch (ex: java.lang.Exception) {

        }
    }

    /**
     * Dismisses the loader only when the flag says it is showing, then clears the flag.
     * onBindViewHolder calls it on every bind. If dismiss throws, the flag stays true and the
     * exception is ignored.
     */
    fun clossDialogue(context: Context) {
        try {
            if (boolean) {
                dialog!!.dismiss()
                boolean = false
            }
        } catch (ex: java.lang.Exception) {

        }
    }

    /**
     * The row count is the size of the current pairlist, so it changes only when notify swaps the
     * list or pairlist is changed directly.
     */
    override fun getItemCount(): Int {
        return pairlist.size
    }

    /**
     * Looks up each row's views once, when the holder is created. The expandable details section
     * is hold_balance_lay and its arrow is drop_icon.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var getTime: TextView?
        var getVolume: TextView
        var deposit: TextView
        var withdraw: TextView
        var currency_image: ImageView
        var description: LinearLayout
        var main_balance_lay: ConstraintLayout
        var parent_cons: ConstraintLayout
        var available_bal: TextView
        var hold_bal: TextView
        var total_bal: TextView
        private var desiredTextViewHeight = 0
        var drop_icon: ImageView

        init {
            getTime = itemView.findViewById(R.id.funds_coinname)
            getVolume = itemView.findViewById(R.id.funds_amt)
            deposit = itemView.findViewById(R.id.funds_deposit)
            withdraw = itemView.findViewById(R.id.funds_withdraw)
            currency_image = itemView.findViewById(R.id.funds_coinimg)
            description = itemView.findViewById(R.id.hold_balance_lay)
            main_balance_lay = itemView.findViewById(R.id.main_balance_lay)
            parent_cons = itemView.findViewById(R.id.parent_cons)
            available_bal = itemView.findViewById(R.id.available_bal)
            hold_bal = itemView.findViewById(R.id.hold_bal)
            total_bal = itemView.findViewById(R.id.total_bal)
            drop_icon = itemView.findViewById(R.id.drop_icon)
        }
    }

    /**
     * Shared by every adapter instance. Each tap on either button, accepted or debounced, writes
     * the tapped row's funds_cointype into symbol and its funds_amt into totalblnc, so both hold
     * the most recently tapped row's values.
     */
    companion object {
        var symbol: String? = null
        var totalblnc: String? = null
    }


}
