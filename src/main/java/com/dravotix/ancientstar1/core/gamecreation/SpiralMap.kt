/*
 * Generates a spiral galaxy map. Each arm is walked outward as a tapering strip cut into
 * triangles. Concentric rings of points are kept only where they fall inside some triangle. Each
 * kept point is jittered and turned by one random angle, and it is pulled in if it lies 1.5 or
 * more from its nearest earlier point. The mean of all points then fixes the start point and seeds
 * the SpreadOutPicker that chooses one position per player. create casts sizeClass to
 * SpiralMapSize, so the field must hold one before the call.
 */
package com.dravotix.ancientstar1.core.gamecreation

import com.dravotix.ancientstar1.core.game.SpyNetwork
import com.dravotix.ancientstar1.core.players.Player
import com.dravotix.ancientstar1.core.util.Vector2

import java.util.LinkedList

import kotlin.Pair
import kotlin.Triple
import kotlin.math.cos
import kotlin.math.sign
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.random.Random

class SpiralMap : IMapShape {

    var sizeClass: Any? = null // read as a SpiralMapSize when the map is created

    constructor(sizeClass: SpiralMapSize) : super() {
        this.sizeClass = sizeClass
    }
    constructor(network: SpyNetwork, player: Player): super() {
        this.sizeClass = network
    }
    constructor() : super()

    override fun create(random: Random, players: Int): GameMap {
        // spiral arms, split into triangles
        val twist = 0.21991149f
        var basisVectors = Vector2(cos(twist), sin(twist))
        val basisLength = sqrt(basisVectors.y * basisVectors.y + basisVectors.x * basisVectors.x)
        basisVectors = Vector2(basisVectors.x / basisLength, basisVectors.y / basisLength)
        // Affine 2x3 matrix laid out as [a, b, c, d, tx, ty], with x' = a·x + c·y + tx and y' =
        // b·x + d·y + ty; these entries turn a vector counter-clockwise by twist radians with no
        // translation.
        val basis = floatArrayOf(basisVectors.x, basisVectors.y, -basisVectors.y, basisVectors.x, 0f, 0f)
        val size = sizeClass as SpiralMapSize
        val radius = size.radius
        val arms = (0 until size.arms)
        // Each arm adds 2·(radius − 1) triangles to hull; with radius 0 the points list is empty
        // and removeFirst throws, and with radius 1 the arm adds no triangles.
        val hull = arms.flatMap { arm ->

            val armAngle = arm * 2 * Math.PI.toFloat() / size.arms
            var direction = Vector2(cos(armAngle), sin(armAngle))
            var currentPoint = Vector2(0f, 0f)
            val points = LinkedList<Pair<Vector2, Vector2>>()
            for (i in 0 until radius) {
                // Half-width shrinks linearly from width/2 at the centre toward the tip; for
                // example, width 4 and radius 8 give 2 at i = 0 and 1 at i = 4.
                val halfWidth = size.width * (radius - i) / radius / 2
                // The direction is turned a quarter turn counter-clockwise and scaled, so adding
                // and subtracting it gives the arm's two edges at this step.
                val widthVector = Vector2(-direction.y * halfWidth, halfWidth * direction.x)
                // This is taken before direction is turned, so each step moves one unit along the
                // old heading and the arm curls by twist per step.
                val nextPoint = currentPoint.plus(direction)
                // turn the arm direction by the twist angle
                direction = Vector2(basis[0] * direction.x + basis[2] * direction.y + basis[4],
                    direction.x * basis[1] + direction.y * basis[3] + basis[5])
                points.add(currentPoint.plus(widthVector) to
                        currentPoint.minus(widthVector))
                currentPoint = nextPoint
            }

            var start = points.removeFirst()
            points.flatMap { next ->
                val prev = start
                start = next
                // Each consecutive pair of edge pairs forms a quad, split into two triangles that
                // share the prev.second to next.first diagonal.
                listOf(
                    Triple(
                        prev.first, prev.second, next.first
                    ),
                    Triple(
                        prev.second, next.first, next.second
                    )
                )
            }
        }

        // randomly rotated, jittered rings of points, kept where they fall inside the arms
        val angle = random.nextFloat() * 2 * Math.PI.toFloat()
        basisVectors = Vector2(cos(angle), sin(angle))
        val rotationLength = sqrt(basisVectors.y * basisVectors.y + basisVectors.x * basisVectors.x)
        basisVectors = Vector2(basisVectors.x / rotationLength, basisVectors.y / rotationLength)
        val rotation = floatArrayOf(basisVectors.x, basisVectors.y, -basisVectors.y, basisVectors.x, 0f, 0f)
        val finalBasis = mutableListOf<Vector2>()
        finalBasis.add(Vector2(0f, 0f))
        // Ring i has 6·i evenly spaced points at distance i, so ring 0 is empty and the origin is
        // added separately above; rings are tested unrotated against hull and only rotated
        // afterwards, so the whole map turns as one.
        for (i in 0 .. radius) {
            val ring = (0 until i*6).map { n ->
                val angle = n * 2 * Math.PI.toFloat() / (i*6)
                Vector2(i*cos(angle), i*sin(angle))
            }

            ring.filter { point ->
                hull.any { (first, second, third) ->
                    val edge1 = second.minus(first)
                    val edge2 = third.minus(second)
                    val edge3 = first.minus(third)
                    // Sign of the triangle's orientation, so the three same-side tests below hold
                    // for clockwise and counter-clockwise triangles alike; the −0.001 slack counts
                    // points on an edge as inside.
                    val windingDirection = sign(-edge1.cross(edge3))
                    val inside = windingDirection * edge1.cross(point.minus(first)) >= -0.001 &&
                            windingDirection * edge2.cross(point.minus(second)) >= -0.001 &&
                            windingDirection * edge3.cross(point.minus(third)) >= -0.001

                    inside
                }
            }.forEach { point ->
                var nextPoint = point.plus(Vector2((random.nextFloat() * 0.6f - 0.3f), random.nextFloat() * 0.6f - 0.3f))
                nextPoint = Vector2( rotation[0] * nextPoint.x + rotation[2] * nextPoint.y + rotation[4],
                    nextPoint.x * rotation[1] + nextPoint.y * rotation[3] + rotation[5])
                // Exact duplicates score Float.MAX_VALUE, so a point is not matched against an
                // identical one; finalBasis always holds the origin, so minBy has an element to
                // return.
                val closest = finalBasis.minBy { closest ->
                    nextPoint.minus(closest).let { if (nextPoint == closest) null else it }?.length() ?: Float.MAX_VALUE
                }
                val closestDistance = nextPoint.minus(closest).length()
                // A point 1.5 or more from its nearest neighbour is replaced by the point one unit
                // from that neighbour toward it: neighbour (0, 0) and point (3, 0) give (1, 0).
                if (closestDistance < 1.5f) {
                    finalBasis.add(nextPoint)
                } else {
                    val vN = nextPoint.minus(closest)
                    finalBasis.add(Vector2(closest.x + vN.x/closestDistance, closest.y + vN.y/closestDistance))
                }
            }
        }

        val finalBasisImmutable = finalBasis.toList()

        // mean of all points
        val mean = Vector2(finalBasisImmutable.fold(0f) { sum, point -> sum + point.x } / finalBasisImmutable.size, finalBasisImmutable.fold(0f) { sum, point -> sum + point.y } / finalBasisImmutable.size)

        val explanationRadius = finalBasisImmutable.maxOf { it.minus(mean).length() }
        // the point closest to the mean
        val startPoint = finalBasisImmutable.minByOrNull { it.minus(mean).length() }!!
        val picker = SpreadOutPicker(random, finalBasisImmutable, mean, explanationRadius)
        // The entry is set before spread runs, so the picker has the start point's 1.5 zone from
        // its first pick.
        picker.exclusionZones[startPoint] = 1.5f
        val chosenPoints = picker.spread(players)

        // Shuffled with the same Random, so the returned order does not follow the picker's
        // selection order; every random draw in create comes from this one generator.
        val finalPointList = chosenPoints.shuffled(random)

        return GameMap(finalBasisImmutable, finalPointList, startPoint)
    }
}
