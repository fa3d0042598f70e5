/*
 * Eight meta-progression bonus kinds, covering industry, attack, defense, research, colonies,
 * factories and speed.
 */
package com.dravotix.ancientstar1.core.metaprogression;

public enum MetaBonusType {
        IndustryBonus,
        AttackBonus,
        DefenseBonus,
        ResearchBonus,
        BombardDefenseBonus,
        ColonySizeBonus,
        FactoriesBonus,
        FriendlySpeedBonus
    }
