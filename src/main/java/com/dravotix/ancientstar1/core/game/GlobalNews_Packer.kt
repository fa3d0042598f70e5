/*
 * Declares a class with no members, constructor parameters or body.
 */
package com.dravotix.ancientstar1.core.game

class GlobalNews_Packer
