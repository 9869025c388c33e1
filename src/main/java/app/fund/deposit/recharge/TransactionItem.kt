/*
 * Holds one transaction row as strings plus a transfer flag; status and user are constructor
 * parameters only and are not kept as properties.
 */
package app.fund.deposit.recharge

class TransactionItem(
    val txn: String,
    val amount: String,
    val user_prev: String,
    val user_after: String,
    status: String,
    val date: String,
    val desc: String,
    val received_from: String,
    user: String,
    val transfer: Boolean) {
}
