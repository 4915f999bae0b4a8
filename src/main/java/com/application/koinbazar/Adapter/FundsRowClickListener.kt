/*
 * Routes a tap on one funds row to its next step. That step is a deposit popup or bottom sheet, a
 * withdraw screen or sheet, or, when a precondition is unmet, the profile, KYC, bank or two-factor
 * screen with a toast, or a rose-coloured snackbar saying why the action is blocked. The listener
 * is built per row from that row's fundsrow model, the owning FundsAdapter and the row position.
 * It reads and writes state held on that adapter, and reads status flags and texts from
 * Funds_unsigned's companion. Every decision is a string comparison, and in each if/else-if chain
 * only the first matching condition acts, so the order of checks decides which message wins.
 */
package com.application.koinbazar.Adapter

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.application.koinbazar.R
import com.application.koinbazar.model.fundsrow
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

/**
 * Listener for clicks on funds rows
 */
class FundsRowClickListener(
    private val tradepairsModel: fundsrow,
    private val adapter: FundsAdapter,
    private val position: Int
) : View.OnClickListener {

    /**
     * Works in four stages: hide the keyboard, copy row data into adapter state, drop a repeat
     * tap, then walk nested checks. Those checks look at the asset type (fiat or not), the
     * adapter's security type, its status, the country and the verification flags. Fiat deposits
     * with security type "None" check profile, KYC, bank and availability, while fiat deposits
     * with another security type skip profile and KYC. Non-fiat deposits check only the row's
     * deposit flag, and the non-fiat non-deposit path runs the full withdraw gate.
     */
    override fun onClick(v: View?) {

        // Closes any open soft keyboard before moving to another screen. Any exception from the
        // lookup or the call is swallowed, so a failure here never stops the click from being
        // handled. With a null view, the safe calls make this a no-op.
        try {
            val imm = v?.context?.getSystemService(InputMethodManager::class.java)
            imm?.hideSoftInputFromWindow(v?.windowToken, 0)
        } catch (e: Exception) {}

        // Written to FundsAdapter's companion, so it is shared by every row and adapter instance.
        // It is set before the repeat-tap check, so even a dropped tap changes it.
        FundsAdapter.symbol = tradepairsModel.funds_cointype

        // The row's deposit flag is copied into the adapter before the repeat-tap check, and the
        // deposit checks below read this adapter copy. The withdraw flag coinwithdrawstatus is not
        // copied here, so withdraw checks use whatever value the adapter already holds.
        adapter.coindepositstatus = tradepairsModel.depositStatus

        // Ignore repeated clicks within one second
        if (SystemClock.elapsedRealtime() - adapter.lastClickTime < 1000) {
            // Example: with lastClickTime at 5000 ms, a tap at 5600 ms gives 600, below 1000, and
            // returns here. A tap at 6100 ms gives 1100 and goes on. elapsedRealtime counts from
            // boot, so wall-clock changes do not affect it.
            return
        }
        // Only accepted taps refresh the timestamp, so a burst of taps is measured from the first
        // accepted one, not from the latest.
        adapter.lastClickTime = SystemClock.elapsedRealtime()

        // Reports the tapped position and view to the adapter's callback. v!! throws a
        // NullPointerException here if onClick receives a null view.
        adapter.positiondata.getClickPosition(position, v!!)
        adapter.selectedPosition = position
        // Sets the action mode that every status test below compares against; with "deposit", the
        // deposit branches apply.
        adapter.status = "deposit"
        // types decides the outermost split: exactly "fiat" takes the fiat path, and any other
        // value, including null, takes the non-fiat path at the final else.
        adapter.types = tradepairsModel.type

        if (adapter.types == "fiat") {
            // Fiat handling splits on the account's security type, and only exactly "None" enters
            // this block.
            if (adapter.main_securityType == "None") {
                // Under "None", a "deposit" status leads to the verification and availability
                // checks, and any other status is sent to two-factor setup by the else further
                // down.
                if (adapter.status == "deposit") {

                    // Indian accounts must clear profile, KYC and bank checks before deposit
                    // availability is read. Other countries go straight to the availability checks
                    // in the else block.
                    if (adapter.country == "India") {
                        // A profileStatus of "0" shows the toast and opens the profile screen, and
                        // no later check runs on this tap.
                        if (adapter.profileStatus == "0") {
                            Toast.makeText(
                                adapter.context?.applicationContext, adapter.context.resources.getString(R.string.verifyprofile),
                                Toast.LENGTH_LONG
                            ).show()
                            adapter.context.startActivity(Intent(adapter.context, ProfileActivity::class.java))
                        } else if (adapter.kycVerifiedText != "Verified") {

                            // Reached when kycVerifiedText is anything other than exactly
                            // "Verified", including null. The screen opened depends on
                            // indian_auto_kyc and kycAdhaar_status.
                            if (adapter.country == "India") {
                                // The two tests on kycAdhaar_status are independent ifs: "1" opens
                                // IndianKYC, "0" opens IndianKYC_Old, and any other value opens
                                // neither.
                                if (adapter.indian_auto_kyc== "0") {
                                    if (adapter.kycAdhaar_status== "1") {
                                        adapter.context.startActivity(Intent(adapter.context, IndianKYC::class.java))
                                    }

                                    if (adapter.kycAdhaar_status== "0") {
                                        adapter.context.startActivity(Intent(adapter.context, IndianKYC_Old::class.java))
                                    }

                                }

                                // Tested separately from the "0" case above, so an indian_auto_kyc
                                // value other than "0" or "1" opens no screen.
                                if (adapter.indian_auto_kyc== "1") {
                                    adapter.context.startActivity(Intent(adapter.context, SupportActivity::class.java))
                                }
                            } else {
                                adapter.context.startActivity(Intent(adapter.context, KYC_VerificationActivity::class.java))
                            }
                            // Shown after whichever screen was started, and also when no KYC
                            // screen matched.
                            Toast.makeText(
                                adapter.context?.applicationContext, adapter.context.resources.getString(R.string.verifykyc),
                                Toast.LENGTH_LONG
                            ).show()


                        } else {

                            // An empty bankstatus sends the user to add a bank when bank_counts is
                            // "0", and otherwise to the bank list to verify one. A null bankstatus
                            // does not match "" and falls through to the addbankStatus checks.
                            if (adapter.bankstatus == "") {
                                // bank_counts is compared as a string, so only exactly "0" leads
                                // to AddBankActivity; any other value, such as "00" or null, opens
                                // the listing instead.
                                if (adapter.bank_counts== "0") {
                                    adapter.context.startActivity(
                                        Intent(
                                            adapter.context,
                                            AddBankActivity::class.java
                                        )
                                    )
                                    Toast.makeText(
                                        adapter.context?.applicationContext,
                                        adapter.context.resources.getString(R.string.pleaseaddbank),
                                        Toast.LENGTH_LONG
                                    ).show()
                                } else {
                                    adapter.context.startActivity(
                                        Intent(
                                            adapter.context,
                                            BankListingActivity::class.java
                                        )
                                    )
                                    Toast.makeText(
                                        adapter.context?.applicationContext,
                                        adapter.context.resources.getString(R.string.pleaseverifybank),
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            } else if (adapter.addbankStatus== "Pending") {
                                // A "Pending" bank status only shows a snackbar and opens no
                                // screen. The snackbar is attached to the activity's content root,
                                // so the context must be an Activity or the cast throws
                                // ClassCastException, and commonclass!! throws if it is null.
                                adapter.commonclass!!.onSNACK1(
                                    (adapter.context as Activity).findViewById(
                                        android.R.id.content
                                    ),
                                    adapter.context.getString(R.string.pleaseverifybankpending),
                                    adapter.context.resources.getColor(R.color.rose)
                                )
                            } else if (adapter.addbankStatus== "Rejected") {
                                // "Rejected" opens the bank list with the same message used for an
                                // unverified bank.
                                adapter.context.startActivity(
                                    Intent(
                                        adapter.context,
                                        BankListingActivity::class.java
                                    )
                                )
                                Toast.makeText(
                                    adapter.context?.applicationContext,
                                    adapter.context.resources.getString(R.string.pleaseverifybank),
                                    Toast.LENGTH_LONG
                                ).show()
                            } else if (adapter.addbankStatus== "Unverified") {
                                // Handled exactly like an empty bankstatus: no banks means add
                                // one, otherwise open the list.
                                if (adapter.bank_counts== "0") {
                                    adapter.context.startActivity(
                                        Intent(
                                            adapter.context,
                                            AddBankActivity::class.java
                                        )
                                    )
                                    Toast.makeText(
                                        adapter.context?.applicationContext,
                                        adapter.context.resources.getString(R.string.pleaseaddbank),
                                        Toast.LENGTH_LONG
                                    ).show()
                                } else {
                                    adapter.context.startActivity(
                                        Intent(
                                            adapter.context,
                                            BankListingActivity::class.java
                                        )
                                    )
                                    Toast.makeText(
                                        adapter.context?.applicationContext,
                                        adapter.context.resources.getString(R.string.pleaseverifybank),
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            } else if (adapter.coindepositstatus == "1" && Funds_unsigned.main_deposit_status == "1") {
                                // Deposit is offered only when the row's coin flag and the global
                                // flag on Funds_unsigned are both "1". The adapter's popup is
                                // shown with tag "popup" on the support fragment manager, which
                                // needs the context to be a FragmentActivity.
                                adapter.popup
                                    .show((adapter.context as FragmentActivity).supportFragmentManager, "popup")
                            } else if (adapter.coindepositstatus == "0") {
                                // Example: a coin flag of "0" shows the row's deposit_text
                                // whatever the global flag holds. Coin "1" with global "0" fails
                                // the first two tests and reaches the global-text case below. Coin
                                // "2" with global "1" matches nothing, so the tap has no visible
                                // effect. deposit_text!! throws if the row carries no text.
                                adapter.commonclass!!.onSNACK1(
                                    (adapter.context as Activity).findViewById(
                                        android.R.id.content
                                    ),
                                    tradepairsModel.deposit_text!!,
                                    adapter.context.resources.getColor(R.color.rose)
                                )
                            } else if (Funds_unsigned.main_deposit_status == "0") {
                                // The global message is used only when the row's own flag did not
                                // already decide the outcome.
                                adapter.commonclass!!.onSNACK1(
                                    (adapter.context as Activity).findViewById(
                                        android.R.id.content
                                    ),
                                    Funds_unsigned.main_deposit_text!!,
                                    adapter.context.resources.getColor(R.color.rose)
                                )
                            }
                        }
                    }
                    else{

                        // Outside India no profile, KYC or bank gate applies on this path, and
                        // only the three availability checks run.
                        if (adapter.coindepositstatus == "1" && Funds_unsigned.main_deposit_status == "1") {
                            adapter.popup
                                .show((adapter.context as FragmentActivity).supportFragmentManager, "popup")
                        } else if (adapter.coindepositstatus == "0") {
                            adapter.commonclass!!.onSNACK1(
                                (adapter.context as Activity).findViewById(
                                    android.R.id.content
                                ),
                                tradepairsModel.deposit_text!!,
                                adapter.context.resources.getColor(R.color.rose)
                            )
                        } else if (Funds_unsigned.main_deposit_status == "0") {
                            adapter.commonclass!!.onSNACK1(
                                (adapter.context as Activity).findViewById(
                                    android.R.id.content
                                ),
                                Funds_unsigned.main_deposit_text!!,
                                adapter.context.resources.getColor(R.color.rose)
                            )
                        }
                    }
                } else {
                    // A status other than "deposit" under security type "None" opens the
                    // two-factor screen, passing the extras "tfachange" and "shownone" as given
                    // for SecurityTFA to read.
                    val intent = Intent(adapter.context, SecurityTFA::class.java)
                    intent.putExtra("tfachange", "1")
                    intent.putExtra("shownone", "123")
                    adapter.context!!.startActivity(intent)
                    Toast.makeText(
                        adapter.context?.applicationContext, adapter.context.resources.getString(R.string.enabletfa),
                        Toast.LENGTH_LONG
                    ).show()
                }
            } else if (adapter.status == "withdraw") {
                // On fiat withdraw with a security type other than "None", Indian accounts pass
                // the bank gate and a corporate check before the withdraw flags are read. Other
                // countries check only the flags.
                if (adapter.country == "India") {

                    if (adapter.bankstatus == "") {
                        if (adapter.bank_counts == "0") {
                            adapter.context.startActivity(
                                Intent(
                                    adapter.context,
                                    AddBankActivity::class.java
                                )
                            )
                            Toast.makeText(
                                adapter.context?.applicationContext,
                                adapter.context.resources.getString(R.string.pleaseaddbank),
                                Toast.LENGTH_LONG
                            ).show()
                        } else {
                            adapter.context.startActivity(
                                Intent(
                                    adapter.context,
                                    BankListingActivity::class.java
                                )
                            )
                            Toast.makeText(
                                adapter.context?.applicationContext,
                                adapter.context.resources.getString(R.string.pleaseverifybank),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } else if (adapter.addbankStatus== "Pending") {
                        adapter.commonclass!!.onSNACK1(
                            (adapter.context as Activity).findViewById(
                                android.R.id.content
                            ),
                            adapter.context.getString(R.string.pleaseverifybankpending),
                            adapter.context.resources.getColor(R.color.rose)
                        )
                    } else if (adapter.addbankStatus== "Rejected") {
                        adapter.context.startActivity(
                            Intent(
                                adapter.context,
                                BankListingActivity::class.java
                            )
                        )
                        Toast.makeText(
                            adapter.context?.applicationContext,
                            adapter.context.resources.getString(R.string.pleaseverifybank),
                            Toast.LENGTH_LONG
                        ).show()
                    } else if (adapter.corporate_type!! == "1" && adapter.corporate_verified!! != "1")
                    {
                        // Placed after the Pending and Rejected checks but before "Unverified", so
                        // an unverified corporate account with an "Unverified" bank sees this
                        // toast instead of the bank prompt. corporate_type!! throws on null
                        // whenever this test is reached, and corporate_verified!! is evaluated
                        // only when corporate_type is "1".
                        Toast.makeText(
                                adapter.context?.applicationContext,
                                adapter.corporate_verified_text,
                            Toast.LENGTH_LONG
                            ).show()
                    }
                    else if (adapter.addbankStatus== "Unverified") {
                        if (adapter.bank_counts== "0") {
                            adapter.context.startActivity(
                                Intent(
                                    adapter.context,
                                    AddBankActivity::class.java
                                )
                            )
                            Toast.makeText(
                                adapter.context?.applicationContext,
                                adapter.context.resources.getString(R.string.pleaseaddbank),
                                Toast.LENGTH_LONG
                            ).show()
                        } else {
                            adapter.context.startActivity(
                                Intent(
                                    adapter.context,
                                    BankListingActivity::class.java
                                )
                            )
                            Toast.makeText(
                                adapter.context?.applicationContext,
                                adapter.context.resources.getString(R.string.pleaseverifybank),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } else if (adapter.coinwithdrawstatus== "1" && Funds_unsigned.main_withdraw_status == "1") {

                        // Opens WthdrawFiat only when the adapter's coin withdraw flag and the
                        // global withdraw flag on Funds_unsigned are both "1".
                        adapter.context.startActivity(
                            Intent(
                                adapter.context!!,
                                WthdrawFiat::class.java
                            )
                        )
                    } else if (adapter.coinwithdrawstatus == "0") {
                        // Ordered like the deposit checks. The row's withdraw_text wins when the
                        // coin flag is "0", and the global text is used only when the coin flag is
                        // not "0" and the global flag is. withdraw_text!! throws if the row has
                        // none.
                        adapter.commonclass!!.onSNACK1(
                            (adapter.context as Activity).findViewById(
                                android.R.id.content
                            ),
                            tradepairsModel.withdraw_text!!,
                            adapter.context.resources.getColor(R.color.rose)
                        )
                    } else if (Funds_unsigned.main_withdraw_status == "0") {
                        adapter.commonclass!!.onSNACK1(
                            (adapter.context as Activity).findViewById(
                                android.R.id.content
                            ),
                            Funds_unsigned.main_withdraw_text!!,
                            adapter.context.resources.getColor(R.color.rose)
                        )
                    }
                }
                else{

                    // Non-Indian fiat withdraw skips the bank and corporate checks and depends on
                    // the two flags alone.
                    if (adapter.coinwithdrawstatus == "1" && Funds_unsigned.main_withdraw_status == "1") {

                        adapter.context.startActivity(
                            Intent(
                                adapter.context!!,
                                WthdrawFiat::class.java
                            )
                        )
                    } else if (adapter.coinwithdrawstatus== "0") {
                        adapter.commonclass!!.onSNACK1(
                            (adapter.context as Activity).findViewById(
                                android.R.id.content
                            ),
                            tradepairsModel.withdraw_text!!,
                            adapter.context.resources.getColor(R.color.rose)
                        )
                    } else if (Funds_unsigned.main_withdraw_status == "0") {
                        adapter.commonclass!!.onSNACK1(
                            (adapter.context as Activity).findViewById(
                                android.R.id.content
                            ),
                            Funds_unsigned.main_withdraw_text!!,
                            adapter.context.resources.getColor(R.color.rose)
                        )
                    }
                }
            } else {
                // Reached for fiat rows whose security type is not "None" and whose status is not
                // "withdraw". It matches the deposit flow under "None", except that profile and
                // KYC are not checked first.
                if (adapter.country == "India") {
                    if (adapter.bankstatus == "") {
                        if (adapter.bank_counts == "0") {
                            adapter.context.startActivity(
                                Intent(
                                    adapter.context,
                                    AddBankActivity::class.java
                                )
                            )
                            Toast.makeText(
                                adapter.context?.applicationContext,
                                adapter.context.resources.getString(R.string.pleaseaddbank),
                                Toast.LENGTH_LONG
                            ).show()
                        } else {
                            adapter.context.startActivity(
                                Intent(
                                    adapter.context,
                                    BankListingActivity::class.java
                                )
                            )
                            Toast.makeText(
                                adapter.context?.applicationContext,
                                adapter.context.resources.getString(R.string.pleaseverifybank),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } else if (adapter.addbankStatus== "Pending") {
                        adapter.commonclass!!.onSNACK1(
                            (adapter.context as Activity).findViewById(
                                android.R.id.content
                            ),
                            adapter.context.getString(R.string.pleaseverifybankpending),
                            adapter.context.resources.getColor(R.color.rose)
                        )
                    } else if (adapter.addbankStatus== "Rejected") {
                        adapter.context.startActivity(
                            Intent(
                                adapter.context,
                                BankListingActivity::class.java
                            )
                        )
                        Toast.makeText(
                            adapter.context?.applicationContext,
                            adapter.context.resources.getString(R.string.pleaseverifybank),
                            Toast.LENGTH_LONG
                        ).show()
                    } else if (adapter.addbankStatus== "Unverified") {
                        if (adapter.bank_counts== "0") {
                            adapter.context.startActivity(
                                Intent(
                                    adapter.context,
                                    AddBankActivity::class.java
                                )
                            )
                            Toast.makeText(
                                adapter.context?.applicationContext,
                                adapter.context.resources.getString(R.string.pleaseaddbank),
                                Toast.LENGTH_LONG
                            ).show()
                        } else {
                            adapter.context.startActivity(
                                Intent(
                                    adapter.context,
                                    BankListingActivity::class.java
                                )
                            )
                            Toast.makeText(
                                adapter.context?.applicationContext,
                                adapter.context.resources.getString(R.string.pleaseverifybank),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } else if (adapter.coindepositstatus== "1" && Funds_unsigned.main_deposit_status == "1") {
                        // Same adapter.popup as the other fiat deposit paths, with the same
                        // FragmentActivity requirement.
                        adapter.popup
                            .show((adapter.context as FragmentActivity).supportFragmentManager, "popup")
                    } else if (adapter.coindepositstatus== "0") {
                        adapter.commonclass!!.onSNACK1(
                            (adapter.context as Activity).findViewById(
                                android.R.id.content
                            ),
                            tradepairsModel.deposit_text!!,
                            adapter.context.resources.getColor(R.color.rose)
                        )
                    } else if (Funds_unsigned.main_deposit_status == "0") {
                        adapter.commonclass!!.onSNACK1(
                            (adapter.context as Activity).findViewById(
                                android.R.id.content
                            ),
                            Funds_unsigned.main_deposit_text!!,
                            adapter.context.resources.getColor(R.color.rose)
                        )
                    }
                }
                else{

                    if (adapter.coindepositstatus== "1" && Funds_unsigned.main_deposit_status == "1") {
                        adapter.popup
                            .show((adapter.context as FragmentActivity).supportFragmentManager, "popup")
                    } else if (adapter.coindepositstatus == "0") {
                        adapter.commonclass!!.onSNACK1(
                            (adapter.context as Activity).findViewById(
                                android.R.id.content
                            ),
                            tradepairsModel.deposit_text!!,
                            adapter.context.resources.getColor(R.color.rose)
                        )
                    } else if (Funds_unsigned.main_deposit_status == "0") {
                        adapter.commonclass!!.onSNACK1(
                            (adapter.context as Activity).findViewById(
                                android.R.id.content
                            ),
                            Funds_unsigned.main_deposit_text!!,
                            adapter.context.resources.getColor(R.color.rose)
                        )
                    }
                }
            }
        } else {
            // For non-fiat deposits, the outcome depends only on the row's flag as copied into
            // coindepositstatus above, and the global Funds_unsigned deposit flag is not read.
            if (adapter.status== "deposit") {

                // Any value other than exactly "1", including null, counts as disabled and shows
                // the row's deposit_text.
                if (adapter.coindepositstatus== "1") {
                    val menuBuilder = Payment_Type_BottomFragment()
                    // A new Payment_Type_BottomFragment is built on every accepted tap. The
                    // context must be an AppCompatActivity for this cast to succeed.
                    menuBuilder.show((adapter.context as AppCompatActivity).supportFragmentManager, "popup")
                    // Leaves the deposit sheet dismissible by back presses and outside taps.
                    menuBuilder.isCancelable = true
                }
                else {
                    adapter.commonclass!!.onSNACK1(
                        (adapter.context as Activity).findViewById(
                            android.R.id.content
                        ),
                        tradepairsModel.deposit_text!!,
                        adapter.context.resources.getColor(R.color.rose)
                    )
                }
            } else {
                // Non-fiat withdraw runs a gate in fixed order: profile, KYC, corporate
                // verification, two-factor security, the adapter's withdraw switch, then the
                // withdraw flags. The first failing check shows its message and ends the tap.
                if (adapter.profileStatus== "0") {
                    Toast.makeText(
                        adapter.context?.applicationContext,
                        adapter.context.resources.getString(R.string.verifyprofile),
                        Toast.LENGTH_LONG
                    ).show()
                    adapter.context.startActivity(Intent(adapter.context, ProfileActivity::class.java))
                } else if (adapter.kycVerifiedText != "Verified") {
                    // Uses the same KYC routing as the fiat deposit path, and the verify-KYC toast
                    // follows in every case.
                    if (adapter.country == "India") {
                        if (adapter.indian_auto_kyc== "0") {
                            if (adapter.kycAdhaar_status == "1") {
                                adapter.context.startActivity(Intent(adapter.context, IndianKYC::class.java))
                            }

                            if (adapter.kycAdhaar_status=="0") {
                                adapter.context.startActivity(Intent(adapter.context, IndianKYC_Old::class.java))
                            }
                        }

                        if (adapter.indian_auto_kyc== "1") {
                            adapter.context.startActivity(Intent(adapter.context, SupportActivity::class.java))
                        }
                    } else {
                        adapter.context.startActivity(Intent(adapter.context, KYC_VerificationActivity::class.java))
                    }
                    Toast.makeText(
                        adapter.context.applicationContext, adapter.context.resources.getString(R.string.verifykyc),
                        Toast.LENGTH_LONG
                    ).show()
                }
                else if (adapter.corporate_type!! == "1" && adapter.corporate_verified!! != "1")
                {
                    // Same corporate rule as fiat withdraw: only a corporate_type of "1" with
                    // corporate_verified not "1" blocks, and a null corporate_type throws.
                    Toast.makeText(
                        adapter.context?.applicationContext,
                        adapter.corporate_verified_text,
                        Toast.LENGTH_LONG
                    ).show()
                }
                else if (adapter.main_securityType== "None") {
                    // Withdraw needs a security type other than "None"; otherwise the two-factor
                    // setup screen opens with the same extras as above.
                    val intent = Intent(adapter.context, SecurityTFA::class.java)
                    intent.putExtra("tfachange", "1")
                    intent.putExtra("shownone", "123")
                    adapter.context!!.startActivity(intent)
                    Toast.makeText(
                        adapter.context?.applicationContext, adapter.context.resources.getString(R.string.enabletfa),
                        Toast.LENGTH_LONG
                    ).show()
                } else if (adapter.withdrawstatuss== "disable") {
                    // A withdrawstatuss of "disable" blocks every non-fiat withdraw with a fixed
                    // message, before the coin and global flags are read.
                    adapter.commonclass!!.onSNACK1(
                        (adapter.context as Activity).findViewById(
                            android.R.id.content
                        ),
                        adapter.context.getString(R.string.withdrawdisable),
                        adapter.context.resources.getColor(R.color.rose)
                    )
                } else if (adapter.coinwithdrawstatus == "1" && Funds_unsigned.main_withdraw_status == "1") {
                    // Both the adapter's coin withdraw flag and the global withdraw flag must be
                    // "1", and this method does not refresh the coin flag from the row.
                    val menuBuilder = WithdrawBottomFragment()
                    menuBuilder.show((adapter.context as AppCompatActivity).supportFragmentManager, "popup")
                    // Unlike the deposit sheet, back presses and outside taps do not close the
                    // withdraw sheet.
                    menuBuilder.isCancelable = false
                }
                else if (adapter.coinwithdrawstatus== "0") {
                    // The row-level message comes first and the global message second. If neither
                    // flag is "0" and they are not both "1", nothing is shown.
                    adapter.commonclass!!.onSNACK1(
                        (adapter.context as Activity).findViewById(
                            android.R.id.content
                        ),
                        tradepairsModel.withdraw_text!!,
                        adapter.context.resources.getColor(R.color.rose)
                    )
                } else if (Funds_unsigned.main_withdraw_status == "0") {
                    // main_withdraw_text!! throws when the global flag is "0" but no text was set.
                    adapter.commonclass!!.onSNACK1(
                        (adapter.context as Activity).findViewById(
                            android.R.id.content
                        ),
                        Funds_unsigned.main_withdraw_text!!,
                        adapter.context.resources.getColor(R.color.rose)
                    )
                }
            }
        }
    }
}
