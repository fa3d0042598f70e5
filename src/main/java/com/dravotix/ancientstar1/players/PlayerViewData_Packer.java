package com.dravotix.ancientstar1.players;

/**
 * Declares no members, so an instance carries no state and the class cannot be subclassed.
 */
public final class PlayerViewData_Packer {}
