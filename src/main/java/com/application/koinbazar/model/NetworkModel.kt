package com.application.koinbazar.model

/**
 * One network a coin can be deposited or withdrawn on (an entry of avail_netwoks): network is the
 * server's name for it, choose_network the label shown, cor_status "1" when it is open.
 */
data class NetworkModel(
    val network: String,
    val choose_network: String,
    val id: String,
    val cor_status: String
)
