package com.application.koinbazar.model

/** Body of RemoteApis.getPairs (trade/marketPairs); no caller fills a field of it. */
class MarketInputs
