package com.dravotix.ancientstar1.core.events

/**
 * Ancient guardians were destroyed: oldCount were left before, newCount are left now.
 */
class AncientGuardianDownNewsInfo(val oldCount: Int, val newCount: Int) : GameNewsInfo
