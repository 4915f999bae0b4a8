package com.application.koinbazar.model

/** Reply of the IFSC lookup (RemoteApis.getIFSC); no caller reads a field of it. */
class IFSC_Response
