/*
 * Holds a name and a code, both set together by its only constructor.
 */
package app.recharge.ui

class CircleInfo {
    var name:String? = null
    var code:String? = null

    constructor(name: String, code: String) {
        this.name=name
        this.code=code
    }
}
