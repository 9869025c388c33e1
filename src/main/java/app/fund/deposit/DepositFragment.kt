package app.fund.deposit

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.res.ResourceIds
import app.fragment.RequestParams
import c.a.c.e_2
import c.a.f.g_2
import c.b.f.c_2
import c.b.f.d_2
import com.androidnetworking.error.ANError
import com.galrelix.bigo.auth.Auth
import com.galrelix.bigo.auth.pojo.User
import com.galrelix.milopayplus.R
import org.json.JSONObject

class DepositFragment : DialogFragment() {

    private lateinit var user: User
    private lateinit var progress: Dialog

    override fun F0() {
        super.F0()
        val dialog = this.dialog
        if (dialog != null)
            dialog.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_fd, container, false)
    }


    override
    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let { m ->
            if (m.containsKey("user")) {
                user = m.getSerializable("user") as User
                view.findViewById<TextView>(ResourceIds.name).setText(user.name)
            }
            view.findViewById<Button>(ResourceIds.deposit).setOnClickListener {
                val msg =
                    "Are you sure to transfer Rs ${view.findViewById<EditText>(ResourceIds.amount).text} to ${user.name}"
                showConfirmDialog(msg, view.findViewById<EditText>(ResourceIds.amount).text.toString(), user.username)
            }
        }
    }

    fun showConfirmDialog(msg: String, amount: String, user: String) {
        context?.apply {
            val cd = c_2(this@apply)
            cd.s(
                b.g.e.a_2.d(
                    this,
                    R.color.color_light_blue
                )

            )
            cd.p(R.drawable.ic_warning)
            cd.r("Are You Sure...?")
            cd.v("Ok") {
                val pd = d_2(this@apply)

                pd.s(
                    b.g.e.a_2.d(
                        this,
                        R.color.primary
                    )
                )
                pd.r("Processing...")
                setProgress(pd.t())
                val keys = arrayListOf<String>("user", "amount", "deposit_type")
                val values = arrayListOf<String>(user, amount, "1")
                requestDeposit("fund/deposit", "fund", keys, values)
            }

            cd.u("Cancel") {

            }
            cd.q(msg)
            cd.t()
        }
    }

    fun requestDeposit(url: String, key: String, names: ArrayList<String>, params: ArrayList<String>) {
        val request = c.a.a_2.d("http://wallet-service.example/api/$url")
        request.s(RequestParams.buildParams(names, params))
        request.v(e_2.HIGH)
        val currentUser = Auth.currentUser()
        request.t("token", currentUser?.token)
        request.u().q(object : g_2 {
            override fun a(anError: ANError) {
                if (a0()) {

                    if (getProgress().isShowing) {
                        getProgress().dismiss()
                    }
                }
            }

            override fun b(response: JSONObject) {
                if (a0()) {
                    response.toString().apply { Log.w("FFD", this) }
                    if (response.has("user") && !response.isNull("user")) {
                        Auth.saveUser(
                            "" + response.optJSONObject("user")
                        )
                        val newIntent = Intent("balance")
                        newIntent.putExtra(
                            "balance",
                            Auth.currentUser()!!.balance.toFloat().toInt().toString()
                        )
                        context?.let {
                            b.n.a.a_2.b(it)
                                .d(newIntent)
                        }
                    }
                    if (getProgress().isShowing) {
                        getProgress().dismiss()
                    }
                    if (!response.optBoolean("error", true)) {
                        context?.apply {

                            val dialog = c_2(this)

                            dialog.r("Deposit status")
                            dialog.v("Ok") {

                                this@DepositFragment.K1()
                            }
                            dialog.q(response.optString("message"))
                            when (response.optString("status")) {
                                "FAILURE" -> {
                                    dialog.s(b.g.e.a_2.d(this, android.R.color.white))
                                    dialog.p(R.drawable.ic_error)

                                }
                                "SUCCESS" -> {
                                    dialog.s(b.g.e.a_2.d(this, android.R.color.white))
                                    dialog.p(R.drawable.ic_success)
                                }
                                else -> {
                                    dialog.s(b.g.e.a_2.d(this, android.R.color.white))
                                    dialog.p(R.drawable.ic_info)
                                    dialog.q("Please check in fund history!")
                                }
                            }
                            dialog.t()
                        }
                    }
                }
            }
        })
    }

    override fun p0() {
        super.p0()
    }

    fun getProgress(): Dialog {
        return progress
    }

    fun setProgress(progress: Dialog) {
        this.progress = progress
    }

    fun getUser(): User {
        return user
    }
}
