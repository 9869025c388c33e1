/*
 * One history row holding server fields as text; brand_prev, brand_after and b_cost are accepted
 * but not stored.
 */
package app.recharge

class RechargeRecord(
    val number: String,
    val txn: String,
    val amount: String,
    val user_prev: String,
    val user_after: String,
    brand_prev: String,
    brand_after: String,
    val optr_txn: String,
    val status: String,
    val date: String,
    val operator: String,
    val service: String,
    val cost: String,
    b_cost: String
)
