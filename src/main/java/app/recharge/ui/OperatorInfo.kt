/*
 * Holds an operator's name and code; the constructor's id, image and parent arguments are not
 * stored.
 */
package app.recharge.ui

class OperatorInfo {
    var name:String? = null
    var code:String? = null

    constructor(name: String, code: String, id: String, image: String, parent: String) {
        this.name=name
        this.code=code
    }

}
