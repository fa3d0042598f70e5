package com.dravotix.ancientstar1.core.events

/**
 * The colonized stars have reached the next expansion threshold.
 */
class ExpansionNewsInfo(val colonizedStars: Int) : GameNewsInfo
