/*
 * Holds one earnings record; amounts, percentages, dates and flags are all kept as mutable
 * strings.
 */
package com.application.koinbazar.model

data class ViewEarns(var initiate: String, var start_date: String, var close_date: String, var rewards_amount: String, var Rewards_date: String,var rewards_percentage:String,var date_flag:String,var coinname:String,var reward_symbol:String,var flexible:String)
