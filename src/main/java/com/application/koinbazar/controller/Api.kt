/*
 * Keeps the app's server addresses in one object: five base addresses pass through local, and most
 * request URLs are one of three of those bases plus a path. Kotlin initializes an object's
 * properties once, in declaration order, on first access. So every derived URL is fixed at that
 * moment, and a redirect set through exchange.url reaches it only if the property is set before
 * Api is first touched. Three values are const and are copied into callers when they are compiled,
 * so changing them means rebuilding those callers.
 */
package com.application.koinbazar.controller

object Api {

    /**
     * Where the JVM property exchange.url is set (the tests and the start, against the stand-in
     * server), a server address keeps its path on that base; unset, as on a phone, it stands.
     */
    fun local(url: String): String =
        System.getProperty("exchange.url")?.let { url.replaceFirst(Regex("^https?://[^/]+/"), it) } ?: url


    val NODE_WALLET: String = local("https://wallet.exchange.example/")
    /**
     * Holds only a relative path, with no scheme or host, so local never touches it and whoever
     * uses it must join it to a base.
     */
    const val RETRO_MARKET_PAIRS: String = "trade/marketPairs"
    val REACT_BASE: String = local("https://trade.exchange.example/")
    val NODE_PROFILEBASE: String = local("https://profile.exchange.example/")
    /**
     * These two socket addresses are var, so any code can reassign them after initialization, and
     * a reassigned value replaces the one local redirected. OPEN_SOCKETURL starts from the same
     * string but is a val.
     */
    var P2P_SOCKETURL = local("https://socket.exchange.example/")
    var L2UPDATE_SOCKET = local("https://socket.exchange.example/")
    val OPEN_SOCKETURL = local("https://socket.exchange.example/")
    val NEW_CHART = local("https://chart.exchange.example/mm/chartNew/history_New?symbol=")
    /**
     * Not passed through local, so this link keeps its host even when exchange.url is set. It ends
     * in "referral=" for the caller to append a value.
     */
    val REFERLINK = "https://www.exchange.example/register?referral="
    val TRADECHART = local("https://www.exchange.example/chartTest/")

     /**
      * Every URL from here on reads a base declared above it. A property that read a base declared
      * below it would see that base before initialization, so any new endpoint must be declared
      * after its base.
      */
     val NEW_LISTING: String = REACT_BASE + "trade/newrecentlist"
     val BANNERS: String = NODE_PROFILEBASE + "user/banner_list"
     val GAINERS_LOSERS: String = REACT_BASE + "trade/newprftloss"
     val SIGNUP_SEND_MOBILE_OTP: String = NODE_PROFILEBASE + "auth/send_reg_mbl_otp"
    val VERIFY_MOBILE_OTP: String = NODE_PROFILEBASE + "auth/register_otp"
     val LOGIN: String = NODE_PROFILEBASE + "auth/login"
     val LOGIN_NEW: String = NODE_PROFILEBASE + "auth/login_new"
     val RESET_PASWORD: String = NODE_PROFILEBASE + "auth/forgotpassword"
     val VERIFY_RESET_CODE: String = NODE_PROFILEBASE + "auth/verify_reset_code"
     val CHANGE_PASWORD: String = NODE_PROFILEBASE + "user/change_password"
     val SEND_MAIL: String = NODE_PROFILEBASE + "user/mail_verify_send_code"
     val VERIFY_MAIL: String = NODE_PROFILEBASE + "user/mail_verify_check_code"
     val PROFILE_UPDATE: String = NODE_PROFILEBASE + "user/profileUpdate"
     val INFO: String = NODE_PROFILEBASE +"user/blogList"
     val TRADE_HISTORY: String = REACT_BASE +"trade/tradehistory"
     val LIQ2_TRADE_HISTORY: String = REACT_BASE +"trade/lp_tradehistory"
     val ORDER_BOOK: String = REACT_BASE +"trade/orderbook"
     val LIQ2_ORDER_BOOK: String = REACT_BASE +"trade/lp_orderbook"
     val p2p_ORDER_BOOK: String = REACT_BASE +"trade/p2porderbook"
     /**
      * BUY and SEll hold the same URL as two separate strings, so editing one leaves the other
      * unchanged.
      */
     val BUY: String = REACT_BASE +"trade/place_order"
     val SEll: String = REACT_BASE +"trade/place_order"
     /**
      * Identical to AllopenOrders further down, and to the same point as the paginated variant at
      * trade/get_orders_new_test only by prefix, not by value.
      */
     val OPENORDERS: String = REACT_BASE +"trade/get_orders"
     val COINLIST: String = NODE_PROFILEBASE +"auth/defaultCurrencyDetail"
     val SAVECOIN: String = NODE_PROFILEBASE +"user/defaultCurrencyUpdate"
     val ACTIVITY_LOG: String = NODE_PROFILEBASE +"user/userhistory"
     val LOGOUT: String = NODE_PROFILEBASE +"user/logout"
    val DELETE_ACCOUNT: String = NODE_PROFILEBASE +"auth/delete_account_request"
     val CANCEL: String = REACT_BASE +"trade/cancel_order"
     val VERIFY_TFA: String = NODE_PROFILEBASE +"user/twofactor"
     val NOTIFICATIONS: String = NODE_PROFILEBASE +"user/changeNotificationsapi"
     val GET_ADDRESS: String = NODE_WALLET+"account/find_address_tds"
     val LOGIN_TFA_NEW: String = NODE_PROFILEBASE +"auth/tfalogin_new"
     val DEVICE_TFALOGIN: String = NODE_PROFILEBASE +"auth/device_tfalogin"
     val COMPLETE_ORDERS: String = REACT_BASE +"trade/get_history"
     val ADDBANK: String = NODE_PROFILEBASE +"user/add_bank"
     val AUTO_VERIFY_BANK: String = NODE_PROFILEBASE +"user/addBankDetailsNew_name"
     val MANUAL_VERIFY_BANK: String = NODE_PROFILEBASE +"user/addBankDetails_manual"
     val BANK_LIST: String = NODE_PROFILEBASE +"user/list_multi_bank"
     val DELETE_BANK: String = NODE_PROFILEBASE +"user/delete_multi_bank"
     val WITHDRAW_CRYPTO: String = NODE_WALLET+"account/cryptoapiwithdrawal_password"
     val WITHDRAW_FIAT: String = NODE_WALLET+"account/inrapiwithdrawal_password"
     val BANKLIST: String = NODE_WALLET+"account/bank_list"
     /**
      * The caller appends "?currency=...".
      */
     val WITHDRAWBANKDETAILS: String = NODE_WALLET+"account/withdraw_bank_details"
     val NICK_NAME: String = NODE_WALLET+"account/find_domain_user"
     /**
      * WITHDRAWHISTROY and DEPOSITHISTROY point at the same transaction_history endpoint.
      */
     val WITHDRAWHISTROY: String = NODE_WALLET+"account/transaction_history"
     val DEPOSITHISTROY: String = NODE_WALLET+"account/transaction_history"
     val CREATEPIN: String = NODE_PROFILEBASE +"user/createPasscode"
     /**
      * QR_DEPOSIT and MANUAL_DEPOSIT share one address, and each must be edited on its own if they
      * are ever meant to diverge.
      */
     val QR_DEPOSIT: String = NODE_WALLET+"account/inr_deposit_form"
     val MANUAL_DEPOSIT: String = NODE_WALLET+"account/inr_deposit_form"
     val TRADEFEE: String = NODE_WALLET+"account/get_dynamic_fees"
     val AllopenOrders: String = REACT_BASE +"trade/get_orders"
     val allopenOrders_Pagination: String = REACT_BASE +"trade/get_orders_new_test"
     val allcompleteOrders_Pagination: String = REACT_BASE +"trade/get_history_new"
     val CHANGEPASSCODE: String = NODE_PROFILEBASE +"user/change_passcode"
     val WITHDRAW_OTP: String = NODE_PROFILEBASE +"user/resend_2fa_verify"
     val FORGETPASSCODE: String = NODE_PROFILEBASE +"user/forgotPasscode"
     val getCountry: String = NODE_PROFILEBASE +"user/getCountry"
     val VERIFYPIN: String = NODE_PROFILEBASE +"user/verifyPasscode"
     val VALIDATE_PIN: String = NODE_PROFILEBASE +"user/validate_pin"
     val VERSIONUPDATE: String = NODE_PROFILEBASE +"user/apiversionsCall"
     val PRIMARY_BANK_STATUS: String = NODE_PROFILEBASE +"user/enable_defalut_bank"
     val PRIVACY: String = NODE_PROFILEBASE +"user/cmsList"
     val TERMS_CONDITION: String = NODE_PROFILEBASE +"user/terms_condition"
     val ADD_UPI: String = NODE_PROFILEBASE +"user/add_upi"
     val REMOVE_UPI: String = NODE_PROFILEBASE +"user/delete_upi"
     val GET_INR_INFO: String = NODE_WALLET+"account/inr_deposit_details"
     val FINGERPRINT: String = NODE_PROFILEBASE +"user/verify_finger"
     val REFERRAL_COMMISION: String = NODE_PROFILEBASE +"user/referraltradecomission"
     val REFERRAL_FRIENDS: String = NODE_PROFILEBASE +"user/referfriendslist"
     val REFER_USER: String = NODE_PROFILEBASE +"user/refer_user"
     val REFER_TRADE: String = NODE_PROFILEBASE +"user/refer_trade"
     val TICKET_LISTING: String = NODE_PROFILEBASE +"user/ticket_listing"
     /**
      * Ends in "/": the ticket's reference number is appended.
      */
     val VIEWREPLY: String = NODE_PROFILEBASE +"user/view_reply/"
     val REPLYCHAT: String = NODE_PROFILEBASE +"user/reply_chat"
     val TRADE_CONTEST_LIST: String = NODE_PROFILEBASE +"user/get_tradecontest_list"
     val JOIN_API: String = NODE_PROFILEBASE +"user/join_tradecontest"
     val LEADERBOARD: String = NODE_PROFILEBASE +"user/tradecontest_view"

     val UPLOAD_PAN: String = NODE_PROFILEBASE +"user/kyc_pan_new"
     val UPLOAD_AADHAAR: String = NODE_PROFILEBASE +"user/kyc_adhaar_new"
     val UPLOAD_AADHAAR_OLD: String = NODE_PROFILEBASE +"user/kyc_adhaar"
     val UPLOAD_SELFIE: String = NODE_PROFILEBASE +"user/kyc_selfie_new"
     val KYC_INFO: String = NODE_PROFILEBASE +"user/kyc_new"
     val NON_KYC: String = NODE_PROFILEBASE +"user/non_kyc_new"
     val TFA_DETAILS: String = NODE_PROFILEBASE +"user/user_tfadetails"
     val STATUS_CHECK: String = NODE_PROFILEBASE +"user/userStatus_new"
     val PROFILE_DETAILS: String = NODE_PROFILEBASE +"user/user_profile_new"
     val REFERAL_DETAILS: String = NODE_PROFILEBASE +"user/referral_details"
     val NON_INDIAN_KYC_SUBMIT: String = NODE_PROFILEBASE +"user/kycIdentity_new"
     /**
      * Unlike most endpoints, this one goes through local itself rather than being built on a
      * base. Under a redirect it keeps its /getipinfo/ path and trailing slash on the new host.
      */
     val PROXY = local("https://ipinfo.exchange.example/getipinfo/")
     val CHECK_AADHAAR: String = NODE_PROFILEBASE +"user/adhaar_api_verification"
     val VERIFY_PAN: String = NODE_PROFILEBASE +"user/pan_api_submit"
     val VERIFY_AADHAAR_OTP: String = NODE_PROFILEBASE +"user/adhaar_submit_otp"
     val CHECK_ADDRESS: String = NODE_WALLET+"account/find_inter_addr"
     val FIO_CHECK: String = NODE_WALLET+"account/fiocryptohandle"
     val USER_BALANCE_SINGLE_PAIR: String = REACT_BASE +"trade/getpairbalance"
     val GET_PAIR: String = REACT_BASE +"trade/tradepair_details"
    /**
     * Written as a string template, but it yields the same value as the concatenations around it,
     * so it also depends on REACT_BASE being initialized first.
     */
    val MARKET_FAV = "${REACT_BASE}trade/allmarketpairs_favourites"
    val ORDERPRICES: String = REACT_BASE +"trade/openorder"
    val NETWORKS: String = NODE_WALLET+"account/get_networks"
    val ADDFAV: String = REACT_BASE +"trade/favorite-tokens/update"
    val LISTFAV: String = REACT_BASE +"trade/favorite-tokens/list"
    val FUNDS: String = NODE_WALLET+"account/user_balance"
    /**
     * Header values sent with NETWORKS by Payment_Type_BottomFragment: the JSON body's type and
     * the app version the other screens send as deviceInfo.
     */
    const val contenttype: String = "application/json; charset=utf-8"
    const val buildnumber: String = "3.0.70"
    val ADD_MOBILE_SEND_OTP: String = NODE_PROFILEBASE +"auth/generate_moblie_otp"
    val ADD_MOBILE_SUBMIT: String = NODE_PROFILEBASE +"auth/add_mobile_otp_verify"
    val MOBILE_SMS_VERIFY: String = NODE_PROFILEBASE +"auth/mobile_sms_verify"
    /** VerifyPhoneActivity: sends an SMS code to "phone" (body "code", "phone"). */
    val VERIFY_PHONE: String = NODE_PROFILEBASE +"user/verify_phone"


}
