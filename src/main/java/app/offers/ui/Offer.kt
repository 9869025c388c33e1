/*
 * Carries one offer's texts, amount and validity; type is never stored.
 */
package app.offers.ui

class Offer(
    val desc1: String,
    val desc2: String,
    val amount: Int,
    val validity: String,
    type: Int
)
