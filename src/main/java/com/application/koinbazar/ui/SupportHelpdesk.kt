package com.application.koinbazar.ui

/**
 * The help desk a guest reaches from the settings: the help desk's new-ticket page, which
 * CreateTicket shows.
 */
typealias SupportHelpdesk = CreateTicket
