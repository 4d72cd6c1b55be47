@file:JvmName("FocusSearch")

package focus

import geometry.FocusRect
import geometry.SizeCodec
import kotlin.math.abs
import kotlin.math.max
import node.LifecycleOwnerScope

// Directions are passed as ints: 3 = left, 4 = right, 5 = up, 6 = down.

/**
 * Returns true if [currentBest] beats [candidate]: the current best overlaps the focused rect on
 * the cross axis while the candidate does not, and the candidate is not closer along the search
 * axis.
 */
fun isBetterCandidate(
    focusedRect: FocusRect,
    currentBest: FocusRect,
    candidate: FocusRect,
    direction: Int
): Boolean {
    // Only a candidate that misses the focused rect on the cross axis can lose to a current best
    // that overlaps it; otherwise the result is false.
    if (
        !overlapsInDirection(
            candidate,
            direction,
            focusedRect
        ) &&
        overlapsInDirection(
            currentBest,
            direction,
            focusedRect
        )
    ) {
        // True when the candidate lies wholly past the focused rect's edge on the search side.
        val candidateInDirection =
            when {
                FocusDirection.matches(direction, 3) -> {
                    focusedRect.left >= candidate.right
                }
                FocusDirection.matches(direction, 4) -> {
                    focusedRect.right <= candidate.left
                }
                FocusDirection.matches(direction, 5) -> {
                    focusedRect.top >= candidate.bottom
                }
                FocusDirection.matches(direction, 6) -> {
                    focusedRect.bottom <= candidate.top
                }
                else -> error("This function should only be used for 2-D focus search")
            }
        // A candidate that does not lie in the search direction, or any horizontal move, is beaten.
        if (
            !candidateInDirection ||
            FocusDirection.matches(direction, 3) ||
            FocusDirection.matches(direction, 4)
        ) {
            // For left and right, overlapping the cross axis always wins, whatever the distances.
            return true
        }

        // Distance from the focused rect to the near edge of the current best.
        val currentBestDistance: Float =
            when {
                FocusDirection.matches(direction, 3) -> {
                    focusedRect.left - currentBest.right
                }
                FocusDirection.matches(direction, 4) -> {
                    currentBest.left - focusedRect.right
                }
                FocusDirection.matches(direction, 5) -> {
                    focusedRect.top - currentBest.bottom
                }
                FocusDirection.matches(direction, 6) -> {
                    currentBest.top - focusedRect.bottom
                }
                else -> error("This function should only be used for 2-D focus search")
            }

        // Distance from the focused rect to the far edge of the candidate.
        val candidateFarEdgeDistance: Float =
            when {
                FocusDirection.matches(direction, 3) -> {
                    focusedRect.left - candidate.left
                }
                FocusDirection.matches(direction, 4) -> {
                    candidate.right - focusedRect.right
                }
                FocusDirection.matches(direction, 5) -> {
                    focusedRect.top - candidate.top
                }
                FocusDirection.matches(direction, 6) -> {
                    candidate.bottom - focusedRect.bottom
                }
                else -> error("This function should only be used for 2-D focus search")
            }

        // Example, searching down: focused bottom 100, current best top 110, candidate spanning
        // 100..120 gives 10 < 20, so the current best wins. The clamps keep overlaps at 0 and keep
        // the candidate side at least 1.
        return max(0f, currentBestDistance) < max(1f, candidateFarEdgeDistance)
    }
    return false
}

/**
 * For a given direction, return true if source and destination overlap on the axis perpendicular
 * to that direction.
 */
fun overlapsInDirection(
    source: FocusRect,
    direction: Int,
    destination: FocusRect
): Boolean =
    when {
        FocusDirection.matches(direction, 3) ||
            FocusDirection.matches(direction, 4) -> {
            source.bottom > destination.top && source.top < destination.bottom
        }
        FocusDirection.matches(direction, 5) ||
            FocusDirection.matches(direction, 6) -> {
            source.right > destination.left && source.left < destination.right
        }
        else -> error("This function should only be used for 2-D focus search")
    }

/**
 * Find the best candidate to focus next using the geometry of the nodes. This breaks ties by
 * selecting the closest of the two best candidates.
 */
fun findBestCandidate(
    children: List<LifecycleOwnerScope>,
    focusedRect: FocusRect,
    direction: Int
): LifecycleOwnerScope? {
    // Start from the focused rect shifted one size plus one the opposite way, so that it is never
    // in direction. The first child that is in direction then always replaces it.
    var bestCandidateRect: FocusRect =
        when {
            FocusDirection.matches(direction, 3) -> {
                focusedRect.offset(focusedRect.width() + 1, 0f)
            }
            FocusDirection.matches(direction, 4) -> {
                focusedRect.offset(-(focusedRect.width() + 1), 0f)
            }
            FocusDirection.matches(direction, 5) -> {
                focusedRect.offset(0f, focusedRect.height() + 1)
            }
            FocusDirection.matches(direction, 6) -> {
                focusedRect.offset(0f, -(focusedRect.height() + 1))
            }
            else -> error("This function should only be used for 2-D focus search")
        }
    var bestCandidate: LifecycleOwnerScope? = null

    // Iterate through the children.
    for (currentCandidate in children) {
        val currentRect = SizeCodec.bounds(currentCandidate)
        // A child replaces the best if the best is not in direction or the child beats the best on
        // overlap. Otherwise it needs a strictly smaller weighted distance with neither beating
        // the other, so ties keep the earlier child.
        if (
            isCandidateInDirection(currentRect, direction, focusedRect) &&
            (
                !isCandidateInDirection(
                    bestCandidateRect,
                    direction,
                    focusedRect
                ) ||
                    isBetterCandidate(
                        focusedRect,
                        currentRect,
                        bestCandidateRect,
                        direction
                    ) ||
                    (
                        !isBetterCandidate(
                            focusedRect,
                            bestCandidateRect,
                            currentRect,
                            direction
                        ) &&
                            getWeightedDistance(
                                direction,
                                focusedRect,
                                currentRect
                            ) <
                            getWeightedDistance(
                                direction,
                                focusedRect,
                                bestCandidateRect
                            )
                        )
                )
        ) {
            bestCandidate = currentCandidate
            bestCandidateRect = currentRect
        }
    }

    // Null when children is empty or no child lies in the search direction.
    return bestCandidate
}

/**
 * Is candidate in the focus direction for the focused rectangle.
 *
 * @param candidate The destination rectangle.
 * @param direction The direction of the search.
 * @param focus The source rectangle.
 * @return Whether the destination rectangle is in the focus direction in relation to the
 *   source rectangle.
 */
fun isCandidateInDirection(
    candidate: FocusRect,
    direction: Int,
    focus: FocusRect
): Boolean =
    when {
        // The candidate must reach past the focused rect on the search side. For left with focus
        // 100..200, a candidate 50..150 qualifies, but 100..150 does not, because its left edge is
        // not further left.
        FocusDirection.matches(direction, 3) ->
            (focus.right > candidate.right || focus.left >= candidate.right) &&
                focus.left > candidate.left
        FocusDirection.matches(direction, 4) ->
            (focus.left < candidate.left || focus.right <= candidate.left) &&
                focus.right < candidate.right
        FocusDirection.matches(direction, 5) ->
            (focus.bottom > candidate.bottom || focus.top >= candidate.bottom) &&
                focus.top > candidate.top
        FocusDirection.matches(direction, 6) ->
            (focus.top < candidate.top || focus.bottom <= candidate.top) &&
                focus.bottom < candidate.bottom
        else -> error("This function should only be used for 2-D focus search")
    }

/**
 * Gets the weighted distance for finding a candidate node in the direction of the search: the
 * distance along the search axis weighs 13 times as much as the offset between the centers on
 * the other axis.
 */
fun getWeightedDistance(
    direction: Int,
    source: FocusRect,
    dest: FocusRect
): Long {
    val majorAxisDistance: Float =
        when {
            FocusDirection.matches(direction, 3) -> source.left - dest.right
            FocusDirection.matches(direction, 4) -> dest.left - source.right
            FocusDirection.matches(direction, 5) -> source.top - dest.bottom
            FocusDirection.matches(direction, 6) -> dest.top - source.bottom
            else -> error("This function should only be used for 2-D focus search")
        }
    // A negative gap means the rects overlap, and it is clamped to 0. toLong truncates fractions.
    val edgeDistance = abs(max(0f, majorAxisDistance)).toLong()
    val minorAxisDistance: Float =
        when {
            FocusDirection.matches(direction, 3) ||
                FocusDirection.matches(direction, 4) -> {
                // For a horizontal search, the cross-axis offset is between vertical centers.
                val sourceCenter = source.top + (source.height() / 2f)
                val destCenter = dest.top + (dest.height() / 2f)
                sourceCenter - destCenter
            }
            FocusDirection.matches(direction, 5) ||
                FocusDirection.matches(direction, 6) -> {
                val sourceCenter = source.left + (source.width() / 2f)
                val destCenter = dest.left + (dest.width() / 2f)
                sourceCenter - destCenter
            }
            else -> error("This function should only be used for 2-D focus search")
        }
    val projectDistance = abs(minorAxisDistance).toLong()
    // Example: an edge gap of 10 and a center offset of 5 give 13*100 + 25 = 1325.
    return 13 * edgeDistance * edgeDistance + projectDistance * projectDistance
}

/** Returns the next focusable child for this item. */
fun findNextFocus(node: LifecycleOwnerScope, direction: Int): LifecycleOwnerScope? {
    // States are matched by ordinal; ordinal 1 is LifecycleScope.ActiveParent.
    return when (node.state.ordinal) {
        1 -> {
            val focusedChild =
                checkNotNull(node.focusedChild) { "ActiveParent must have a focusedChild" }

            // Descend first so focus moves inside the nested parent before leaving it.
            if (focusedChild.state == LifecycleScope.ActiveParent) {
                // If the currently focused child is a parent, first try to move focus inside it.
                findNextFocus(focusedChild, direction)?.let {
                    return it
                }
            }
            // If we can't move focus inside the currently focused child, pick another focusable
            // node among the children of this node.
            val activeNode =
                FocusChainHelper.findActiveChild(node)?.let {
                    SizeCodec.bounds(it)
                }
                    ?: error("ActiveParent must have a focusedChild")
            findBestCandidate(
                node.children,
                activeNode,
                direction
            )
        }
        // Ordinal 3 yields no focus target.
        3 -> null
        // Ordinal 4 is itself the target.
        4 -> node
        0, 2 -> {
            val children = node.children
            // With zero or one child, the direction is not checked.
            if (children.size <= 1) return children.firstOrNull()

            // For right and down, a zero-size rect at the node's top-left corner is used, so
            // children reaching past that corner qualify. For left and up, the bottom-right corner
            // is used.
            val focusRect: FocusRect =
                when {
                    FocusDirection.matches(direction, 4) ||
                        FocusDirection.matches(direction, 6) -> {
                        val rect = SizeCodec.bounds(node)
                        FocusRect(rect.left, rect.top, rect.left, rect.top)
                    }
                    FocusDirection.matches(direction, 3) ||
                        FocusDirection.matches(direction, 5) -> {
                        val rect = SizeCodec.bounds(node)
                        FocusRect(rect.right, rect.bottom, rect.right, rect.bottom)
                    }
                    else ->
                        error("This function should only be used for 2-D focus search")
                }
            findBestCandidate(children, focusRect, direction)
        }
        else -> throw NoWhenBranchMatchedException()
    }
}
